/*
 * Carries a single id string, set only through the constructor.
 */
package com.hp.wcm.wcmservice.model;

public class ObjectStatus {

    private String id;

    public ObjectStatus(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
