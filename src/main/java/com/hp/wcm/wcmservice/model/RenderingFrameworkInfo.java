package com.hp.wcm.wcmservice.model;

import java.util.List;

/**
 * A UI rendering framework that forms can be rendered with, as mapped from a layout: the layout
 * id and name, the framework name and the paths of the framework's files.
 */
public class RenderingFrameworkInfo {

    /**
     * Id of the layout the framework comes from.
     */
    private String id;

    /**
     * Name of that layout.
     */
    private String name;

    private String frameworkName;

    /**
     * Paths of the framework's files; null until set.
     */
    private List<String> frameworkPath;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFrameworkName() {
        return frameworkName;
    }

    public void setFrameworkName(String frameworkName) {
        this.frameworkName = frameworkName;
    }

    public List<String> getFrameworkPath() {
        return frameworkPath;
    }

    public void setFrameworkPath(List<String> frameworkPath) {
        this.frameworkPath = frameworkPath;
    }
}
