/*
 * Provides one process-wide ModelInstantiationService through a lazily created singleton factory.
 * The service is held in a static field, so setModelInstantiationService replaces it for every
 * caller. If nothing was set, the first getModelInstantiationService call creates the default
 * implementation, logs its class and keeps it for later calls.
 */
package com.hp.wcm.wcmservice.service.workflow;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WorkflowServiceFactory {
    protected static final Log LOGGER = LogFactory.getLog(WorkflowServiceFactory.class);
    
    private static ModelInstantiationService modelInstantiationService;
    private static WorkflowServiceFactory instance;
    public static WorkflowServiceFactory getInstance() {
        if(instance == null) {
            instance = new WorkflowServiceFactory();
        }
        
        return instance;
    }

    public ModelInstantiationService getModelInstantiationService() {
        // A service set earlier through the static setter is returned as is and is not replaced by
        // the default.
        if (modelInstantiationService == null) {
            modelInstantiationService = getDefaultModelInstantiationService();
            LOGGER.info("ModelInstantiationService initialize to default: " + modelInstantiationService.getClass());
        }
        return modelInstantiationService;
    }
    
    protected ModelInstantiationService getDefaultModelInstantiationService() {
        return new ModelInstantiationServiceImpl();
    }
    
    /**
     * updState must be non-null, because its class is logged right after it is stored.
     */
    public static void setModelInstantiationService(ModelInstantiationService updState) {
        WorkflowServiceFactory.modelInstantiationService = updState;
        LOGGER.info("ModelInstantiationService  set to " +WorkflowServiceFactory.modelInstantiationService.getClass());
    }
}
