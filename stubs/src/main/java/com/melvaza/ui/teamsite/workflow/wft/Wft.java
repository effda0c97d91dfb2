// Stand-in for the platform type com.melvaza.ui.teamsite.workflow.wft.Wft: a workflow template or model that a job can be started from.
package com.melvaza.ui.teamsite.workflow.wft;

public class Wft {

    private final String name;
    private final String path;

    public Wft(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    /** Where it is kept: a path relative to the workarea for a model, a file path for a template. */
    public String getPath() {
        return path;
    }
}
