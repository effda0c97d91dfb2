// Stand-in for the platform type com.melvaza.ui.base.config.ConfigManager: keeps the UI's configuration objects in memory, one per class.
package com.melvaza.ui.base.config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ConfigManager {

    private static final ConfigManager INSTANCE = new ConfigManager();

    private final Map<Class<?>, Object> configs = new ConcurrentHashMap<Class<?>, Object>();

    private ConfigManager() {
    }

    public static ConfigManager instance() {
        return INSTANCE;
    }

    /** Keeps the config under its class, replacing the one kept before. */
    public void addConfig(Object config) {
        configs.put(config.getClass(), config);
    }

    public Object getConfig(Class<?> type) {
        return configs.get(type);
    }
}
