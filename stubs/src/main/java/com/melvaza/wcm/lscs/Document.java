// Stand-in for the platform type com.melvaza.wcm.lscs.Document: one search hit, a file of the searched area.
package com.melvaza.wcm.lscs;

public class Document {

    private final String id;
    private final String path;

    Document(String id, String path) {
        this.id = id;
        this.path = path;
    }

    /**
     * The file's id; a FilePrivateId constraint selects files by these ids.
     */
    public String getId() {
        return id;
    }

    /**
     * The file's path relative to its area.
     */
    public String getPath() {
        return path;
    }
}
