// Stand-in for the platform type com.melvaza.wcm.lscs.Factory: makes content search clients.
package com.melvaza.wcm.lscs;

import java.util.Properties;

public class Factory {

    public Factory() {
    }

    public Client getClient(Properties properties) {
        return new Client(properties);
    }
}
