// Stand-in for the platform type com.melvaza.ui.teamsite.g11n.fileops.FixUpResult: what a localisation fix-up did for a file operation.
package com.melvaza.ui.teamsite.g11n.fileops;

import java.util.ArrayList;
import java.util.List;

public class FixUpResult {

    private final FileOperation operation;
    private final String source;
    private final String destination;
    private final List<String> fixedFiles = new ArrayList<String>();
    private boolean found;

    public FixUpResult(FileOperation operation, String source, String destination) {
        this.operation = operation;
        this.source = source;
        this.destination = destination;
    }

    void setFound(boolean found) {
        this.found = found;
    }

    void addFixedFile(String vpath) {
        fixedFiles.add(vpath);
    }

    @Override
    public String toString() {
        return operation + " " + source + " -> " + destination
                + (found ? ", renditions kept: " + fixedFiles : ", destination not found");
    }
}
