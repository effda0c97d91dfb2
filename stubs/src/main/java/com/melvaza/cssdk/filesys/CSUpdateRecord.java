// Stand-in for the platform type com.melvaza.cssdk.filesys.CSUpdateRecord: the record of one workarea update.
package com.melvaza.cssdk.filesys;

public class CSUpdateRecord {

    private final String id;
    private final int entries;

    CSUpdateRecord(String id, int entries) {
        this.id = id;
        this.entries = entries;
    }

    public String getId() {
        return id;
    }

    public int getNumberOfEntries() {
        return entries;
    }

    @Override
    public String toString() {
        return id + " (" + entries + " entries)";
    }
}
