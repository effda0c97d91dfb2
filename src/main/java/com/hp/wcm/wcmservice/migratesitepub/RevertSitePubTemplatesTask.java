/*
 * Undoes a migration's template imports as a three-phase asynchronous job task whose phases share
 * one list of template vpaths. preDoTask reads the stored revert report, decodes its template ids
 * into that list and locks the files in the project's workarea. doTask deletes each listed file in
 * the workarea. postDoTask submits those paths as a workflow job and polls its status until it
 * finishes, fails or times out. The list must be filled by preDoTask before the other phases run.
 */
package com.hp.wcm.wcmservice.migratesitepub;

import com.hp.wcm.wcmservice.migratesitepub.exception.MigrationJobException;
import com.hp.wcm.wcmservice.migratesitepub.model.MigrationPage;
import com.hp.wcm.wcmservice.migratesitepub.model.SitePubRevertReport;
import com.hp.wcm.wcmservice.model.BaseJob;
import com.hp.wcm.wcmservice.model.JobStatus;
import com.hp.wcm.wcmservice.request.RequestType;
import com.hp.wcm.wcmservice.service.cssdk.SiteServiceImpl;
import com.hp.wcm.wcmservice.service.cssdk.StoreServiceFactory;
import com.hp.wcm.wcmservice.service.cssdk.WorkflowService;
import com.hp.wcm.wcmservice.utils.VPathEncodeUtil;
import com.hp.wcm.wcmservice.utils.WorkflowUtils;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSObjectNotFoundException;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSPathCommentPair;
import com.melvaza.cssdk.filesys.CSPathStatus;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.livesite.file.WorkingDirectory;
import com.melvaza.wcm.service.asyncjob.AbstractAsyncMultiItemTask;
import com.melvaza.wcm.service.asyncjob.AsyncJobContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Task to revert Sitepub templates.
 *
 */
public class RevertSitePubTemplatesTask extends AbstractAsyncMultiItemTask {
	private static final Log LOGGER = LogFactory.getLog(RevertSitePubTemplatesTask.class);

	/**
	 * Message keys for MigrationJobException and onItemCompleted; the completion key is sent as
	 * key + ":" + vpath for each deleted template.
	 */
	public static final String SITEPUB_MIGRATE_REVERT_TEMPLATE_ERROR = "sitepub.migrate.revert.templateRevertError";
	public static final String SITEPUB_MIGRATE_REVERT_WORKAREA_NOTFOUND_ERROR = "sitepub.migrate.revert.workAreaNotFoundError";
	public static final String SITEPUB_MIGRATE_REVERT_LOCK_TEMPLATE_ERROR = "sitepub.migrate.revert.lockTemplateError";
	public static final String SITEPUB_MIGRATE_REVERT_TEMPLATE_COMPLETE = "sitepub.migrate.revert.templateRevertComplete";

	private static final String DESCRIPTION = "sitepub.migrate.revert.revertTemplatesTaskLabel";
	/**
	 * Keys for a submit job that is still active after the polling limit and for a submit job that
	 * reports an error.
	 */
	private static final String REVERT_TEMPLATES_SUBMIT_TIMEOUT_ERROR = "sitepub.migrate.revert.submitTimeOutError";
	private static final String REVERT_TEMPLATES_SUBMIT_ERROR = "sitepub.migrate.revert.submitTimeError";

	/**
	 * Template vpaths decoded from the report in preDoTask; the same files are locked, deleted and
	 * then submitted.
	 */
	private List<CSVPath> revertableTemplateFiles;

	/**
	 * This task handles the deletion of the imported templates.
	 *
	 * @param taskContext
	 */
	@Override
	public void doTask(AsyncJobContext taskContext) {

		Map<String, Object> jobParams = taskContext.getJobParams();
		CSClient csClient = (CSClient) jobParams.get("csClient");
		// With no templates there is nothing to delete, and preDoTask has also skipped locking.
		if (revertableTemplateFiles == null ||  revertableTemplateFiles.size() <= 0) {
			if (LOGGER.isDebugEnabled())
				LOGGER.debug("RevertSitePubTemplatesTask::doTask - no tempalte found to revert.");
			return;
		}

		try {

			if (LOGGER.isDebugEnabled())
				LOGGER.debug("RevertSitePubTemplatesTask::doTask - reverting " + revertableTemplateFiles.size() + " tempaltes.");

			// delete the template files
			for (CSVPath templateVPath : revertableTemplateFiles) {
				CSSimpleFile csFile = (CSSimpleFile) csClient.getFile(templateVPath);
				// The deletion is made in the workarea; postDoTask then submits these same paths.
				csFile.delete();

				onItemCompleted(taskContext, SITEPUB_MIGRATE_REVERT_TEMPLATE_COMPLETE + ":" + templateVPath);
			}
		} catch (CSException e) {
			// A failure stops the loop; templates deleted before it stay deleted.
			LOGGER.error("Exception while reverting templates.", e);
			throw new MigrationJobException(SITEPUB_MIGRATE_REVERT_TEMPLATE_ERROR, e);
		}
	}

