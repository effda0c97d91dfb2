/*
 * Site-scoped template model built on BaseTemplate. Both constructors tag the type as template and
 * set the HTML-conversion flag to false; one also binds the owning site id.
 */
package com.hp.wcm.wcmservice.model;

public class Template extends BaseTemplate {
	public static final String TEMPLATE = "template";

	private String siteId;
	private String htmlFileId;
	private boolean html2Template;
	private boolean isOOTBTemplate;

	public Template() {
		super();
		super.setType(TEMPLATE);
		html2Template=false;
	}

	/**
	 * Use this form when the site is known at creation. The no-argument form leaves siteId null
	 * until setSiteId is called.
	 */
	public Template(String theSiteId) {
		super();
		super.setType(TEMPLATE);
		this.siteId = theSiteId;
		html2Template=false;
	}

	public String getsiteId() {
		return siteId;
	}

	public void setSiteId(String theSiteId) {
		this.siteId = theSiteId;
	}

	public boolean isHtml2Template() {
		return html2Template;
	}

	public void setHtml2Template(boolean html2Template) {
		this.html2Template = html2Template;
	}

	public String getHtmlFileId() {
		return htmlFileId;
	}

	public void setHtmlFileId(String htmlFileId) {
		this.htmlFileId = htmlFileId;
	}

	public boolean isOOTBTemplate() {
		return isOOTBTemplate;
	}

    public void setOOTBTemplate(boolean isOOTBTemplate) {
        this.isOOTBTemplate = isOOTBTemplate;
    }
}
