// Stand-in for the platform type com.melvaza.livesite.json.JsonConfig: which properties JsonUtils writes
package com.melvaza.livesite.json;

import java.util.ArrayList;
import java.util.List;

public class JsonConfig {

    private final List<String> allowed = new ArrayList<String>();

    public JsonConfig() {
    }

    /**
     * Lets a property path through: "name" a top-level property (with all it holds), "name.*" the
     * same, "a.b" a nested one. With nothing allowed every property is written.
     */
    public void allow(String path) {
        allowed.add(path.endsWith(".*") ? path.substring(0, path.length() - 2) : path);
    }

    boolean isRestricted() {
        return !allowed.isEmpty();
    }

    /** True when the path, or one of its parents, was allowed. */
    boolean allowsAll(String path) {
        for (String a : allowed) {
            if (path.equals(a) || path.startsWith(a + ".")) {
                return true;
            }
        }
        return false;
    }

    /** True when something below the path was allowed. */
    boolean allowsPart(String path) {
        for (String a : allowed) {
            if (a.startsWith(path + ".")) {
                return true;
            }
        }
        return false;
    }
}
