package com.hp.wcm.wcmservice.service.runtimeaccesscontrol;

import com.hp.wcm.wcmservice.model.JobStatus;
import com.melvaza.cssdk.common.CSClient;

import java.util.List;

/**
 * This interface defines the methods for interacting with the TeamSite workflow engine. 
 */
public interface RuntimeAccessControlService
{
	/**
	 * The model key to use to access the TeamSite Workflow model that handles Runtime Access Control.
	 */
	static final String RUNTIME_ACCESS_CONTROL_MODEL = "runtime_access_control.model";

	/**
	 * The error indicator to use if no xml mapping is defined for the configuration element runtime_access_control.model.
	 */
	static final String RUNTIME_ACCESS_CONTROL_MODEL_UNDEFINED_ERROR = "Service.RuntimeAccessControl.UndefinedModel.Error";
	
	/**
	 * The error indicator to use if triggering the workflow job or reading its status failed. 
	 */
	static final String RUNTIME_ACCESS_CONTROL_JOB_ERROR = "Service.RuntimeAccessControl.TriggerJob.Error";
	
	/**
	 * The error indicator to use if the file list is empty. 
	 */
	static final String RUNTIME_ACCESS_CONTROL_EMPTY_LIST_ERROR = "Service.RuntimeAccessControl.EmptyList.Error";
	
	/**
	 * The error indicator to use if the file list contains vpaths from different workareas. 
	 */
	static final String RUNTIME_ACCESS_CONTROL_INVALID_VPATH_ERROR = "Service.RuntimeAccessControl.InvalidVPath.Error";
	
	/**
	 * The error indicator to use if a general failure occurred when attempting to process the reasource files.
	 */
	static final String RUNTIME_ACCESS_CONTROL_SERVICE_ERROR = "Service.RuntimeAccessControl.Error";  
	
	/**
	 * Rejects an empty file list and any vpath outside the workarea given by areaId, throwing with
	 * one of the indicators above. Returns the job status, marked not valid when no workflow
	 * object came back.
	 */
	public JobStatus publishRuntimeAccessControl(CSClient connectionClient, String areaId, List<String> workareaFiles) 
		throws RuntimeAccessControlServiceException;
	
} // RuntimeAccessControlService
