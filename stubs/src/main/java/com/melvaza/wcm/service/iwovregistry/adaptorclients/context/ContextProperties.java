// Stand-in for the platform type com.melvaza.wcm.service.iwovregistry.adaptorclients.context.ContextProperties: how an adaptor client calls the registry (service, client, transport settings).
package com.melvaza.wcm.service.iwovregistry.adaptorclients.context;

public class ContextProperties {

    private String serviceId;
    private String clientId;
    private String requestType;
    private boolean secure;
    private boolean encrypted;
    private boolean compressed;
    private int maxRetry;
    private int connectionTimeOut;

    public ContextProperties() {
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }

    public void setMaxRetry(int maxRetry) {
        this.maxRetry = maxRetry;
    }

    public void setConnectionTimeOut(int connectionTimeOut) {
        this.connectionTimeOut = connectionTimeOut;
    }
}
