package com.hp.wcm.wcmservice.model;

/**
 * Request parameters of a rules UI provider call: the provider name, the parent node and the
 * vpath the provider works on.
 */
public class ProviderForm {

    /**
     * Name of the rules UI provider to call.
     */
    private String name;

    /**
     * Parent node the provider is asked about.
     */
    private String parent;

    /**
     * Vpath the provider works on.
     */
    private String vpath;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public String getVpath() {
        return vpath;
    }

    public void setVpath(String vpath) {
        this.vpath = vpath;
    }
}
