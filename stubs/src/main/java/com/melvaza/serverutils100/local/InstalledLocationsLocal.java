// Stand-in for the platform type com.melvaza.serverutils100.local.InstalledLocationsLocal: the install folders as files.
package com.melvaza.serverutils100.local;

import com.melvaza.serverutils100.InstalledLocations;

import java.io.File;

public class InstalledLocationsLocal {

    private static final InstalledLocationsLocal INSTANCE = new InstalledLocationsLocal();

    public static InstalledLocationsLocal getInstance() {
        return INSTANCE;
    }

    public File getIWHome() {
        return new File(InstalledLocations.getIWHome());
    }
}
