package com.hp.wcm.wcmservice.utils;

import com.melvaza.livesite.iw.impl.BaseBackingStoreServiceItem;

/**
 * Represents an object that has backing store
 */
public class SimpleBackingStoreServiceItem extends BaseBackingStoreServiceItem {

    /**
     * Create an object that has backing store
     * 
     * @param designation designation of the item
     * @param vpath vpath of the item
     */
    public SimpleBackingStoreServiceItem(String designation, String vpath) {
        // The item only records the two values given; everything else comes from the base class.
        setDesignation(designation);
        setVpath(vpath);
    }
}
