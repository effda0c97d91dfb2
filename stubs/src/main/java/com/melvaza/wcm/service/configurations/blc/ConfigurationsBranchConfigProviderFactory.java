// Stand-in for the platform type com.melvaza.wcm.service.configurations.blc.ConfigurationsBranchConfigProviderFactory: gives the one project-settings provider.
package com.melvaza.wcm.service.configurations.blc;

public final class ConfigurationsBranchConfigProviderFactory {

    private static final ConfigurationsBranchConfigProvider PROVIDER = new ConfigurationsBranchConfigProvider();

    private ConfigurationsBranchConfigProviderFactory() {
    }

    public static ConfigurationsBranchConfigProvider getProvider() {
        return PROVIDER;
    }
}
