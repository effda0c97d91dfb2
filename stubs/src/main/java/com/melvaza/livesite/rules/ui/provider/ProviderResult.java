// Stand-in for the platform type com.melvaza.livesite.rules.ui.provider.ProviderResult: the choices a rule editor provider offers, as tree nodes.
package com.melvaza.livesite.rules.ui.provider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProviderResult {

    private final List<Map<String, Object>> nodes = new ArrayList<Map<String, Object>>();

    public List<Map<String, Object>> getNodes() {
        return nodes;
    }
}
