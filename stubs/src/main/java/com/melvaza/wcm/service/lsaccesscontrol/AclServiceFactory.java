// Stand-in for the platform type com.melvaza.wcm.service.lsaccesscontrol.AclServiceFactory: gives the access control list service.
package com.melvaza.wcm.service.lsaccesscontrol;

public final class AclServiceFactory {

    private static final AclService INSTANCE = new AclService();

    private AclServiceFactory() {
    }

    public static AclService getInstance() throws InstantiationException, IllegalAccessException {
        return INSTANCE;
    }
}