	/**
	 * Returns the number of items to process.
	 *
	 * @param context
	 *            the job / task state.
	 * @return
	 */
	@Override
	public int getItemCount(final AsyncJobContext context) {
		// One item per template, matching the single completion reported for each deleted file.
		return revertableTemplateFiles.size();
	}

	/**
	 * This method will obtain a list of templates which will be reverted.
	 *
	 * @param taskContext
	 */
	@Override
	public void preDoTask(AsyncJobContext taskContext) {
		Map<String, Object> jobParams = taskContext.getJobParams();
		CSClient csClient = (CSClient) jobParams.get("csClient");
		String projectId = (String) jobParams.get("projectId");
		String reportId = (String) jobParams.get("reportId");

		try {

			// The report is looked up by the session string and reportId and cast to
			// SitePubRevertReport; its templates list supplies the ids.
			Object report = WorkingDirectory.getInstance().readSitePubMigrationReport(
					csClient.getContext().getSessionString(), reportId);

			revertableTemplateFiles = new ArrayList<CSVPath>();

			//Get the templates from the report
			List<MigrationPage> templates = ((SitePubRevertReport) report).getTemplates();
			for (MigrationPage mTemplate : templates) {
				revertableTemplateFiles.add(new CSVPath(VPathEncodeUtil.decode(mTemplate.getId())));
			}
		
			// An empty report returns before the workarea lookup, so no locking and no workarea
			// error occur.
			if (revertableTemplateFiles == null || revertableTemplateFiles.size() == 0)
				return;

			//lock all the Templates
			CSPathCommentPair[] lockPairs = new CSPathCommentPair[revertableTemplateFiles.size()];
			for(int i = 0 ; i < revertableTemplateFiles.size(); i++){
				// Lock pairs use area-relative paths with the server part dropped and an empty
				// comment.
				CSVPath fileVPath = revertableTemplateFiles.get(i).getPathNoServer();
				lockPairs[i] = new CSPathCommentPair(fileVPath.getAreaRelativePath(), "");
			}

			// lock status for each file
			CSPathStatus result = null;

			SiteServiceImpl siteService = (SiteServiceImpl)StoreServiceFactory.getInstance().getService(RequestType.SITES);
			// Unlike the page revert, this task gets the workarea from the project id rather than
			// from the site file's area.
			CSWorkarea workarea = siteService.getWorkArea(csClient, projectId);
			if ((workarea != null)) {
				CSPathStatus[] results = workarea.lockFiles(lockPairs);

				for(int i = 0 ; i < results.length ; i++) {
					result = results[i];

					// Report the failure
					if (result.getPrimaryStatusCode() != 0) {
						// A non-zero status passes only when it is 7 and the file's lock area is
						// this workarea; anything else aborts the task before any deletion.
						CSFile file = workarea.getFile(result.getAreaRelativePath());

						// check if the locked is lock by itself then, it's ok
						if (result.getPrimaryStatusCode() != 7 || !file.getLockAreaVPath().equals(workarea.getVPath())) {
							LOGGER.error("There was an error while locking the file: " + result.getAreaRelativePath());
							throw new MigrationJobException(SITEPUB_MIGRATE_REVERT_LOCK_TEMPLATE_ERROR);
						}
					}
				}
			} else {
				LOGGER.error("Unable to find workarea for project: " + projectId);
				throw new MigrationJobException(SITEPUB_MIGRATE_REVERT_WORKAREA_NOTFOUND_ERROR);
			}

		} catch (CSException e) {
			LOGGER.error("Exception while reverting the templates.", e);
			throw new MigrationJobException(SITEPUB_MIGRATE_REVERT_TEMPLATE_ERROR, e);
		} catch (IOException e) {
			// An IOException, such as one from reading the report, maps to the template revert
			// error.
			LOGGER.error("Error while storing the reverting template report to temporary storage for site: " + jobParams.get("siteId"), e);
			throw new MigrationJobException(SITEPUB_MIGRATE_REVERT_TEMPLATE_ERROR, e);
		}

	}
	/**
	 * This will submit the deletion of imported templates as a workflow job and
	 * will wait until it completes. 
	 *
	 * @param context
	 */
	@Override
	public void postDoTask(AsyncJobContext context) {
		Map<String, Object> jobParams = context.getJobParams();
		CSClient csClient = (CSClient) jobParams.get("csClient");
		String projectId = (String) jobParams.get("projectId");
		String siteId = (String) jobParams.get("siteId");
		BaseJob submitForm = new BaseJob();
		SiteServiceImpl siteService = (SiteServiceImpl)StoreServiceFactory.getInstance().getService(RequestType.SITES);
		CSWorkarea workarea = siteService.getWorkArea(csClient, projectId);
		if (workarea != null) {
			//set the submit form
			submitForm.setCreator(csClient.getCurrentUser().getName());
			submitForm.setAreavpath(workarea.getVPath().toString());
			String[] files = new String[revertableTemplateFiles.size()];
			for (int i=0; i < revertableTemplateFiles.size(); i++) {
				files[i] = revertableTemplateFiles.get(i).getAreaRelativePath().toString();
			}
			submitForm.setFiles(files);
			WorkflowService wfService = (WorkflowService)StoreServiceFactory.getInstance().getService(RequestType.WORKFLOWS);
			submitForm.setOverride(true);
			submitForm.setNoDependencies(true);
			// The returned job id is what the polling loop below queries.
			JobStatus sJobStatus = wfService.submitJob(csClient, submitForm);
			int sJobId = sJobStatus.getJobId();
			// wait for the submit job to finish
			try {
				int retryCount = 0;
				// Each pass sleeps first and then fetches the status; because the counter is
				// post-incremented, the loop runs at most SUBMIT_STATUS_RETRY_COUNT passes.
				while (retryCount++ < MigrateSitePubJob.SUBMIT_STATUS_RETRY_COUNT) {
					Thread.sleep(MigrateSitePubJob.SUBMIT_STATUS_RETRY_INTERVAL);
					try {
						sJobStatus = WorkflowUtils.getJobStatus(csClient, sJobId);
					} catch	(CSObjectNotFoundException e) {
						// job not found and must have completed
						LOGGER.info("The template revert submit job has completed: " + sJobId);
						LOGGER.info("Continuing with pages revert of site: " + siteId);
						break;
					}
					// An error status aborts at once; otherwise polling ends when all tasks are
					// completed or the job is no longer active or valid.
					if(sJobStatus.isError()) {
						LOGGER.error("Error while submitting the deleted templates of site: " + siteId + ", " + sJobStatus.getErrorMessage());
						throw new MigrationJobException(REVERT_TEMPLATES_SUBMIT_ERROR);
					}
					else if(sJobStatus.getCompletedTasks() == sJobStatus.getNumberOfTasks()
							|| !sJobStatus.isActive()
							|| !sJobStatus.isValid()) {
						LOGGER.info("Finished submit of deleted templates of site to staging: " + siteId);
						break;
					}
				}
				// A break on pass k leaves the counter at k, and an exhausted loop leaves it one
				// past the limit; with a limit of 3, a break on pass 2 gives 2 and exhaustion
				// gives 4. So only a last-pass break or exhaustion reaches the limit, and even
				// then the timeout fires only if the last fetched status is still active.
				if(retryCount++ >= MigrateSitePubJob.SUBMIT_STATUS_RETRY_COUNT && sJobStatus.isActive()) {
					LOGGER.error("Time out while submitting the deleted templates of site: " + siteId);
					throw new MigrationJobException(REVERT_TEMPLATES_SUBMIT_TIMEOUT_ERROR);
				}
			} catch (CSException e) {
				LOGGER.error("Error during submit of the deleted templates: " + siteId);
				throw new MigrationJobException(SITEPUB_MIGRATE_REVERT_TEMPLATE_ERROR,e);
			} catch (InterruptedException e) {
				// An interrupted sleep is wrapped the same way as a CSException, as a template
				// revert error.
				LOGGER.error("Error during submit of the deleted templates: " + siteId);
				throw new MigrationJobException(SITEPUB_MIGRATE_REVERT_TEMPLATE_ERROR,e);
			}
		} else {
			// A missing workarea fails before anything is submitted.
			LOGGER.error("Unable to find workarea for project: " + projectId);
			throw new MigrationJobException(SITEPUB_MIGRATE_REVERT_WORKAREA_NOTFOUND_ERROR);
		}
	}


	/**
	 * Return the required parameters.
	 *
	 * @return
	 */
	@Override
	protected List<String> getRequiredParams() {
		// siteId is required although this task uses it only in log messages.
		List<String> reqParams = new ArrayList<String>();
		reqParams.add("csClient");
		reqParams.add("projectId");
		reqParams.add("siteId");
		reqParams.add("reportId");
		return reqParams;
	}

	/**
	 * Return the description.
	 *
	 * @return
	 */
	@Override
	public String getDescription() {
		return DESCRIPTION;
	}
}
