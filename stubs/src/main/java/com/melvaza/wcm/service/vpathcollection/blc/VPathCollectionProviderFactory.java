// Stand-in for the platform type com.melvaza.wcm.service.vpathcollection.blc.VPathCollectionProviderFactory: gives the vpath collection provider.
package com.melvaza.wcm.service.vpathcollection.blc;

public final class VPathCollectionProviderFactory {

    private static final VPathCollectionProvider PROVIDER = new VPathCollectionProviderImpl();

    private VPathCollectionProviderFactory() {
    }

    public static VPathCollectionProvider getProvider() {
        return PROVIDER;
    }
}
