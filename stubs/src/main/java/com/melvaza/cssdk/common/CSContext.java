// Stand-in for the platform's session context of a content store client: session string, locale and server name.
package com.melvaza.cssdk.common;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class CSContext {

    private final String userName;
    private final Locale locale;

    CSContext(String userName, Locale locale) {
        this.userName = userName;
        this.locale = locale;
    }

    /** A session id that stays the same for a user, so that what one request files under it the next finds. */
    public String getSessionString() {
        try {
            return "standin-" + URLEncoder.encode(userName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public Locale getLocale() {
        return locale;
    }

    /** The store's server name, from the setting wcm.server (default localhost). */
    public String getServerName() {
        return System.getProperty("wcm.server", "localhost");
    }
}
