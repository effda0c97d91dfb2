package com.hp.wcm.wcmservice.model;

/**
 * Base of the assets that are laid out as pages (pages, templates, apps, versions): adds the
 * page properties, the private flag and the site publishing migration state.
 */
public abstract class AbstractPageAsset extends AbstractAsset {

    private PageProperties pageProperties;

    /**
     * Taken from the Private attribute of the page file; false when the file has none.
     */
    private boolean isPrivate;

    private boolean isSiteInMigration;

    /**
     * @return the page properties.
     */
    public PageProperties getPageProperties() {
        return pageProperties;
    }

    /**
     * @param pageProperties
     */
    public void setPageProperties(PageProperties pageProperties) {
        this.pageProperties = pageProperties;
    }

    /**
     * @return true if the page is private.
     */
    public boolean isPrivate() {
        // Jackson names this property "private" from isPrivate and setPrivate; the field name
        // plays no part.
        return isPrivate;
    }

    /**
     * @param isPrivate
     */
    public void setPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    /**
     * @return true while the page's site publishing migration is in progress.
     */
    public boolean isSiteInMigration() {
        return isSiteInMigration;
    }

    /**
     * @param isSiteInMigration
     */
    public void setInSitepubMigration(boolean isSiteInMigration) {
        // This setter and isSiteInMigration have different names, so Jackson treats them as two
        // properties: siteInMigration on write, inSitepubMigration on read.
        this.isSiteInMigration = isSiteInMigration;
    }
}
