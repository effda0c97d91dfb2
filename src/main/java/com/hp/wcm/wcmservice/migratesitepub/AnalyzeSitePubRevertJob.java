/*
 * Defines the asynchronous job that analyses a site-publishing migration revert. It registers a
 * page-gathering task and then the revert analysis task, and names the job parameter keys and a
 * label key. The job-level pre and post hooks are empty, so all the work happens in the two tasks.
 */
package com.hp.wcm.wcmservice.migratesitepub;

import com.melvaza.wcm.service.asyncjob.AbstractAsyncJob;
import com.melvaza.wcm.service.asyncjob.AsyncJobContext;
import com.melvaza.wcm.service.asyncjob.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.ApplicationContext;

public class AnalyzeSitePubRevertJob extends AbstractAsyncJob {

	public static final String CSCLIENT_PARAM = "csClient";

	public static final String PROJECTID_PARAM = "projectId";

	public static final String SITEID_PARAM = "siteId";

	public static final String PAGE_TYPE_PARAM = "pageType";

	public static final String PAGES_PARAM = "pages";

	public static final String DESCRIPTION = "sitepub.migrate.revert.analyze.analyzeJobLabel";

	protected AnalyzeSitePubRevertJob(ApplicationContext applicationContext,
			AsyncJobContext jobContext) {

		super(applicationContext, jobContext);
	}

	/**
	 * Builds a new list on each call. The page-gathering task comes first; the analysis task
	 * throws in preDoTask unless the "pages" parameter holds a PaginationResponse.
	 */
	public List<AsyncTask> registerTasks() {
		List<AsyncTask> taskList = new ArrayList<AsyncTask>();
		taskList.add(new GetSitePubPagesTask());
		taskList.add(new AnalyzeSitePubRevertTask());
		return taskList;
	}

	public void preDoJob(AsyncJobContext taskContext) {
		// not used
	}

	public void postDoJob(AsyncJobContext taskContext) {
		// not used
	}

	public String getDescription() {
		return DESCRIPTION;
	}

}
