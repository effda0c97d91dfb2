package com.hp.wcm.wcmservice.request;

public class WorkFlowTaskRequest extends BaseRequest {

    protected String projectId;

    protected String type;

    /**
     * This is false unless it is set through the constructor or the setter.
     */
    protected boolean waSpecific;

    /**
     * @return the waSpecific
     */
    public boolean isWaSpecific() {
        return this.waSpecific;
    }

    /**
     * @param waSpecific
     *            the waSpecific to set
     */
    public void setWaSpecific(boolean wAspecific) {
        this.waSpecific = wAspecific;
    }

    public WorkFlowTaskRequest() {
        super();
    }

    /**
     * @return the projectId
     */
    public String getProjectId() {
        return this.projectId;
    }

    /**
     * @param projectId
     *            the projectId to set
     */
    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    /**
     * Unlike the no-argument constructor, this one sets paging, project, type and the waSpecific
     * flag in a single step.
     */
    public WorkFlowTaskRequest(String projectId, int offset, int limit, String type, boolean waSpecific) {
        super();
        setOffset(offset);
        setLimit(limit);
        this.projectId = projectId;
        this.type = type;
        this.waSpecific = waSpecific;
    }

    /**
     * @return the type
     */
    public String getType() {
        return this.type;
    }

    /**
     * @param type
     *            the type to set
     */
    public void setType(String type) {
        this.type = type;
    }

}
