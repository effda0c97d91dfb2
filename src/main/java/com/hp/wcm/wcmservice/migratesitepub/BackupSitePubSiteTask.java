/*
 * Backs up a SitePublisher site before migration by submitting the site file and the pages named
 * in a stored migration report to staging, then marking each of those files as in migration.
 * preDoTask builds the submit job from the site and the report, and keeps it in the submitForm
 * field. doTask submits that job through a workflow and polls its status until it finishes,
 * reports an error or runs out of retries. It then writes extended attributes on each simple file
 * in the job. Each failure path throws MigrationJobException with one of the message-key
 * constants.
 */
package com.hp.wcm.wcmservice.migratesitepub;

import com.hp.wcm.wcmservice.migratesitepub.exception.MigrationJobException;
import com.hp.wcm.wcmservice.migratesitepub.model.MigrationPage;
import com.hp.wcm.wcmservice.migratesitepub.model.MigrationTemplate;
import com.hp.wcm.wcmservice.migratesitepub.model.SitePubMigrationReport;
import com.hp.wcm.wcmservice.model.BaseJob;
import com.hp.wcm.wcmservice.model.JobStatus;
import com.hp.wcm.wcmservice.request.RequestType;
import com.hp.wcm.wcmservice.service.cssdk.SiteServiceImpl;
import com.hp.wcm.wcmservice.service.cssdk.StoreServiceFactory;
import com.hp.wcm.wcmservice.service.cssdk.WorkflowService;
import com.hp.wcm.wcmservice.utils.EAUtil;
import com.hp.wcm.wcmservice.utils.VPathEncodeUtil;
import com.hp.wcm.wcmservice.utils.WorkflowUtils;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSObjectNotFoundException;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.workflow.CSWorkflow;
import com.melvaza.livesite.file.WorkingDirectory;
import com.melvaza.livesite.iw.servlet.LiveSiteContext;
import com.melvaza.livesite.model.Site;
import com.melvaza.wcm.service.asyncjob.AbstractAsyncMultiItemTask;
import com.melvaza.wcm.service.asyncjob.AsyncJobContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * Asynchronous task which backs up a SitePublisher site by submitting its files to staging before migration.
 *
 */
public class BackupSitePubSiteTask extends AbstractAsyncMultiItemTask {
    private static final Log LOGGER = LogFactory.getLog(BackupSitePubSiteTask.class);
    /**
     * Message keys carried by the MigrationJobException thrown on each failure path: general CS or
     * interrupt failure, unreadable report, workflow error status, and polling timeout.
     */
    public static final String SITEPUB_BACKUP_ERROR = "sitepub.migrate.backup.error";
    public static final String SITEPUB_BACKUP_REPORT_READ_ERROR = "sitepub.migrate.backup.reportReadError";
    public static final String SITEPUB_BACKUP_SUBMIT_ERROR = "sitepub.migrate.backup.submitError";
    public static final String SITEPUB_BACKUP_TIMOUT_ERROR = "sitepub.migrate.backup.timeoutError";
    /**
     * Job built by preDoTask and read by doTask and getItemCount; it stays null until preDoTask
     * succeeds, so calling either of those first throws NullPointerException.
     */
    private BaseJob submitForm;
    /**
     * Message key returned by getDescription as the task label, not resolved text.
     */
    private final static String DESCRIPTION = "sitepub.migrate.backup.backupTaskLabel";

    /**
     * Constructor for creating the object
     */
    public BackupSitePubSiteTask() {
        super();
    }

