// Stand-in for the platform type com.melvaza.livesite.spring.iw.TeamSiteResourceFactoryBean: where the platform's install folder and its files are on disk
package com.melvaza.livesite.spring.iw;

import java.io.File;

public class TeamSiteResourceFactoryBean {

    /** The platform's install folder: the system property iw.home, else "iw-home" in the temp folder. */
    public String getIWHome() {
        return System.getProperty("wcm.iw.home", new File(System.getProperty("java.io.tmpdir"), "wcm-home").getPath());
    }

    /** The absolute path of a path relative to the install folder; its parent folder is made if missing. */
    public String getRealPath(String relativePath) {
        File file = new File(getIWHome(), relativePath).getAbsoluteFile();
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory()) {
            parent.mkdirs();
        }
        return file.getPath();
    }
}
