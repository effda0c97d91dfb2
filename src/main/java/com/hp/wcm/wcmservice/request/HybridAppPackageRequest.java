package com.hp.wcm.wcmservice.request;

/**
 * Hybrid app package list request object containing grid related request
 * parameters to help the server do paging, sorting, filtering.<br/>
 * The packages are those of one app (appId) of a site of a project.
 */
public class HybridAppPackageRequest extends BaseRequest {

    /**
     * Protected, so subclasses read these scope fields directly.
     */
    protected String projectId;

    protected String siteId;

    protected String appId;

    /**
     * False unless set; the restore test sets it to true to list the deleted packages.
     */
    protected boolean deleted = false;

    /**
     * Starts null; the setter also leaves it null for text that PublishStatus does not recognize.
     */
    protected PublishStatus publishStatus;

    /**
     * Starts at DEFAILT_LOCKED_OR_MODIFIED; the setter stores its argument unchecked, null
     * included.
     */
    protected String lockedOrModified = DEFAILT_LOCKED_OR_MODIFIED;

    public HybridAppPackageRequest() {
        super();
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public PublishStatus getPublishStatus() {
        return publishStatus;
    }

    /**
     * Unrecognized or null text leaves publishStatus null.
     */
    public void setPublishStatus(String publishStatus) {
        this.publishStatus = PublishStatus.fromString(publishStatus);
    }

    public String getLockedOrModified() {
        return lockedOrModified;
    }

    public void setLockedOrModified(String lockedOrModified) {
        this.lockedOrModified = lockedOrModified;
    }
}
