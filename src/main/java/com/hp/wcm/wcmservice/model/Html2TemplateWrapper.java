package com.hp.wcm.wcmservice.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A template made from an imported HTML page: the style sheets and scripts of the page, and the
 * components cut out of it with their places in the layout. Every list starts empty.
 */
public class Html2TemplateWrapper {

	/**
	 * The lists start empty rather than null, so callers can add without a check; passing null to
	 * a setter brings null back.
	 */
	private List<String> cssFiles = new ArrayList<String>();

	private List<String> jsFiles = new ArrayList<String>();

	private List<Html2TemplateComponent> components = new ArrayList<Html2TemplateComponent>();

	public List<String> getCssFiles() {
		return cssFiles;
	}

	public void setCssFiles(List<String> cssFiles) {
		this.cssFiles = cssFiles;
	}

	public List<String> getJsFiles() {
		return jsFiles;
	}

	public void setJsFiles(List<String> jsFiles) {
		this.jsFiles = jsFiles;
	}

	/**
	 * Hands out the list itself, so adding to it changes this template.
	 */
	public List<Html2TemplateComponent> getComponents() {
		return components;
	}

	public void setComponents(List<Html2TemplateComponent> components) {
		this.components = components;
	}
}
