// Stand-in for the platform type com.melvaza.ui.teamsite.blc.BranchLevelConfigBranchInfo: a branch-level configuration's id and root folder.
package com.melvaza.ui.teamsite.blc;

public class BranchLevelConfigBranchInfo {

    private String id;
    private String rootFolderName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRootFolderName() {
        return rootFolderName;
    }

    public void setRootFolderName(String rootFolderName) {
        this.rootFolderName = rootFolderName;
    }
}
