/*
 * Task that pulls five values from the job parameter map and passes them to
 * AppServiceImpl.processGeneratedApp, with the service looked up as a bean from the job's
 * application context. It is the only task GenerateAppJob registers, it has no subtasks, and its
 * pre and post hooks are empty. The keys it reads are the constants defined on GenerateAppJob, and
 * getRequiredParams lists the same five.
 */
package com.hp.wcm.wcmservice.generateapp;

import com.hp.wcm.wcmservice.model.HybridApp;
import com.hp.wcm.wcmservice.service.cssdk.AppServiceImpl;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.wcm.service.asyncjob.AbstractAsyncTask;
import com.melvaza.wcm.service.asyncjob.AsyncJobContext;
import com.melvaza.wcm.service.asyncjob.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * Task to poll the build job and download the generated package.
 * 
 */
public class PollStatusDownloadAppTask extends AbstractAsyncTask {
	private static final Log LOGGER = LogFactory
			.getLog(PollStatusDownloadAppTask.class);
	private static final String DESCRIPTION = "Polling build job and downloading package.";

	/**
	 * Passes the job parameters to the app service to process the generated
	 * app
	 * 
	 * @param taskContext
	 *            context holding the job parameters
	 */
	@Override
	public void doTask(AsyncJobContext taskContext) {
		// The service is looked up from the application context on every run. The task itself is
		// created with new by GenerateAppJob and holds no references of its own.
		AppServiceImpl service = taskContext.getApplicationContext().getBean(
				AppServiceImpl.class);

		// Each value is cast to its expected type. A value of a different type under any key fails
		// here with a ClassCastException before the service is called.
		CSClient csClient = (CSClient) taskContext.getJobParams().get(
				GenerateAppJob.CSCLIENT_PARAM);
		HybridApp app = (HybridApp) taskContext.getJobParams().get(
				GenerateAppJob.HYBRID_APP_PARAM);
		String projectId = (String) taskContext.getJobParams().get(
				GenerateAppJob.PROJECT_ID_PARAM);
		String packagerJobId = (String) taskContext.getJobParams().get(
				GenerateAppJob.PACKAGER_JOB_ID_PARAM);
		// The servlet request is taken from the parameter map as stored and passed through to the
		// service with the other four values.
		HttpServletRequest request = (HttpServletRequest) taskContext
				.getJobParams().get(GenerateAppJob.REQUEST_PARAM);
		service.processGeneratedApp(csClient, app, projectId, packagerJobId,
				request);
	}

	@Override
	public String getDescription() {
		return DESCRIPTION;
	}

	/**
	 * List of required parameters
	 */
	@Override
	protected List<String> getRequiredParams() {
		// These are the same five keys that doTask reads. A key added to doTask belongs in this
		// list too.
		List<String> reqParams = new ArrayList<String>();
		reqParams.add(GenerateAppJob.CSCLIENT_PARAM);
		reqParams.add(GenerateAppJob.HYBRID_APP_PARAM);
		reqParams.add(GenerateAppJob.PROJECT_ID_PARAM);
		reqParams.add(GenerateAppJob.PACKAGER_JOB_ID_PARAM);
		reqParams.add(GenerateAppJob.REQUEST_PARAM);
		return reqParams;
	}

	@Override
	public List<AsyncTask> registerSubTasks() {
		// Returns null rather than an empty list.
		return null;
	}

	@Override
	public void preDoTask(AsyncJobContext context) {
		// DO NOTHING
	}

	@Override
	public void postDoTask(AsyncJobContext context) {
		// DO NOTHING
	}
}
