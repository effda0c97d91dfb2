// Stand-in for the platform type com.melvaza.livesite.optimostwinner.model.OptimostWinnerResponse: the outcome of bringing a winner into a page.
package com.melvaza.livesite.optimostwinner.model;

public class OptimostWinnerResponse {

    private String pageVPath;
    private String internalId;
    private String version;
    private boolean synced;
    private String message;

    public String getPageVPath() {
        return pageVPath;
    }

    public void setPageVPath(String pageVPath) {
        this.pageVPath = pageVPath;
    }

    public String getInternalId() {
        return internalId;
    }

    public void setInternalId(String internalId) {
        this.internalId = internalId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean getSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
