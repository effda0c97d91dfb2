// Stand-in for the platform type com.melvaza.livesite.campaign.service.ChannelService: the campaign channels configured on this server.
package com.melvaza.livesite.campaign.service;

import java.util.ArrayList;
import java.util.List;

import com.melvaza.livesite.campaign.CampaignChannel;

public class ChannelService {

    private final List<CampaignChannel> channels = new ArrayList<CampaignChannel>();

    /** The channels, set in the bean declaration; none by default. */
    public void setChannels(List<CampaignChannel> configured) {
        channels.clear();
        if (configured != null) {
            channels.addAll(configured);
        }
    }

    /** A fresh copy of every channel, so that callers may fill in a campaign's choices on it. */
    public List<CampaignChannel> getAll() {
        List<CampaignChannel> all = new ArrayList<CampaignChannel>(channels.size());
        for (CampaignChannel channel : channels) {
            all.add(new CampaignChannel(channel));
        }
        return all;
    }
}
