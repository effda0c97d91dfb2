// Stand-in for the platform type com.melvaza.pluggable.util.AuthenticationProviderUtil: finds a sign-in provider by name; the sign-in service itself is not rebuilt.
package com.melvaza.pluggable.util;

import com.melvaza.pluggable.service.Provider;
import com.melvaza.pluggable.service.authentication.IOauthProvider;

import java.util.ServiceLoader;

/**
 * A sign-in provider registered with java.util.ServiceLoader under the given name is returned;
 * any other name gets a provider that is switched off and knows no user.
 */
public final class AuthenticationProviderUtil {

    private AuthenticationProviderUtil() {
    }

    public static Provider getConfiguredProvider(String name) {
        for (IOauthProvider provider : ServiceLoader.load(IOauthProvider.class)) {
            Provider.Properties properties = provider.getProperties();
            if (properties != null && name.equals(properties.getName())) {
                return provider;
            }
        }
        return new SwitchedOffProvider(name);
    }

    private static final class SwitchedOffProvider implements IOauthProvider {

        private final IOauthProvider.Properties properties;

        SwitchedOffProvider(String name) {
            properties = new IOauthProvider.Properties(name, SwitchedOffProvider.class.getName(), false);
        }

        @Override
        public Provider.Properties getProperties() {
            return properties;
        }

        @Override
        public IUser getUserUsingOAuthAccessToken(String accessToken) {
            return null;
        }

        @Override
        public String getSSOTicketKey() {
            return properties.getName() + "-sso-ticket";
        }
    }
}
