package com.hp.wcm.wcmservice.model;

/**
 * Model class to represent push notification settings.
 */
public class PushNotification
{

    /**
     * Push notification settings are kept as plain strings with no validation.
     */
    private String server;
    private String serverKey;
    private String userName;
    /**
     * Held as a String, not a boolean, so callers must compare its text value.
     */
    private String isEnabled;
    /**
     * Key and sender id are stored as given; this class does no checks on them.
     */
    private String androidKey;
    private String senderId;

    /**
     * Returns the androidkeyId
     * 
     * @return
     */
    public String getAndroidKey()
    {
        return androidKey;
    }

    /**
     * Sets the androidKeyId
     * 
     * @param androidKey
     */
    public void setAndroidKey(String androidKey)
    {
        this.androidKey = androidKey;
    }

    /**
     * Returns the senderId
     * 
     * @return
     */
    public String getSenderId()
    {
        return senderId;
    }

    /**
     * Sets the senderId
     * 
     * @param senderId
     */
    public void setSenderId(String senderId)
    {
        this.senderId = senderId;
    }

    /**
     * Returns if push notification is enabled or not.
     * 
     * @return
     */
    public String getIsEnabled()
    {
        return isEnabled;
    }

    /**
     * Sets if the push notification is enabled.
     * 
     * @param pnIsEnabled
     */
    public void setIsEnabled(String pnIsEnabled)
    {
        this.isEnabled = pnIsEnabled;
    }

    /**
     * Returns the push server.
     * 
     * @return
     */
    public String getServer()
    {
        return server;
    }

    /**
     * Sets the push server.
     * 
     * @param server
     */
    public void setServer(String server)
    {
        this.server = server;
    }

    /**
     * Returns the push notification server key.
     * 
     * @return
     */
    public String getServerKey()
    {
        return serverKey;
    }

    /**
     * Sets the push notification server key.
     * 
     * @param serverKey
     */
    public void setServerKey(String serverKey)
    {
        this.serverKey = serverKey;
    }

    /**
     * Returns the push notification service Authentication Username.
     * 
     * @return
     */
    public String getUserName()
    {
        return userName;
    }

    /**
     * Sets the push notification service Authentication Username.
     * 
     * @param userName
     */
    public void setUserName(String userName)
    {
        this.userName = userName;
    }
}
