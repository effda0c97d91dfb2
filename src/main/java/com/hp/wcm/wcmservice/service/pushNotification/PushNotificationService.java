package com.hp.wcm.wcmservice.service.pushNotification;

import com.hp.wcm.wcmservice.model.PushNotification;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.wcm.service.hybridappsservice.model.AppsWorksPushNotification;

/**
 * The interface to interact with push notifications for WCM.
 *
 *
 */
public interface PushNotificationService {

    /**
     * Connector id sent in the getConnectorDetails request.
     */
    String ID_PUSH_NOTIFICATION = "pushnotification";
    /**
     * Keys read from the connector-details result map; a missing key yields a null field on
     * PushNotification.
     */
    String SERVER = "server";
    String SERVER_KEY = "serverKey";
    String USERNAME = "userName";
    /**
     * Defined here, but getPushNotificationConnectorDetails never copies this key.
     */
    String PASSWORD = "password";
    String IS_PN_ENABLED = "isEnabled";
    String ANDROID_KEY = "androidKey";
    String SENDER_ID = "senderId";

    /**
     * This method fetches the connector details necessary to push notifications through WCM. This data includes Server URL,
     * Server Key, user name, whether WCM is enabled to send push notifications, Android key and sender id.
     *
     * @param csclient CSClient instance
     * @return PushNotification data structure containing pushnotification connector details from WCM.
     */
    PushNotification getPushNotificationConnectorDetails(CSClient csclient) throws PushNotificationServiceException;

    /**
     * Sends the push notification to the specified devices.
     *
     * @param appWorksJSONPOJO the push notification to send
     */
    void doPushNotification(AppsWorksPushNotification appWorksJSONPOJO) throws PushNotificationServiceException;
}
