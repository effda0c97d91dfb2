package com.hp.wcm.wcmservice.model;

/**
 * Publish request that sends campaign assets to a channel; sendEmail is a Boolean so an unset
 * value stays null, which the service reads as false.
 */
public class CampaignSyndicationForm extends PublishForm
{
    private Boolean sendEmail;
    /**
     * The channel is stored as given and not checked here.
     */
    private String  channel;

    /**
     * May return null; unboxing it straight into a boolean throws NullPointerException.
     */
    public Boolean getSendEmail()
    {
        return sendEmail;
    }

    public void setSendEmail(Boolean sendEmail)
    {
        this.sendEmail = sendEmail;
    }

    public String getChannel()
    {
        return channel;
    }

    public void setChannel(String channel)
    {
        this.channel = channel;
    }
}
