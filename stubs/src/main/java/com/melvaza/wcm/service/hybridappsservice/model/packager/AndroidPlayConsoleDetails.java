// Stand-in for the platform type com.melvaza.wcm.service.hybridappsservice.model.packager.AndroidPlayConsoleDetails: the store listing details of an Android build.
package com.melvaza.wcm.service.hybridappsservice.model.packager;

public class AndroidPlayConsoleDetails {

    private final String appName;
    private final int versionCode;
    private final String versionName;

    public AndroidPlayConsoleDetails(String appName, int versionCode, String versionName) {
        this.appName = appName;
        this.versionCode = versionCode;
        this.versionName = versionName;
    }

    public String getAppName() {
        return appName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }
}
