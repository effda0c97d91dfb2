package com.hp.wcm.wcmservice.model;

import com.hp.wcm.wcmservice.request.CampaignStatus;

/**
 * An asset of a campaign: the asset summary mapped from the asset, plus whether it was pushed to
 * the campaign channel and whether it changed since.
 */
public class CampaignAsset extends AssetBase {

    /**
     * Null until set; the inherited summary fields carry no campaign state.
     */
    private CampaignStatus campaignStatus;

    public CampaignStatus getCampaignStatus() {
        return campaignStatus;
    }

    public void setCampaignStatus(CampaignStatus campaignStatus) {
        this.campaignStatus = campaignStatus;
    }
}
