/*
 * Mutable bean for template-creation input. Each accessor only stores or returns its field, and
 * the three boolean flags are false until set.
 */
package com.hp.wcm.wcmservice.model;

public class TemplateForm {
	/**
	 * Public constant holding the value blank, available for comparison against baseTemplateId.
	 */
	public static final String BLANK_BASE_TEMPLATE = "blank";
	
	private String name;
	private String description;
	/**
	 * Stored as received; nothing here ties it to BLANK_BASE_TEMPLATE or checks that such a
	 * template exists.
	 */
	private String baseTemplateId;
	private String pageTypeId;
	private String layoutId;
	private boolean isFrameWorkPathSelected;
	private boolean global;
	private boolean html2Template;
	/**
	 * Kept independently of html2Template; nothing in this class requires one when the other is
	 * set, or clears it when the flag is false.
	 */
	private String  htmlFileId;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getBaseTemplateId() {
		return baseTemplateId;
	}

	public void setBaseTemplateId(String baseTemplateId) {
		this.baseTemplateId = baseTemplateId;
	}

	public boolean isGlobal() {
		return global;
	}

	public void setGlobal(boolean global) {
		this.global = global;
	}
	
	public boolean getIsFrameWorkPathSelected() {
		return isFrameWorkPathSelected;
	}
	
	public void setIsFrameWorkPathSelected(boolean isFrameWorkPathSelected) {
		this.isFrameWorkPathSelected = isFrameWorkPathSelected;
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

	public String getPageTypeId() {
		return pageTypeId;
	}

	public void setPageTypeId(String pageTypeId) {
		this.pageTypeId = pageTypeId;
	}

	public String getLayoutId() {
		return layoutId;
	}

	public void setLayoutId(String layoutId) {
		this.layoutId = layoutId;
	}

}
