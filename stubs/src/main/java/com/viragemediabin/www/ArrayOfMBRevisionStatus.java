// Stand-in for the platform type com.viragemediabin.www.ArrayOfMBRevisionStatus: the revision history of an asset.
package com.viragemediabin.www;

public class ArrayOfMBRevisionStatus {

    private final MBRevisionStatus[] statuses;

    public ArrayOfMBRevisionStatus(MBRevisionStatus[] statuses) {
        this.statuses = statuses;
    }

    public MBRevisionStatus[] getMBRevisionStatus() {
        return statuses;
    }
}
