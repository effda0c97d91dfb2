// Stand-in for the platform type com.melvaza.livesite.business.update.TemplateCache: templates read once per update run, by vpath.
package com.melvaza.livesite.business.update;

import java.util.HashMap;
import java.util.Map;

import com.melvaza.livesite.iw.servlet.LiveSiteContext;
import com.melvaza.livesite.model.page.Page;

public class TemplateCache {

    private final LiveSiteContext context;
    private final Map<String, Page> templates = new HashMap<String, Page>();

    public TemplateCache(LiveSiteContext context) {
        this.context = context;
    }

    /** The template stored at the vpath, or null. */
    public Page get(String vpath) {
        if (!templates.containsKey(vpath)) {
            Page template = context.getBusinessPage().pageExists(vpath) ? context.getBusinessPage().getPage(vpath, true) : null;
            templates.put(vpath, template);
        }
        return templates.get(vpath);
    }
}
