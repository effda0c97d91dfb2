// Stand-in for the platform type com.melvaza.wcm.service.iwovregistry.adaptorclients.IWLicenseAdaptorClient: licence queries; every key answers "not licensed".
package com.melvaza.wcm.service.iwovregistry.adaptorclients;

import com.melvaza.wcm.service.iwovregistry.adaptorclients.context.ContextProperties;
import com.melvaza.wcm.service.iwovregistry.common.ConfigException;

public class IWLicenseAdaptorClient {

    public IWLicenseAdaptorClient() {
    }

    /**
     * Always "false": no licence is held, whatever the key.
     */
    public String getLicenseKeyValue(ContextProperties props, String licenseKey) throws ConfigException {
        return Boolean.FALSE.toString();
    }
}
