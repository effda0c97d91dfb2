// Stand-in for the platform type com.melvaza.livesite.campaign.request.CampaignRequest: the JSON body of a campaign creation request.
package com.melvaza.livesite.campaign.request;

import java.util.ArrayList;
import java.util.List;

public class CampaignRequest {

    private String campaignId;
    private String name;
    private String description;
    private List<SelectedCampaignChannels> selectedChannels = new ArrayList<SelectedCampaignChannels>();
    private List<SelectedCampaignChannels> setupChannels = new ArrayList<SelectedCampaignChannels>();
    private String setupCollaterals = "[]";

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

    public List<SelectedCampaignChannels> getSelectedChannels() {
        return selectedChannels;
    }

    public void setSelectedChannels(List<SelectedCampaignChannels> selectedChannels) {
        this.selectedChannels = selectedChannels;
    }

    public List<SelectedCampaignChannels> getSetupChannels() {
        return setupChannels;
    }

    public void setSetupChannels(List<SelectedCampaignChannels> setupChannels) {
        this.setupChannels = setupChannels;
    }

    public String getSetupCollaterals() {
        return setupCollaterals;
    }

    public void setSetupCollaterals(String setupCollaterals) {
        this.setupCollaterals = setupCollaterals;
    }
}
