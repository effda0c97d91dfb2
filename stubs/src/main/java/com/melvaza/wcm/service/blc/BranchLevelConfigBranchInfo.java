// Stand-in for the platform type com.melvaza.wcm.service.blc.BranchLevelConfigBranchInfo: names one kind of branch-level configuration and the folder it is kept in.
package com.melvaza.wcm.service.blc;

public class BranchLevelConfigBranchInfo {

    private String id;
    private String rootFolderName;
    private String description;

    public BranchLevelConfigBranchInfo() {
    }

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

    public void setDescription(String description) {
        this.description = description;
    }
}
