/*
 * Analyses a site's pages ahead of a page-layout migration and stores the result as a report. The
 * async job framework supplies a job-parameter map. preDoTask checks that the site file exists and
 * that any master site is already migrated. It then stores the requested pages in a field, refuses
 * to go on if another user holds a lock on any of them, and locks the pages together with the site
 * file. doTask reads that page list again and groups each fixed-layout page with the others that
 * share its page templates, or its canvas when it has none. It records where each component sits
 * and writes a SitePubMigrationReport, keyed by the job id, to the session's working directory.
 */
package com.hp.wcm.wcmservice.migratesitepub;

import com.hp.wcm.wcmservice.migratesitepub.exception.MigrationJobException;
import com.hp.wcm.wcmservice.migratesitepub.model.MigrationComponent;
import com.hp.wcm.wcmservice.migratesitepub.model.MigrationPage;
import com.hp.wcm.wcmservice.migratesitepub.model.MigrationTemplate;
import com.hp.wcm.wcmservice.migratesitepub.model.SitePubMigrationReport;
import com.hp.wcm.wcmservice.model.Page;
import com.hp.wcm.wcmservice.request.RequestType;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.hp.wcm.wcmservice.service.cssdk.SiteServiceImpl;
import com.hp.wcm.wcmservice.service.cssdk.StoreServiceFactory;
import com.hp.wcm.wcmservice.utils.VPathEncodeUtil;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSExtendedAttribute;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSPathCommentPair;
import com.melvaza.cssdk.filesys.CSPathStatus;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.livesite.business.BusinessPage;
import com.melvaza.livesite.business.BusinessSite;
import com.melvaza.livesite.file.WorkingDirectory;
import com.melvaza.livesite.iw.servlet.LiveSiteContext;
import com.melvaza.livesite.model.Site;
import com.melvaza.livesite.model.page.ContainerProperties;
import com.melvaza.livesite.model.page.PageComponent;
import com.melvaza.livesite.model.page.PageTemplate;
import com.melvaza.livesite.model.rendering.PageLayoutConfigInfo;
import com.melvaza.wcm.service.asyncjob.AbstractAsyncMultiItemTask;
import com.melvaza.wcm.service.asyncjob.AsyncJobContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Runs as a multi-item async task in which every page counts as one item; MigrationJobException is
 * thrown from methods without a throws clause, so it is unchecked, and it carries a message key
 * that ends the job.
 */
public class AnalyzeSitePubSiteTask extends AbstractAsyncMultiItemTask {

    private static final Log    LOGGER                                     = LogFactory.getLog(AnalyzeSitePubSiteTask.class);

    /**
     * Progress message key; doTask sends it as key, colon and page path once a page has been
     * grouped.
     */
    public static final String  FINISHED_PROCESSING                        = "sitepub.migrate.analyze.page";

    public static final String  SITEPUB_MIGRATE_REPORT_SAVE_ERROR          = "sitepub.migrate.analyze.reportSaveError";

    public static final String  SITEPUB_MIGRATE_ANALYZE_ERROR              = "sitepub.migrate.analyze.error";

    public static final String  SITEPUB_MIGRATE_MASTER_SITE_UNMIGRATED     = "sitepub.migrate.analyze.masterNotMigratedError";

    public static final String  SITEPUB_MIGRATE_ANALYZE_WORKAREA_NOTFOUND_ERROR     = "sitepub.migrate.analyze.workAreaNotFoundError";

    /**
     * Raised when a lock request reports a status that is neither success nor a lock already held
     * in the site's workarea.
     */
    public static final String  SITEPUB_MIGRATE_ANALYZE_SITE_PAGE_LOCK_ERROR     = "sitepub.migrate.analyze.sitePageError";

    private static final String DESCRIPTION                                = "sitepub.migrate.analyze.analyzeTaskLabel";

    /**
     * Filled by preDoTask from the "pages" job parameter; doTask and getItemCount read it, so
     * preDoTask must run before either of them.
     */
    private List<Page>            pages;

