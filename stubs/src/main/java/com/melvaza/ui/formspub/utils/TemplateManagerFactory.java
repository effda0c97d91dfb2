// Stand-in for the platform type com.melvaza.ui.formspub.utils.TemplateManagerFactory: hands out template managers and templating path helpers.
package com.melvaza.ui.formspub.utils;

import com.melvaza.cssdk.common.CSClient;

public final class TemplateManagerFactory {

    private TemplateManagerFactory() {
    }

    /** A template manager over the templating configuration; fails as the project's TemplateManagerImpl does when it cannot be read. */
    public static TemplateManager templateManager(CSClient client) throws Exception {
        return new TemplateManagerImpl(client);
    }

    public static TSTPathUtils tstPathUtils() {
        return new TSTPathUtilsImpl();
    }
}
