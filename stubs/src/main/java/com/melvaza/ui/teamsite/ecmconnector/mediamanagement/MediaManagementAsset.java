// Stand-in for the platform type com.melvaza.ui.teamsite.ecmconnector.mediamanagement.MediaManagementAsset: a media-management asset to import, and where it goes in the store.
package com.melvaza.ui.teamsite.ecmconnector.mediamanagement;

public class MediaManagementAsset {

    private final String id;
    private final String name;
    private final String url;
    private String vpath;

    public MediaManagementAsset(String id, String name, String url) {
        this.id = id;
        this.name = name;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getVpath() {
        return vpath;
    }

    public void setVpath(String vpath) {
        this.vpath = vpath;
    }
}
