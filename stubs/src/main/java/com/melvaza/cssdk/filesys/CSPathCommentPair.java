// Stand-in for the platform type com.melvaza.cssdk.filesys.CSPathCommentPair: an area-relative path with a comment.
package com.melvaza.cssdk.filesys;

public class CSPathCommentPair {

    private final CSAreaRelativePath path;
    private final String comment;

    public CSPathCommentPair(CSAreaRelativePath path, String comment) {
        this.path = path;
        this.comment = comment;
    }

    CSAreaRelativePath getPath() {
        return path;
    }

    String getComment() {
        return comment;
    }
}
