/*
 * Decides whether the current user may monitor localization of content items in a project, running
 * a chain of checks in which the first failure returns NEVER_ALLOWED and only passing every one
 * returns ALLOWED. It resolves a project context from the request through the inherited
 * AbstractPermissionChecker helpers, then the project branch and workarea, checks the user's role
 * on the branch, asks the branch configuration provider whether globalization is on, and finally
 * lists templatedata categories under the workarea path. The instance also registers itself as a
 * Spring bean named from the operation id.
 */
package com.melvaza.permission.checker;

import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSBranch;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.permission.PermissionAware;
import com.melvaza.permission.PermissionState;
import com.melvaza.ui.formspub.utils.TemplateManagerImpl;
import com.melvaza.wcm.service.blc.BranchConfigException;
import com.melvaza.wcm.service.g11n.blc.BranchConfigProviderFactory;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.stereotype.Component;

/**
 * ContentItemsMonitorLocalizationPermission
 *  - will check if the user has MonitorLocalization role privilege on the project branch
 *  - will be allowed only if the project is globalization enabled
 *  - will be allowed only if the workarea has templatedata categories
 *
 */
@Component
public class ContentItemsMonitorLocalizationPermission extends
        AbstractPermissionChecker implements PermissionAware {
    private static final Log LOGGER = LogFactory
            .getLog(ContentItemsMonitorLocalizationPermission.class);
    /**
     * Public operation id, also used to build the bean name below.
     */
    public static final String OPERATION_ID = "item.asset.contentItems.monitorLocalization";
    /**
     * Operation name passed to checkUserRolesForOperation for the branch role check.
     */
    public static final String TS_OPERATION = "MonitorLocalization";

    /**
     * The bean name resolves to "wcm.op.item.asset.contentItems.monitorLocalization", and the bean
     * returned is this component itself rather than a new object.
     */
    @Bean(name = "wcm.op." + OPERATION_ID)
    public PermissionAware getPermissionBean() {
        return this;
    }

    /**
     * checkPermission
     * @param request HttpServletRequest
     * @param operationId Operation ID
     * @param objectForPermissionCheck Object
     * @return PermissionState
     */
    @Override
    public PermissionState checkPermission(HttpServletRequest request,
                                           String operationId, Object objectForPermissionCheck) {
        LOGGER.debug("checking permission for " + OPERATION_ID);

        /////////////////////////////////////////////////
        // Resolve common project permission context  //
        /////////////////////////////////////////////////
        ProjectPermissionContext context = resolveProjectContext(request);
        // Returns before any field of the context is read, so user, client and projectId below
        // come only from a valid context.
        if (!context.isValid()) {
            LOGGER.error("Invalid or missing input data for permission check");
            return PermissionState.NEVER_ALLOWED;
        }
        String projectId = context.getProjectId();
        CSUser user = context.user;
        CSClient client = context.client;
        LOGGER.debug("checking permission for " + OPERATION_ID + " on "
                + "user " + user.getName() + " project " + projectId);

        ////////////////////////////////////////////
        // Resolve project branch from context  //
        ///////////////////////////////////////////
        CSBranch branch = resolveProjectBranch(context);
        if (branch == null) {
            LOGGER.error("Cannot get project " + context.projectId);
            return PermissionState.NEVER_ALLOWED;
        }

        ///////////////////////////////////////////
        // Resolve workarea from context       //
        ///////////////////////////////////////////
        CSWorkarea workarea = getCSWorkarea(context);
        // The workarea is resolved before the role check, so a project without a workarea is
        // denied even for a user holding the role.
        if (workarea == null) {
            LOGGER.error("Cannot get workarea for project " + context.projectId);
            return PermissionState.NEVER_ALLOWED;
        }

        ////////////////////////////////////////////////
        // Check user roles of this operation on branch //
        ////////////////////////////////////////////////
        if (!checkUserRolesForOperation(user, TS_OPERATION, branch)) {
            return PermissionState.NEVER_ALLOWED;
        }

        ////////////////////////////////////////////////
        // Check that globalization is enabled //
        ////////////////////////////////////////////////
        try {
            // A configuration error is handled like a disabled project: both paths return
            // NEVER_ALLOWED.
            boolean g11nEnabled = BranchConfigProviderFactory.getProvider().isG11NEnabled(client, branch);
            LOGGER.debug("g11nEnabled=" + g11nEnabled);
            if (!g11nEnabled) {
                return PermissionState.NEVER_ALLOWED;
            }
        } catch (BranchConfigException blce) {
            LOGGER.error("check permissions: g11n blc error encountered ", blce);
            return PermissionState.NEVER_ALLOWED;
        }

        try {
            // The template manager is built on a client taken from getClient(request), not on the
            // client from the resolved context.
            CSClient csClient = getClient(request);
            TemplateManagerImpl templateManager = new  com.melvaza.ui.formspub.utils.TemplateManagerImpl(csClient);
            // Set before getCategories so the filter applies to this listing.
            templateManager.setFilterMissingFiles(true);
            String[] categories = templateManager.getCategories(workarea.getVPath());
            // Both a null and an empty array deny; for example, a workarea with one category gives
            // length 1 and returns ALLOWED.
            if (categories != null && categories.length > 0) {
                LOGGER.debug("Valid templatedata categories length for this project : " + categories.length);
                return PermissionState.ALLOWED;
            } else {
                LOGGER.debug("No valid templatedata categories for this project");
                return PermissionState.NEVER_ALLOWED;
            }
        } catch (CSException csexc) {
            LOGGER.error("check permissions: error encountered ", csexc);
            return PermissionState.NEVER_ALLOWED;
        } catch (Exception exc) {
            LOGGER.error("check permissions: error encountered ", exc);
            return PermissionState.NEVER_ALLOWED;
        }

    }
}
