// Stand-in for the platform type com.melvaza.cssdk.filesys.CSFileStatus: one predecessor revision of a file.
package com.melvaza.cssdk.filesys;

public class CSFileStatus {

    private final CSFile file;

    CSFileStatus(CSFile file) {
        this.file = file;
    }

    public CSFile getFile() {
        return file;
    }
}
