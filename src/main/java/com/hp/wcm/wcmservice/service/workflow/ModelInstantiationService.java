/*
 * Describes how a workflow model stored in a workarea is instantiated with form data and attached
 * files, returning the created workflow. The two overloads differ only in the form the data
 * arrives in.
 */
package com.hp.wcm.wcmservice.service.workflow;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.workflow.CSWorkflow;

import java.util.List;
import java.util.Map;

public interface ModelInstantiationService {
    /**
     * The error indicator to use if a failure occurs instantiating a workflow model.
     */
    static final String WORKFLOW_MODEL_INSTANTIATION_ERROR = "Service.Workflow.Model.Instantiation.Error";


    /**
     * Takes the data as a DCXP string, which the shown implementation converts to a map before
     * delegating to the map overload.
     */
    CSWorkflow submitWorkflow(CSClient connectionClient, CSVPath workarea, String modelName, String dcxpData, String parentId, List<CSVPath> files) throws WorkFlowInstantiationServiceException;


    /**
     * Takes a map of form field values; implementations may add entries to it.
     */
    CSWorkflow submitWorkflow(CSClient connectionClient, CSVPath workarea, String modelName, Map dcxpData, String parentId, List<CSVPath> files) throws WorkFlowInstantiationServiceException;

}
