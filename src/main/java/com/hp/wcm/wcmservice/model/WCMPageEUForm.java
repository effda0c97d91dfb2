/*
 * Holds the form data of an EU form attached to a page. The second constructor copies the base
 * form path, version, init component id and scope from a PageEUForm, and an out-of-date flag is
 * kept alongside.
 */
package com.hp.wcm.wcmservice.model;

import com.melvaza.livesite.model.page.PageEUForm;

/**
 * Simple object to represent the form data of an EU Form associated with a Page
 */
public class WCMPageEUForm   {
    
    private String baseFormVpath; 

    private Integer version;
    
    private PageEUForm.FormScope scope;

    private String initComponentId;

    /**
     * The copying constructor does not touch this flag, so it stays false until setIsOutOfDate is
     * called.
     */
    private boolean isOutOfDate=false;

    public WCMPageEUForm() {

    }

    /**
     * Copies the four values field by field, so pageForm must not be null. The Integer version
     * field can hold null.
     */
    public WCMPageEUForm(PageEUForm pageForm) {
        baseFormVpath = pageForm.getBaseEUFormVpath();
        version = pageForm.getVersion();
        initComponentId = pageForm.getInitComponentId();
        scope = pageForm.getScope();
    }

    public String getBaseFormVpath() {
        return baseFormVpath;
    }

    public void setBaseFormVpath(String baseFormVpath) {
        this.baseFormVpath = baseFormVpath;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public String getInitComponentId() {
        return initComponentId;
    }

    public void setInitComponentId(String initComponentId) {
        this.initComponentId = initComponentId;
    }

    public boolean isOutOfDate() {
        return isOutOfDate;
    }

    public void setIsOutOfDate(boolean isOutOfDate) {
        this.isOutOfDate = isOutOfDate;
    }

    public PageEUForm.FormScope getScope() {
        return scope;
    }

    public void setScope(PageEUForm.FormScope scope) {
        this.scope = scope;
    }

}
