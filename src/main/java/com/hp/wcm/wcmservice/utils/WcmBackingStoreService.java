/*
 * Backing-store service that keeps the CSClient given at construction and returns it from
 * getClient, while its superclass is built with null.
 */
package com.hp.wcm.wcmservice.utils;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.livesite.iw.impl.CSBackingStoreService;

public class WcmBackingStoreService extends CSBackingStoreService {

    private CSClient csClient;

    public WcmBackingStoreService(CSClient csClient) {
        super(null);
        this.csClient = csClient;
    }

    /**
     * Get the CSClient
     * @return the csClient
     */
    public CSClient getClient() {
        return csClient;
    }
}
