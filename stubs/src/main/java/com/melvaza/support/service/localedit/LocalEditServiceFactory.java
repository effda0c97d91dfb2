// Stand-in for the platform type com.melvaza.support.service.localedit.LocalEditServiceFactory: hands out the local-edit service.
package com.melvaza.support.service.localedit;

public final class LocalEditServiceFactory {

    private static final LocalEditService INSTANCE = new LocalEditService();

    private LocalEditServiceFactory() {
    }

    public static LocalEditService instance() {
        return INSTANCE;
    }
}
