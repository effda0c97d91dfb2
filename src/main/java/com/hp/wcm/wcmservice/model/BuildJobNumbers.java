package com.hp.wcm.wcmservice.model;

/**
 * Numbers of the build jobs started for an app package, one per platform; a platform that was
 * not built keeps null.
 */
public class BuildJobNumbers {

    private String androidBuildJobNumber;

    private String iosBuildJobNumber;

    public String getAndroidBuildJobNumber() {
        return androidBuildJobNumber;
    }

    public void setAndroidBuildJobNumber(String androidBuildJobNumber) {
        this.androidBuildJobNumber = androidBuildJobNumber;
    }

    public String getIosBuildJobNumber() {
        return iosBuildJobNumber;
    }

    /**
     * The setter and getter differ in case, so Jackson sees two properties: iosBuildJobNumber on
     * write, iOSBuildJobNumber on read.
     */
    public void setiOSBuildJobNumber(String iosBuildJobNumber) {
        this.iosBuildJobNumber = iosBuildJobNumber;
    }
}
