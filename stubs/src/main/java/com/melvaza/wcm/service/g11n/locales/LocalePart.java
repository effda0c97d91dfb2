// Stand-in for the platform type com.melvaza.wcm.service.g11n.locales.LocalePart: a language or country code and its display name.
package com.melvaza.wcm.service.g11n.locales;

public class LocalePart {

    private final String code;
    private final String displayName;

    public LocalePart(String code, String displayName) {
        this.code = code;
        this.displayName = displayName;
    }

    public String getCode() {
        return code;
    }

    public String getDisplayName() {
        return displayName;
    }
}
