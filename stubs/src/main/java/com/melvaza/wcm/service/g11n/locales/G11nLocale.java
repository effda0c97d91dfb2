// Stand-in for the platform type com.melvaza.wcm.service.g11n.locales.G11nLocale: a locale that content can be localized into.
package com.melvaza.wcm.service.g11n.locales;

import java.util.Locale;

public class G11nLocale {

    private final String localeId;
    private final String displayName;

    public G11nLocale(Locale locale, Locale displayLocale) {
        this.localeId = locale.toString();
        this.displayName = locale.getDisplayName(displayLocale == null ? Locale.getDefault() : displayLocale);
    }

    public String getLocaleId() {
        return localeId;
    }

    public String getDisplayName() {
        return displayName;
    }
}
