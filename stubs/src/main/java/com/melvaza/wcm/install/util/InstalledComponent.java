// Stand-in for the platform type com.melvaza.wcm.install.util.InstalledComponent: one product entry of the installer inventory.
package com.melvaza.wcm.install.util;

import java.util.Date;

public class InstalledComponent {

    private final String name;
    private final String version;
    private final Date installDate;
    private final Date updateDate;
    private final String location;

    InstalledComponent(String name, String version, Date installDate, Date updateDate, String location) {
        this.name = name;
        this.version = version;
        this.installDate = installDate;
        this.updateDate = updateDate;
        this.location = location;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public Date getInstallDate() {
        return installDate;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public String getLocation() {
        return location;
    }
}
