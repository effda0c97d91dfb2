/*
 * Carries a project id and a workflow type for a workflow query, along with paging and sorting
 * inherited from BaseRequest.
 */
package com.hp.wcm.wcmservice.request;

public class WorkFlowInfoRequest extends BaseRequest {

    protected String projectId;
    protected String workFlowType;

    public WorkFlowInfoRequest() {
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

    public String getWorkFlowType() {
        return workFlowType;
    }

    public void setWorkFlowType(String workFlowType) {
        this.workFlowType = workFlowType;
    }

    /**
     * @param projectId
     * @param offset
     * @param limit
     */
    public WorkFlowInfoRequest(String projectId, String workFlowTYpe, int offset, int limit) {
        super();
        setOffset(offset);
        setLimit(limit);
        // The full constructor always sorts ascending by name, while the no-argument constructor
        // leaves the sort at BaseRequest's default.
        setSort("+name");
        this.projectId = projectId;
        this.workFlowType = workFlowTYpe;
    }

}
