// Stand-in for the platform type com.melvaza.permission.checker.ModifyJobPropertiesPermission: the checker of the
// operation base.modifyjob (may the user change a job's properties on a branch).
package com.melvaza.permission.checker;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.filesys.CSBranch;
import com.melvaza.permission.PermissionAware;
import com.melvaza.permission.PermissionState;

import javax.servlet.http.HttpServletRequest;

import org.springframework.context.annotation.Bean;
import org.springframework.stereotype.Component;

@Component
public class ModifyJobPropertiesPermission extends AbstractPermissionChecker implements PermissionAware {

    public static final String OPERATION_ID = "base.modifyjob";
    public static final String TS_OPERATION = "ModifyJob";

    @Bean(name = "wcm.op." + OPERATION_ID)
    public PermissionAware getPermissionBean() {
        return this;
    }

    @Override
    public PermissionState checkPermission(HttpServletRequest request, String operationId, Object object) {
        ProjectPermissionContext context = resolveProjectContext(request);
        CSBranch branch = context.isValid() ? resolveProjectBranch(context) : null;
        return branch != null && checkUserPermission(context.client, branch)
            ? PermissionState.ALLOWED : PermissionState.NEVER_ALLOWED;
    }

    public boolean checkUserPermission(CSClient client, CSBranch branch) {
        return checkUserRolesForOperation(client.getCurrentUser(), TS_OPERATION, branch);
    }
}
