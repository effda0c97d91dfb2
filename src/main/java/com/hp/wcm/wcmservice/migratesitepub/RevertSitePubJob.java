package com.hp.wcm.wcmservice.migratesitepub;

import com.melvaza.wcm.service.asyncjob.AbstractAsyncJob;
import com.melvaza.wcm.service.asyncjob.AsyncJobContext;
import com.melvaza.wcm.service.asyncjob.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.ApplicationContext;

/**
 * Job for reverting a migrated SitePublisher site. This job creates the sub-tasks that 
 * perform the actual reverting
 *
 */
public class RevertSitePubJob extends AbstractAsyncJob {
	
	/** Parameters for this job */
	public static final String CSCLIENT_PARAM = "csClient";
	/**
	 * These keys match the ones in MigrateSitePubJob, so a revert can be started with the same
	 * parameter names as the migration.
	 */
	public static final String LIVESITE_CONTEXT_PARAM = "lsContext";
	public static final String PROJECTID_PARAM = "projectId";
	public static final String SITEID_PARAM = "siteId";
	public static final String REPORTID_PARAM = "reportId";
	
	/** Job description */
	public static final  String DESCRIPTION = "sitepub.migrate.revert.revertJobLabel"; 
	

	/**
	 * Constructor
	 * @param applicationContext		- Application Context
	 * @param jobContext				- Job Context
	 */
	protected RevertSitePubJob(ApplicationContext applicationContext,
			AsyncJobContext jobContext) {
		// The parent keeps both contexts; the revert tasks read their inputs from the job
		// parameter map.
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
	 * Register revert job tasks
	 * @return							- Job task list
	 */
	@Override
	public List<AsyncTask> registerTasks() {
		List<AsyncTask> taskList = new ArrayList<AsyncTask>();
		
		//Set the ordered job tasks
		taskList.add(new RevertSitePubTemplatesTask());
		// Templates are reverted before pages, so the page revert runs after the template revert
		// has already finished.
		taskList.add(new RevertSitePubPagesTask());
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
