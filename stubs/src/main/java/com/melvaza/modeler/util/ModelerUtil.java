// Stand-in for the platform type com.melvaza.modeler.util.ModelerUtil: fills system variables that have no value from the user's entries.
package com.melvaza.modeler.util;

import java.util.Map;

public final class ModelerUtil {

    private ModelerUtil() {
    }

    /** Each system variable that is null or empty takes the value the config map has for it, if any. */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static void populateMissingSystemVariable(Map systemVariables, Map config) {
        for (Object key : systemVariables.keySet().toArray()) {
            Object value = systemVariables.get(key);
            if ((value == null || "".equals(value)) && config.get(key) != null) {
                systemVariables.put(key, config.get(key));
            }
        }
    }
}
