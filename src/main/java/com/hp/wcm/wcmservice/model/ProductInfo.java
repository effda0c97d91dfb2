package com.hp.wcm.wcmservice.model;

/**
 * The signed-in user and the installed product: server, version, and the update and install
 * dates in milliseconds since the epoch (null when unknown).
 */
public class ProductInfo {

    /**
     * Login name of the signed-in user.
     */
    private String userName;

    private String server;

    private String version;

    /**
     * Null when the update date is unknown; unboxing it into a long throws NullPointerException.
     */
    private Long updateDate;

    /**
     * Null when the install date is unknown.
     */
    private Long installDate;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Callers must check for null before converting to a date.
     */
    public Long getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Long updateDate) {
        this.updateDate = updateDate;
    }

    public Long getInstallDate() {
        return installDate;
    }

    public void setInstallDate(Long installDate) {
        this.installDate = installDate;
    }
}
