package com.hp.wcm.wcmservice.cloudsegment.service;

import com.hp.wcm.wcmservice.cloudsegment.service.CloudSegmentResponse.Portfolio;
import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.core.io.support.PropertiesLoaderUtils;
import org.springframework.stereotype.Component;

/**
 * Gives the cloud segment service of a cloud source, e.g. "optimost".
 * <p>
 * The sources and their settings are read from cloudsegment.properties on the classpath; a system
 * property with the same key replaces the value of the file:
 * <ul>
 * <li>cloudsegment.sources: the source names, comma separated</li>
 * <li>cloudsegment.&lt;source&gt;.label: value of the TeamSite/Metadata/CloudSegment attribute of
 * the source's segment files (default: the name with an upper-case first letter)</li>
 * <li>cloudsegment.&lt;source&gt;.enabled: whether segments may be saved and deleted</li>
 * <li>cloudsegment.&lt;source&gt;.portfolios: the portfolios of the account, comma separated
 * "id:name" pairs</li>
 * </ul>
 */
@Component
public class CloudSegmentServiceFactory {

    private static final Log LOGGER = LogFactory.getLog(CloudSegmentServiceFactory.class);

    public static final String PROPERTIES_FILE = "cloudsegment.properties";

    public static final String KEY_PREFIX = "cloudsegment.";

    public static final String SOURCES_KEY = KEY_PREFIX + "sources";

    public static final String ERROR_UNKNOWN_SOURCE = "Service.CloudSegment.UnknownSource";

    /**
     * Keyed by the lower-case source name.
     */
    private final Map<String, CloudSegmentService> services = new LinkedHashMap<String, CloudSegmentService>();

    public CloudSegmentServiceFactory() {
        Properties properties = loadProperties();
        // When no sources are set, the split gives one empty name, which is skipped below. No
        // source is then configured and every getService call throws.
        for (String source : getSetting(properties, SOURCES_KEY, "").split(",")) {
            // Lower-casing with a fixed locale keeps the keys the same under any default locale.
            // getService normalizes names the same way.
            String name = source.trim().toLowerCase(Locale.ENGLISH);
            // A repeated source keeps its first entry; later entries are ignored.
            if (name.isEmpty() || services.containsKey(name)) {
                continue;
            }
            String prefix = KEY_PREFIX + name + ".";
            // The default label capitalizes the first letter: source "optimost" gives "Optimost".
            String label = getSetting(properties, prefix + "label", StringUtils.capitalize(name)).trim();
            // Only "true", in any case, enables the source. A missing or misspelt value leaves it
            // disabled.
            boolean enabled = Boolean.parseBoolean(getSetting(properties, prefix + "enabled", "false").trim());
            List<Portfolio> portfolios = parsePortfolios(getSetting(properties, prefix + "portfolios", ""));
            services.put(name, new CloudSegmentService(name, label, enabled, portfolios));
            LOGGER.info("Cloud segment source " + name + " (" + label + ") " + (enabled ? "enabled" : "disabled")
                    + " with " + portfolios.size() + " portfolios");
        }
    }

    /**
     * @param cloudSource the source name, in any case
     * @return the service of the source
     * @throws TeamsiteServiceException with ERROR_UNKNOWN_SOURCE for a source that is not
     *             configured
     */
    public CloudSegmentService getService(String cloudSource) {
        // Null, blank and unconfigured names all end in the same exception.
        CloudSegmentService service = (cloudSource == null) ? null
                : services.get(cloudSource.trim().toLowerCase(Locale.ENGLISH));
        if (service == null) {
            LOGGER.error("Unknown cloud segment source: " + cloudSource);
            throw new TeamsiteServiceException(ERROR_UNKNOWN_SOURCE);
        }
        return service;
    }

    /**
     * "7:Spring sale,9:Loyalty" gives two portfolios; an entry without ":" is both id and name.
     */
    private static List<Portfolio> parsePortfolios(String value) {
        List<Portfolio> portfolios = new ArrayList<Portfolio>();
        for (String entry : value.split(",")) {
            String trimmed = entry.trim();
            if (trimmed.isEmpty()) {
                continue;
            }
            int colon = trimmed.indexOf(':');
            // "7:Spring sale" gives id 7 and name "Spring sale". "7:" uses 7 as the name too. ":x"
            // has an empty id and is dropped.
            String id = (colon < 0) ? trimmed : trimmed.substring(0, colon).trim();
            String name = (colon < 0) ? trimmed : trimmed.substring(colon + 1).trim();
            if (!id.isEmpty()) {
                portfolios.add(new Portfolio(id, name.isEmpty() ? id : name));
            }
        }
        return portfolios;
    }

    private static String getSetting(Properties properties, String key, String defaultValue) {
        // A system property wins over the file, and the file wins over the default.
        return System.getProperty(key, properties.getProperty(key, defaultValue));
    }

    private static Properties loadProperties() {
        try {
            // This merges every cloudsegment.properties found on the classpath. If reading fails,
            // no source is configured.
            return PropertiesLoaderUtils.loadAllProperties(PROPERTIES_FILE);
        } catch (IOException e) {
            LOGGER.error("Failed to read " + PROPERTIES_FILE + "", e);
            return new Properties();
        }
    }
}
