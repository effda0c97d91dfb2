/*
 * Asynchronous job for app generation that defines the job parameter keys and registers a single
 * task, PollStatusDownloadAppTask. That task reads those keys and does the actual work. The job's
 * pre and post hooks do nothing, so the job holds no logic beyond this wiring.
 */
package com.hp.wcm.wcmservice.generateapp;

import com.melvaza.wcm.service.asyncjob.AbstractAsyncJob;
import com.melvaza.wcm.service.asyncjob.AsyncJobContext;
import com.melvaza.wcm.service.asyncjob.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.ApplicationContext;

/**
 * Main job to handle overall app generation
 * 
 */
public class GenerateAppJob extends AbstractAsyncJob {

	/**
	 * Keys into the job parameter map. PollStatusDownloadAppTask reads each one and casts the
	 * value, so the job must be started with a value of the matching type under every key.
	 */
	public static final String CSCLIENT_PARAM = "csClient";
	public static final String HYBRID_APP_PARAM = "hybridApp";
	public static final String PROJECT_ID_PARAM = "projectId";
	/**
	 * The key text differs from the constant name, so this value is stored under buildJobNumber.
	 */
	public static final String PACKAGER_JOB_ID_PARAM = "buildJobNumber";
	public static final String REQUEST_PARAM = "request";
	private static final String DESCRIPTION = "Handling overall app generation.";

	/**
	 * Protected, so it is built only by subclasses or by code in this package.
	 */
	protected GenerateAppJob(ApplicationContext applicationContext,
			AsyncJobContext jobContext) {
		super(applicationContext, jobContext);
	}

	@Override
	public void preDoJob(AsyncJobContext taskContext) {
		// DO NOTHING
	}

	@Override
	public void postDoJob(AsyncJobContext taskContext) {
		// DO NOTHING
	}

	@Override
	public String getDescription() {
		return DESCRIPTION;
	}

	/**
	 * Register polling task
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public List<AsyncTask> registerTasks() {
		// A fresh list and a fresh task are created on each call.
		List<AsyncTask> taskList = new ArrayList<AsyncTask>();
		AsyncTask packageTask = new PollStatusDownloadAppTask();
		taskList.add(packageTask);
		return taskList;
	}
}
