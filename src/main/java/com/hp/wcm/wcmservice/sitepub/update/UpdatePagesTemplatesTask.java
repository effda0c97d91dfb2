/*
 * Updates the components and templates of site pages as one asynchronous, multi-item task driven
 * by job parameters. preDoTask must run first: it resolves each requested page or template id to a
 * vpath, rejects files that are missing or locked by another user, groups the vpaths by site and
 * turns each group into PageUpdate objects stored in the updates map. doTask then walks that map,
 * resolves each site and applies every update with caches shared across the whole run, reporting
 * progress after each page.
 */
package com.hp.wcm.wcmservice.sitepub.update;

import com.hp.wcm.wcmservice.request.RequestType;
import com.hp.wcm.wcmservice.request.UpdatePagesTemplatesRequest;
import com.hp.wcm.wcmservice.request.UpdatePagesTemplatesRequest.UpdateType;
import com.hp.wcm.wcmservice.service.cssdk.PageServiceImpl;
import com.hp.wcm.wcmservice.service.cssdk.SiteServiceImpl;
import com.hp.wcm.wcmservice.service.cssdk.StoreServiceFactory;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.livesite.business.BusinessComponentUpdater;
import com.melvaza.livesite.business.update.BaseComponentCache;
import com.melvaza.livesite.business.update.PageUpdate;
import com.melvaza.livesite.business.update.TemplateCache;
import com.melvaza.livesite.iw.servlet.LiveSiteContext;
import com.melvaza.livesite.model.Site;
import com.melvaza.livesite.model.metadata.SiteInfo;
import com.melvaza.livesite.util.VPathHelper;
import com.melvaza.wcm.service.asyncjob.AbstractAsyncMultiItemTask;
import com.melvaza.wcm.service.asyncjob.AsyncJobContext;
import com.melvaza.wcm.service.asyncjob.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UpdatePagesTemplatesTask extends AbstractAsyncMultiItemTask implements AsyncTask {

    public static final Log LOGGER = LogFactory.getLog(UpdatePagesTemplatesTask.class);

    public static final String CSCLIENT_PARAM = "csClient";
    public static final String LIVESITE_CONTEXT_PARAM = "lsContext";
    public static final String PROJECTID_PARAM = "projectId";
    public static final String SITEID_PARAM = "siteId";
    public static final String UPDATE_REQ_PARAM = "updateRequest";

    public static final String DESCRIPTION = "sites.pageTemplateUpdate.taskLabel";
    public static final String PAGE_TEMPLATE_NOT_FOUND_ERROR = "sites.pageTemplateUpdate.notFoundError";
    public static final String PAGE_TEMPLATE_LOCKED_ERROR = "sites.pageTemplateUpdate.lockedError";
    public static final String UPDATE_PAGE_TEMPLATES_ERROR = "sites.pageTemplateUpdate.error";
    public static final String UPDATE_COMPLETE_MESSAGE = "sites.pageTemplateUpdate.finishedUpdate";

    /**
     * Filled once by the static block; getRequiredParams returns this same shared list instance.
     */
    public static final List<String> REQUIRED_PARAMS = new ArrayList<String>();

    /**
     * Maps each site key to the page updates built for it; it is null until preDoTask assigns it,
     * and each preDoTask call replaces it with a new map.
     */
    private Map<String, List<PageUpdate>> updates;

    /*
     * Job parameters that this task requires.
     */
    static {
        REQUIRED_PARAMS.add(CSCLIENT_PARAM);
        REQUIRED_PARAMS.add(LIVESITE_CONTEXT_PARAM);
        REQUIRED_PARAMS.add(PROJECTID_PARAM);
        REQUIRED_PARAMS.add(SITEID_PARAM);
        REQUIRED_PARAMS.add(UPDATE_REQ_PARAM);
    }

    /**
     * Reads the same job parameters that preDoTask used, and passes the request's overwrite flag
     * to every page update.
     */
    public void doTask(AsyncJobContext context) {
        Map<String, Object> jobParams = context.getJobParams();
        CSClient csClient = (CSClient) jobParams.get(CSCLIENT_PARAM);
        String projectId = (String) jobParams.get(PROJECTID_PARAM);
        LiveSiteContext lsContext = (LiveSiteContext) jobParams.get(LIVESITE_CONTEXT_PARAM);
        UpdatePagesTemplatesRequest updateReq = (UpdatePagesTemplatesRequest) jobParams.get(UPDATE_REQ_PARAM);
        boolean overwrite = updateReq.isOverwrite();

        BusinessComponentUpdater bizUpdater = lsContext.getBusinessComponentUpdater();
        // Both caches are created once here and passed to every updatePage call, so their lookups
        // are shared across all sites and pages in this run.
        BaseComponentCache baseComponentCache = new BaseComponentCache(lsContext);
        TemplateCache templateCache = new TemplateCache(lsContext);

        SiteServiceImpl service = (SiteServiceImpl) StoreServiceFactory.getInstance()
                .getService(RequestType.SITES);

        // The updates are keyed by site name; each key is resolved to its
        // site vpath before the site's pages are updated.
        for (Map.Entry<String, List<PageUpdate>> entry : updates.entrySet()) {
            // The vpath from the site service is turned into a string so that the LiveSite
            // business site can look up its Site model.
            String siteVPath = service.getSiteVPath(csClient, projectId, entry.getKey()).toString();
            Site lsSite = lsContext.getBusinessSite().getSite(siteVPath);

            for (PageUpdate update : entry.getValue()) {
                bizUpdater.updatePage(update, lsSite, overwrite, baseComponentCache, templateCache);
                // Progress is reported once per page after updatePage returns, and an exception
                // from updatePage propagates and stops the remaining updates.
                onItemCompleted(context, UPDATE_COMPLETE_MESSAGE);
            }
        }

    }

    public String getDescription() {
        return DESCRIPTION;
    }

    /**
     * Returns the number of site keys in updates, which preDoTask fills.
     */
    public int getItemCount(AsyncJobContext context) {
        return updates.size();
    }

    /**
     * Runs before doTask and builds the updates map. Any failure aborts with
     * UpdatePageTemplatesException before any page is updated.
     */
    public void preDoTask(AsyncJobContext context) {
        Map<String, Object> jobParams = context.getJobParams();
        CSClient csClient = (CSClient) jobParams.get(CSCLIENT_PARAM);
        String projectId = (String) jobParams.get(PROJECTID_PARAM);
        String siteId = (String) jobParams.get(SITEID_PARAM);
        UpdatePagesTemplatesRequest request = (UpdatePagesTemplatesRequest) jobParams.get(UPDATE_REQ_PARAM);
        UpdateType updateType = request.getUpdateType();
        PageServiceImpl service = (PageServiceImpl) StoreServiceFactory.getInstance().getService(
                RequestType.PAGES);

        // A new map is assigned before validation, so a validation failure leaves it empty rather
        // than holding an earlier call's results.
        updates = new HashMap<String, List<PageUpdate>>();

        // create a mapping between sites and pages/templates. This will be used
        // to generate a SiteInfo object from which the page updates are built.
        Map<String, List<String>> sitePageVPaths = new HashMap<String, List<String>>();
        VPathHelper vPathHelper = VPathHelper.getInstance();

        for (String pageId : request.getPageIds()) {
            CSVPath vpath;
            String sId;
            try {
                // All templates, global or site-specific, are grouped under the siteId job
                // parameter, while each page takes its site name from its own vpath.
                if (updateType == UpdateType.TEMPLATES) {
                    sId = siteId;
                    if (request.isGlobal()) {
                        vpath = service.getGlobalTemplateVPath(pageId);
                    } else {
                        vpath = service.getTemplateVPath(csClient, projectId, siteId, pageId);
                    }
                } else {
                    // UpdateType.PAGES
                    vpath = service.getPageVPath(csClient, projectId, pageId);
                    sId = vPathHelper.getSiteName(vpath.toString());
                }

                // A null result means the id resolved to no file, which aborts preparation for
                // every id.
                CSFile pageFile = csClient.getFile(vpath);

                if (null == pageFile) {
                    LOGGER.error("Unable to find tempate: " + pageId);
                    throw new UpdatePageTemplatesException(PAGE_TEMPLATE_NOT_FOUND_ERROR);
                }
                // kind 1 is a simple file, which can carry a lock
                if (pageFile.getKind() == 1) {
                    CSSimpleFile simpleFile = (CSSimpleFile) pageFile;
                    CSUser lockOwner = simpleFile.getLockOwner();
                    // A lock held by the current user does not block the update. Only a lock owned
                    // by someone else, compared by user name, aborts preparation.
                    if (lockOwner != null && simpleFile.isLocked()) {
                        if (!csClient.getCurrentUser().getName().equals(lockOwner.getName())) {
                            LOGGER.error("Please unlock template before proceeding to update components: "
                                    + pageId);
                            throw new UpdatePageTemplatesException(PAGE_TEMPLATE_LOCKED_ERROR);
                        }
                    }

                }

                // Groups vpaths by site key. For example, ids p1 and p2 under site a and p3 under
                // site b give {a: [p1's vpath, p2's vpath], b: [p3's vpath]}.
                if (sitePageVPaths.containsKey(sId)) {
                    sitePageVPaths.get(sId).add(vpath.toString());
                } else {
                    List<String> vpaths = new ArrayList<String>();
                    vpaths.add(vpath.toString());
                    sitePageVPaths.put(sId, vpaths);
                }
            } catch (CSException e) {
                LOGGER.error("Exception occured while checking the templates lock status");
                throw new UpdatePageTemplatesException(UPDATE_PAGE_TEMPLATES_ERROR, e);
            }
        }

        LiveSiteContext lsContext = (LiveSiteContext) jobParams.get(LIVESITE_CONTEXT_PARAM);
        BusinessComponentUpdater bizUpdater = lsContext.getBusinessComponentUpdater();
        for (Map.Entry<String, List<String>> entry : sitePageVPaths.entrySet()) {
            // Each site's vpaths are passed together, so one SiteInfo covers all of that site's
            // requested files.
            String[] vpaths = entry.getValue().toArray(new String[0]);
            SiteInfo updateInfo;
            // Templates ask only for component update info, while pages also ask for template info
            // and pass the request's push-updates flag.
            if (updateType == UpdateType.TEMPLATES) {
                updateInfo = bizUpdater.getComponentUpdateInfo(vpaths);
            } else {
                // handle UpdateType.PAGES
                updateInfo = bizUpdater.getComponentAndTemplateUpdateInfo(vpaths, request.isPushUpdates());
            }

            // doTask reads these lists back by key, in the map's iteration order.
            updates.put(entry.getKey(), (List) bizUpdater.buildPageUpdates(updateInfo));
        }
    }

    public void postDoTask(AsyncJobContext context) {
    }

    protected List<String> getRequiredParams() {
        return REQUIRED_PARAMS;
    }

}
