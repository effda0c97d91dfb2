// Stand-in for the platform type com.viragemediabin.www.MBDependencyStatus: the state of a retrieved asset copy against the server's asset.
package com.viragemediabin.www;

public class MBDependencyStatus {

    private final MBDependencyState assetState;
    private final MBDependencyState taskState;
    private final ArrayOfMBRevisionStatus revisionHistory;

    public MBDependencyStatus(MBDependencyState assetState, MBDependencyState taskState,
            MBRevisionStatus[] revisionHistory) {
        this.assetState = assetState;
        this.taskState = taskState;
        this.revisionHistory = new ArrayOfMBRevisionStatus(revisionHistory);
    }

    public MBDependencyState getAssetState() {
        return assetState;
    }

    public MBDependencyState getTaskState() {
        return taskState;
    }

    public ArrayOfMBRevisionStatus getRevisionHistory() {
        return revisionHistory;
    }
}
