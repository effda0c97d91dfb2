// Stand-in for the platform type com.melvaza.pluggable.service.content.common.TeamSiteAsset: a provider asset as imported into the store, with its place in the workarea.
package com.melvaza.pluggable.service.content.common;

public class TeamSiteAsset extends AssetBean {

    private String workareaRelativePath;

    public String getWorkareaRelativePath() {
        return workareaRelativePath;
    }

    public void setWorkareaRelativePath(String workareaRelativePath) {
        this.workareaRelativePath = workareaRelativePath;
    }

    public void setModifiedDate(String modifiedDate) {
        setLastModifiedDate(modifiedDate);
    }
}
