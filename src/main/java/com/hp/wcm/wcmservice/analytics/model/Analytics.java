package com.hp.wcm.wcmservice.analytics.model;

/**
 * Settings of an analytics connector as the client needs them: the client or
 * account id and, where the connector has one, the account key.
 */
public class Analytics {

    /**
     * Client id (Google Analytics) or account id (Optimost); null when the connector has none.
     */
    private String id;

    /**
     * Account key; null when the connector has none.
     */
    private String key;

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @param id
     *            the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return the key
     */
    public String getKey() {
        return key;
    }

    /**
     * @param key
     *            the key to set
     */
    public void setKey(String key) {
        this.key = key;
    }
}
