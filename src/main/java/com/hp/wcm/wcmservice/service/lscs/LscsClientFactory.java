package com.hp.wcm.wcmservice.service.lscs;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.wcm.lscs.Client;
import com.melvaza.wcm.lscs.Factory;

import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A singleton factory class for lscs client instances
 */
public class LscsClientFactory
{
    private final static Log LOGGER = LogFactory.getLog(LscsClientFactory.class);
    
    /**
     * Lazily created in getFactory; setFactory can replace it with a subclass instance, which is
     * why the constructor is protected.
     */
    private static LscsClientFactory lscsClientFactory = null;
    
    /**
     * One shared lscs Factory serves every LscsClientFactory instance, including any subclass
     * installed through setFactory.
     */
    private static Factory lscsFactory = new Factory();
    
    protected LscsClientFactory()
    {
    }
    
    public synchronized static LscsClientFactory getFactory()
    {
        if (lscsClientFactory == null)
            lscsClientFactory = new LscsClientFactory();
        
        return lscsClientFactory;
    }
    
    /**
     * Passing null makes the next getFactory call build a fresh default instance.
     */
    public synchronized static void setFactory(LscsClientFactory factory)
    {
        lscsClientFactory = factory;
    }
    
    /**
     * Returns an LSCS client from the default LSCS configuration 
     * of {@link LscsServiceConfig}
     * 
     * @param csClient Optional parameter to set the session string parameter 
     *          of the newly created LSCS client object
     * 
     * @return newly created LSCS client object
     */
    public Client getLscsClient(CSClient csClient)
    {
        return getLscsClient(csClient, LscsServiceConfig.getInstance());
    }
    
    
    /**
     * Returns an LSCS client from the specified LSCS configuration
     * 
     * @param csClient Optional parameter to set the session string parameter 
     *          of the newly created LSCS client object
     * 
     * @param config LSCS config is a representation from actual the configuration
     *          file of the service
     * 
     * @return newly created LSCS client object
     */
    public Client getLscsClient(CSClient csClient, LscsServiceConfig config)
    {
        return getLscsClient(csClient, config.toProperties());
    }
    
    /**
     * Returns an LSCS client from the passed properties. For
     * the parameter list see the {@link LscsServiceConfig} class
     * 
     * @param csClient Optional parameter to set the session string parameter 
     *          of the newly created LSCS client object
     * 
     * @param props properties with descriptor names
     * 
     * @return newly created LSCS client object
     */
    public Client getLscsClient(CSClient csClient, Properties props)
    {
        // Each call builds a new client; the caller owns it, and nothing here caches it.
        Client lscsClient =  lscsFactory.getClient(props);

        // Without a CS client the LSCS client keeps no session string, and only a debug line
        // records this.
        if (csClient != null)
        {
            lscsClient.setSessionString( csClient.getContext().getSessionString() );
            
        }
        else
        {
            if (LOGGER.isDebugEnabled())
                LOGGER.debug("getLscsClient with null CS client - no session string");
        }
        return lscsClient;
    }

}
