// Stand-in for the platform type com.melvaza.permission.checker.ProjectPermissionContext: the project, user and
// client that a project permission check works on.
package com.melvaza.permission.checker;

import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSClient;

public class ProjectPermissionContext {

    public final String projectId;
    public final CSUser user;
    public final CSClient client;

    public ProjectPermissionContext(String projectId, CSUser user, CSClient client) {
        this.projectId = projectId;
        this.user = user;
        this.client = client;
    }

    public String getProjectId() {
        return projectId;
    }

    public boolean isValid() {
        return projectId != null && user != null && client != null;
    }
}
