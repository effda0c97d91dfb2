// Stand-in for the platform type com.melvaza.livesite.campaign.response.CampaignResponse: a campaign summary as sent back to the client.
package com.melvaza.livesite.campaign.response;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CampaignResponse {

    private String campaignId;
    private String name;
    private String description;
    private boolean active;
    private Date creationDate;
    private List<String> channels = new ArrayList<String>();
    private List<String> pages = new ArrayList<String>();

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

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public List<String> getChannels() {
        return channels;
    }

    public void setChannels(List<String> channels) {
        this.channels = channels;
    }

    public List<String> getPages() {
        return pages;
    }

    public void setPages(List<String> pages) {
        this.pages = pages;
    }
}
