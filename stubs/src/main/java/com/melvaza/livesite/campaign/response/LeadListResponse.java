// Stand-in for the platform type com.melvaza.livesite.campaign.response.LeadListResponse: a lead list and its leads as sent back to the client.
package com.melvaza.livesite.campaign.response;

import java.util.ArrayList;
import java.util.List;

public class LeadListResponse {

    private String leadListId;
    private boolean active;
    private String description;
    private String name;
    private List<LeadResponse> leads = new ArrayList<LeadResponse>();

    public String getLeadListId() {
        return leadListId;
    }

    public void setLeadListId(String leadListId) {
        this.leadListId = leadListId;
    }

    public boolean getActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<LeadResponse> getLeads() {
        return leads;
    }

    public void setLeads(List<LeadResponse> leads) {
        this.leads = leads;
    }
}
