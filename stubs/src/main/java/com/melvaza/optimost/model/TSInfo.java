// Stand-in for the platform type com.melvaza.optimost.model.TSInfo: a page's entry in an optimisation experiment and its status.
package com.melvaza.optimost.model;

public class TSInfo {

    private String tsPageNumber;
    private String version;
    private String experimentName;
    private String ctlStatus;
    private String winnerStatus;
    private String experimentStatus;
    private String experimentCreateDate;

    public TSInfo(String tsPageNumber, String version) {
        this.tsPageNumber = tsPageNumber;
        this.version = version;
    }

    public String getTsPageNumber() {
        return tsPageNumber;
    }

    public String getVersion() {
        return version;
    }

    public String getExperimentName() {
        return experimentName;
    }

    public void setExperimentName(String experimentName) {
        this.experimentName = experimentName;
    }

    public String getCTLStatus() {
        return ctlStatus;
    }

    public void setCTLStatus(String ctlStatus) {
        this.ctlStatus = ctlStatus;
    }

    public String getWinnerStatus() {
        return winnerStatus;
    }

    public void setWinnerStatus(String winnerStatus) {
        this.winnerStatus = winnerStatus;
    }

    public String getExperimentStatus() {
        return experimentStatus;
    }

    public void setExperimentStatus(String experimentStatus) {
        this.experimentStatus = experimentStatus;
    }

    public String getExperimentCreateDate() {
        return experimentCreateDate;
    }

    public void setExperimentCreateDate(String experimentCreateDate) {
        this.experimentCreateDate = experimentCreateDate;
    }
}
