// Stand-in for the platform type com.melvaza.livesite.campaign.request.SelectedCampaignChannels: a channel picked in a campaign request and its lead lists.
package com.melvaza.livesite.campaign.request;

import java.util.ArrayList;
import java.util.List;

public class SelectedCampaignChannels {

    private String channelReferenceId;
    private List<String> leadListIdArray = new ArrayList<String>();

    public String getChannelReferenceId() {
        return channelReferenceId;
    }

    public void setChannelReferenceId(String channelReferenceId) {
        this.channelReferenceId = channelReferenceId;
    }

    public List<String> getLeadListIdArray() {
        return leadListIdArray;
    }

    public void setLeadListIdArray(List<String> leadListIdArray) {
        this.leadListIdArray = leadListIdArray;
    }
}
