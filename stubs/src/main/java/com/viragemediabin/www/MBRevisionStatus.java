// Stand-in for the platform type com.viragemediabin.www.MBRevisionStatus: one revision of an asset and its state against a retrieved copy.
package com.viragemediabin.www;

public class MBRevisionStatus {

    private final int revisionNumber;
    private final MBDependencyState revisionState;

    public MBRevisionStatus(int revisionNumber, MBDependencyState revisionState) {
        this.revisionNumber = revisionNumber;
        this.revisionState = revisionState;
    }

    public int getRevisionNumber() {
        return revisionNumber;
    }

    public MBDependencyState getRevisionState() {
        return revisionState;
    }
}
