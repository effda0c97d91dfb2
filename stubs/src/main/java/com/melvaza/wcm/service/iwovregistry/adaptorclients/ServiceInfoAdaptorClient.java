// Stand-in for the platform type com.melvaza.wcm.service.iwovregistry.adaptorclients.ServiceInfoAdaptorClient: looks up an installed product; this machine's installer inventory is the only registry.
package com.melvaza.wcm.service.iwovregistry.adaptorclients;

import com.melvaza.wcm.install.util.InstallException;
import com.melvaza.wcm.install.util.InstalledComponent;
import com.melvaza.wcm.install.util.InstallerInventory;
import com.melvaza.wcm.service.iwovregistry.adaptorclients.context.ContextProperties;
import com.melvaza.wcm.service.iwovregistry.adaptorclients.context.ServiceInfoContext;
import com.melvaza.wcm.service.iwovregistry.common.ConfigException;

public class ServiceInfoAdaptorClient {

    public ServiceInfoAdaptorClient() {
    }

    /**
     * The product's entry in the installer inventory of this machine; ConfigException when there
     * is none.
     */
    public ServiceInfoContext getServiceInfoByComponentName(String componentName, ContextProperties props)
            throws ConfigException {
        try {
            for (InstalledComponent component : new InstallerInventory().getInstalledComponents()) {
                if (component.getName().equals(componentName)) {
                    String location = component.getLocation() != null ? component.getLocation() : "";
                    return new ServiceInfoContext(System.getProperty("wcm.server", "localhost"), location);
                }
            }
        } catch (InstallException e) {
            throw new ConfigException("No service registry entry for " + componentName, e);
        }
        throw new ConfigException("No service registry entry for " + componentName);
    }
}
