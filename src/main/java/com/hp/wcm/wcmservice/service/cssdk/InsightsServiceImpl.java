/*
 * Starts an Insights tagging workflow on selected files and reports whether Insights is
 * configured. startInsightsTagJob resolves the workflow model registered under INSIGHTS_TAG_MODEL
 * and builds one vpath per file under the work area. It then submits the workflow with a
 * description, an e-mail flag and a locale, and turns the returned workflow into a JobStatus.
 * insightsConfigured returns true when the RMA service config or the Insights connector reports a
 * configuration. Failures are raised as InsightsServiceException with the matching error key.
 */
package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.model.InsightsForm;
import com.hp.wcm.wcmservice.model.JobStatus;
import com.hp.wcm.wcmservice.service.workflow.ModelInstantiationService;
import com.hp.wcm.wcmservice.service.workflow.WorkflowServiceFactory;
import com.hp.wcm.wcmservice.utils.WorkflowUtils;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.workflow.CSWorkflow;
import com.melvaza.wcm.service.insights.InsightsConnector;
import com.melvaza.wcm.service.rmaservice.config.RmaServiceConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Service;

@Service
public class InsightsServiceImpl extends StoreService implements InsightsService{
	

    private static final Log LOGGER = LogFactory.getLog(InsightsServiceImpl.class);
    /* (non-Javadoc)
     * @see com.hp.wcm.wcmservice.service.cssdk.InsightsService#startInsightsTagJob(com.melvaza.cssdk.common.CSClient, com.hp.wcm.wcmservice.model.InsightsForm, java.lang.String)
     */
    @Override
    public JobStatus startInsightsTagJob(CSClient csClient, InsightsForm smartTagForm, String locale) throws InsightsServiceException {
    	String modelName = DirectWorkflowModelRegistry.getDirectWorkflowModelName(INSIGHTS_TAG_MODEL);
        // A null or empty model name stops the call before any paths are built or any workflow is
        // submitted.
        if(StringUtils.isEmpty(modelName)){
           throw new InsightsServiceException(InsightsService.INSIGHTS_TAG_MODEL_UNDEFINED_ERROR);
        }
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Insights Tag Assets using model " + InsightsService.INSIGHTS_TAG_MODEL);
        }
        
        CSVPath workareaVpath = new CSVPath(smartTagForm.getAreavpath());
        List<CSVPath> fileVpaths = new ArrayList<CSVPath>();
        for (String fileString : smartTagForm.getFiles()) {
        	// Each file string is joined onto the work area vpath, so file names are taken as
        	// relative to that work area.
        	CSVPath vpath = workareaVpath.concat(fileString);
        	fileVpaths.add(vpath);
		}
       
        Map configMap = new HashMap();
        String jobDescription = smartTagForm.getComment();
		// A null or empty comment is stored as "", so the JobDescription key is always present.
		configMap.put("JobDescription", StringUtils.isNotEmpty(jobDescription) ? jobDescription : "");
        // The boolean is passed as the string "true" or "false".
        configMap.put("EmailFlag", smartTagForm.isEmailResults() ? "true" : "false");
        configMap.put("EmailLocale", locale);
        ModelInstantiationService modelService = WorkflowServiceFactory.getInstance().getModelInstantiationService();
        CSWorkflow workflow = modelService.submitWorkflow(csClient, workareaVpath, modelName, configMap, null, fileVpaths);
        // This default is returned, marked invalid, when no workflow comes back.
        JobStatus status = new JobStatus();
       
        if(workflow != null){
	        try {
				// The workflow has already been submitted at this point, so a CSException here
				// only affects the reported status.
				status = WorkflowUtils.getJobStatus(workflow);
			} catch (CSException e) {
				LOGGER.error("Error in Insights Tag Workflow call", e);
				throw new InsightsServiceException(INSIGHTS_TAG_JOB_ERROR, e);
			}
        } else {
        	status.setValid(false);
        }
        return status;
        	
    }

    /* (non-Javadoc)
     * @see com.hp.wcm.wcmservice.service.cssdk.InsightsService#insightsConfigured()
     */
    @Override
    public boolean insightsConfigured() throws InsightsServiceException {
       try {
           RmaServiceConfig rmaServiceConfig = new RmaServiceConfig();
           // The check short-circuits, so the Insights connector is consulted only when RMA is not
           // configured.
           return rmaServiceConfig.isRMAConfigured() || InsightsConnector.insightsConfigured();
        } catch (Exception e) {
            LOGGER.error("Error while fetching Insights details from IR.");
            throw new InsightsServiceException(INSIGHTS_FETCH_ERROR, e);
        }
    }

}
