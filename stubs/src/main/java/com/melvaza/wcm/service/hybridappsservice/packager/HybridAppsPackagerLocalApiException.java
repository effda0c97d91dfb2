// Stand-in for the platform type com.melvaza.wcm.service.hybridappsservice.packager.HybridAppsPackagerLocalApiException: a packager call failed on this side (a local file could not be read); the error code names why.
package com.melvaza.wcm.service.hybridappsservice.packager;

public class HybridAppsPackagerLocalApiException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final String errorCode;

    public HybridAppsPackagerLocalApiException(String errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
