// Stand-in for the platform type com.melvaza.modeler.util.ConfigReader: the workflow modeler's settings.
package com.melvaza.modeler.util;

import com.melvaza.serverutils100.InstalledLocations;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** A setting is the system property wcm.modeler.&lt;name&gt;, else the modeler's default for it. */
public final class ConfigReader {

    private static final Map<String, String> DEFAULTS = new HashMap<String, String>();

    static {
        String local = InstalledLocations.getIWHome() + File.separator + "local" + File.separator;
        DEFAULTS.put("ProcessModelBranch", "/default/main");
        DEFAULTS.put("ModelsWorkareaEditable", "false");
        DEFAULTS.put("ModelsFolder", "iw/models");
        DEFAULTS.put("ModelInstanceFolder", local + "modelinstances");
        DEFAULTS.put("JobSpecInstanceFolder", local + "jobspecs");
        DEFAULTS.put("ModelFileExt", ".xml");
        DEFAULTS.put("SubscriptionXmlSchemaVersion", "1");
    }

    private ConfigReader() {
    }

    public static String getProperty(String name) {
        return System.getProperty("wcm.modeler." + name, DEFAULTS.get(name));
    }
}
