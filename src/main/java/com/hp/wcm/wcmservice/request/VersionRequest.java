package com.hp.wcm.wcmservice.request;

/**
 * Version request of one file of a project.<br/>
 * fileId is the vpath-encoded area relative path of the file, versionId the
 * vpath of the revision to revert to, privateState the private flag to set on
 * the file.
 */
public class VersionRequest extends BaseRequest {

    private String projectId;

    /**
     * Stored still vpath-encoded; no decoding happens in this class.
     */
    private String fileId;

    /**
     * A revision vpath, not a revision number.
     */
    private String versionId;

    /**
     * False unless set, so a request that omits it carries false as the private flag to set.
     */
    private boolean privateState = false;

    public VersionRequest() {
        super();
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getVersionId() {
        return versionId;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public boolean isPrivateState() {
        return privateState;
    }

    public void setPrivateState(boolean privateState) {
        this.privateState = privateState;
    }
}
