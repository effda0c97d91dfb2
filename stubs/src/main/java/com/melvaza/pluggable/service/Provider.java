// Stand-in for the platform type com.melvaza.pluggable.service.Provider: a pluggable service provider.
package com.melvaza.pluggable.service;

public interface Provider extends Service {

    /** A provider's settings; its code, under the key CODE, names it in the provider registry. */
    class Properties extends Service.Properties {

        public static final String CODE = "code";

        public Properties(String name, String className) {
            super(name, className);
        }
    }

    Properties getProperties();
}
