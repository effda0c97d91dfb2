// Stand-in for the platform type com.melvaza.ui.teamsite.blc.BranchLevelConfig: the UI's list of branch-level configurations.
package com.melvaza.ui.teamsite.blc;

import java.util.ArrayList;
import java.util.List;

public class BranchLevelConfig {

    private final List<BranchLevelConfigBranchInfo> branchInfos = new ArrayList<BranchLevelConfigBranchInfo>();

    public synchronized void addBranchLevelConfigBranchInfo(BranchLevelConfigBranchInfo info) {
        branchInfos.add(info);
    }
}