    /* (non-Javadoc)
     * @see com.melvaza.wcm.service.asyncjob.AbstractAsyncMultiItemTask#preDoTask(com.melvaza.wcm.service.asyncjob.AsyncJobContext)
     */
    @Override
    public void preDoTask(AsyncJobContext context) {
        // Parameters are read under the names listed in getRequiredParams; each cast assumes the
        // caller stored the matching type, and a wrong type fails with ClassCastException.
        Map<String, Object> jobParams = context.getJobParams();
        CSClient csClient = (CSClient) jobParams.get("csClient");
        String projectId = (String) jobParams.get("projectId");
        String siteId = (String) jobParams.get("siteId");
        Long reportId = (Long) jobParams.get("reportId");
        LiveSiteContext lsContext = (LiveSiteContext) jobParams.get("lsContext");

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("PredoTask: Backing up SitePublisher site " + siteId);
        }
        try {
            SiteServiceImpl siteService = (SiteServiceImpl) StoreServiceFactory.getInstance().getService(
                    RequestType.SITES);
            CSFile siteFile = siteService.getSiteFile(projectId, siteId, csClient);

            // Area path of the site file, stored on the job so doTask can rebuild the work area
            // path and resolve each area-relative entry against it.
            String areaVPath = siteFile.getVPath().getPathNoServer().getArea().toString();
            Site businessSite = lsContext.getBusinessSite().getSite(siteFile.getVPath().toString());
            // Start and error page ids are built as the site path plus the page name plus .page,
            // then encoded with VPathEncodeUtil, so they can be compared as strings with the
            // encoded report page ids below.
            String startPage = VPathEncodeUtil.encode(siteFile.getVPath().getPathNoServer()
                    .concat(businessSite.getStartPage() + ".page").toString());
            String errorPage = VPathEncodeUtil.encode(siteFile.getVPath().getPathNoServer()
                    .concat(businessSite.getErrorPage() + ".page").toString());
            submitForm = new BaseJob();
            submitForm.setCreator(csClient.getCurrentUser().getName());
            submitForm.setAreavpath(areaVPath);
            // The site file is always the first entry, so the job holds at least one file even
            // when the report lists no pages.
            List<String> files = new ArrayList<String>();
            files.add(siteFile.getVPath().getAreaRelativePath().toString());
            // Read the migration report
            Object report = WorkingDirectory.getInstance().readSitePubMigrationReport(
                    csClient.getContext().getSessionString(), String.valueOf(reportId));
            // The report is cast without a check; an object of another type fails with
            // ClassCastException, which neither catch block below handles.
            List<MigrationTemplate> migrationTemplates = ((SitePubMigrationReport) report).getTemplates();
            // Add every page of the report to the backup
            for (MigrationTemplate mTemplate : migrationTemplates) {
                for (MigrationPage mPage : mTemplate.getPages()) {
                    // Skip a page only when it is both the start page and the error page
                    if (startPage.equals(mPage.getId()) && errorPage.equals(mPage.getId())) {
                        continue;
                    }
                    // Report page ids are encoded vpaths; decoding gives the full path, and only
                    // its area-relative part is kept so it lines up with the site file entry and
                    // the area stored on the job.
                    CSVPath pageVPath = new CSVPath(VPathEncodeUtil.decode(mPage.getId()));
                    files.add(pageVPath.getAreaRelativePath().toString());
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("PredoTask: Adding page for backup " + pageVPath);
                    }
                }

            }
            // The list keeps duplicates, so a page listed under two templates appears twice in the
            // array and counts twice in getItemCount.
            submitForm.setFiles(files.toArray(new String[0]));
        } catch (CSException e) {
            // CS errors from the site lookup or the user lookup map to the general backup key,
            // while an IOException from reading the report gets its own key; both keep the cause.
            LOGGER.error("Error while submitting the Sitepub site: " + siteId);
            throw new MigrationJobException(SITEPUB_BACKUP_ERROR, e);
        } catch (IOException e) {
            LOGGER.error("Error while migrating sitepub page in site: " + siteId);
            throw new MigrationJobException(SITEPUB_BACKUP_REPORT_READ_ERROR, e);
        }
    }

    /* (non-Javadoc)
     * @see com.melvaza.wcm.service.asyncjob.AbstractAsyncMultiItemTask#doTask(com.melvaza.wcm.service.asyncjob.AsyncJobContext)
     */
    @Override
    public void doTask(AsyncJobContext taskContext) {
        Map<String, Object> jobParams = taskContext.getJobParams();
        CSClient csClient = (CSClient) jobParams.get("csClient");
        String siteId = (String) jobParams.get("siteId");

        WorkflowService wfService = (WorkflowService) StoreServiceFactory.getInstance().getService(
                RequestType.WORKFLOWS);
        // These flags are set here rather than in preDoTask, and the no-dependency flag feeds
        // determineJobSpecificationName together with the reviewer, which this class never sets.
        submitForm.setOverride(true);
        submitForm.setNoDependencies(true);

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("DoTask: Backing up SitePublisher site " + siteId);
        }
        try {
            // Job specification path is a fixed config folder plus the name chosen from the
            // reviewer and the no-dependency flag.
            String csvPath = "/iwadmin/main/workflowModels/WORKAREA/iw-wa/Config/EStudio Submit_config/"
                    + WorkflowService.determineJobSpecificationName(submitForm.getReviewer(),
                            submitForm.isNoDependencies());
            CSWorkflow workflow = wfService.submitJob(csClient, submitForm, csvPath);

            // The workflow id is kept so each poll can query that workflow's status.
            int sJobId = workflow.getId();
            JobStatus sJobStatus = null;

            // Poll until the backup has completed or the retries run out
            int retryCount = 0;
            // With SUBMIT_STATUS_RETRY_COUNT equal to N, the body runs at most N times and each
            // pass first waits SUBMIT_STATUS_RETRY_INTERVAL milliseconds; after N full passes
            // retryCount is N+1, because the post-increment still runs on the failing check.
            while (retryCount++ < MigrateSitePubJob.SUBMIT_STATUS_RETRY_COUNT) {
                // Attempt to sleep few milliseconds before querying the status
                Thread.sleep(MigrateSitePubJob.SUBMIT_STATUS_RETRY_INTERVAL);
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("DoTask: Checking backup status");
                }
                // Query the job status
                try {
                    sJobStatus = WorkflowUtils.getJobStatus(csClient, sJobId);
                } catch (CSObjectNotFoundException e) {
                    LOGGER.info("The sitepub backup submit job has completed: " + sJobId);
                    LOGGER.info("Continuing with sitepublisher migration of site: " + siteId);
                    sJobStatus = new JobStatus();
                    sJobStatus.setActive(false);
                    break;
                }

                // An error status ends the task at once, on whichever pass it appears.
                if (sJobStatus.isError()) {
                    LOGGER.error("Error while submitting the Sitepub site: " + siteId + ", "
                            + sJobStatus.getErrorMessage());
                    throw new MigrationJobException(SITEPUB_BACKUP_SUBMIT_ERROR);
                }
                // Keep polling while the job is still running
                if (sJobStatus.getCompletedTasks() != sJobStatus.getNumberOfTasks() && sJobStatus.isActive()
                        && sJobStatus.isValid()) {
                    // Polling goes on only while tasks remain and the job is both active and
                    // valid; if any one of these fails, the loop ends as finished.
                    continue;
                }
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Finished backup of sitepublisher site to staging: " + siteId);
                }
                break;
            }
            // Timeout is raised only when every retry was used and the last status is still
            // active; sJobStatus stays null only when the loop never ran, which happens if the
            // retry count is not positive, and then no timeout is thrown.
            if (sJobStatus != null && retryCount++ >= MigrateSitePubJob.SUBMIT_STATUS_RETRY_COUNT && sJobStatus.isActive()) {
                LOGGER.error("Time out while submitting the Sitepub site: " + siteId);
                throw new MigrationJobException(SITEPUB_BACKUP_TIMOUT_ERROR);
            }

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("DoTask: Backup complete");
            }
            // Mark the files that we will migrate
            if (submitForm.getFiles() != null) {
                // Entries are area-relative, so each one is joined to the stored area path before
                // it is fetched through the client.
                CSVPath workAreaVPath = new CSVPath(submitForm.getAreavpath());
                // Every listed entry is reported through onItemCompleted, including missing and
                // non-simple files, which keeps the completed count equal to getItemCount.
                for (String fileVPath : submitForm.getFiles()) {
                    CSFile file = csClient.getFile(workAreaVPath.concat(fileVPath));
                    // Kind 1 is a simple file
                    if (file != null && file.getKind() == 1) {
                        // The file's current revision is saved as the pre-migration version, and
                        // its status is set to InProgress.
                        EAUtil.addEaToFile((CSSimpleFile) file,
                                "TeamSite/LiveSite/SitePubMigration/PreMigrationVersion", file.getRevisionString());
                        EAUtil.addEaToFile((CSSimpleFile) file, "TeamSite/LiveSite/SitePubMigration/status",
                                "InProgress");
                        // Remove any existing revert status
                        EAUtil.removeExtendedAttribute((CSSimpleFile) file,
                                "TeamSite/LiveSite/SitePubMigration/RevertStatus");
                    }
                    // increment success/failure page count
                    onItemCompleted(taskContext, "");
                }
            }
        } catch (CSException e) {
            LOGGER.error("Error during backup of the Sitepub site: " + siteId);
            throw new MigrationJobException(SITEPUB_BACKUP_ERROR, e);
        } catch (InterruptedException e) {
            // An interrupt during the sleep between polls is wrapped under the same general key as
            // a CS failure.
            LOGGER.error("Error during backup of the Sitepub site: " + siteId);
            throw new MigrationJobException(SITEPUB_BACKUP_ERROR, e);
        }
    }

    /* (non-Javadoc)
     * @see com.melvaza.wcm.service.asyncjob.AbstractAsyncMultiItemTask#postDoTask(com.melvaza.wcm.service.asyncjob.AsyncJobContext)
     */
    @Override
    public void postDoTask(AsyncJobContext context) {

    }

    /* (non-Javadoc)
     * @see com.melvaza.wcm.service.asyncjob.AbstractAsyncMultiItemTask#getRequiredParams()
     */
    @Override
    protected List<String> getRequiredParams() {
        // Names of the job parameters this task reads: lsContext, projectId and reportId are read
        // only in preDoTask, while csClient and siteId are read in both preDoTask and doTask.
        List<String> reqParams = new ArrayList<String>();
        reqParams.add("csClient");
        reqParams.add("lsContext");
        reqParams.add("projectId");
        reqParams.add("siteId");
        reqParams.add("reportId");
        return reqParams;
    }

    /* (non-Javadoc)
     * @see com.melvaza.wcm.service.asyncjob.AbstractAsyncMultiItemTask#getItemCount(com.melvaza.wcm.service.asyncjob.AsyncJobContext)
     */
    public int getItemCount(AsyncJobContext context) {
        // Length of the array built in preDoTask: the site file plus each report page that was not
        // skipped.
        return submitForm.getFiles().length;
    }

    /* (non-Javadoc)
     * @see com.melvaza.wcm.service.asyncjob.AbstractAsyncMultiItemTask#getDescription()
     */
    public String getDescription() {
        return DESCRIPTION;
    }
}
