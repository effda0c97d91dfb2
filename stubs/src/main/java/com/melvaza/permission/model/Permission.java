// Stand-in for the platform type com.melvaza.permission.model.Permission: the answer for one operation on one
// object, sent as JSON.
package com.melvaza.permission.model;

import com.melvaza.permission.PermissionState;

public class Permission {

    private final String operationId;
    private final String objectId;
    private final PermissionState permission;

    public Permission(String operationId, String objectId, PermissionState permission) {
        this.operationId = operationId;
        this.objectId = objectId;
        this.permission = permission;
    }

    public String getOperationId() {
        return operationId;
    }

    public String getObjectId() {
        return objectId;
    }

    public PermissionState getPermission() {
        return permission;
    }

    @Override
    public String toString() {
        return operationId + "[" + objectId + "]=" + permission;
    }
}
