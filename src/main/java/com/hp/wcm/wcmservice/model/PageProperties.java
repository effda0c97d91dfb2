/*
 * Carries a page's editable properties as mutable fields: identity and version, descriptive text
 * such as title and keywords, layout and framework settings, controller and resource lists,
 * permalink and EC flags, and a free-form attribute map. Several values use raw List and Map
 * types, so their element types are left to callers.
 */
package com.hp.wcm.wcmservice.model;

import java.util.List;
import java.util.Map;

public class PageProperties {
    private String  id;
    /**
     * A primitive long, so an unset version reads 0.
     */
    private long    version;

    /**
     * The accessors use the usual getTitle/setTitle names even though these fields are
     * capitalised.
     */
    private String  Title;
    private String  Description;
    private String  allowedContentType;
    private String  pageAlias;
    /**
     * Held as a String rather than a boolean, so it can carry any text or null.
     */
    private String  enableCanonicalUrl;
    private String  Keywords;
    private String  BGColor;
    private String  Background;
    private String  urls;
    /**
     * Center and Width are primitives, so they read false and 0 until set.
     */
    private boolean Center;
    private long    Width;
    /**
     * Raw List types: the four list fields accept any element type, and the getters return the
     * stored list itself rather than a copy.
     */
    private List    metaTags;
    private List    resources;
    private List    preControllers;
    private List    postControllers;
    /**
     * Unlike isECEnabled and the permalink flags, this Boolean has no default and reads null until
     * set.
     */
    private Boolean includeUIFramework;
    private String  layoutId;
    private String  frameWorkName;
    /**
     * A stored count only; nothing here ties it to any list of framework paths, and it reads 0
     * until set.
     */
    private int     frameWorkPathsLength;

    /**
     * Starts at Boolean.FALSE, but the setter accepts null, so callers cannot assume the value is
     * non-null.
     */
    private Boolean isECEnabled              = Boolean.FALSE;
    /**
     * A raw Map of custom attributes that is null until setAdditionalAttributes is called.
     */
    private Map     additionalAttributes;


	/**
	 * Both permalink flags default to Boolean.FALSE and, like isECEnabled, can be set to null.
	 */
	private Boolean inheritPagePermalink   = Boolean.FALSE;
	private Boolean allowPagePermalink = Boolean.FALSE;

    public Boolean getInheritPagePermalink() {
		return inheritPagePermalink;
	}

	public void setInheritPagePermalink(Boolean inheritPagePermalink) {
		this.inheritPagePermalink = inheritPagePermalink;
	}

	public Boolean getAllowPagePermalink() {
		return allowPagePermalink;
	}

	public void setAllowPagePermalink(Boolean allowPagePermalink) {
		this.allowPagePermalink = allowPagePermalink;
	}

	/**
	 * Named getIsECEnabled rather than isECEnabled, so the accessor keeps the field's is prefix.
	 */
	public Boolean getIsECEnabled() {
        return isECEnabled;
    }

    public void setIsECEnabled(Boolean isECEnabled) {
        this.isECEnabled = isECEnabled;
    }

    public Boolean getIncludeUIFramework() {
        return this.includeUIFramework;
    }

    public void setIncludeUIFramework(Boolean includeUIFramework) {
        this.includeUIFramework = includeUIFramework;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getKeywords() {
        return Keywords;
    }

    public void setKeywords(String keywords) {
        Keywords = keywords;
    }

    public String getBGColor() {
        return BGColor;
    }

    public void setBGColor(String bGColor) {
        BGColor = bGColor;
    }

    public String getBackground() {
        return Background;
    }

    public void setBackground(String background) {
        Background = background;
    }

    /**
     * Uses the is prefix because Center is a primitive boolean, unlike the Boolean getters above.
     */
    public boolean isCenter() {
        return Center;
    }

    public void setCenter(boolean center) {
        Center = center;
    }

    public long getWidth() {
        return Width;
    }

    public void setWidth(long width) {
        Width = width;
    }

    public List getMetaTags() {
        return metaTags;
    }

    public void setMetaTags(List metaTags) {
        this.metaTags = metaTags;
    }

    public List getResources() {
        return resources;
    }

    public void setResources(List resources) {
        this.resources = resources;
    }

    public List getPreControllers() {
        return preControllers;
    }

    public void setPreControllers(List preControllers) {
        this.preControllers = preControllers;
    }

    public List getPostControllers() {
        return postControllers;
    }

    public void setPostControllers(List postControllers) {
        this.postControllers = postControllers;
    }

    /**
     * urls is a single String, not a list.
     */
    public String getUrls() {
        return urls;
    }

    public void setUrls(String urls) {
        this.urls = urls;
    }

    public void setFrameWorkName(String frameWorkName) {
        this.frameWorkName = frameWorkName;

    }

    public String getFrameWorkName() {
        return this.frameWorkName;
    }

    public void setLayoutId(String layoutId) {
        this.layoutId = layoutId;
    }

    public String getLayoutId() {
        return this.layoutId;
    }

    public void setFrameWorkPathsLength(int frameWorkPathsLength) {
        this.frameWorkPathsLength = frameWorkPathsLength;
    }

    public int getFrameWorkPathsLength() {
        return this.frameWorkPathsLength;
    }

   /**
     * @return additional custom attributes
     */
    public Map getAdditionalAttributes(){
        return additionalAttributes;
    }

    /**
     * @param additionalAttributes additional custom attributes
     */
    public void setAdditionalAttributes(Map additionalAttributes){
        this.additionalAttributes = additionalAttributes;
    }

    public void setAllowedContentType(String allowedContentType) {
        this.allowedContentType = allowedContentType;
    }

    public String getAllowedContentType() {
        return allowedContentType;
    }
    
    public void setPageAlias(String pageAlias) {
        this.pageAlias = pageAlias;
    }

    public String getPageAlias() {
        return pageAlias;
    }
    
    public void setEnableCanonicalUrl(String enableCanonicalUrl) {
        this.enableCanonicalUrl = enableCanonicalUrl;
    }

    public String getEnableCanonicalUrl() {
        return enableCanonicalUrl;
    }
    public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getVersion() {
		return version;
	}

	public void setVersion(long version) {
		this.version = version;
	}
}
