// Stand-in for the platform type com.melvaza.cssdk.common.CSNameSizePair: an extended attribute name and its value size.
package com.melvaza.cssdk.common;

public class CSNameSizePair {

    private final String name;
    private final int size;

    public CSNameSizePair(String name, int size) {
        this.name = name;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name + " (" + size + ")";
    }
}
