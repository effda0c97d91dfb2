// Stand-in for the platform type com.melvaza.wcm.service.configurations.blc.ConfigurationsBranchConfigProvider: project settings kept as branch-level configuration in the store.
package com.melvaza.wcm.service.configurations.blc;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.filesys.CSBranch;
import com.melvaza.wcm.service.blc.BranchConfigException;
import com.melvaza.wcm.service.blc.BranchLevelConfigRegistry;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONObject;

public class ConfigurationsBranchConfigProvider {

    private static final Log LOGGER = LogFactory.getLog(ConfigurationsBranchConfigProvider.class);

    static final String ROOT_FOLDER = "configurations";

    ConfigurationsBranchConfigProvider() {
    }

    /**
     * The settings kept for the project; null when it has none.
     */
    public ConfigurationsBLC getConfigurationsBLC(CSClient csClient, String projectId) throws BranchConfigException {
        Map.Entry<String, JSONObject> entry = find(projectId);
        if (entry == null) {
            return null;
        }
        JSONObject props = entry.getValue().optJSONObject("props");
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (props != null) {
            for (String key : props.keySet()) {
                map.put(key, props.isNull(key) ? null : String.valueOf(props.get(key)));
            }
        }
        return new ConfigurationsBLC(projectId, map);
    }

    /**
     * Keeps the project's settings on the branch, replacing what was there.
     */
    public synchronized void setConfig(CSBranch branch, ConfigurationsBLC configurationsBLC) throws BranchConfigException {
        if (configurationsBLC == null || configurationsBLC.getProjectId() == null) {
            throw new BranchConfigException("Project settings need a project id");
        }
        JSONObject props = new JSONObject();
        for (Map.Entry<String, String> prop : configurationsBLC.getDefaultConfigProps().entrySet()) {
            props.put(prop.getKey(), prop.getValue() != null ? prop.getValue() : JSONObject.NULL);
        }
        JSONObject record = new JSONObject();
        record.put("projectId", configurationsBLC.getProjectId());
        record.put("props", props);
        registry().setConfig(ROOT_FOLDER, branchKey(branch), record);
    }

    /**
     * Moves the settings kept on the branch from the old project id to the new one.
     */
    public synchronized void updateProjectConfigurations(CSClient csClient, CSBranch branch, String projectId,
            String newProjectId) {
        try {
            String key = branchKey(branch);
            JSONObject record = registry().getConfigs(ROOT_FOLDER).get(key);
            if (record != null && projectId != null && projectId.equals(record.optString("projectId"))) {
                record.put("projectId", newProjectId);
                registry().setConfig(ROOT_FOLDER, key, record);
            }
        } catch (BranchConfigException e) {
            LOGGER.error("Cannot move the settings of project " + projectId + " to " + newProjectId, e);
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private Map.Entry<String, JSONObject> find(String projectId) throws BranchConfigException {
        if (projectId == null) {
            return null;
        }
        for (Map.Entry<String, JSONObject> entry : registry().getConfigs(ROOT_FOLDER).entrySet()) {
            if (projectId.equals(entry.getValue().optString("projectId"))) {
                return entry;
            }
        }
        return null;
    }

    private static String branchKey(CSBranch branch) throws BranchConfigException {
        try {
            return branch.getVPath().getPathNoServer().toString();
        } catch (Exception e) {
            throw new BranchConfigException("Cannot read the branch path", e);
        }
    }

    private static BranchLevelConfigRegistry registry() {
        return BranchLevelConfigRegistry.getInstance();
    }
}
