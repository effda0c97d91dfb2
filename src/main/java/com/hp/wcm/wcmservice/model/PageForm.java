/*
 * Groups the values that describe a page: its name, the page's and its site's virtual paths, the
 * template virtual paths, a node id, three option flags and a PageLayoutConfigInfo layout
 * configuration.
 */
package com.hp.wcm.wcmservice.model;

import com.melvaza.livesite.model.rendering.PageLayoutConfigInfo;

public class PageForm {
	private String name;
	private String vpath;
	private String siteVpath;
	/**
	 * The array is stored and returned as the same reference, so a change made through the
	 * caller's array or through the getter's result is seen by this form.
	 */
	private String[] templateVpaths;
	private String nodeId;
	/**
	 * isTemplate, isPrivate and breakTemplateLinkage all start false and change only through their
	 * setters.
	 */
	private boolean isTemplate = false;
	private boolean isPrivate = false;
	private boolean breakTemplateLinkage = false;

	/**
	 * Null until setPageLayoutConfigInfo is called; no default layout is built.
	 */
	private PageLayoutConfigInfo pageLayoutConfigInfo;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVpath() {
		return vpath;
	}

	public void setVpath(String vpath) {
		this.vpath = vpath;
	}

	public String getSiteVpath() {
		return siteVpath;
	}

	public void setSiteVpath(String siteVpath) {
		this.siteVpath = siteVpath;
	}

	public String[] getTemplateVpaths() {
		return templateVpaths;
	}

	public void setTemplateVpaths(String[] templateVpaths) {
		this.templateVpaths = templateVpaths;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public boolean isTemplate() {
		return isTemplate;
	}

	public void setTemplate(boolean isTemplate) {
		this.isTemplate = isTemplate;
	}

	public boolean isPrivate() {
		return isPrivate;
	}

	public void setPrivate(boolean isPrivate) {
		this.isPrivate = isPrivate;
	}

	public boolean isBreakTemplateLinkage() {
		return breakTemplateLinkage;
	}

	public void setBreakTemplateLinkage(boolean breakTemplateLinkage) {
		this.breakTemplateLinkage = breakTemplateLinkage;
	}

	public PageLayoutConfigInfo getPageLayoutConfigInfo() {
		return pageLayoutConfigInfo;
	}

	public void setPageLayoutConfigInfo(PageLayoutConfigInfo pageLayoutConfigInfo) {
		this.pageLayoutConfigInfo = pageLayoutConfigInfo;
	}

}
