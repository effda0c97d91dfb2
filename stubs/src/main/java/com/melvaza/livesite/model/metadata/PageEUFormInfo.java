// Stand-in for the platform type com.melvaza.livesite.model.metadata.PageEUFormInfo: an end-user form on a page found out of date
package com.melvaza.livesite.model.metadata;

public class PageEUFormInfo {

    private final String id;

    /** @param id id of the component that shows the form */
    public PageEUFormInfo(String id) {
        this.id = id;
    }

    public String getID() {
        return id;
    }
}
