package com.hp.wcm.wcmservice.service.mediabin;

import com.hp.wcm.mediabin.service.MBService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Service;

/**
 * Spring can still create this bean through the private constructor, so a container-managed
 * instance may differ from the one held in the static field.
 */
@Service
public final class MBServiceFactory {

    private static final Log LOGGER = LogFactory.getLog(MBServiceFactory.class);

    private MBServiceFactory() {

    }

    // Class members
    private static MBServiceFactory instance = null;
    /**
     * Shared by every factory instance because it is static; it is created lazily on first
     * request.
     */
    private static MBService mbService = null;

    /**
     * <p>
     * Static factory method for obtaining MBServiceFactory instance<br>
     * </p>
     *
     * @return MBServiceFactory instance
     */
    public synchronized static MBServiceFactory getInstance() {

        // Checked under the class lock, so concurrent first calls create only one instance.
        if (instance == null) {
            LOGGER.debug("Singleton instance instantiated");
            instance = new MBServiceFactory();
        }

        return instance;

    }

    /**
     * <p>
     * Allow a client to inject a custom MBServiceFactory implementation.
     * Ignored if an instance is already set.<br>
     * </p>
     *
     * @param factory custom MBServiceFactory implementation
     */
    public static void setInstance(MBServiceFactory factory) {

        // First caller wins: once an instance exists, from here or from getInstance, later
        // factories are logged and dropped. This method is not synchronized, so it can race with
        // getInstance.
        if (instance != null) {
            LOGGER.info("setInstance: instance already set");
        } else {
            LOGGER.info("setInstance: instance set to " + factory);
            instance = factory;
        }
    }


    /**
     * Returns the single shared MediaBinServiceImpl for all callers.
     */
    public MBService getMBService() {

        // Unsynchronized lazy creation: two threads arriving at the same moment can each build an
        // instance, and one of them will be replaced.
        if (mbService == null) {
            LOGGER.debug("Singleton MediaBinServiceImpl instance instantiated");
            mbService = new MediaBinServiceImpl();
        }
        return mbService;

    }

}
