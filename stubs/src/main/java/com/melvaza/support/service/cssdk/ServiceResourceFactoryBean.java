// Stand-in for the platform type com.melvaza.support.service.cssdk.ServiceResourceFactoryBean: the bean that names the platform home and the URL prefix of store files.
package com.melvaza.support.service.cssdk;

import com.melvaza.serverutils100.InstalledLocations;

public class ServiceResourceFactoryBean {

    private String urlPrefixPath = System.getProperty("wcm.url.prefix", "");
    private String iwHome;

    public String getUrlPrefixPath() {
        return urlPrefixPath;
    }

    public void setUrlPrefixPath(String urlPrefixPath) {
        this.urlPrefixPath = urlPrefixPath;
    }

    public String getIWHome() {
        return iwHome != null ? iwHome : InstalledLocations.getIWHome();
    }

    public void setIWHome(String iwHome) {
        this.iwHome = iwHome;
    }
}
