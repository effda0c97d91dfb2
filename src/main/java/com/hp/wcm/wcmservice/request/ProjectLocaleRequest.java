package com.hp.wcm.wcmservice.request;

/**
 * Project locale list request object containing grid related request
 * parameters to help the server do paging, sorting, filtering.
 */
public class ProjectLocaleRequest extends BaseRequest {

    /**
     * Names the project whose locales are listed; starts null and is not checked here.
     */
    private String projectId;

    public ProjectLocaleRequest() {
        super();
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }
}
