// Stand-in for the platform type com.melvaza.livesite.iw.impl.CSBackingStoreService: the content store service items are kept in
package com.melvaza.livesite.iw.impl;

import com.melvaza.cssdk.common.CSClient;

public class CSBackingStoreService {

    private final CSClient client;

    public CSBackingStoreService(CSClient client) {
        this.client = client;
    }

    public CSClient getClient() {
        return client;
    }
}
