// Stand-in for the platform type com.melvaza.livesite.common.delete.model.DependencyResult: a file picked for deletion and the files that use it.
package com.melvaza.livesite.common.delete.model;

import java.util.ArrayList;
import java.util.List;

public class DependencyResult {

    private final String vpath;
    private final List<String> dependents = new ArrayList<String>();

    public DependencyResult(String vpath) {
        this.vpath = vpath;
    }

    public String getVpath() {
        return vpath;
    }

    public List<String> getDependents() {
        return dependents;
    }
}
