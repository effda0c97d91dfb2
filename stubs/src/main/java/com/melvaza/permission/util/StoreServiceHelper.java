// Stand-in for the platform type com.melvaza.permission.util.StoreServiceHelper: small content store look-ups
// shared by the permission checkers and the services.
package com.melvaza.permission.util;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.model.SubmitStatus;
import com.melvaza.permission.exception.TeamsiteServiceException;
import com.melvaza.wcm.service.estudio.blc.ProjectBranchConfigProviderFactory;

public final class StoreServiceHelper {

    private StoreServiceHelper() {
    }

    /** Never submitted, changed since its last submit, or submitted. */
    public static SubmitStatus getSubmitStatus(CSFile file) throws CSException {
        if (file.getSubmitRecord() == null) {
            return SubmitStatus.NEVER;
        }
        return file.isModified() ? SubmitStatus.CHANGED : SubmitStatus.SUBMITTED;
    }

    /** The workarea vpath of a project. */
    public static CSVPath getWorkAreaVPath(CSClient client, String projectId) {
        try {
            return ProjectBranchConfigProviderFactory.getProvider().getProjectWorkAreaVPath(client, projectId);
        } catch (CSException e) {
            throw new TeamsiteServiceException(e.getMessage(), e);
        }
    }

    public static boolean isGlobalProject(String projectId) {
        return projectId != null
            && projectId.equals(ProjectBranchConfigProviderFactory.getProvider().getGlobalProjectName());
    }
}
