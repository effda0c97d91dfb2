package com.hp.wcm.wcmservice.service.lscs;

import com.melvaza.wcm.install.util.InstallException;
import com.melvaza.wcm.jboss.api.JbossUtil;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * LscsServiceConfig is a singleton creates the properties for LSCS service client creation use. Usage: LscsServiceConfig
 * lscsServiceConfig = LscsServiceConfig.getInstance(); String host = lscsServiceConfig.getHost();
 *
 * Notes: could be set via setXXXX after obtaining instance.
 */
public class LscsServiceConfig
{
    private static final Log LOGGER = LogFactory.getLog(LscsServiceConfig.class);

    // property keys used by lscs.
    public static final String HOST_KEY = "lscs.host";
    public static final String PORT_KEY = "lscs.port";
    public static final String CONTEXT_PATH_KEY = "lscs.context.path";
    public static final String VERSION_KEY = "lscs.version";

    // The default values for properties used by this class.
    public static final String LSCS_SERVICE_HOST_DEFAULT = "localhost";
    public static final int LSCS_SERVICE_PORT_DEFAULT = 8080;
    public static final String LSCS_SERVICE_CONTEXT_PATH_DEFAULT = "lscs";
    public static final String LSCS_SERVICE_VERSION_DEFAULT = "v1";
    public static final int LSCS_QUERY_BATCH_SIZE_DEFAULT = 50;

    private String host = LSCS_SERVICE_HOST_DEFAULT;
    private int port = LSCS_SERVICE_PORT_DEFAULT;
    private String contextPath = LSCS_SERVICE_CONTEXT_PATH_DEFAULT;
    // this is the LSCS service API version
    private String version = LSCS_SERVICE_VERSION_DEFAULT;
    // this is the default batch size for LSCS query.
    private int lscsQueryBatchSize = LSCS_QUERY_BATCH_SIZE_DEFAULT;
    // LSCS Client specific property mapping
    private Map<String, String> lscsPropMap;

    private static LscsServiceConfig lscsSerivceConfig;

    protected LscsServiceConfig()
    {
        try
        {
            // The protected constructor starts from the defaults and replaces only the port with
            // the JBoss port; if that lookup fails, the error is logged and the port stays at
            // 8080, so construction never throws.
            this.port = JbossUtil.getJbossPort();
        } catch (InstallException e)
        {
            LOGGER.error("Failed to get the JBoss port.", e);
        } catch (Exception e)
        {
            LOGGER.error("Failed to get the JBoss port.", e);
        }

    }

    private LscsServiceConfig(String host)
    {
        setHost(host);
    }

    /**
     * Get the instance of LscsServiceConfig with the given host set.
     *
     * @param host
     *            the host on which LSCS service is running.
     * @return the instance of LscsServiceConfig.
     */
    public static synchronized LscsServiceConfig getInstanceForTesting(String host)
    {
        if (lscsSerivceConfig == null)
        {
            // This builds through the host constructor, which skips the JBoss port lookup, so the
            // port stays at 8080 unless it is set later.
            lscsSerivceConfig = new LscsServiceConfig(host);
        }
        // The host is reapplied on every call, so an existing instance, including one built by
        // getInstance, takes the most recent host.
        lscsSerivceConfig.setHost(host);
        return lscsSerivceConfig;
    }

    public static synchronized LscsServiceConfig getInstance()
    {
        if (lscsSerivceConfig == null)
        {
            // Creation is lazy and synchronized, so concurrent first callers share one instance;
            // after setInstance(null), the next call builds a fresh one.
            lscsSerivceConfig = new LscsServiceConfig();
        }
        return lscsSerivceConfig;
    }

    /**
     * Set the LscsServiceConfig instance.
     *
     * @param instance
     *            the LscsServiceConfig instance to be set.
     */
    public static synchronized void setInstance(LscsServiceConfig instance)
    {
        // This replaces the shared instance unconditionally, and null is accepted, so the next
        // getInstance call rebuilds from the defaults.
        lscsSerivceConfig = instance;
    }

    /**
     * get the host on which LSCS service is running.
     *
     * @return the hostname on which LSCS service is running.
     */
    public String getHost()
    {
        return this.host;
    }

    public void setHost(String host)
    {
        this.host = host;
    }

    /**
     * get the port on which LSCS service is running.
     *
     * @return the port on which LSCS service is running.
     */
    public int getPort()
    {
        return this.port;
    }

    public void setPort(int port)
    {
        this.port = port;
    }

    /**
     * Get the uri path to access LSCS service.
     *
     * @return uri path to access LSCS service.
     */
    public String getContextPath()
    {
        return this.contextPath;
    }

    public void setContextPath(String contextPath)
    {
        this.contextPath = contextPath;
    }

    /**
     * get the lscs service version to use.
     *
     * @return version string.
     */
    public String getVersion()
    {
        return this.version;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    public int getLscsQueryBatchSize()
    {
        return lscsQueryBatchSize;
    }

    public void setLscsQueryBatchSize(int lscsQueryBatchSize)
    {
        this.lscsQueryBatchSize = lscsQueryBatchSize;
    }

    /**
     * provide customized properties that will be sent to LSCS. A client may inject any number of these properties as
     * needed.
     *
     */
    public Map<String, String> getLscsPropMap()
    {
        // The map is returned as held, not copied, so changes made through it appear in later
        // toProperties results; it is null until set.
        return this.lscsPropMap;
    }

    public void setLscsPropMap(Map<String, String> lscsPropMap)
    {
        this.lscsPropMap = lscsPropMap;
    }

    @Override
    public String toString()
    {
        return ToStringBuilder.reflectionToString(this);
    }

    /**
     *
     * @return the property map.
     */
    public Properties toProperties()
    {
        Properties props = new Properties();
        props.put(HOST_KEY, this.getHost());
        // Properties values are stored as strings here, so the port is converted; for example,
        // 8080 becomes "8080".
        props.put(PORT_KEY, this.getPort() + "");
        props.put(VERSION_KEY, this.getVersion());
        props.put(CONTEXT_PATH_KEY, this.getContextPath());
        
        // Entries are put after the four standard keys, so a map entry with a key such as
        // "lscs.host" overrides the configured value.
        if(lscsPropMap != null)
        {
            Set<Map.Entry<String, String>> entrySet = lscsPropMap.entrySet();
            Iterator<Map.Entry<String, String>> iterator = entrySet.iterator();
            while(iterator.hasNext())
            {
                Map.Entry<String, String> entry = iterator.next();
                if(entry != null)
                {
                    // Properties rejects a null key or value with a NullPointerException, so such
                    // an entry aborts this call.
                    props.put(entry.getKey(), entry.getValue());
                }
            }
        }
        
        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("Getting LSCS Client with properties:");
            Enumeration<Object> keys = props.keys();
            while (keys.hasMoreElements())
            {
                // The cast assumes every key is a String, which holds for the four fixed keys and
                // for keys from the String-keyed map.
                String key = (String) keys.nextElement();
                String value = props.getProperty(key);
                LOGGER.debug(key + ":" + value);
            }
        }
        return props;
    }
}
