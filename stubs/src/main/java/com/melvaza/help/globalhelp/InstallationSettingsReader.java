// Stand-in for the platform type com.melvaza.help.globalhelp.InstallationSettingsReader: reports the installed platform's version.
package com.melvaza.help.globalhelp;

public final class InstallationSettingsReader {

    private InstallationSettingsReader() {
    }

    /** The platform version named by the system property wcm.platform.version, "unknown" when it is not set. */
    public static String getVersion() throws Exception {
        return System.getProperty("wcm.platform.version", "unknown");
    }
}
