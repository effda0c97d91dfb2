/*
 * Adds project and site ids and four flags, all false by default, to the template query settings
 * held in BaseTemplateRequest.
 */
package com.hp.wcm.wcmservice.request;

/**
 * To add additional info for the query request including:
 * 
 * 1. if querying the product or local templates;
 * 2. if querying a create or a list of templates
 * 
 */
public class TemplateRequest extends BaseTemplateRequest {
	
    protected String projectId;

    protected String siteId;

    private boolean global = false;

    private boolean usingSubmitted = false;

    /**
     * Set through setHtml2Template, whose parameter is named toTemplate.
     */
    protected boolean html2Template = false;
    protected boolean all = false;

    public TemplateRequest() {
    }

    public TemplateRequest(String projectId, String siteId, String status, String sort, int offset, int limit) {
        // The filter keyword is always null from this constructor; the status string is handed to
        // the parent through setSubmitStatus.
        super(null, sort, offset, limit);
        this.projectId = projectId;
        this.siteId = siteId;
        setSubmitStatus(status);
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public boolean isGlobal() {
        return global;
    }

    public void setGlobal(boolean global) {
        this.global = global;
    }

    public boolean isUsingSubmitted() {
        return usingSubmitted;
    }

    public void setUsingSubmitted(boolean usingSubmitted) {
        this.usingSubmitted = usingSubmitted;
    }
    
    public boolean isHtml2Template()
    {
        return html2Template;
    }
 
    public void setHtml2Template(boolean toTemplate)
    {
        html2Template = toTemplate;
    }

	public boolean isAll() {
		return all;
	}

	public void setAll(boolean all) {
		this.all = all;
	}
    
    
}
