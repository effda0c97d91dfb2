// Stand-in for the platform type com.melvaza.wcm.service.g11n.locales.LocalizeAssetResult: the outcome of localizing one asset into one locale.
package com.melvaza.wcm.service.g11n.locales;

public class LocalizeAssetResult {

    private final String assetId;
    private final String vpath;
    private final LocaleData locale;
    private final boolean success;
    private final String message;

    /**
     * @param assetId the encoded workarea-relative path of the asset (the localized copy on success)
     */
    public LocalizeAssetResult(String assetId, String vpath, LocaleData locale, boolean success, String message) {
        this.assetId = assetId;
        this.vpath = vpath;
        this.locale = locale;
        this.success = success;
        this.message = message;
    }

    public String getAssetId() {
        return assetId;
    }

    public String getVpath() {
        return vpath;
    }

    public LocaleData getLocale() {
        return locale;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
