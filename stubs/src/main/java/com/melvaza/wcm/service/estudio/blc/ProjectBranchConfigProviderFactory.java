// Stand-in for the platform type com.melvaza.wcm.service.estudio.blc.ProjectBranchConfigProviderFactory: gives the one project configuration provider.
package com.melvaza.wcm.service.estudio.blc;

public final class ProjectBranchConfigProviderFactory {

    private static final ProjectBranchConfigProvider PROVIDER = new ProjectBranchConfigProvider();

    private ProjectBranchConfigProviderFactory() {
    }

    public static ProjectBranchConfigProvider getProvider() {
        return PROVIDER;
    }
}
