package com.hp.wcm.wcmservice.service.cssdk;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.livesite.iw.servlet.LiveSiteContext;
import com.melvaza.ui.base.config.ConfigManager;
import com.melvaza.ui.teamsite.blc.BranchLevelConfig;
import com.melvaza.wcm.service.blc.BranchLevelConfigBranchInfo;
import com.melvaza.wcm.service.blc.BranchLevelConfigRegistry;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * LiveSiteContextFactory provides LiveSiteContexts whose ConfigManager is set up with the branch configs from the
 * BranchLevelConfigRegistry.
 * <p/>
 * On the first call of getLiveSiteContext, LiveSiteContext will be initialized.
 * <p/>
 * This class will make sure that LiveSiteContext has proper branch configs set up.
 */
@Service
public class LiveSiteContextFactory {

    private static final Log LOGGER = LogFactory.getLog(LiveSiteContextFactory.class);
    /**
     * This flag is static and not synchronized, so two threads calling at the same time could both
     * run the init.
     */
    private static boolean initialized = false;

    /**
     * Spring does not inject static fields, so this stays null until getInstance creates the
     * instance.
     */
    @Autowired
    private static LiveSiteContextFactory instance;

    /**
     * Gets the live site context from CSSDK.
     * The first time that it is called, it will initialize LiveSiteContext and populate the ConfigManager with the
     * branch level configs from the BranchLevelConfigRegistry.
     *
     *
     * @param csClient CSSDK client
     * @param request The HttpRequest
     * @return the LiveSiteContext
     * @throws CSException
     */
    public LiveSiteContext getLiveSiteContext(CSClient csClient, HttpServletRequest request) throws CSException {
        // Init runs only once per class loader, and both init paths share this flag.
        if (!initialized) {
            LiveSiteContext.init();
            List<BranchLevelConfigBranchInfo> blcInfos = BranchLevelConfigRegistry.getInstance().getBranchConfigInfos();
            setUpConfigManager(blcInfos);
            // The flag is set only after the config manager has been filled, so a failure above
            // causes the init to run again on the next call.
            initialized = true;
        }
        return LiveSiteContext.getInstance(csClient, request);
    }

    /**
     * Will initialize LiveSiteContext using the passed in configDir, IF it has not already been initialized by something else
     * - so it's effectively init once.
     * @param configDir
     * @throws CSException
     */
    public static void init(String configDir) throws CSException {
        // If getLiveSiteContext ran first, this does nothing and the given configDir is ignored.
        if (!initialized) {
            // This is logged at error level even though it is normal startup.
            LOGGER.error("Initializing LiveSiteContext using config dir " + configDir);
            LiveSiteContext.init(configDir, true);
            List<BranchLevelConfigBranchInfo> blcInfos = BranchLevelConfigRegistry.getInstance().getBranchConfigInfos();
            setUpConfigManager(blcInfos);
            initialized = true;
        }

    }

    /**
     * Gets the singleton instance of this class
     * @return the singleton instance
     */
    public static LiveSiteContextFactory getInstance() {
        // This is not thread-safe; two threads could create separate instances.
        if (instance == null) {
            if(LOGGER.isDebugEnabled()) {
                LOGGER.debug("no factory autowired, create singleton instance");
            }
            instance = new LiveSiteContextFactory();
        }

        return instance;
    }

    /**
     * Populates BranchLevelConfig in ConfigManager with branch level configs.
     *
     * @param blcInfo - list of branch level configs.
     */
    static void setUpConfigManager(List<BranchLevelConfigBranchInfo> blcInfo) {
        LOGGER.info("iw-cc Config Manager initialized with data from BranchLevelConfigRegistry");
        ConfigManager iwccConfigManager = ConfigManager.instance();
        // A new BranchLevelConfig is added before each branch is registered; the loop then reads
        // back whatever config the manager keeps for that class.
        iwccConfigManager.addConfig(new BranchLevelConfig());
        // An empty list leaves an empty branch config in place.
        for (BranchLevelConfigBranchInfo blc : blcInfo) {
            BranchLevelConfig branchLevelConfigRegistry = (BranchLevelConfig) iwccConfigManager.getConfig(BranchLevelConfig.class);
            // The registry's branch info is copied into the UI type, but only its id and root
            // folder name.
            com.melvaza.ui.teamsite.blc.BranchLevelConfigBranchInfo iwccConfigInfo =
                new com.melvaza.ui.teamsite.blc.BranchLevelConfigBranchInfo();
            iwccConfigInfo.setId(blc.getId());
            iwccConfigInfo.setRootFolderName(blc.getRootFolderName());
            branchLevelConfigRegistry.addBranchLevelConfigBranchInfo(iwccConfigInfo);
        }
    }
}
