/*
 * Decides whether the current user may monitor localization of site pages in a project, denying
 * with NEVER_ALLOWED at the first failed check and returning ALLOWED only after all pass. After
 * resolving the project context and branch through the inherited helpers, it checks the user's
 * role on the branch and asks the branch configuration provider whether globalization is enabled.
 * It then fetches the project's master sites from the site service obtained via
 * StoreServiceFactory. Unlike the content-item checker, it resolves no workarea, and it registers
 * itself as a bean named from the operation id.
 */
package com.melvaza.permission.checker;

import com.hp.wcm.wcmservice.model.Site;
import com.hp.wcm.wcmservice.request.RequestType;
import com.hp.wcm.wcmservice.service.cssdk.SiteService;
import com.hp.wcm.wcmservice.service.cssdk.StoreServiceFactory;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.filesys.CSBranch;
import com.melvaza.permission.PermissionAware;
import com.melvaza.permission.PermissionState;
import com.melvaza.permission.exception.TeamsiteServiceException;
import com.melvaza.wcm.service.blc.BranchConfigException;
import com.melvaza.wcm.service.g11n.blc.BranchConfigProviderFactory;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.stereotype.Component;

/**
 * SiteMonitorLocalizationPermission
 *  - will check if the user has MonitorLocalization role privilege on the project branch
 *  - will be allowed only if the project is globalization enabled
 *  - will be allowed only if the project has at least one master site
 */
@Component
public class SiteMonitorLocalizationPermission extends
        AbstractPermissionChecker implements PermissionAware {
    private static final Log LOGGER = LogFactory
            .getLog(SiteMonitorLocalizationPermission.class);
    /**
     * Public operation id, also used to build the bean name below.
     */
    public static final String OPERATION_ID = "item.site.page.monitorLocalization";
    public static final String TS_OPERATION = "MonitorLocalization";
    /**
     * Reassigned from StoreServiceFactory.getInstance() on every checkPermission call; the method
     * does not rely on any value kept from an earlier call.
     */
    private StoreServiceFactory storeServiceFactory;

    /**
     * The bean name resolves to "wcm.op.item.site.page.monitorLocalization", and the bean returned
     * is this component itself.
     */
    @Bean(name = "wcm.op." + OPERATION_ID)
    public PermissionAware getPermissionBean() {
        return this;
    }

    /**
     * checkPermission
     * @param request HttpServletRequest
     * @param operationId String
     * @param objectForPermissionCheck Object
     * @return PermissionState
     */
    @Override
    public PermissionState checkPermission(HttpServletRequest request,
                                           String operationId, Object objectForPermissionCheck) {
        String siteId = null;

        LOGGER.debug("checking permission for " + OPERATION_ID);

        /////////////////////////////////////////////////
        // Resolve common project permission context  //
        /////////////////////////////////////////////////
        ProjectPermissionContext context = resolveProjectContext(request);
        if (!context.isValid()) {
            LOGGER.error("Invalid or missing input data for permission check");
            return PermissionState.NEVER_ALLOWED;
        }
        // Read only after the validity check, so the context fields are populated.
        String projectId = context.projectId;
        CSUser user = context.user;
        CSClient client = context.client;

        // siteId is set only when the object is a String, and it is used only in the debug log; it
        // never affects the returned state.
        if (objectForPermissionCheck != null && objectForPermissionCheck instanceof String) {
            siteId = (String) objectForPermissionCheck;
        }
        LOGGER.debug("checking permission for " + OPERATION_ID + " on "
                + "user " + user.getName() + " project " + projectId + " siteId " + siteId);

        ////////////////////////////////////////////
        // Resolve project branch from context  //
        ///////////////////////////////////////////
        CSBranch branch = resolveProjectBranch(context);
        if (branch == null) {
            LOGGER.error("Cannot get project " + context.projectId);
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
            boolean g11nEnabled = BranchConfigProviderFactory.getProvider().isG11NEnabled(client, branch);
            LOGGER.debug("g11nEnabled=" + g11nEnabled);
            if (!g11nEnabled) {
                return PermissionState.NEVER_ALLOWED;
            }
        } catch (BranchConfigException blc) {
            LOGGER.error("check permissions: g11n blc error encountered ", blc);
            return PermissionState.NEVER_ALLOWED;
        }

        //////////////////////////////////////////////////////
        // Check that the project has at least one master site //
        /////////////////////////////////////////////////////
        try {
            storeServiceFactory = StoreServiceFactory.getInstance();
            // The service is looked up by RequestType.SITES and cast to SiteService.
            SiteService siteService = (SiteService) storeServiceFactory.getService(RequestType.SITES);
            LOGGER.debug("using SiteService to get master sites for project id " + projectId);
            List<Site> sitesList = siteService.getMasterSites(client, projectId, request);
            LOGGER.debug("master sites =" + sitesList);
            // An empty list denies; one or more master sites falls through to ALLOWED.
            if (sitesList.size() <= 0) {
                LOGGER.debug("no master sites found");
                return PermissionState.NEVER_ALLOWED;
            }

        } catch (TeamsiteServiceException tsse) {
            LOGGER.error("check permissions: error encountered ", tsse);
            return PermissionState.NEVER_ALLOWED;
        }

        // Reached only after the role, globalization and master-site checks have all passed.
        LOGGER.debug("Permission ALLOWED");
        return PermissionState.ALLOWED;
    }
}
