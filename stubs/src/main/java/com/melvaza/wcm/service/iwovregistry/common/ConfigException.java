// Stand-in for the platform type com.melvaza.wcm.service.iwovregistry.common.ConfigException: the service registry has no entry for what was asked.
package com.melvaza.wcm.service.iwovregistry.common;

public class ConfigException extends Exception {

    private static final long serialVersionUID = 1L;

    public ConfigException(String message) {
        super(message);
    }

    public ConfigException(String message, Throwable cause) {
        super(message, cause);
    }
}
