// Stand-in for the platform type com.melvaza.cssdk.access.CSOperation: a named operation that roles may allow.
package com.melvaza.cssdk.access;

public class CSOperation {

    private final String name;

    public CSOperation(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
