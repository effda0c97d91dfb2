package com.hp.wcm.wcmservice.model;

/**
 * Base of the page templates: the templates of a site and the site publishing (legacy)
 * templates. The subclasses set the type.
 */
public class BaseTemplate extends AbstractPageAsset {

}
