package com.hp.wcm.wcmservice.request;

/**
 * MediaBin asset request object containing grid related request parameters to
 * help the server do paging, sorting, filtering.<br/>
 * assetId names the collection or saved search to list, pagerID the media
 * server pager of an earlier page, and filterConstraint the text that the
 * listed assets must match.
 */
public class MediaBinAssetRequest extends BaseRequest {

    /**
     * All four fields start null and are stored as given; paging and sorting settings come from
     * BaseRequest.
     */
    private String projectId;

    private String assetId;

    /**
     * Carries the pager of an earlier page back to the media server, so the next page continues
     * from it.
     */
    private String pagerID;

    /**
     * Text the listed assets must match; not parsed or checked here.
     */
    private String filterConstraint;

    public MediaBinAssetRequest() {
        super();
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getAssetId() {
        return assetId;
    }

    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    public String getPagerID() {
        return pagerID;
    }

    public void setPagerID(String pagerID) {
        this.pagerID = pagerID;
    }

    public String getFilterConstraint() {
        return filterConstraint;
    }

    public void setFilterConstraint(String filterConstraint) {
        this.filterConstraint = filterConstraint;
    }
}
