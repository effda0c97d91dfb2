// Stand-in for the platform type com.melvaza.support.service.cssdk.ServiceResourceFactoryBean: the bean that names the platform home and the URL prefix of store files.
package com.melvaza.support.service.cssdk;

import com.melvaza.serverutils100.InstalledLocations;

public class ServiceResourceFactoryBean {

    private final String urlPrefixPath = System.getProperty("wcm.url.prefix", "");

    public String getUrlPrefixPath() {
        return urlPrefixPath;
    }

    public String getIWHome() {
        return InstalledLocations.getIWHome();
    }
}
