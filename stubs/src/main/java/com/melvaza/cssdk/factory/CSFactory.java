// Stand-in for the platform type com.melvaza.cssdk.factory.CSFactory: makes content store clients for a user.
package com.melvaza.cssdk.factory;

import com.melvaza.cssdk.common.CSClient;

import java.util.Locale;

public class CSFactory {

    /** A client for the user named by the setting wcm.user (default admin). */
    public CSClient getClientForCurrentUser(Locale locale) {
        return new CSClient(System.getProperty("wcm.user", "admin"), locale);
    }
}
