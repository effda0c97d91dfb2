package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.exception.WorkDataException;
import com.hp.wcm.wcmservice.model.WorkData;
import com.hp.wcm.wcmservice.request.WorkDataRequest;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.melvaza.authentication.service.Service;

/**
 * WorkData Service APIs to retrieve WorkData information.
 * 
 */
public interface WorkDataService extends Service {

	/**
	 * WorkData API enables to obtain information about each of the historical or query parameters.
	 * 
	 * @param request WorkDataRequest Provides ability to define search conditions and return subset of WorkData.
	 * @return response PaginationResponse<WorkData> A generic paging response class for carrying a collection of response.
	 * @throws WorkDataException
	 */
	PaginationResponse<WorkData> getWorkData(WorkDataRequest request) throws WorkDataException;

    /**
     * Selects whether a work data query reads submitted data or current data.
     */
    public enum QueryType {
        SUBMITTED_DATA_QUERY,
        CURRENT_DATA_QUERY
    }
}
