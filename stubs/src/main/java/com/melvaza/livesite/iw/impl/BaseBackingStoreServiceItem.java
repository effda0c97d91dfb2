// Stand-in for the platform type com.melvaza.livesite.iw.impl.BaseBackingStoreServiceItem: an item kept in the content store, named by designation and vpath
package com.melvaza.livesite.iw.impl;

public class BaseBackingStoreServiceItem {

    private String designation;
    private String vpath;

    public BaseBackingStoreServiceItem() {
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public String getVpath() {
        return vpath;
    }

    public void setVpath(String vpath) {
        this.vpath = vpath;
    }
}
