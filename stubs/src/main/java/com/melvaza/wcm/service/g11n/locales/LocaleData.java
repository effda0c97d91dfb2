// Stand-in for the platform type com.melvaza.wcm.service.g11n.locales.LocaleData: a locale with its id and its name in the display locale.
package com.melvaza.wcm.service.g11n.locales;

import java.util.Locale;

public class LocaleData {

    private final String localeId;
    private final String displayName;
    private final String language;
    private final String country;

    public LocaleData(Locale locale, Locale displayLocale) {
        Locale display = displayLocale == null ? Locale.getDefault() : displayLocale;
        this.localeId = locale.toString();
        this.displayName = locale.getDisplayName(display);
        this.language = locale.getLanguage();
        this.country = locale.getCountry();
    }

    public String getLocaleId() {
        return localeId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getLanguage() {
        return language;
    }

    public String getCountry() {
        return country;
    }
}
