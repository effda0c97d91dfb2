// Stand-in for the platform type com.melvaza.livesite.model.SiteHost: a server name and domain a site is served under
package com.melvaza.livesite.model;

public class SiteHost {

    private final String serverName;
    private final String domain;

    public SiteHost(String serverName, String domain) {
        this.serverName = serverName;
        this.domain = domain;
    }

    public String getServerName() {
        return serverName;
    }

    public String getDomain() {
        return domain;
    }

    /** The server name, or the domain when there is no server name. */
    public String getHostName() {
        return serverName != null && !serverName.isEmpty() ? serverName : domain;
    }
}
