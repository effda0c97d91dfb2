// Stand-in for the platform type com.melvaza.wcm.jboss.api.JbossUtil: the HTTP port of this machine's application server, from a setting.
package com.melvaza.wcm.jboss.api;

import com.melvaza.wcm.install.util.InstallException;

public final class JbossUtil {

    private JbossUtil() {
    }

    /**
     * System property wcm.jboss.port (default 8080).
     */
    public static int getJbossPort() throws InstallException {
        String port = System.getProperty("wcm.jboss.port", "8080");
        try {
            return Integer.parseInt(port.trim());
        } catch (NumberFormatException e) {
            throw new InstallException("wcm.jboss.port is not a port number: " + port, e);
        }
    }
}
