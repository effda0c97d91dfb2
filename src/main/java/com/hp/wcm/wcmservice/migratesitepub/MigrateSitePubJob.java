package com.hp.wcm.wcmservice.migratesitepub;

import com.melvaza.wcm.service.asyncjob.AbstractAsyncJob;
import com.melvaza.wcm.service.asyncjob.AsyncJobContext;
import com.melvaza.wcm.service.asyncjob.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.ApplicationContext;

/**
 * Job for migrating SitePublisher site to EStudio sites. This job creates the sub-tasks that 
 * perform the actual migration
 *
 */
public class MigrateSitePubJob extends AbstractAsyncJob {
	
	/** Parameters for this job */
	public static final String CSCLIENT_PARAM = "csClient";
	/**
	 * The parameter names are the keys of the job parameter map; MigrateSitePubPagesTask looks its
	 * values up under these same constants, so renaming a value here changes what the task reads.
	 */
	public static final String LIVESITE_CONTEXT_PARAM = "lsContext";
	public static final String PROJECTID_PARAM = "projectId";
	public static final String SITEID_PARAM = "siteId";
	public static final String REPORTID_PARAM = "reportId";
	public static final String PAGETYPEID_PARAM = "pageTypeId";
	public static final String LAYOUTID_PARAM = "layoutId";
	
	/** Number retry attempts to check if job is complete */
	public static final int SUBMIT_STATUS_RETRY_COUNT = 45;
	
	/** Interval between retry attempts */
	public static final long SUBMIT_STATUS_RETRY_INTERVAL = 500;
	
	/** Job Description */
	public static final  String DESCRIPTION = "sitepub.migrate.create.migrateJobLabel"; 
	
	/**
	 * Constructor
	 * @param applicationContext		- Application Context
	 * @param jobContext				- Job Context
	 */
	protected MigrateSitePubJob(ApplicationContext applicationContext,
			AsyncJobContext jobContext) {
		// The job itself adds no state; the parent keeps both contexts, and the tasks read their
		// inputs from the job context's parameter map.
		super(applicationContext, jobContext);
	}
	
	/**
	 * Pre job task
	 * @param context					- Job Context
	 */
	@Override
	public void preDoJob(AsyncJobContext context) {}

	/**
	 * Post job task
	 * @param context					- Job Context
	 */
	@Override
	public void postDoJob(AsyncJobContext context) {}

	/**
	 * Register job tasks
	 * @return							- Job task list
	 */
	@Override
	public List<AsyncTask> registerTasks() {
		List<AsyncTask> taskList = new ArrayList<AsyncTask>();
		
		//Set the ordered job tasks
		taskList.add(new BackupSitePubSiteTask());
		// The order matters: the site is backed up before any template page group is created, and
		// the page task reads template staging paths that this step is expected to fill.
		taskList.add(new CreateTemplatePageGroupsTask());
		// Runs last so every page can be pointed at a migrated template, layout and page type that
		// already exist.
		taskList.add(new MigrateSitePubPagesTask());
		return taskList;
	}

	/**
	 * Get Description
	 * @return							- Job Description
	 */
	@Override
	public String getDescription() {
		// This is a message key to be resolved for display, not the label text itself.
		return DESCRIPTION;
	}

}
