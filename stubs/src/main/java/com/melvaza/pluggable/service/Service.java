// Stand-in for the platform type com.melvaza.pluggable.service.Service: a pluggable service and the properties it is configured with.
package com.melvaza.pluggable.service;

import java.util.HashMap;
import java.util.Map;

public interface Service {

    /** A service's settings: its name, its class and named values such as STATUS and TYPE. */
    class Properties {

        public static final String STATUS = "status";
        public static final String TYPE = "type";

        private final String name;
        private final String className;
        private final Map<String, String> values = new HashMap<String, String>();

        public Properties(String name, String className) {
            this.name = name;
            this.className = className;
        }

        public String getName() {
            return name;
        }

        public String getClassName() {
            return className;
        }

        public String getProperty(String key) {
            return values.get(key);
        }

        public void setProperty(String key, String value) {
            values.put(key, value);
        }
    }
}
