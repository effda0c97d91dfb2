// Stand-in for the platform type com.melvaza.pluggable.service.authentication.IOauthProvider: a sign-in provider that knows users by OAuth token.
package com.melvaza.pluggable.service.authentication;

import com.melvaza.pluggable.service.Provider;

public interface IOauthProvider extends Provider {

    /** A user known to the sign-in provider. */
    interface IUser {
    }

    /** A sign-in provider's settings, with whether it is switched on. */
    class Properties extends Provider.Properties {

        private final boolean otdsEnabled;

        public Properties(String name, String className, boolean otdsEnabled) {
            super(name, className);
            this.otdsEnabled = otdsEnabled;
        }

        public boolean isOtdsEnabled() {
            return otdsEnabled;
        }
    }

    IUser getUserUsingOAuthAccessToken(String accessToken);

    /** The name of the cookie that carries the provider's single sign-on ticket. */
    String getSSOTicketKey();
}
