// Stand-in for the platform type com.melvaza.livesite.tools.export.core.impl.Input: what to export: a project and its workarea.
package com.melvaza.livesite.tools.export.core.impl;

public class Input {

    private String project;
    private String workArea;

    public String getProject() {
        return project;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public String getWorkArea() {
        return workArea;
    }

    public void setWorkArea(String workArea) {
        this.workArea = workArea;
    }
}
