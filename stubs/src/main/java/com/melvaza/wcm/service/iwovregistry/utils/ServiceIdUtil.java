// Stand-in for the platform type com.melvaza.wcm.service.iwovregistry.utils.ServiceIdUtil: the registry id of a platform component on this machine.
package com.melvaza.wcm.service.iwovregistry.utils;

import com.melvaza.wcm.service.iwovregistry.common.ConfigException;

public final class ServiceIdUtil {

    private ServiceIdUtil() {
    }

    /**
     * "<component>@<host>", the host being the system property wcm.server (default localhost);
     * a name that is not a known component has no id.
     */
    public static String getServiceIdForComponent(String componentName) throws ConfigException {
        try {
            IwovComponentNames component = IwovComponentNames.valueOf(componentName);
            return component.name() + "@" + System.getProperty("wcm.server", "localhost");
        } catch (IllegalArgumentException | NullPointerException e) {
            throw new ConfigException("Unknown component: " + componentName, e);
        }
    }
}
