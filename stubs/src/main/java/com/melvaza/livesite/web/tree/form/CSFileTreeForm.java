// Stand-in for the platform type com.melvaza.livesite.web.tree.form.CSFileTreeForm: the request of a file tree: the folder to open and the segment type to show.
package com.melvaza.livesite.web.tree.form;

public class CSFileTreeForm {

    private String vpath;
    private String segmentType;

    public String getVpath() {
        return vpath;
    }

    public void setVpath(String vpath) {
        this.vpath = vpath;
    }

    public String getSegmentType() {
        return segmentType;
    }

    public void setSegmentType(String segmentType) {
        this.segmentType = segmentType;
    }
}
