// Stand-in for the platform type com.melvaza.livesite.model.page.ModuleConfig: a module's settings read from its JSON config
package com.melvaza.livesite.model.page;

import com.melvaza.livesite.common.business.BusinessException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModuleConfig {

    private final String json;
    private final List<ModuleState> moduleStates = new ArrayList<ModuleState>();
    private final boolean isRootPathPrepended;

    /**
     * Reads "states" (an object of state name to URI, or an array of {name, uri}) and
     * "isRootPathPrepended" (default false).
     */
    public ModuleConfig(JSONObject config) throws BusinessException {
        if (config == null) {
            throw new BusinessException("no module configuration");
        }
        try {
            json = config.toString();
            Object states = config.opt("states");
            if (states instanceof JSONObject) {
                JSONObject map = (JSONObject) states;
                Iterator<?> keys = map.keys();
                while (keys.hasNext()) {
                    String key = String.valueOf(keys.next());
                    moduleStates.add(new ModuleState(key, map.getString(key)));
                }
            } else if (states instanceof JSONArray) {
                JSONArray list = (JSONArray) states;
                for (int i = 0; i < list.length(); i++) {
                    JSONObject state = list.getJSONObject(i);
                    moduleStates.add(new ModuleState(state.getString("name"), state.getString("uri")));
                }
            } else if (states != null) {
                throw new BusinessException("module states must be an object or an array");
            }
            isRootPathPrepended = config.optBoolean("isRootPathPrepended", false);
        } catch (RuntimeException e) {
            throw new BusinessException("invalid module configuration: " + e.getMessage());
        }
    }

    ModuleConfig(String json, List<ModuleState> states, boolean isRootPathPrepended) {
        this.json = json;
        this.moduleStates.addAll(states);
        this.isRootPathPrepended = isRootPathPrepended;
    }

    public List<ModuleState> getModuleStates() {
        return moduleStates;
    }

    /** True when no two states share a name or a URI. */
    public boolean validateStates(List<ModuleState> states) {
        Set<String> names = new HashSet<String>();
        Set<String> uris = new HashSet<String>();
        for (ModuleState state : states) {
            if (state.getName() == null || !names.add(state.getName())) {
                return false;
            }
            if (state.getUri() == null || !uris.add(state.getUri())) {
                return false;
            }
        }
        return true;
    }

    public boolean getIsRootPathPrepended() {
        return isRootPathPrepended;
    }

    String getJson() {
        return json;
    }
}
