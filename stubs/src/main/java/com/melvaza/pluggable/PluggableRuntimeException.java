// Stand-in for the platform type com.melvaza.pluggable.PluggableRuntimeException: a provider that cannot be found or started.
package com.melvaza.pluggable;

public class PluggableRuntimeException extends RuntimeException {

    public PluggableRuntimeException(String message) {
        super(message);
    }

    public PluggableRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
