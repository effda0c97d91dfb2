// Stand-in for the platform type com.melvaza.livesite.business.update.BaseComponentCache: component definitions read once per update run, by vpath.
package com.melvaza.livesite.business.update;

import java.util.HashMap;
import java.util.Map;

import com.melvaza.livesite.iw.servlet.LiveSiteContext;
import com.melvaza.livesite.model.page.BaseComponent;

public class BaseComponentCache {

    private final LiveSiteContext context;
    private final Map<String, BaseComponent> components = new HashMap<String, BaseComponent>();

    public BaseComponentCache(LiveSiteContext context) {
        this.context = context;
    }

    /** The component defined at the vpath, or null. */
    public BaseComponent get(String vpath) {
        if (!components.containsKey(vpath)) {
            components.put(vpath, context.getBusinessComponent().getBaseComponent(vpath));
        }
        return components.get(vpath);
    }
}
