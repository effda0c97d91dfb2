// Stand-in for the platform type com.melvaza.wcm.service.estudio.blc.ProjectBLC: a project's record on its branch: name, workarea, global flag.
package com.melvaza.wcm.service.estudio.blc;

import com.melvaza.cssdk.filesys.CSVPath;

public class ProjectBLC {

    private final String projectName;
    private final String workareaName;
    private final boolean global;
    private String branchVPath;

    public ProjectBLC(String projectName, String workareaName) {
        this(projectName, workareaName, false);
    }

    public ProjectBLC(String projectName, String workareaName, boolean global) {
        this.projectName = projectName;
        this.workareaName = workareaName;
        this.global = global;
    }

    ProjectBLC(String projectName, String workareaName, boolean global, String branchVPath) {
        this(projectName, workareaName, global);
        this.branchVPath = branchVPath;
    }

    public String getProjectName() {
        return projectName;
    }

    public boolean isGlobal() {
        return global;
    }

    /**
     * The vpath of the project's branch; null until the record is kept on a branch.
     */
    public String getBranchVPath() {
        return branchVPath;
    }

    public CSVPath getWorkAreaVPath() {
        if (branchVPath == null) {
            return null;
        }
        return new CSVPath(branchVPath).concat("WORKAREA").concat(workareaName);
    }

    String getWorkareaName() {
        return workareaName;
    }

    void setBranchVPath(String branchVPath) {
        this.branchVPath = branchVPath;
    }
}
