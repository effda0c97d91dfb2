// Stand-in for the platform type com.melvaza.ui.teamsite.workflow.WFQueryBuilder: sets up the common workflow queries.
package com.melvaza.ui.teamsite.workflow;

public final class WFQueryBuilder {

    private WFQueryBuilder() {
    }

    /** The active jobs owned by the user. */
    public static WFQuery myJobs(WFQuery query, String owner) {
        query.setActive(Boolean.TRUE);
        query.setOwner(owner);
        return query;
    }
}
