// Stand-in for the platform type com.melvaza.livesite.campaign.LeadList: a named list of leads.
package com.melvaza.livesite.campaign;

import java.io.Serializable;
import java.util.Date;

public class LeadList implements Serializable {

    private static final long serialVersionUID = 1L;

    private String leadListId;
    private String name;
    private String description;
    private boolean active;
    private Date creationDate = new Date();

    public LeadList() {
    }

    public LeadList(String leadListId) {
        this.leadListId = leadListId;
    }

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

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }
}
