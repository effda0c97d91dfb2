/*
 * Carries a project id for a work data query, with paging inherited from BaseRequest; Jackson
 * reads and writes its fields directly, whatever their visibility.
 */
package com.hp.wcm.wcmservice.request;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.melvaza.cssdk.common.query.CSDataType;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class WorkDataRequest extends BaseRequest {


    protected String projectId;


    public WorkDataRequest() {
        // Only the no-argument constructor adds this extended filter, which matches
        // TeamSite/ContentType equal to "thumbnail"; the paging constructor adds no filter.
        addFilter(new RequestFilter(RequestFilterType.EXTENDED, "TeamSite/ContentType", "thumbnail"
                , CSDataType.STRING));
    }

    public WorkDataRequest(String projectId, int offset, int limit) {
        setOffset(offset);
        setLimit(limit);
        this.projectId = projectId;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

}
