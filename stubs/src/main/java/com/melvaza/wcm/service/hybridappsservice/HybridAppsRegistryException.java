// Stand-in for the platform type com.melvaza.wcm.service.hybridappsservice.HybridAppsRegistryException: the hybrid apps connector settings could not be read.
package com.melvaza.wcm.service.hybridappsservice;

public class HybridAppsRegistryException extends Exception {

    private static final long serialVersionUID = 1L;

    public HybridAppsRegistryException(String message, Throwable cause) {
        super(message, cause);
    }
}
