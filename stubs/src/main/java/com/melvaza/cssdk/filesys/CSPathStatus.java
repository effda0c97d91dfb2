// Stand-in for the platform type com.melvaza.cssdk.filesys.CSPathStatus: the outcome of an operation on one path.
package com.melvaza.cssdk.filesys;

public class CSPathStatus {

    /** Done. */
    public static final int OK = 0;
    /** No file at the path. */
    public static final int NOT_FOUND = 2;
    /** The file is already locked. */
    public static final int LOCKED = 7;

    private final CSAreaRelativePath path;
    private final int status;

    CSPathStatus(CSAreaRelativePath path, int status) {
        this.path = path;
        this.status = status;
    }

    public CSAreaRelativePath getAreaRelativePath() {
        return path;
    }

    public int getPrimaryStatusCode() {
        return status;
    }

    @Override
    public String toString() {
        return path + ": " + status;
    }
}
