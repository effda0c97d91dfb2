package com.hp.wcm.wcmservice.service.cssdk;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This registry holds the direct workflow models.
 * Each direct workflow is identified by a unique id.
 * 
 */
public final class DirectWorkflowModelRegistry {

    private static final Log LOGGER = LogFactory.getLog(DirectWorkflowModelRegistry.class);

    /**
     * Maps workflow ids to DirectWorkflowModel instances.
     */
    private Map directModels = new HashMap();

    /**
     * Lazily created singleton; the null check is not synchronized, so two first callers on
     * different threads could each build an instance.
     */
    private static DirectWorkflowModelRegistry instance;

    /**
     * Get the DirectWorkflowModelRegistry instance.
     *
     * @return DirectWorkflowModelRegistry instance.
     */
    public static DirectWorkflowModelRegistry getInstance() {
        if (instance == null) {
            instance = new DirectWorkflowModelRegistry();
        }
        return instance;
    }

    /**
     * Prevent outside instantiation.
     */
    private DirectWorkflowModelRegistry() {
    }

    /**
     * Register direct workflows in the registry.
     * @param directWorkflowModels array of workflow directModels.
     */
    public static void registerDirectWorkflowModel(DirectWorkflowModel[] directWorkflowModels) {
        // A null array throws NullPointerException; models are added in array order, so a later
        // duplicate id wins.
        for (DirectWorkflowModel model : directWorkflowModels) {
            getInstance();
            addDirectWorkflowModel(model);
        }
    }

    /**
     * Add a direct model to the registry.
     * @param directWorkflowModel the model to add.
     */
    public static void addDirectWorkflowModel(DirectWorkflowModel directWorkflowModel) {
        // Keyed by getId(); a null id is accepted by HashMap and stored under the null key.
        getInstance().directModels.put(directWorkflowModel.getId(), directWorkflowModel);
        LOGGER.info("Configured to use direct workflow model " + directWorkflowModel.getWorkFlowModelFile());
    }

    /**
     * Returns a DirectWorkflowModel given an id.
     * @param id direct workflow, model unique id.
     * @return DirectWorkflowModel, or null if one doesn't exist.
     */
    public static DirectWorkflowModel getDirectWorkflowModel(String id) {
        return (DirectWorkflowModel) getInstance().directModels.get(id);
    }

    /**
     * Returns the name of the direct workflow model given the id.
     * @param id is the workflow unique id to look for in the registry.
     * @return name of the workflow model file, or null if none is registered.
     */
    public static String getDirectWorkflowModelName(String id) {
        DirectWorkflowModel directModel = getDirectWorkflowModel(id);
        // A missing id yields null plus a warning rather than an exception, so callers must check
        // for null.
        if (directModel != null) {
            return directModel.getWorkFlowModelFile();
        } else {
            LOGGER.warn("Direct workflow model not found for " + id);
            return null;
        }
    }
}
