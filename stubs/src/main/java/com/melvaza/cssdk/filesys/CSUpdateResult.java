// Stand-in for the platform type com.melvaza.cssdk.filesys.CSUpdateResult: the record and per-file results of an update.
package com.melvaza.cssdk.filesys;

public class CSUpdateResult {

    private final CSUpdateRecord record;
    private final CSFileCmpResult[] results;

    CSUpdateResult(CSUpdateRecord record, CSFileCmpResult[] results) {
        this.record = record;
        this.results = results;
    }

    public CSUpdateRecord getUpdateRecord() {
        return record;
    }

    public CSFileCmpResult[] getResultOfUpdate() {
        return results;
    }
}
