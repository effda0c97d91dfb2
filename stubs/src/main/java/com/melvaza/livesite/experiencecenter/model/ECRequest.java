// Stand-in for the platform type com.melvaza.livesite.experiencecenter.model.ECRequest: the tracking data of one asset, page, site or form for the experience centre.
package com.melvaza.livesite.experiencecenter.model;

public class ECRequest {

    private Boolean enabled;
    private String attributes;
    private String currentVPath;
    private String fileName;
    private String pathId;
    private String projectId;
    private String sourceType;
    private String sourceName;
    private String localeName;

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public String getAttributes() {
        return attributes;
    }

    public void setAttributes(String attributes) {
        this.attributes = attributes;
    }

    public String getCurrentVPath() {
        return currentVPath;
    }

    public void setCurrentVPath(String currentVPath) {
        this.currentVPath = currentVPath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getPathId() {
        return pathId;
    }

    public void setPathId(String pathId) {
        this.pathId = pathId;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getLocaleName() {
        return localeName;
    }

    public void setLocaleName(String localeName) {
        this.localeName = localeName;
    }
}
