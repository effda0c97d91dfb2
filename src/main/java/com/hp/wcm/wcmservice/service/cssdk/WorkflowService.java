package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.exception.WorkflowServiceException;
import com.hp.wcm.wcmservice.model.BaseJob;
import com.hp.wcm.wcmservice.model.DeploymentTarget;
import com.hp.wcm.wcmservice.model.JobStatus;
import com.hp.wcm.wcmservice.model.PublishForm;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.workflow.CSWorkflow;

import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public abstract class WorkflowService extends StoreService {
	
	//Error keys
	public static final String WORKFLOW_JOB_ERROR = "Service.Workflow.Error";
	public static final String PUBLISH_JOB_ERROR = "Service.Publish.RequestJob.Error";
	public static final String SUBMIT_JOB_ERROR = "Service.Submit.RequestJob.Error";
    public static final String PUBLISH_JOB_UNDEFINED_MODEL_ERROR = 
    		"Service.Publish.UndefinedModel.Error";
    
    public static final String DEFAULT_PUBLISH_MODEL = "default.publish.model";
    public static final String PUBLISH_NOW_MODEL = "publish.now.model";
    
	//base constants
	public static final String WORKFLOW_BASE_VPATH = "/iwadmin/main/workflowModels/WORKAREA";

	
	//submit job constants
    public static final String DEFAULT_SUBMIT = "job-template-default-submit.xml";
    public static final String DEFAULT_NODEPS_SUBMIT = "job-template-default-nodependencies-submit.xml";
    public static final String AUTHOR_SUBMIT_REVIEW = "job-template-author-submit-with-email.xml";
	/**
	 * Folder vpaths end with "/" so a specification file name can be appended directly.
	 */
	public static final String PUBLISH_JOB_SPECIFICATION_BASE_VPATH = WORKFLOW_BASE_VPATH + "/iw-wa/Config/Publish Now_config/";
	public static final String SUBMIT_JOB_SPECIFICATION_BASE_VPATH = WORKFLOW_BASE_VPATH + "/iw-wa/Config/EStudio Submit_config/";


	
    
    /**
     * Takes a {@link PublishForm} and submits a publish request.
     * 
     * @param client
     * @param form
     * @return
     * @throws WorkflowServiceException
     */
    public abstract JobStatus publishJob(CSClient client, PublishForm form) throws WorkflowServiceException;
    
	/**
	 * Submits a job.
	 * @param client
	 * @param job
	 * @return
	 */
	public abstract JobStatus submitJob(CSClient client, BaseJob job) throws WorkflowServiceException;
	
	/**
	 * Submits a job.
	 * @param client
	 * @param job
	 * @param userAgentToUse
	 * @return
	 * @throws WorkflowServiceException 
	 */
	public abstract CSWorkflow submitJob(CSClient client, BaseJob job, String userAgentToUse) 
			throws WorkflowServiceException; 
    
	/**
	 * Determine the job specification to use for submit: author-submit-with-email if reviewers
	 * are given, otherwise the default submit, with or without dependencies.
	 * 
	 * @param reviewers
	 * @return
	 */
	public static String determineJobSpecificationName(final String reviewers, final boolean noDependency) {
    	// A null, empty or whitespace-only reviewer list counts as no reviewers. When reviewers
    	// are given, the noDependency flag has no effect.
    	if (StringUtils.isBlank(reviewers)) {
    		return (noDependency ? DEFAULT_NODEPS_SUBMIT : DEFAULT_SUBMIT);
    	}
    	return AUTHOR_SUBMIT_REVIEW;
    }


    /**
     * Evaluates to DEFAULT_SUBMIT. It must be declared after the constants it reads, because
     * static initializers run in textual order.
     */
    public static final String SUBMIT_DEFAULT_JOB_SPECIFICATION_RESOURCE = determineJobSpecificationName( null, false);
    /**
     * Combines the submit config folder with the default submit specification to form the full
     * vpath of the default job specification.
     */
    public static final CSVPath SUBMIT_DEFAULT_JOB_SPECIFICATION_VPATH = new CSVPath(SUBMIT_JOB_SPECIFICATION_BASE_VPATH + SUBMIT_DEFAULT_JOB_SPECIFICATION_RESOURCE);
	
	public abstract Set<DeploymentTarget> getTargets();

}
