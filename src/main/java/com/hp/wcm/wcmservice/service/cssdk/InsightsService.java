package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.model.InsightsForm;
import com.hp.wcm.wcmservice.model.JobStatus;
import com.melvaza.authentication.service.Service;
import com.melvaza.cssdk.common.CSClient;

/**
 * Error keys below are message identifiers that are looked up elsewhere; they are not text shown
 * to users.
 */
public interface InsightsService extends Service {
	

    /**
     * Key under which the workflow model name for tagging is registered.
     */
    public static final String INSIGHTS_TAG_MODEL = "insights.tag.model";
    
    final static String INSIGHTS_TAG_JOB_ERROR = "Service.Insights.TriggerJob.Error"; 
    final static String INSIGHTS_TAG_MODEL_UNDEFINED_ERROR = "Service.Insights.UndefinedModel.Error";
    final static String INSIGHTS_SERVICE_ERROR = "Service.Insights.Error"; 
    final static String INSIGHTS_FETCH_ERROR = "Service.Insights.FetchConnectoDetails.Error";
    
    
	/**
	 * Launches a workflow model in the workarea with this file if one is defined
	 * 
	 * @param csClient
	 * @param formData 
	 * @return the job status
	 * @throws InsightsServiceException 
	 */
	public abstract JobStatus startInsightsTagJob(CSClient csClient, InsightsForm formData, String locale)
			throws InsightsServiceException;

	/**
	 * Checks if Insights service instance is configured with cms 
	 * 
	 * @return true if instance is configured else false
	 * @throws InsightsServiceException 
	 */
	public abstract boolean insightsConfigured() throws InsightsServiceException;

}
