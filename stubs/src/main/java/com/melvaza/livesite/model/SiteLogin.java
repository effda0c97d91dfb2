// Stand-in for the platform type com.melvaza.livesite.model.SiteLogin: the sign-in settings of a site
package com.melvaza.livesite.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SiteLogin {

    private List<String> attributes = new ArrayList<String>();
    private Map<String, String> config = new LinkedHashMap<String, String>();

    public List<String> getAttributes() {
        return attributes;
    }

    public void setAttributes(List<String> attributes) {
        this.attributes = attributes == null ? new ArrayList<String>() : attributes;
    }

    public Map<String, String> getConfig() {
        return config;
    }

    public void setConfig(Map<String, String> config) {
        this.config = config == null ? new LinkedHashMap<String, String>() : config;
    }
}
