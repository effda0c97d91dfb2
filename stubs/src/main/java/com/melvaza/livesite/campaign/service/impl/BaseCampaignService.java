// Stand-in for the platform type com.melvaza.livesite.campaign.service.impl.BaseCampaignService: keeps campaigns in memory.
package com.melvaza.livesite.campaign.service.impl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.melvaza.livesite.campaign.Campaign;
import com.melvaza.livesite.dao.SearchArgument;

public class BaseCampaignService {

    private final Map<String, Campaign> campaigns = new LinkedHashMap<String, Campaign>();

    public synchronized void save(Campaign campaign) {
        if (campaign.getCampaignId() == null || campaign.getCampaignId().isEmpty()) {
            campaign.setCampaignId(UUID.randomUUID().toString());
        }
        campaigns.put(campaign.getCampaignId(), campaign);
    }

    public synchronized Campaign findById(String campaignId) {
        return campaignId == null ? null : campaigns.get(campaignId);
    }

    public synchronized List<Campaign> getCampaignsWithChannels(List<SearchArgument> arguments) {
        return BaseLeadListService.select(new ArrayList<Campaign>(campaigns.values()), arguments);
    }

    /** True when no campaign has this name yet. */
    public synchronized boolean validateForm(String name) {
        for (Campaign campaign : campaigns.values()) {
            if (campaign.getName() != null && campaign.getName().equalsIgnoreCase(name)) {
                return false;
            }
        }
        return true;
    }
}
