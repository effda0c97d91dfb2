// Stand-in for the platform type com.melvaza.model.ObjectStatus: one status id, sent as JSON.
package com.melvaza.model;

public class ObjectStatus {

    private String id;

    public ObjectStatus(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
