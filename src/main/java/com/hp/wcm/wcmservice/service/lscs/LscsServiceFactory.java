package com.hp.wcm.wcmservice.service.lscs;

import com.hp.wcm.wcmservice.request.RequestType;
import com.hp.wcm.wcmservice.service.QueryService;
import com.melvaza.authentication.service.BaseService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Service;

/**
 * This is a LscsServiceFactory class. This is normally a singleton, including unit test. setInstance and clearInstance
 * allow unit tests to replace or reset the singleton.
 */
@Service
public final class LscsServiceFactory
{
    private static final Log LOGGER = LogFactory.getLog(LscsServiceFactory.class);

    private static LscsServiceFactory instance;

    private QueryService lscsQueryService;

    private LscsService lscsService;

    private LscsServiceFactory()
    {
        this.lscsQueryService = new LscsQueryServiceImpl();
        this.lscsService = new LscsServiceImpl();

        LOGGER.info("instantiated");
    }

    /**
     * public static singleton getter.
     *
     * @return the singleton instance
     */
    public static LscsServiceFactory getInstance()
    {
        // This lazy check is not synchronized, so simultaneous first calls may each build a
        // factory, and the last assignment wins.
        if (instance == null)
        {
            LOGGER.debug("Singleton instance instantiated");
            instance = new LscsServiceFactory();
        }

        return instance;
    }

    /**
     * used in test cases; ignored if an instance is already set.
     * @param factory the factory instance to use
     */
    public static void setInstance(LscsServiceFactory factory)
    {
        // An existing instance is kept and the argument is ignored; tests must call clearInstance
        // first to substitute a factory.
        if (instance != null)
        {
            LOGGER.info("setInstance: instance already set: " + instance);
            return;
        }
        LOGGER.info("setInstance: instance set to " + factory);
        instance = factory;
    }

    /**
     * reset the singleton so that it can pick up new configuration
     */
    public static void clearInstance()
    {
        // The next getInstance call builds a new factory with new service objects; references
        // already handed out keep the old ones.
        instance = null;
        LOGGER.info("clearInstance: instance cleared ");
    }

    /**
     * return the desired service for the request type.
     *
     * @param requestType
     * @return the service, or null for an unrecognized request type.
     */
    public BaseService getService(RequestType requestType)
    {
        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("getting service for " + requestType);
        }

        // Switching on an enum throws a NullPointerException when requestType is null, so a null
        // request never reaches the default branch.
        switch (requestType)
        {
        case LSCS_QUERY:
            // The cast requires that the field holds an LscsQueryServiceImpl, which the
            // constructor guarantees; the cast is what lets it be returned as a BaseService.
            return (LscsQueryServiceImpl) this.lscsQueryService;

        case LSCS_SERVICE:
            return (LscsServiceImpl) this.lscsService;

        default:
            LOGGER.warn("unrecognized request type: " + requestType.toString());
            // Callers must handle null for any request type other than the two LSCS types.
            return null;
        }
    }

}
