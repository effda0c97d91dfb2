// Stand-in for the platform type com.melvaza.livesite.optimostwinner.model.WinnerStatus: the experiment and winner status of one page.
package com.melvaza.livesite.optimostwinner.model;

public class WinnerStatus {

    private String pageId;
    private String pageName;
    private String siteName;
    private String expName;
    private String ctlStatus;
    private String winnerStatus;
    private String expStatus;
    private String expCreatedDate;

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public String getExpName() {
        return expName;
    }

    public void setExpName(String expName) {
        this.expName = expName;
    }

    public String getCtlStatus() {
        return ctlStatus;
    }

    public void setCtlStatus(String ctlStatus) {
        this.ctlStatus = ctlStatus;
    }

    public String getWinnerStatus() {
        return winnerStatus;
    }

    public void setWinnerStatus(String winnerStatus) {
        this.winnerStatus = winnerStatus;
    }

    public String getExpStatus() {
        return expStatus;
    }

    public void setExpStatus(String expStatus) {
        this.expStatus = expStatus;
    }

    public String getExpCreatedDate() {
        return expCreatedDate;
    }

    public void setExpCreatedDate(String expCreatedDate) {
        this.expCreatedDate = expCreatedDate;
    }
}
