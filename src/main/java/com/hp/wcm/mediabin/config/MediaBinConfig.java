package com.hp.wcm.mediabin.config;

import java.io.IOException;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.core.io.support.PropertiesLoaderUtils;

/**
 * MediaBin connection settings, read once from mediabin.properties on the class path. A system
 * property of the same name overrides the file.
 */
public final class MediaBinConfig {

    /**
     * Settings are loaded once and held for the life of the class loader; edits to
     * mediabin.properties after the first getInstance call are not seen.
     */
    private static final Log LOGGER = LogFactory.getLog(MediaBinConfig.class);
    private static final String CONFIG_FILE = "mediabin.properties";
    private static final String KEY_MBWS_URL = "mediabin.mbws.url";
    private static final String KEY_USERNAME = "mediabin.username";
    private static final String KEY_PASSWORD = "mediabin.password";

    private static MediaBinConfig instance = null;

    private final Properties properties = new Properties();

    private MediaBinConfig() {
        try {
            // loadAllProperties merges every mediabin.properties found on the class path. If
            // reading fails, the set stays empty and each getter returns "" unless a system
            // property supplies the value.
            properties.putAll(PropertiesLoaderUtils.loadAllProperties(CONFIG_FILE));
        } catch (IOException e) {
            LOGGER.error("Unable to read " + CONFIG_FILE, e);
        }
    }

    /**
     * Synchronized so that concurrent first calls build only one instance.
     */
    public static synchronized MediaBinConfig getInstance() {
        if (instance == null) {
            instance = new MediaBinConfig();
        }
        return instance;
    }

    private String get(String key) {
        // A system property wins over the file. A key found in neither gives "", never null, and
        // every value is trimmed.
        return System.getProperty(key, properties.getProperty(key, "")).trim();
    }

    /**
     * URL of the MediaBin web service, for example http://localhost:8080/MediaBin/MBWS/MediaBinServer.
     * The part before "/MBWS" is the MediaBin server's base URL.
     */
    public String getMbwsUrl() {
        return get(KEY_MBWS_URL);
    }

    /**
     * MediaBin account; when empty, the signed-in user's name is used.
     */
    public String getUsername() {
        return get(KEY_USERNAME);
    }

    public String getPassword() {
        return get(KEY_PASSWORD);
    }
}
