// Stand-in for the platform type com.melvaza.wcm.service.g11n.locales.LocalizeRequest: the assets to localize and the locales to localize them into.
package com.melvaza.wcm.service.g11n.locales;

public class LocalizeRequest {

    private String[] assetIds;
    private String[] localeIds;

    public String[] getAssetIds() {
        return assetIds;
    }

    public void setAssetIds(String[] assetIds) {
        this.assetIds = assetIds;
    }

    public String[] getLocaleIds() {
        return localeIds;
    }

    public void setLocaleIds(String[] localeIds) {
        this.localeIds = localeIds;
    }
}
