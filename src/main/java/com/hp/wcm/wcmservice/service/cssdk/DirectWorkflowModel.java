package com.hp.wcm.wcmservice.service.cssdk;

/**
 * Maps a unique workflow id to a workflow model file.
 * 
 */
public class DirectWorkflowModel {
    /**
     * Unique key used by DirectWorkflowModelRegistry; a second model with the same id replaces the
     * first.
     */
    private String id;
    private String workFlowModelFile;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getWorkFlowModelFile() {
        return workFlowModelFile;
    }

    public void setWorkFlowModelFile(String workFlowModelFile) {
        this.workFlowModelFile = workFlowModelFile;
    }

}
