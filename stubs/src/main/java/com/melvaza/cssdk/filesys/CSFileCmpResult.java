// Stand-in for the platform type com.melvaza.cssdk.filesys.CSFileCmpResult: what an update did to one file.
package com.melvaza.cssdk.filesys;

public class CSFileCmpResult {

    private final CSAreaRelativePath path;
    private final int relationshipKind;
    private final int status;
    private final String message;

    CSFileCmpResult(CSAreaRelativePath path, int relationshipKind, int status, String message) {
        this.path = path;
        this.relationshipKind = relationshipKind;
        this.status = status;
        this.message = message;
    }

    public CSAreaRelativePath getAreaRelativePath() {
        return path;
    }

    /** 0: same content, 1: the source is newer, 2: the destination has local changes, 3: only in the source. */
    public int getRelationshipKind() {
        return relationshipKind;
    }

    /** 0 when the file was updated or already the same, else the reason it was left alone. */
    public int getPrimaryStatusCode() {
        return status;
    }

    public String getStatusMessage() {
        return message;
    }

    @Override
    public String toString() {
        return path + ": " + status + " " + message;
    }
}
