package com.hp.wcm.wcmservice.model;

/**
 * Form data for a new page: its name and folder path, the template it is based on, its
 * description and alias, the content category and type it allows, and its canonical URL and
 * permalink settings. The permalink flags are Booleans so an unset value stays null.
 */
public class NewPageForm {

	private String name;
	/**
	 * Folder of the page, relative to the site's pages folder.
	 */
	private String path;
	private String baseTemplateId;
	/**
	 * Whether the base template belongs to the master site rather than this site.
	 */
	private boolean baseTemplateIsMaster;
	private String description;
	private String pageAlias;
	private String category;
	private String type;
	/**
	 * Kept as text as received, unlike the two permalink flags below.
	 */
	private String enableCanonicalUrl;
	/**
	 * Null when the request leaves the flag unset, which is different from false.
	 */
	private Boolean inheritPagePermalink;
	private Boolean allowPagePermalink;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getBaseTemplateId() {
		return baseTemplateId;
	}

	public void setBaseTemplateId(String baseTemplateId) {
		this.baseTemplateId = baseTemplateId;
	}

	/**
	 * A primitive boolean, so an unset value reads as false: the site's own template.
	 */
	public boolean getBaseTemplateIsMaster() {
		return baseTemplateIsMaster;
	}

	public void setBaseTemplateIsMaster(boolean baseTemplateIsMaster) {
		this.baseTemplateIsMaster = baseTemplateIsMaster;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPageAlias() {
		return pageAlias;
	}

	public void setPageAlias(String pageAlias) {
		this.pageAlias = pageAlias;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getEnableCanonicalUrl() {
		return enableCanonicalUrl;
	}

	public void setEnableCanonicalUrl(String enableCanonicalUrl) {
		this.enableCanonicalUrl = enableCanonicalUrl;
	}

	/**
	 * May return null; unboxing the result into a boolean then throws NullPointerException.
	 */
	public Boolean getInheritPagePermalink() {
		return inheritPagePermalink;
	}

	public void setInheritPagePermalink(Boolean inheritPagePermalink) {
		this.inheritPagePermalink = inheritPagePermalink;
	}

	/**
	 * May return null, like getInheritPagePermalink.
	 */
	public Boolean getAllowPagePermalink() {
		return allowPagePermalink;
	}

	public void setAllowPagePermalink(Boolean allowPagePermalink) {
		this.allowPagePermalink = allowPagePermalink;
	}
}
