/*
 * Turns a list of vpath strings into a Runtime Access Control workflow job and reports its status.
 * The public method rejects an empty list or any path outside the workarea of the given area id.
 * It then passes the parsed paths to the private overload, which looks up the model name, submits
 * it through the model instantiation service and converts the returned workflow into a JobStatus.
 * Every failure surfaces as a RuntimeAccessControlServiceException carrying one of the interface's
 * error indicator constants.
 */
package com.hp.wcm.wcmservice.service.runtimeaccesscontrol;

import com.hp.wcm.wcmservice.model.JobStatus;
import com.hp.wcm.wcmservice.service.cssdk.DirectWorkflowModelRegistry;
import com.hp.wcm.wcmservice.service.workflow.ModelInstantiationService;
import com.hp.wcm.wcmservice.service.workflow.WorkflowServiceFactory;
import com.hp.wcm.wcmservice.utils.WorkflowUtils;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.workflow.CSWorkflow;
import com.melvaza.permission.util.StoreServiceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Service;

/**
 * This service starts workflows for the provisioning of centralized Runtime Access Control vpaths to TeamSite.
 */
@Service
public class RuntimeAccessControlServiceImpl implements RuntimeAccessControlService
{
    /** A logger instance for use by this class */
    private static final Log LOGGER = LogFactory.getLog(RuntimeAccessControlService.class);



    @Override
    public JobStatus publishRuntimeAccessControl(CSClient connectionClient, String areaId, List<String> workareaFiles)
		throws RuntimeAccessControlServiceException {
    	
    	// The list must be non-null. An empty list fails here, before the workarea is looked up.
    	if(workareaFiles.isEmpty()) {
    		LOGGER.error("Empty file list provided to Runtime Access Control service.");
    		throw new RuntimeAccessControlServiceException(RUNTIME_ACCESS_CONTROL_EMPTY_LIST_ERROR);
    	}
    	
    	List<CSVPath> vPaths = new ArrayList<CSVPath>();
    	
    	// Convert paths to VPaths
    	CSVPath workareaVPath = StoreServiceHelper.getWorkAreaVPath(connectionClient, areaId);
    	// All paths are checked before anything is submitted. If the third of five paths lies in
    	// another workarea, the call fails and no workflow is started for the first two.
    	for(String vPathString : workareaFiles) {
    		CSVPath vPath = new CSVPath(vPathString);
    		// The area part of each parsed path is compared with the workarea vpath using
    		// equalsIgnoreCase.
    		if(!workareaVPath.equalsIgnoreCase(vPath.getArea())) {
    			LOGGER.error("List contains vPaths from different workareas.");
    			throw new RuntimeAccessControlServiceException(RUNTIME_ACCESS_CONTROL_INVALID_VPATH_ERROR);
    		}
    		
    		vPaths.add(vPath);
    	}
    
    	// Delegates to the private overload, which takes the workarea as a CSVPath instead of an
    	// area id.
    	return this.publishRuntimeAccessControl(connectionClient, workareaVPath, vPaths);
    } // publishRuntimeAccessControl
    

	private JobStatus publishRuntimeAccessControl(CSClient connectionClient, CSVPath workareaVPath, List<CSVPath> vPaths) 
			throws RuntimeAccessControlServiceException {

        if (LOGGER.isDebugEnabled())
        	LOGGER.debug("Starting Runtime Access Control workflow for workarea: " + workareaVPath + " with " + vPaths.size() + " files.");
		
        // The registry maps the fixed configuration key to a model name. An empty result means no
        // mapping exists for that key.
        String runtimeControlModel = DirectWorkflowModelRegistry.getDirectWorkflowModelName(RUNTIME_ACCESS_CONTROL_MODEL);
        
        if(StringUtils.isEmpty(runtimeControlModel))
        	throw new RuntimeAccessControlServiceException(RUNTIME_ACCESS_CONTROL_MODEL_UNDEFINED_ERROR);

		// The model is submitted with an empty config map
		Map configMap = new HashMap();

		ModelInstantiationService modelService = WorkflowServiceFactory.getInstance().getModelInstantiationService();
		
		CSWorkflow workflow = null;
		
		try {
			// A null parent id asks for a top-level job rather than a job nested under an existing
			// task. Any exception from submission is wrapped with the job error indicator.
			workflow = modelService.submitWorkflow(connectionClient, workareaVPath, runtimeControlModel, configMap, null, vPaths);
		}
		catch(Exception e) {
			LOGGER.error("Error occurred while attempting to trigger a Runtmie Access Control workflow.", e);
			throw new RuntimeAccessControlServiceException(RUNTIME_ACCESS_CONTROL_JOB_ERROR, e);
		}
		
		JobStatus status = new JobStatus();
		
		// submitWorkflow can return null. In that case the status is marked invalid instead of
		// being read from a workflow.
		if(workflow != null) {
			try {
				status = WorkflowUtils.getJobStatus(workflow);
			}
			catch(CSException e) {
		        	LOGGER.error("Error getting job status for Runtime Access Control workflow.", e);
					throw new RuntimeAccessControlServiceException(RUNTIME_ACCESS_CONTROL_JOB_ERROR, e);
			}
		}
		else {
			status.setValid(false);
		}
		
        if (LOGGER.isDebugEnabled())
        	LOGGER.debug("Starting Runtime Access Control workflow for workarea: " + workareaVPath + " was successful.");

		return status;    
	} // publishRuntimeAccessControl
    
    
} // RuntimeAccessControlServiceImpl
