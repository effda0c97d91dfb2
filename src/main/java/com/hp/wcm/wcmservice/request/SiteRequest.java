package com.hp.wcm.wcmservice.request;

/**
 * Site list request object containing grid related request parameters to help
 * the server do paging, sorting, filtering.<br/>
 * The sites are those of one project, optionally restricted by locale,
 * publish status and deleted flag.
 */
public class SiteRequest extends BaseRequest {

    /**
     * Protected, so subclasses read these filter fields directly.
     */
    protected String projectId;

    /**
     * Optional locale restriction; starts null and is stored as given, without parsing.
     */
    protected String locale;

    /**
     * False unless set; sent along with the other restrictions as is.
     */
    protected boolean deleted = false;

    /**
     * Null until setPublishStatus gets text that PublishStatus recognizes.
     */
    protected PublishStatus publishStatus;

    public SiteRequest() {
        super();
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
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
}
