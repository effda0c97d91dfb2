// Stand-in for the platform type com.melvaza.wcm.service.iwovregistry.adaptorclients.context.ServiceInfoContext: where a registered product is installed.
package com.melvaza.wcm.service.iwovregistry.adaptorclients.context;

public class ServiceInfoContext {

    private final String hostName;
    private final String installLoc;

    public ServiceInfoContext(String hostName, String installLoc) {
        this.hostName = hostName;
        this.installLoc = installLoc;
    }

    public String getHostName() {
        return hostName;
    }

    public String getInstallLoc() {
        return installLoc;
    }
}
