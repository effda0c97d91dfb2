package com.hp.wcm.wcmservice.interceptor;

/**
 * Debug setting of one service URI (or URI pattern): when debug is on, the
 * debug interceptor answers requests to the URI with the status code instead
 * of dispatching them.
 */
public class UrlDebugInfo {

    /**
     * The URI is fixed, while status and debug can be switched later through the setters.
     */
    private final String url;

    /**
     * HTTP status code returned while debugging, e.g. 403 or 500.
     */
    private int status;

    private boolean debug;

    /**
     * The status is stored unchecked, so any int is accepted.
     */
    public UrlDebugInfo(String url, int status, boolean debug) {
        this.url = url;
        this.status = status;
        this.debug = debug;
    }

    public String getUrl() {
        return url;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    @Override
    public String toString() {
        // Example: {url: /x, status: 403, debug: true}.
        return "{url: " + url + ", status: " + status + ", debug: " + debug + "}";
    }
}
