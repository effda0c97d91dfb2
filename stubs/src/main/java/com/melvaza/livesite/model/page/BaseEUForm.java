// Stand-in for the platform type com.melvaza.livesite.model.page.BaseEUForm: an end-user form as stored in its form file
package com.melvaza.livesite.model.page;

public class BaseEUForm {

    private final String baseEUFormVpath;
    private int version;

    public BaseEUForm(String baseEUFormVpath, int version) {
        this.baseEUFormVpath = baseEUFormVpath;
        this.version = version;
    }

    public String getBaseEUFormVpath() {
        return baseEUFormVpath;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
