// Stand-in for the platform type com.melvaza.livesite.campaign.Campaign: a campaign record with its selected channels.
package com.melvaza.livesite.campaign;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Campaign implements Serializable {

    private static final long serialVersionUID = 1L;

    private String campaignId;
    private String name;
    private String description;
    private boolean active;
    private Date creationDate = new Date();
    private List<CampaignChannel> selectedChannels = new ArrayList<CampaignChannel>();

    public Campaign(String campaignId) {
        this.campaignId = campaignId;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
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

    public List<CampaignChannel> getSelectedChannels() {
        return selectedChannels;
    }

    public void setSelectedChannels(List<CampaignChannel> selectedChannels) {
        this.selectedChannels = selectedChannels;
    }
}
