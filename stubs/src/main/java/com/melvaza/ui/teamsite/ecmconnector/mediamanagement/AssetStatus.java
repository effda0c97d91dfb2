// Stand-in for the platform type com.melvaza.ui.teamsite.ecmconnector.mediamanagement.AssetStatus: how the import of one media-management asset ended.
package com.melvaza.ui.teamsite.ecmconnector.mediamanagement;

public class AssetStatus {

    private final MediaManagementAsset asset;
    private final boolean inSync;
    private final String message;

    public AssetStatus(MediaManagementAsset asset, boolean inSync, String message) {
        this.asset = asset;
        this.inSync = inSync;
        this.message = message;
    }

    public MediaManagementAsset getAsset() {
        return asset;
    }

    public boolean isInSyncWithMediaManagement() {
        return inSync;
    }

    public String getMessage() {
        return message;
    }
}
