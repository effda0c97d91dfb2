// Stand-in for the platform type com.melvaza.permission.model.PermissionsOperation: the operation id that guards a
// handler method, and where its objects come from.
package com.melvaza.permission.model;

import java.util.Collections;
import java.util.List;

public class PermissionsOperation {

    /** Where the object of the check is read from the request. */
    public enum ObjectSource {
        PATH_VARIABLE, REQUEST_PARAMETER
    }

    /** The operation of handlers that anybody may call. */
    public static final PermissionsOperation ALWAYS_ALLOWED = new PermissionsOperation("always.allowed");

    private final String operationId;
    private final List<PermissionsObject> objects;

    public PermissionsOperation(String operationId) {
        this(operationId, Collections.<PermissionsObject>emptyList());
    }

    public PermissionsOperation(String operationId, ObjectSource source, String name) {
        this(operationId, Collections.singletonList(new PermissionsObject(source, name)));
    }

    public PermissionsOperation(String operationId, List<PermissionsObject> objects) {
        this.operationId = operationId;
        this.objects = objects;
    }

    public String getOperationId() {
        return operationId;
    }

    public List<PermissionsObject> getObjects() {
        return objects;
    }
}
