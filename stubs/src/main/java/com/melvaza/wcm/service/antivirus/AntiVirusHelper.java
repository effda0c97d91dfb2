// Stand-in for the platform type com.melvaza.wcm.service.antivirus.AntiVirusHelper: tells whether uploads are scanned (system property wcm.antivirus.enabled, default true).
package com.melvaza.wcm.service.antivirus;

public final class AntiVirusHelper {

    private AntiVirusHelper() {
    }

    public static boolean isAntiVirusScanningEnabled() throws AntiVirusRegistryException {
        String value = System.getProperty("wcm.antivirus.enabled", "true").trim();
        if (!"true".equalsIgnoreCase(value) && !"false".equalsIgnoreCase(value)) {
            throw new AntiVirusRegistryException("Invalid wcm.antivirus.enabled setting: " + value, null);
        }
        return Boolean.parseBoolean(value);
    }
}
