// Stand-in for the platform type com.melvaza.permission.PermissionResolver: finds the checker of an operation id.
package com.melvaza.permission;

import com.melvaza.cssdk.access.CSOperation;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.permission.model.PermissionsOperation;
import com.melvaza.permission.util.SpringMvcRequestUtil;
import com.melvaza.wcm.service.estudio.blc.ProjectBranchConfigProviderFactory;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.springframework.context.ApplicationContext;
import org.springframework.util.ReflectionUtils;

public class PermissionResolver {

    /** Prefix of the names of checker beans, followed by the operation id. */
    public static final String BEAN_PREFIX = "wcm.op.";

    private static final CSVPath MAIN_BRANCH = new CSVPath("/default/main");

    private ApplicationContext context;

    private Set<String> named;

    void setApplicationContext(ApplicationContext context) {
        this.context = context;
        this.named = null;
    }

    /**
     * A forced answer of PermissionResolverDebug first, then the checker bean named wcm.op.&lt;operationId&gt;,
     * else, for an operation that the controllers' permission maps name, a check that the current user holds it;
     * null for an operation that the platform does not define.
     */
    public PermissionAware resolvePermissionBean(String operationId) {
        PermissionAware debugBean = PermissionResolverDebug.getDebugBean(operationId);
        if (debugBean != null) {
            return debugBean;
        }
        if (context != null && context.containsBean(BEAN_PREFIX + operationId)) {
            return (PermissionAware) context.getBean(BEAN_PREFIX + operationId);
        }
        if (!namedOperations().contains(operationId)) {
            return null;
        }
        return (request, id, object) -> holdsOperation(request, id)
            ? PermissionState.ALLOWED : PermissionState.NEVER_ALLOWED;
    }

    /**
     * The current user holds the operation when his roles on the branch of the request's project (else the main
     * branch) allow it (the default user holds all).
     */
    static boolean holdsOperation(HttpServletRequest request, String operationId) {
        CSClient client = (CSClient) request.getAttribute("iw.csclient");
        CSVPath project = ProjectBranchConfigProviderFactory.getProvider()
            .getProjectVPath(SpringMvcRequestUtil.getPathVariableMap(request).get("projectId"));
        try {
            return client != null && client.getBranch(project == null ? MAIN_BRANCH : project, true)
                .isPermitted(new CSOperation(operationId));
        } catch (CSException e) {
            return false;
        }
    }

    /** The operation ids of the permission maps (the fields that map to PermissionsOperation) of the controllers. */
    private synchronized Set<String> namedOperations() {
        if (named == null && context != null) {
            named = new HashSet<String>();
            for (Object c : context.getBeansOfType(PermissionAwareController.class).values()) {
                for (Class<?> k = c.getClass(); k != Object.class; k = k.getSuperclass()) {
                    for (Field f : k.getDeclaredFields()) {
                        if (Map.class.isAssignableFrom(f.getType())) {
                            ReflectionUtils.makeAccessible(f);
                            Map<?, ?> map = (Map<?, ?>) ReflectionUtils.getField(f, c);
                            (map == null ? Collections.emptySet() : map.values()).stream()
                                .filter(PermissionsOperation.class::isInstance)
                                .forEach(o -> named.add(((PermissionsOperation) o).getOperationId()));
                        }
                    }
                }
            }
        }
        return named == null ? Collections.<String>emptySet() : named;
    }
}
