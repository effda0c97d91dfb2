// Stand-in for the platform type com.melvaza.livesite.campaign.CampaignChannel: a delivery channel of a campaign, its audience and collateral.
package com.melvaza.livesite.campaign;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class CampaignChannel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String channelReferenceId;
    private String name;
    private boolean hasAudience;
    private Class<? extends AbstractCollateral> availableCollateral = AbstractCollateral.class;
    private List<LeadList> selectedLeadLists = new ArrayList<LeadList>();
    private CampaignCollateral selectedCollateral;
    private byte[] collateralInstanceSerialized;

    public CampaignChannel() {
    }

    /** A copy, so that a campaign's channel is not the channel service's own record. */
    public CampaignChannel(CampaignChannel other) {
        this.channelReferenceId = other.channelReferenceId;
        this.name = other.name;
        this.hasAudience = other.hasAudience;
        this.availableCollateral = other.availableCollateral;
    }

    public String getChannelReferenceId() {
        return channelReferenceId;
    }

    public void setChannelReferenceId(String channelReferenceId) {
        this.channelReferenceId = channelReferenceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getHasAudience() {
        return hasAudience;
    }

    public void setHasAudience(boolean hasAudience) {
        this.hasAudience = hasAudience;
    }

    @JsonIgnore
    public Class<? extends AbstractCollateral> getAvailableCollateral() {
        return availableCollateral;
    }

    public void setAvailableCollateral(Class<? extends AbstractCollateral> availableCollateral) {
        this.availableCollateral = availableCollateral;
    }

    public List<LeadList> getSelectedLeadLists() {
        return selectedLeadLists;
    }

    public void setSelectedLeadLists(List<LeadList> selectedLeadLists) {
        this.selectedLeadLists = selectedLeadLists;
    }

    public CampaignCollateral getSelectedCollateral() {
        return selectedCollateral;
    }

    public void setSelectedCollateral(CampaignCollateral selectedCollateral) {
        this.selectedCollateral = selectedCollateral;
    }

    @JsonIgnore
    public byte[] getCollateralInstanceSerialized() {
        return collateralInstanceSerialized;
    }

    public void setCollateralInstanceSerialized(byte[] collateralInstanceSerialized) {
        this.collateralInstanceSerialized = collateralInstanceSerialized;
    }
}
