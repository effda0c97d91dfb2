/*
 * Abstract workflow lookup service built on StoreService. Subclasses list the workflows available
 * for a project's file, as a paged response or a plain list, report whether any exist, and name
 * the workflow types.
 */
package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.exception.ProjectNotFoundException;
import com.hp.wcm.wcmservice.request.WorkFlowInfoRequest;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.ui.teamsite.workflow.wft.Wft;

import java.util.List;

/**
 * Workflow information service.
 * 
 * 
 */
public abstract class WorkFlowInfoService extends StoreService {

    /**
     * The default key used by WorkFlowInfoServiceException when it is built from a cause alone.
     */
    public static final String WORKFLOW_INFO_ERROR            = "Service.Workflow.Info.Error";
    
    public abstract PaginationResponse<Wft> getAvailableWorkFlows(WorkFlowInfoRequest request) throws ProjectNotFoundException, WorkFlowInfoServiceException;

    public abstract List<Wft> getAvailableWorkFlows(String projectId, CSClient csClient, String fileId) throws ProjectNotFoundException, WorkFlowInfoServiceException;

    public abstract boolean hasAvailableWorkFlows(String projectId, CSClient csClient, String fileId) throws ProjectNotFoundException, WorkFlowInfoServiceException;
    
    public abstract List<String> getAvailableWorkFlowTypes();
}
