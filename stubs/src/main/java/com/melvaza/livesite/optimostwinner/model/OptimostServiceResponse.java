// Stand-in for the platform type com.melvaza.livesite.optimostwinner.model.OptimostServiceResponse: whether winner data is available for a page version.
package com.melvaza.livesite.optimostwinner.model;

public class OptimostServiceResponse {

    private String pageId;
    private String version;
    private boolean winnerDataAvailable;
    private String message;

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean getWinnerDataAvailable() {
        return winnerDataAvailable;
    }

    public void setWinnerDataAvailable(boolean winnerDataAvailable) {
        this.winnerDataAvailable = winnerDataAvailable;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
