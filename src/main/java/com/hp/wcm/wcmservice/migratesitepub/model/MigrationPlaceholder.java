package com.hp.wcm.wcmservice.migratesitepub.model;

import com.melvaza.livesite.model.page.Placeholder;

import java.io.Serializable;

/**
 * Class which extend Placeholder model for add additional information for
 * migration.
 * 
 * 
 */
public class MigrationPlaceholder extends Placeholder implements Serializable {

    private static final long serialVersionUID = 972038535598087182L;

    /**
     * the position of the placeholder in fixedLayoutId. The index begins from
     * 0.
     */
    private int fixedLayoutIndex;

    /**
     * placeholder inserted into which content area of fixed layout
     */
    private String fixedLayoutId;

    /**
     * Index of this placeholder among placeholders of its area; createPlaceholders assigns it
     * counting template components too.
     */
    public int getFixedLayoutIndex() {
        return fixedLayoutIndex;
    }

    public void setFixedLayoutIndex(int fixedLayoutIndex) {
        this.fixedLayoutIndex = fixedLayoutIndex;
    }

    public String getFixedLayoutId() {
        return fixedLayoutId;
    }

    public void setFixedLayoutId(String fixedLayoutId) {
        this.fixedLayoutId = fixedLayoutId;
    }
}
