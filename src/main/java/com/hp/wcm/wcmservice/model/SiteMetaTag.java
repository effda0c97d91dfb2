package com.hp.wcm.wcmservice.model;

/**
 * A meta tag set on a site: its name and content, and the name and content written in the
 * page's meta tag.
 */
public class SiteMetaTag {

	private String name;
	private String content;
	private String metaTagName;
	private String metaTagContent;

	/**
	 * Leaves all four fields null for setter-based filling.
	 */
	public SiteMetaTag() {
	}

	/**
	 * Name and content for the site, then name and content for the page's meta tag.
	 */
	public SiteMetaTag(String name, String content, String metaTagName, String metaTagContent) {
		this.name = name;
		this.content = content;
		this.metaTagName = metaTagName;
		this.metaTagContent = metaTagContent;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMetaTagName() {
		return metaTagName;
	}

	public void setMetaTagName(String metaTagName) {
		this.metaTagName = metaTagName;
	}

	public String getMetaTagContent() {
		return metaTagContent;
	}

	public void setMetaTagContent(String metaTagContent) {
		this.metaTagContent = metaTagContent;
	}
}
