package com.hp.wcm.wcmservice.model;

/**
 * Whether a file exists and when its content was last modified, in milliseconds since the
 * epoch. A file that was not found keeps exists false and date 0.
 */
public class FileNode {

    private boolean exists;

    /**
     * Stays 0 when the file does not exist; test exists rather than the date.
     */
    private long modificationDate;

    public boolean isExists() {
        return exists;
    }

    public void setExists(boolean exists) {
        this.exists = exists;
    }

    public long getModificationDate() {
        return modificationDate;
    }

    public void setModificationDate(long modificationDate) {
        this.modificationDate = modificationDate;
    }
}
