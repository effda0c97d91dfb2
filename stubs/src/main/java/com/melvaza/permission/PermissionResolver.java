// Stand-in for the platform type com.melvaza.permission.PermissionResolver: finds the checker of an operation id.
package com.melvaza.permission;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSVPath;

import org.springframework.context.ApplicationContext;

public class PermissionResolver {

    /** Prefix of the names of checker beans, followed by the operation id. */
    public static final String BEAN_PREFIX = "wcm.op.";

    private static final CSVPath MAIN_BRANCH = new CSVPath("/default/main");

    private ApplicationContext context;

    void setApplicationContext(ApplicationContext context) {
        this.context = context;
    }

    /**
     * A forced answer of PermissionResolverDebug first, then the checker bean named wcm.op.&lt;operationId&gt;,
     * else a check that the current user holds the operation.
     */
    public PermissionAware resolvePermissionBean(String operationId) {
        PermissionAware debugBean = PermissionResolverDebug.getDebugBean(operationId);
        if (debugBean != null) {
            return debugBean;
        }
        if (context != null && context.containsBean(BEAN_PREFIX + operationId)) {
            return (PermissionAware) context.getBean(BEAN_PREFIX + operationId);
        }
        return (request, id, object) -> holdsOperation((CSClient) request.getAttribute("iw.csclient"), id)
            ? PermissionState.ALLOWED : PermissionState.NEVER_ALLOWED;
    }

    /** The current user holds the operation when his roles on the main branch allow it (the default user holds all). */
    static boolean holdsOperation(CSClient client, String operationId) {
        try {
            return client != null
                && client.getBranch(MAIN_BRANCH, true).isPermitted(client.getOperation(operationId, true));
        } catch (CSException e) {
            return false;
        }
    }
}
