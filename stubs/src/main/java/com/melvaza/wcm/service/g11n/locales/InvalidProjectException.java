// Stand-in for the platform type com.melvaza.wcm.service.g11n.locales.InvalidProjectException: the project id names no project.
package com.melvaza.wcm.service.g11n.locales;

public class InvalidProjectException extends LocaleServiceException {

    private static final long serialVersionUID = 1L;

    public InvalidProjectException() {
        super("locale.service.error.invalid_project");
    }
}
