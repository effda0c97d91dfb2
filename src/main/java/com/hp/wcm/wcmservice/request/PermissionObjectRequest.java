package com.hp.wcm.wcmservice.request;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the permissions of a set of operations on one object.<br/>
 * objectId is the key of the object (a rest resource uri), operations the
 * operation ids to check on it.
 */
public class PermissionObjectRequest {

    private String objectId;

    /**
     * Starts empty, so a request without operations checks nothing.
     */
    private List<String> operations = new ArrayList<String>();

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public List<String> getOperations() {
        return operations;
    }

    public void setOperations(List<String> operations) {
        // Null becomes a fresh empty list, so getOperations never returns null; any other list is
        // kept as passed, not copied.
        this.operations = (operations == null) ? new ArrayList<String>() : operations;
    }

    @Override
    public String toString() {
        // The operations print through List.toString, e.g. [read, write].
        return "{objectId: " + objectId + ", operations: " + operations + "}";
    }
}
