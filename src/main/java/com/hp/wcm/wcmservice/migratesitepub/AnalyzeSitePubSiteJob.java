/*
 * Defines the asynchronous job that analyses a site for site-publishing migration. It registers a
 * page-gathering task and then the site analysis task, and names the job parameter keys and a
 * label key. Its job-level pre and post hooks are empty, so all the work happens in the two tasks.
 */
package com.hp.wcm.wcmservice.migratesitepub;

import com.melvaza.wcm.service.asyncjob.AbstractAsyncJob;
import com.melvaza.wcm.service.asyncjob.AsyncJobContext;
import com.melvaza.wcm.service.asyncjob.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.ApplicationContext;

public class AnalyzeSitePubSiteJob extends AbstractAsyncJob {

	public static final String CSCLIENT_PARAM = "csClient";

	/**
	 * Key for a LiveSite context parameter. The revert job defines no such key.
	 */
	public static final String LIVESITE_CONTEXT_PARAM = "lsContext";

	public static final String PROJECTID_PARAM = "projectId";

	public static final String SITEID_PARAM = "siteId";

	public static final String PAGE_TYPE_PARAM = "pageType";

	public static final String PAGES_PARAM = "pages";

	public static final String DESCRIPTION = "sitepub.migrate.analyze.analyzeJobLabel";

	protected AnalyzeSitePubSiteJob(ApplicationContext applicationContext,
			AsyncJobContext jobContext) {

		super(applicationContext, jobContext);
	}

	/**
	 * Builds a new list on each call, with the page-gathering task placed before the analysis
	 * task.
	 */
	public List<AsyncTask> registerTasks() {
		List<AsyncTask> taskList = new ArrayList<AsyncTask>();
		taskList.add(new GetSitePubPagesTask());
		taskList.add(new AnalyzeSitePubSiteTask());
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
