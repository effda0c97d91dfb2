// Stand-in for the platform type com.melvaza.permission.model.PermissionsObject: where in the request the object of
// a permission check is found.
package com.melvaza.permission.model;

public class PermissionsObject {

    private final PermissionsOperation.ObjectSource source;
    private final String name;

    public PermissionsObject(PermissionsOperation.ObjectSource source, String name) {
        this.source = source;
        this.name = name;
    }

    public PermissionsOperation.ObjectSource getSource() {
        return source;
    }

    public String getName() {
        return name;
    }
}
