// Stand-in for the platform type com.melvaza.permission.checker.AbstractPermissionChecker: the helpers of checkers
// that decide an operation on a project (the project id is the request's path variable projectId).
package com.melvaza.permission.checker;

import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSBranch;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.permission.util.SpringMvcRequestUtil;
import com.melvaza.wcm.service.estudio.blc.ProjectBranchConfigProviderFactory;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractPermissionChecker {

    private static final Log LOGGER = LogFactory.getLog(AbstractPermissionChecker.class);

    protected CSClient getClient(HttpServletRequest request) {
        return (CSClient) request.getAttribute("iw.csclient");
    }

    protected ProjectPermissionContext resolveProjectContext(HttpServletRequest request) {
        CSClient client = getClient(request);
        CSUser user = client == null ? null : client.getCurrentUser();
        return new ProjectPermissionContext(SpringMvcRequestUtil.getPathVariableMap(request).get("projectId"), user,
            client);
    }

    protected CSBranch resolveProjectBranch(ProjectPermissionContext context) {
        try {
            return context.client.getBranch(
                ProjectBranchConfigProviderFactory.getProvider().getProjectVPath(context.projectId), true);
        } catch (CSException e) {
            LOGGER.error("no branch for project " + context.projectId, e);
            return null;
        }
    }

    protected CSWorkarea getCSWorkarea(ProjectPermissionContext context) {
        try {
            return (CSWorkarea) context.client.getRoot().lookupByVPath(ProjectBranchConfigProviderFactory
                .getProvider().getProjectWorkAreaVPath(context.client, context.projectId));
        } catch (CSException e) {
            LOGGER.error("no workarea for project " + context.projectId, e);
            return null;
        }
    }

    /** True when the operation is known to the store and permitted to the user on the branch. */
    protected boolean checkUserRolesForOperation(CSUser user, String operation, CSBranch branch) {
        try {
            return branch.isPermitted(branch.getClient().getOperation(operation, true));
        } catch (CSException e) {
            LOGGER.error("cannot check operation " + operation + " for " + user.getName(), e);
            return false;
        }
    }
}
