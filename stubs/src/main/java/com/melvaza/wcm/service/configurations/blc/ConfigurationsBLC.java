// Stand-in for the platform type com.melvaza.wcm.service.configurations.blc.ConfigurationsBLC: a project's configuration settings (name to value).
package com.melvaza.wcm.service.configurations.blc;

import java.util.LinkedHashMap;
import java.util.Map;

public class ConfigurationsBLC {

    private final String projectId;
    private final Map<String, String> defaultConfigProps;

    /**
     * A project with no settings yet.
     */
    public ConfigurationsBLC(String projectId) {
        this(projectId, null);
    }

    public ConfigurationsBLC(String projectId, Map<String, String> defaultConfigProps) {
        this.projectId = projectId;
        this.defaultConfigProps = new LinkedHashMap<String, String>();
        if (defaultConfigProps != null) {
            this.defaultConfigProps.putAll(defaultConfigProps);
        }
    }

    String getProjectId() {
        return projectId;
    }

    public Map<String, String> getDefaultConfigProps() {
        return defaultConfigProps;
    }
}
