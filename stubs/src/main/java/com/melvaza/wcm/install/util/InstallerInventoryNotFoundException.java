// Stand-in for the platform type com.melvaza.wcm.install.util.InstallerInventoryNotFoundException: this machine has no installer inventory.
package com.melvaza.wcm.install.util;

public class InstallerInventoryNotFoundException extends InstallException {

    private static final long serialVersionUID = 1L;

    public InstallerInventoryNotFoundException(String message) {
        super(message);
    }
}
