// Stand-in for the platform type com.melvaza.wcm.service.g11n.locales.G11nNotConfiguredException: the project has no globalization settings.
package com.melvaza.wcm.service.g11n.locales;

public class G11nNotConfiguredException extends LocaleServiceException {

    private static final long serialVersionUID = 1L;

    public G11nNotConfiguredException() {
        super("locale.service.error.g11n_not_configured");
    }
}
