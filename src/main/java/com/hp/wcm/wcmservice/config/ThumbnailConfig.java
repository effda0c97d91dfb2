package com.hp.wcm.wcmservice.config;

import com.melvaza.wcm.install.util.InstallException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.core.io.support.PropertiesLoaderUtils;
import org.springframework.stereotype.Component;

/**
 * Settings of the image thumbnails that the thumbnail service generates from content store
 * images. They are read from thumbnail.properties on the classpath; a system property with the
 * same key replaces the value of the file.
 */
@Component
public class ThumbnailConfig {

    private static final Log LOGGER = LogFactory.getLog(ThumbnailConfig.class);

    public static final String PROPERTIES_FILE = "thumbnail.properties";

    /**
     * Folder holding the generated thumbnails. Empty means the folder wcm-thumbnails under
     * java.io.tmpdir; a relative path is taken from the working directory.
     */
    public static final String HOME_DIR_KEY = "thumbnail.home.dir";

    /**
     * Comma separated image extensions whose thumbnails keep the format of the image; thumbnails
     * of other images are written as png.
     */
    public static final String PRESERVE_EXTENSIONS_KEY = "thumbnail.preserve.extensions";

    public static final String DEFAULT_HOME_DIR_NAME = "wcm-thumbnails";

    public static final String DEFAULT_PRESERVE_EXTENSIONS = "jpg,jpeg,png,gif,bmp";

    private final String thumbnailHomeDir;

    private final List<String> preserveExtensionsForImageFormats;

    public ThumbnailConfig() {
        Properties properties = loadProperties();
        // A blank or whitespace-only setting falls back to the default folder under
        // java.io.tmpdir.
        String homeDir = getSetting(properties, HOME_DIR_KEY, "");
        File home = StringUtils.isBlank(homeDir)
                ? new File(System.getProperty("java.io.tmpdir"), DEFAULT_HOME_DIR_NAME)
                : new File(homeDir.trim());
        // Callers append a vpath that starts with "/", so no trailing separator is kept.
        thumbnailHomeDir = StringUtils.stripEnd(home.getAbsolutePath(), "/\\");

        // " .JPG, jpg,,png" gives [jpg, png]. One leading dot is removed and case is folded. Empty
        // and repeated entries are dropped, keeping first-seen order.
        List<String> extensions = new ArrayList<String>();
        // The default applies only when the key is absent. An explicit empty value gives an empty
        // list, so every thumbnail is written as png.
        for (String extension : getSetting(properties, PRESERVE_EXTENSIONS_KEY, DEFAULT_PRESERVE_EXTENSIONS).split(",")) {
            String ext = StringUtils.removeStart(extension.trim(), ".").toLowerCase(Locale.ENGLISH);
            if (!ext.isEmpty() && !extensions.contains(ext)) {
                extensions.add(ext);
            }
        }
        // The list is read-only so callers sharing this component cannot change it. Settings are
        // read once, so later system property changes are not seen.
        preserveExtensionsForImageFormats = Collections.unmodifiableList(extensions);

        // The guard skips building the message when debug logging is off.
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Thumbnail home: " + thumbnailHomeDir + ", formats kept: " + preserveExtensionsForImageFormats);
        }
    }

    /**
     * @return the absolute path of the thumbnail folder, without a trailing separator
     * @throws InstallException declared for callers that resolve the folder from the install
     *             location
     */
    public String getThumbnailHomeDir() throws InstallException {
        // The path is fixed at construction, and nothing here throws.
        return thumbnailHomeDir;
    }

    /**
     * @return the lower-case extensions, without dot, of the image formats kept for thumbnails
     */
    public List<String> getPreserveExtensionsForImageFormats() {
        return preserveExtensionsForImageFormats;
    }

    private static String getSetting(Properties properties, String key, String defaultValue) {
        return System.getProperty(key, properties.getProperty(key, defaultValue));
    }

    private static Properties loadProperties() {
        try {
            // If reading fails, every setting keeps its default.
            return PropertiesLoaderUtils.loadAllProperties(PROPERTIES_FILE);
        } catch (IOException e) {
            LOGGER.error("Failed to read " + PROPERTIES_FILE + ", using the default thumbnail settings", e);
            return new Properties();
        }
    }
}
