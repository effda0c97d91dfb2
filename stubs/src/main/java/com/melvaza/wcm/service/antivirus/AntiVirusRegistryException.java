// Stand-in for the platform type com.melvaza.wcm.service.antivirus.AntiVirusRegistryException: the anti-virus settings could not be read.
package com.melvaza.wcm.service.antivirus;

public class AntiVirusRegistryException extends Exception {

    private static final long serialVersionUID = 1L;

    public AntiVirusRegistryException(String message, Throwable cause) {
        super(message, cause);
    }
}
