// Stand-in for the platform type com.melvaza.livesite.campaign.request.LeadListRequest: the JSON body of a lead list request.
package com.melvaza.livesite.campaign.request;

import java.util.ArrayList;
import java.util.List;

public class LeadListRequest {

    private String leadListId;
    private String name;
    private String description;
    private boolean active;
    private List<LeadRequest> leads = new ArrayList<LeadRequest>();

    public String getLeadListId() {
        return leadListId;
    }

    public void setLeadListId(String leadListId) {
        this.leadListId = leadListId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean getActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public List<LeadRequest> getLeads() {
        return leads;
    }

    public void setLeads(List<LeadRequest> leads) {
        this.leads = leads;
    }
}
