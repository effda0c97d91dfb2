// Stand-in for the platform type com.melvaza.wcm.service.hybridappsservice.packager.HybridAppsPackagerApiException: the packager refused a call; the error code names why.
package com.melvaza.wcm.service.hybridappsservice.packager;

public class HybridAppsPackagerApiException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final String errorCode;

    public HybridAppsPackagerApiException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
