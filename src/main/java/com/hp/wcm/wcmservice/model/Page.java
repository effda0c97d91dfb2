/*
 * Models a page asset: an AbstractPageAsset tagged with type PAGE that carries its virtual path,
 * site id, locale, permalink, canonical URL and two flags.
 */
package com.hp.wcm.wcmservice.model;

public class Page extends AbstractPageAsset {
    /**
     * PAGE is the type the constructor assigns, while LEGACY_PAGE is declared here but not applied
     * by this class.
     */
    public static final String PAGE = "page";
    public static final String LEGACY_PAGE = "legacy_page";
    // vpath
    private String path;
    private String siteId;
    private String locale;
    private String permalink;
    private String canonicalURL;
    /**
     * Defaults to false, so a page counts as outside the master site until setInMasterSite(true)
     * is called.
     */
    private boolean inMasterSite = false;
    /**
     * A primitive field, so it reads false until setCTLFlag is called.
     */
    private boolean isCTLFlag;

    /**
     * Sets the type through the superclass setter, because the type field lives in the parent
     * class.
     */
    public Page() {
        super.setType(PAGE);
    }

    /**
     * @return the isCTLFlag
     */
    public boolean isCTLFlag() {
        return isCTLFlag;
    }

    /**
     * @param newCTLFlag the isCTLFlag to set
     */
    public void setCTLFlag(boolean newCTLFlag) {
        isCTLFlag = newCTLFlag;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public boolean isInMasterSite() {
        return inMasterSite;
    }

    public void setInMasterSite(boolean inMasterSite) {
        this.inMasterSite = inMasterSite;
    }

	public String getPermalink() {
		return permalink;
	}

	public void setPermalink(String permalink) {
		this.permalink = permalink;
	}

	public String getCanonicalURL() {
		return canonicalURL;
	}

	public void setCanonicalURL(String canonicalURL) {
		this.canonicalURL = canonicalURL;
	}

}
