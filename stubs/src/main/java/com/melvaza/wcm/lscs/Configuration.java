// Stand-in for the platform type com.melvaza.wcm.lscs.Configuration: the search service's settings.
package com.melvaza.wcm.lscs;

import java.util.EnumMap;
import java.util.Map;

public class Configuration {

    public enum Name {
        SUBSTRING_SEARCH
    }

    private final Map<Name, Object> values = new EnumMap<Name, Object>(Name.class);

    Configuration(Map<Name, Object> values) {
        this.values.putAll(values);
    }

    public Object getConfiguration(Name name) {
        return values.get(name);
    }
}