    public void doTask(AsyncJobContext taskContext) {
        Map<String, Object> jobParams = taskContext.getJobParams();
        CSClient csClient = (CSClient) jobParams.get("csClient");
        LiveSiteContext lsContext = (LiveSiteContext) jobParams.get("lsContext");

        try {
            BusinessPage businessPage = lsContext.getBusinessPage();

            Map<String, MigrationTemplate> pageGroups = new HashMap<String, MigrationTemplate>();
            List<MigrationPage> unmigrateAblePages = new ArrayList<MigrationPage>();
            List<MigrationPage> freestylePagesWithFixUp = new ArrayList<MigrationPage>();
            int totalPageCount = 0;

            // convert each page
            for (Page page : pages) {
                // The server part is stripped so the path can be passed to the LiveSite page
                // lookup and split into area and area-relative parts.
                final CSVPath pageVPath = new CSVPath(page.getVPath()).getPathNoServer();
                final com.melvaza.livesite.model.page.Page livesitePage = businessPage.getPage(pageVPath
                        .toString(), true);
                final PageLayoutConfigInfo pageLayoutConfigInfo = livesitePage.getProperties()
                        .getPageLayoutConfigInfo();
                // An empty canvas path marks a page with no fixed layout, which the check below
                // reports as unmigratable.
                final String fixedCanvasPath = pageLayoutConfigInfo.getFixedLayoutCanvasPath();
                
                MigrationPage mPage = new MigrationPage();
                mPage.setId(VPathEncodeUtil.encode(pageVPath.toString()));
                mPage.setAreaRelativePath(pageVPath.getAreaRelativePath().toString());
                // Keeps the name up to its last dot, so a name such as a.b.page becomes a.b.
                mPage.setName(pageVPath.getName().substring(0, pageVPath.getName().lastIndexOf('.')));

                // pages without a fixed layout cannot be migrated
                if (StringUtils.isEmpty(fixedCanvasPath)) {
                    if (LOGGER.isDebugEnabled())
                        LOGGER.debug("Skipping migration of page without fixed layout: " + pageVPath);
                    mPage.setMigrateable(false);
                    mPage.setErrorType(MigrationPage.MigrationErrorType.freestyle);
                    unmigrateAblePages.add(mPage);

                    // Freestyle pages that use the default layout or default page type are also
                    // listed apart, so the report can offer them a layout fix-up; they stay in the
                    // unmigratable list as well.
                    if (pageLayoutConfigInfo.isDefaultLayout() || pageLayoutConfigInfo.isDefaultPageType()) {
                    	freestylePagesWithFixUp.add(mPage);
                    }
                    // Skipped pages do not call onItemCompleted, so progress counts only the pages
                    // that were grouped.
                    continue;
                }

                // The analysis stops for any page whose type is not legacy_page, and for a page
                // locked by a user other than the current one, both with the page-locked message
                // key.
                if (!page.getType().equals("legacy_page") || (page.isLocked() && !page.getLockOwner().equals(csClient.getCurrentUser().getName()))) {
                    LOGGER.error("Stopped sitepub migration analysis, page locked by another user: "+pageVPath);
                    throw new MigrationJobException(
                            "sitepub.migrate.analyze.pagelocked");
                }
                                
                String fixedLayoutId = pageLayoutConfigInfo.getLayoutId();

                List<PageTemplate> pageTemplates = livesitePage.getPageTemplates();
                final StringBuilder pageTemplatesPath = new StringBuilder();
                Iterator<PageTemplate> iter = pageTemplates.iterator();
                while (iter.hasNext()) {
                    PageTemplate pageTemplate = iter.next();
                    // Each template path is followed by a semicolon, so templates /t/A and /t/B
                    // build /t/A;/t/B; and the trailing separator is cut off below.
                    pageTemplatesPath.append(pageTemplate.getVPath() + ";");
                }

                // pages are grouped by their templates, or by their canvas when they have none
                String groupId = pageTemplatesPath.length() > 0 ? VPathEncodeUtil.encode(pageTemplatesPath.substring(0, pageTemplatesPath.length()-1)) : VPathEncodeUtil.encode(fixedCanvasPath);

                // A page joins an existing group when its encoded template list, or its canvas
                // path, matches one already seen.
                MigrationTemplate migrationTemplate = pageGroups.get(groupId);
                if (migrationTemplate == null) {                    
                    migrationTemplate = new MigrationTemplate(groupId, fixedCanvasPath, fixedLayoutId, pageTemplatesPath.length() > 0 ? MigrationTemplate.GroupType.TEMPLATES : MigrationTemplate.GroupType.LAYOUT);
                    // Sitepub area ids are read only when a group is created, from the canvas and
                    // area of its first page.
                    migrationTemplate.setSitepubAreaIds(businessPage.getSitepubAreaIds(fixedCanvasPath, pageVPath.getArea().toString()));
                }

                for (PageComponent pageComponent : livesitePage.getComponents()) {
                    MigrationComponent component = new MigrationComponent();
                    component.setComponentId(pageComponent.getId());
                    final ContainerProperties containerProperties = pageComponent.getContainerProperties();
                    component.setFixedLayoutAreaId(containerProperties.getFixedLayoutAreaId());
                    component.setFixedLayoutAreaIndex(containerProperties.getFixedLayoutAreaIndex());
                    component.setCompnentVPath(pageComponent.getVPath());
                    // Components that belong to the page itself are keyed by the page id, while
                    // template components are keyed by the encoded path of the template that owns
                    // them; both are filed under their fixed-layout area id.
                    if (!pageComponent.isTemplateComponent()) {
                        component.setPageId(mPage.getId());
                        migrationTemplate.addPageComponent(containerProperties.getFixedLayoutAreaId(), component);
                    }
                    else {
                        String pageTemplateId = VPathEncodeUtil.encode(livesitePage.getPageTemplateById(pageComponent.getPageID()).getVPath());
                        component.setPageId(pageTemplateId);
                        component.setTemplateComponentId(pageComponent.getTemplateComponentID());
                        migrationTemplate.addTemplateComponent(containerProperties.getFixedLayoutAreaId(), component);
                    }
                    // Every component is also recorded on the page itself, whatever its origin.
                    mPage.addPageComponet(containerProperties.getFixedLayoutAreaId(), component);
                }

                mPage.setMigrateable(true);

                migrationTemplate.addPage(mPage);
                onItemCompleted(taskContext, FINISHED_PROCESSING + ":" + pageVPath);
                // Putting the group back on each pass stores groups that are new; existing ones
                // are the same object and are simply replaced.
                pageGroups.put(groupId, migrationTemplate);
            }

            // perform some final polishing
            Iterator<Map.Entry<String, MigrationTemplate>> it = pageGroups.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, MigrationTemplate> mEntry = it.next();
                MigrationTemplate mTemplate = mEntry.getValue();
                // Each group's page count is taken only after all pages are grouped, and the sum
                // gives the report's total of migratable pages.
                int pageCount = mTemplate.getPages().size();
                totalPageCount += pageCount;
                mTemplate.setPageCount(pageCount);
                // Called once per group, after every page and component has been added to it.
                mTemplate.createPlaceholders();
                mEntry.setValue(mTemplate);
            }

            // build the report and persist it
            SitePubMigrationReport report = new SitePubMigrationReport();
            report.setTemplates(new ArrayList<MigrationTemplate>(pageGroups.values()));
            report.setTotalMigrationPageCount(totalPageCount);
            report.setUnmigratableLayoutFixupPages(freestylePagesWithFixUp);
            // The job id doubles as the report id, so the saved report can be found from the job.
            String reportId =  String.valueOf(taskContext.getJob().getId());
            report.setReportId(reportId);
            report.setUnmigrateAblePages(unmigrateAblePages);
            // The report is saved under the client's session string together with the report id.
            WorkingDirectory.getInstance().writeSitePubMigrationReport(
                    csClient.getContext().getSessionString(), reportId, report);

        }
        catch (IOException e) {
            // Save failures are logged with the site id and rethrown with the report-save message
            // key.
            LOGGER.error("Error while storing the migration analysis report to temporary storage for site: "
                    + jobParams.get("siteId"));
            throw new MigrationJobException(SITEPUB_MIGRATE_REPORT_SAVE_ERROR, e);
        }
    }

    /**
     * Job estimation of SitePubAnalyze task
     */
    public int getItemCount(AsyncJobContext taskContext) {
        // Equals the number of pages passed in, including those later skipped as freestyle.
        return pages.size();
    }

    public void postDoTask(AsyncJobContext context) {
    }

    /**
     * Validates the site and its pages and locks them before the analysis.
     */

    public void preDoTask(AsyncJobContext taskContext) {

        Map<String, Object> jobParams = taskContext.getJobParams();
        CSClient csClient = (CSClient) jobParams.get("csClient");
        String projectId = (String) jobParams.get("projectId");
        String siteId = (String) jobParams.get("siteId");
        LiveSiteContext lsContext = (LiveSiteContext) jobParams.get("lsContext");

        try {

            // Site exist validation
            CSFile siteFile = ((SiteServiceImpl) StoreServiceFactory.getInstance().getService(
                    RequestType.SITES)).getSiteFile(projectId, siteId, csClient);
            // A missing site file, or one whose kind is not 1, ends the job before any page is
            // checked.
            if (siteFile == null || siteFile.getKind() != 1) {
                LOGGER.error("Unable to find site: " + siteId + "under project: " + projectId);
                throw new MigrationJobException("Service.Sites.InvalidSiteFile.Error");
            }

            // checking whether master site migrated
            checkIsMasterSiteMigrated((CSSimpleFile) siteFile, lsContext.getBusinessSite(), csClient);
            Object pagesResponse = jobParams.get("pages");
            // The pages parameter must be a PaginationResponse; its items become the list that
            // doTask later walks.
            if (!(pagesResponse instanceof PaginationResponse)) {
                LOGGER.error("Invalid parameter, pages");
                throw new MigrationJobException(SITEPUB_MIGRATE_ANALYZE_ERROR);
            }
            pages = ((PaginationResponse) pagesResponse).getItems();

            // Page lock validation
            List<Page> migrateablePages = new ArrayList<Page>();
            boolean pagesLocked = false;
            List<MigrationPage> unmigrateablePages = new ArrayList<MigrationPage>();
            // Progress is sent once before the loop and once for every page.
            taskContext.getMessagingService().sendProgress(taskContext.getJob());

            String currentUser = csClient.getCurrentUser().getName();

            for (Page page : pages) {
                final CSVPath pageVPath = new CSVPath(page.getVPath()).getPathNoServer();

                // A page counts as blocked only when it is locked and the lock owner differs from
                // the current user's name; the user's own locks pass.
                if (page.isLocked() && !page.getLockOwner().equals(currentUser)) {
                    MigrationPage mPage = new MigrationPage();
                    mPage.setId(VPathEncodeUtil.encode(pageVPath.toString()));
                    mPage.setAreaRelativePath(pageVPath.getAreaRelativePath().toString());
                    String name = page.getName();
                    // Takes the name from the Page model and trims it at the last dot, the same
                    // way doTask does.
                    mPage.setName(name.substring(0, name.lastIndexOf('.')));
                    pagesLocked = true;
                    mPage.setMigrateable(false);
                    mPage.setErrorType(MigrationPage.MigrationErrorType.locked);
                    unmigrateablePages.add(mPage);         
                }
                taskContext.getMessagingService().sendProgress(taskContext.getJob());
                // Every page is added here, locked or not; when any page is blocked, the exception
                // below fires before the list is used.
                migrateablePages.add(page);
            }
            // The short report written here lists only the blocked pages, under the same job-based
            // id, so the user can see which locks to release before retrying.
            if (pagesLocked) {
                LOGGER.error("Stopped sitepub migration analysis, pages locked by another user. Unlock the pages before starting analysis again");
                // store a report listing the locked pages
                SitePubMigrationReport report = new SitePubMigrationReport();
                String reportId =  String.valueOf(taskContext.getJob().getId());
                report.setReportId(reportId);
                report.setUnmigrateAblePages(unmigrateablePages);
                WorkingDirectory.getInstance().writeSitePubMigrationReport(
                    csClient.getContext().getSessionString(), reportId, report);
                throw new MigrationJobException("sitepub.migrate.analyze.pagelocked");
            }

            // One extra slot is kept for the site file, which fills the last index after the page
            // loop.
            CSPathCommentPair[] lockPairs = new CSPathCommentPair[migrateablePages.size() + 1];

            for (int i = 0; i < migrateablePages.size(); i++) {
                CSVPath fileVPath = new CSVPath(migrateablePages.get(i).getVPath()).getPathNoServer();
                // Paths are area-relative and carry empty comments; they are all resolved against
                // the site file's workarea below.
                lockPairs[i] = new CSPathCommentPair(fileVPath.getAreaRelativePath(), "");
            }

            // the site file is locked together with the pages
            lockPairs[lockPairs.length - 1] = new CSPathCommentPair(siteFile.getVPath().getAreaRelativePath(), "");
            CSNode workarea = csClient.getRoot().lookupByVPath(siteFile.getVPath().getArea());
            // The site file's area must resolve to a workarea, because only a workarea can take
            // the lock request.
            if (workarea == null || !(workarea instanceof CSWorkarea)) {
                LOGGER.error("Unable to find workarea: " + siteFile.getVPath().getArea());
                throw new MigrationJobException(SITEPUB_MIGRATE_ANALYZE_WORKAREA_NOTFOUND_ERROR);
            }
            // A single call locks every page and the site file, returning one status per path.
            CSPathStatus[] results = ((CSWorkarea) workarea).lockFiles(lockPairs);
            for (CSPathStatus result : results) {
                // Status code 0 counts as success.
                if (result.getPrimaryStatusCode() == 0) {
                    continue;
                }
                // The file is fetched only for failed paths, so its lock area can be compared with
                // this workarea.
                CSFile file = ((CSWorkarea) workarea).getFile(result.getAreaRelativePath());
                // status 7: already locked, accepted when the lock is held in this workarea
                if (result.getPrimaryStatusCode() == 7
                        && file.getLockAreaVPath().equals(workarea.getVPath())) {
                    continue;
                }
                LOGGER.error("There was an error while locking the file: " + result.getAreaRelativePath());
                throw new MigrationJobException(SITEPUB_MIGRATE_ANALYZE_SITE_PAGE_LOCK_ERROR);
            }

        }
        catch (CSException e) {
            // Any CSException from the site lookup, the master check or the locking steps ends up
            // here with the generic analysis error key.
            LOGGER.error("Exception while migratng the site: " + siteId);
            throw new MigrationJobException(SITEPUB_MIGRATE_ANALYZE_ERROR, e);
        }
        catch (IOException e) {
            LOGGER.error("Error while storing the migration analysis report to temporary storage for site: "
                    + jobParams.get("siteId"));
            throw new MigrationJobException(SITEPUB_MIGRATE_REPORT_SAVE_ERROR, e);
        }
    }

    /**
     * Returns normally when the site file has no LiveSite id, has no master id, or names itself as
     * its master; otherwise it resolves the master site by id, reads default.site under the
     * master's path, and requires its migration status attribute to equal MigrationComplete,
     * ignoring case.
     */
    private void checkIsMasterSiteMigrated(CSSimpleFile siteFile,
            BusinessSite businessSite, CSClient csClient) {
        try {

            CSExtendedAttribute eaSiteId = siteFile.getExtendedAttribute("TeamSite/LiveSite/Id");
            if (eaSiteId != null) { // no need of check - if it does not have unique id
                String siteId = eaSiteId.value;
                CSExtendedAttribute eaMasterId = siteFile.getExtendedAttribute("TeamSite/LiveSite/MasterSiteId");
                if (siteId != null && eaMasterId != null) { // no need of check - if it has no master site
                    String masterSiteId = eaMasterId.value;
                    if (masterSiteId != null && !siteId.equals(masterSiteId)) {
                        Site masterSite = businessSite.getSiteById(masterSiteId,
                                siteFile.getVPath().toString());
                        // The master's site file is taken to be default.site directly under the
                        // master site's path.
                        CSFile masterSiteFile = csClient.getFile(new CSVPath(masterSite.getVPath())
                                .concat("default.site"));
                        // A missing master site file, or one whose kind is not 1, is reported with
                        // the generic analysis error key.
                        if (masterSiteFile == null || masterSiteFile.getKind() != 1) {
                            LOGGER.error("Unable to check EA on the master site: " + masterSite.getVPath());
                            throw new MigrationJobException(SITEPUB_MIGRATE_ANALYZE_ERROR);
                        }
                        CSExtendedAttribute isMigratedEA = ((CSSimpleFile) masterSiteFile)
                                .getExtendedAttribute("TeamSite/LiveSite/SitePubMigration/status");
                        // A missing status attribute counts as not migrated, just like any value
                        // other than MigrationComplete.
                        if (isMigratedEA == null
                                || !"MigrationComplete".equalsIgnoreCase(isMigratedEA.value)) {
                            LOGGER.error("Cannot migrate site untill the master site is not migrated: "
                                    + siteFile.getVPath());
                            throw new MigrationJobException(SITEPUB_MIGRATE_MASTER_SITE_UNMIGRATED);
                        }
                    }
                }
            }
        }
        catch (CSException e) {
            // CSException from reading attributes or files is wrapped with the generic analysis
            // error key and logs the site's path.
            LOGGER.error("Error while checking master site EA for site: " + siteFile.getVPath());
            throw new MigrationJobException(SITEPUB_MIGRATE_ANALYZE_ERROR, e);
        }
    }

    /**
     * Lists the job-parameter keys that preDoTask and doTask read from the parameter map.
     */
    protected List<String> getRequiredParams() {
        List<String> reqParams = new ArrayList<String>();
        reqParams.add("csClient");
        reqParams.add("lsContext");
        reqParams.add("projectId");
        reqParams.add("siteId");
        reqParams.add("pages");
        return reqParams;
    }

    /**
     * Task description
     */
    public String getDescription() {
        // Returns a message key rather than display text.
        return DESCRIPTION;
    }

}
