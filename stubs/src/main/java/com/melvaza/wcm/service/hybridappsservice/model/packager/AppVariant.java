// Stand-in for the platform type com.melvaza.wcm.service.hybridappsservice.model.packager.AppVariant: a custom app on one base client.
package com.melvaza.wcm.service.hybridappsservice.model.packager;

public class AppVariant {

    private String uuid;
    private BaseClient baseClient;
    private CustomApp customApp;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public BaseClient getBaseClient() {
        return baseClient;
    }

    public void setBaseClient(BaseClient baseClient) {
        this.baseClient = baseClient;
    }

    public CustomApp getCustomApp() {
        return customApp;
    }

    public void setCustomApp(CustomApp customApp) {
        this.customApp = customApp;
    }
}
