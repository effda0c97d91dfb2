// Stand-in for the platform type com.melvaza.serverutils100.InstalledLocations: the platform's install folders, on this machine.
package com.melvaza.serverutils100;

import com.melvaza.serverutils100.utild.UtildClientException;

import java.io.File;

public class InstalledLocations {

    private static final InstalledLocations INSTANCE = new InstalledLocations();

    public static InstalledLocations getInstance() throws UtildClientException {
        return INSTANCE;
    }

    /**
     * The platform home folder: system property wcm.iw.home, else a folder under java.io.tmpdir. As on an installed
     * platform, it holds the folders install (where uploaded archives wait to be installed) and tmp.
     */
    public static String getIWHome() {
        String home = System.getProperty("wcm.iw.home", System.getProperty("java.io.tmpdir") + File.separator + "wcm-home");
        new File(home, "install").mkdirs();
        new File(home, "tmp").mkdirs();
        return home;
    }

    /** The platform's configuration folder: system property wcm.iw.config, else config under the home. */
    public String getIwconfigs() throws UtildClientException {
        return configFolder();
    }

    static String configFolder() {
        return System.getProperty("wcm.iw.config", getIWHome() + File.separator + "config");
    }

    public static boolean isWindows() {
        return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
    }
}
