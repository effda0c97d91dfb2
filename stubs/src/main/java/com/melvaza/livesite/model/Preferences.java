// Stand-in for the platform type com.melvaza.livesite.model.Preferences: a user's editing preferences (which site previews a template)
package com.melvaza.livesite.model;

import java.util.HashMap;
import java.util.Map;

public class Preferences {

    private final Map<String, String> previewSites = new HashMap<String, String>();

    /** The site vpath chosen to preview the given template, or null. */
    public String getPreviewSiteVPath(String templateVPath) {
        return previewSites.get(templateVPath);
    }

    public void setPreviewSiteVPath(String templateVPath, String siteVPath) {
        previewSites.put(templateVPath, siteVPath);
    }
}
