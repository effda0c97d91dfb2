// Stand-in for the platform type com.melvaza.wcm.service.hybridappsservice.model.packager.CustomApp: an app registered with the packager.
package com.melvaza.wcm.service.hybridappsservice.model.packager;

public class CustomApp {

    private String uuid;
    private String name;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
