// Stand-in for the platform type com.melvaza.wcm.service.filescanservice.scanner.AntiVirusScannerException: a scan failed or found a virus (then the signature names it).
package com.melvaza.wcm.service.filescanservice.scanner;

public class AntiVirusScannerException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final String antivirusSignature;

    public AntiVirusScannerException(String message, String antivirusSignature, Throwable cause) {
        super(message, cause);
        this.antivirusSignature = antivirusSignature;
    }

    public String getAntivirusSignature() {
        return antivirusSignature;
    }
}
