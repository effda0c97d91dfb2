// Stand-in for the platform type com.melvaza.wcm.service.g11n.locales.LocaleServiceException: a locale service failure, named by its error indicator.
package com.melvaza.wcm.service.g11n.locales;

public class LocaleServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String errorIndicator;

    public LocaleServiceException(String errorIndicator) {
        super(errorIndicator);
        this.errorIndicator = errorIndicator;
    }

    public LocaleServiceException(String errorIndicator, Throwable cause) {
        super(errorIndicator, cause);
        this.errorIndicator = errorIndicator;
    }

    public String getErrorIndicator() {
        return errorIndicator;
    }
}
