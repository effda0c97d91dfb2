// Stand-in for the platform type com.melvaza.ui.teamsite.tools.CSClientFactory: makes a content store client for the current user outside a web request.
package com.melvaza.ui.teamsite.tools;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.factory.CSFactory;

import java.util.Locale;

public class CSClientFactory {

    private final long expirationBuffer;

    /** expirationBuffer: milliseconds before a session's expiry at which it counts as expired; the stand-in's sessions do not expire. */
    public CSClientFactory(long expirationBuffer) {
        this.expirationBuffer = expirationBuffer;
    }

    public CSClient getCSClient() throws CSException {
        return new CSFactory().getClientForCurrentUser(Locale.getDefault());
    }
}
