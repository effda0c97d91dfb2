// Stand-in for the platform type com.melvaza.wcm.service.hybridappsservice.model.packager.BaseClient: an app shell held by the packager, which custom apps are built from.
package com.melvaza.wcm.service.hybridappsservice.model.packager;

public class BaseClient {

    private final BaseClientId id;

    public BaseClient(BaseClientId id) {
        this.id = id;
    }

    public BaseClientId getId() {
        return id;
    }
}
