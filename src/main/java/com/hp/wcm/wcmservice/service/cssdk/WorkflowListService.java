package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.exception.WorkflowListException;
import com.hp.wcm.wcmservice.model.Workflow;
import com.hp.wcm.wcmservice.request.WorkflowListRequest;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.melvaza.authentication.service.Service;

/**
 * The Service interface used to get information about all the work flows
 *
 */
public interface WorkflowListService extends Service {

    /**
     * Return a list of all work flows
     * @param request 
     * 
     * @return work flows
     * @throws WorkflowListException 
     */
    public abstract PaginationResponse<Workflow> getWorkFlowList(WorkflowListRequest request) throws WorkflowListException;

}
