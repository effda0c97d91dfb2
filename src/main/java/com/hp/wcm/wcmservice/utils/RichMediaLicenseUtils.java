/*
 * Looks up whether the rich media license is enabled for the current TeamSite session.
 * isRichMediaAvailable builds the request context through getContextProperties, which combines the
 * WCMService service ID with the connection's session string. It then asks the license adaptor for
 * the RICHMEDIA key and reads the returned value as a boolean. Configuration failures are logged
 * and end in false.
 */
package com.hp.wcm.wcmservice.utils;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.wcm.service.iwovregistry.adaptorclients.IWLicenseAdaptorClient;
import com.melvaza.wcm.service.iwovregistry.adaptorclients.context.ContextProperties;
import com.melvaza.wcm.service.iwovregistry.common.ConfigException;
import com.melvaza.wcm.service.iwovregistry.utils.IwovComponentNames;
import com.melvaza.wcm.service.iwovregistry.utils.ServiceIdUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holding place for richmedia license utilities.
 */
public final class RichMediaLicenseUtils {

    private static final Log LOGGER = LogFactory.getLog(RichMediaLicenseUtils.class);

    private static final String RICHMEDIA_KEY = "RICHMEDIA";

    /**
     * Private so that the class, which holds only static helpers, cannot be instantiated.
     */
    private RichMediaLicenseUtils() {

    }

    /**
     * Setup the context properties
     * @param csClient the Teamsite connection
     * @return ContextProperties object with an attempt at setting service and client ID
     */
    public static ContextProperties getContextProperties(CSClient csClient) {
        ContextProperties props = new ContextProperties();

        String serviceID = null;
        try {
            String componentName = IwovComponentNames.WCMService.name();
            LOGGER.debug("component name: " + componentName);
            // If this lookup throws, serviceID stays null and is still set on the properties
            // below, so the caller gets a context without a service ID rather than an exception.
            serviceID = ServiceIdUtil.getServiceIdForComponent(componentName);
            LOGGER.debug("service id: " + serviceID);
        } catch (ConfigException ce) {
            LOGGER.error("Unable to get WCMService service ID for license checking");
        }
        props.setServiceId(serviceID);

        // The connection's session string serves as the client ID, so csClient and its context
        // must be non-null here.
        LOGGER.debug("client id: " + csClient.getContext().getSessionString());
        props.setClientId(csClient.getContext().getSessionString());

        props.setRequestType("REST");
        props.setSecure(false);
        props.setEncrypted(false);
        props.setCompressed(false);

        return props;
    }

    /**
     * Queries the license adaptor for the richmedia license status.
     * 
     * @param csClient The Teamsite connection
     * @return true if the richmedia license key value is "true"
     */
    public static boolean isRichMediaAvailable(CSClient csClient) {

        if (LOGGER.isDebugEnabled())
            LOGGER.debug("checking For Richmedia License...");
        boolean richMediaAvailable = false;
        IWLicenseAdaptorClient clientAdaptor = new IWLicenseAdaptorClient();
        try {
            ContextProperties contextProperties = RichMediaLicenseUtils.getContextProperties(csClient);
            String status = clientAdaptor.getLicenseKeyValue(contextProperties, RICHMEDIA_KEY);
            // parseBoolean ignores case and yields true only for "true", so "TRUE" gives true
            // while null, "yes" or "1" give false.
            richMediaAvailable = Boolean.parseBoolean(status);
        } catch (ConfigException e) {
            // The failure is logged and the method returns the default false, treating the license
            // as unavailable.
            LOGGER.error("ConfigException:", e);

        }
        return richMediaAvailable;
    }
}
