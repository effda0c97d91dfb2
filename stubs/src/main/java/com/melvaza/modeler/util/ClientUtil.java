// Stand-in for the platform type com.melvaza.modeler.util.ClientUtil: gives the workflow modeler a content store client of the system master user.
package com.melvaza.modeler.util;

import com.melvaza.cssdk.common.CSClient;

import java.util.Locale;

public class ClientUtil {

    /** A client of the master user, named by the system property wcm.master.user (else the current user, wcm.user). */
    public CSClient getSystemMasterUser(Locale locale) throws Exception {
        return new CSClient(System.getProperty("wcm.master.user", System.getProperty("wcm.user", "admin")), locale);
    }
}
