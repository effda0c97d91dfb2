package com.hp.wcm.wcmservice.service.workflow;

import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;

/**
 * A standard exception for use by implementations of the ModelInstantiationService interface.
 */
public class WorkFlowInstantiationServiceException
    extends TeamsiteServiceException
{
     /**
     * WorkFlowInstantiationServiceException
     * 
     * @param errorIndicator
     *            Error Indicator
     */
    public WorkFlowInstantiationServiceException(final String errorIndicator) 
    {
        super(errorIndicator);
    }
	 /**
	 * WorkFlowInstantiationServiceException
	 * 
	 * @param cause
	 *            Exception
	 */
	public WorkFlowInstantiationServiceException(final Exception cause) 
	{
		// A bare cause is always reported under WORKFLOW_MODEL_INSTANTIATION_ERROR, so specific
		// indicators need the two-argument constructor.
		super(ModelInstantiationService.WORKFLOW_MODEL_INSTANTIATION_ERROR, cause);
	}

	/**
	 * WorkFlowInstantiationServiceException
	 * 
	 * @param errorIndicator
	 *            Error Indicator
	 * @param cause
	 *            Exception
	 */
	public WorkFlowInstantiationServiceException(final String errorIndicator, final Exception cause) 
	{
		super(errorIndicator, cause);
	}


}
