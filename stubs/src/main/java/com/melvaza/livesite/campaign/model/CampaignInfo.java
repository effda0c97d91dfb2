// Stand-in for the platform type com.melvaza.livesite.campaign.model.CampaignInfo: a campaign connector entry (id, name, description, whether its connection works).
package com.melvaza.livesite.campaign.model;

public class CampaignInfo {

    private String id;
    private String name;
    private String description;
    private boolean connectionValid;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public boolean getConnectionValid() {
        return connectionValid;
    }

    public void setConnectionValid(boolean connectionValid) {
        this.connectionValid = connectionValid;
    }
}
