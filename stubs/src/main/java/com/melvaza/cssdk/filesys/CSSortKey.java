// Stand-in for the platform type com.melvaza.cssdk.filesys.CSSortKey: a listing order (1: name, 2: modification date).
package com.melvaza.cssdk.filesys;

public class CSSortKey {

    private final int key;
    private final boolean ascending;

    public CSSortKey(int key, boolean ascending) {
        this.key = key;
        this.ascending = ascending;
    }

    int getKey() {
        return key;
    }

    boolean isAscending() {
        return ascending;
    }
}
