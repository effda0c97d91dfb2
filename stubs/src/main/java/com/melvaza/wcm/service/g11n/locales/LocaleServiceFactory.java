// Stand-in for the platform type com.melvaza.wcm.service.g11n.locales.LocaleServiceFactory: gives the locale service.
package com.melvaza.wcm.service.g11n.locales;

public final class LocaleServiceFactory {

    private static final LocaleService INSTANCE = new LocaleService();

    private LocaleServiceFactory() {
    }

    public static LocaleService getInstance() {
        return INSTANCE;
    }
}
