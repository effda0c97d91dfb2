// Stand-in for the platform type com.melvaza.serverutils100.IWConfig: the platform's main settings, read from iw.cfg in the config folder.
package com.melvaza.serverutils100;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads "[section]" and "key=value" lines from iw.cfg in the config folder. A key missing there
 * may be given by the system property iwcfg.&lt;section&gt;.&lt;key&gt;; the local web server
 * (iwwebd host and port) defaults to this machine.
 */
public class IWConfig {

    private static final Map<String, String> DEFAULTS = new HashMap<String, String>();

    static {
        DEFAULTS.put("iwwebd.host", "localhost");
        DEFAULTS.put("iwwebd.http_port", "80");
    }

    private final Map<String, String> values = new HashMap<String, String>();

    private IWConfig() {
    }

    public static IWConfig getConfig() {
        IWConfig config = new IWConfig();
        config.load(new File(InstalledLocations.configFolder(), "iw.cfg"));
        return config;
    }

    private void load(File file) {
        if (!file.isFile()) {
            return;
        }
        String section = "";
        try (BufferedReader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#") || line.startsWith(";")) {
                    continue;
                }
                if (line.startsWith("[") && line.endsWith("]")) {
                    section = line.substring(1, line.length() - 1).trim();
                } else if (line.indexOf('=') > 0) {
                    int eq = line.indexOf('=');
                    values.put(section + "." + line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                }
            }
        } catch (IOException e) {
            values.clear();
        }
    }

    public String getString(String section, String key) {
        String name = section + "." + key;
        String value = values.get(name);
        if (value == null) {
            value = System.getProperty("iwcfg." + name, DEFAULTS.get(name));
        }
        return value;
    }

    public String getString(String section, String key, String defaultValue) {
        String value = getString(section, key);
        return value == null ? defaultValue : value;
    }
}
