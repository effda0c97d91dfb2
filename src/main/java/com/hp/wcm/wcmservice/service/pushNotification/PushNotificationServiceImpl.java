/*
 * Implements push notification support through two independent calls. One sends a notification
 * through a newly built GatewayClient. The other reads the push-notification connector settings
 * through the inherited executeServiceRequest, using a REST request to a local adaptor.
 */
package com.hp.wcm.wcmservice.service.pushNotification;

import com.hp.wcm.wcmservice.analytics.model.ClientContext;
import com.hp.wcm.wcmservice.connector.ConnectorService;
import com.hp.wcm.wcmservice.model.PushNotification;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.support.service.restclient.RestClientException;
import com.melvaza.wcm.service.hybridappsservice.model.AppsWorksPushNotification;
import com.melvaza.wcm.service.hybridappsservice.restclient.GatewayClient;

import java.util.Map;

public class PushNotificationServiceImpl extends ConnectorService implements PushNotificationService {

    @Override
    public void doPushNotification(AppsWorksPushNotification appWorksJSONPOJO) throws PushNotificationServiceException {

        try {
            // A new GatewayClient is created for each send, and no client is kept between calls.
            GatewayClient gc = new GatewayClient();
            gc.doPushNotification(appWorksJSONPOJO);
        } catch (RestClientException e) {
            // The REST failure is wrapped so callers only handle this service's own checked
            // exception.
            throw new PushNotificationServiceException(e);
        }

    }

    @Override
    public PushNotification getPushNotificationConnectorDetails(CSClient csClient) throws PushNotificationServiceException {

        PushNotification client = new PushNotification();
        ClientContext context = new ClientContext();
        context.setAdaptorId("EcmConnector");
        context.setMethodName("getConnectorDetails");
        // The caller's CSClient session string identifies the client, so csClient must not be
        // null.
        context.setClientId(csClient.getContext().getSessionString());
        context.setRequestType("rest");
        context.setConnectionTimeOut(-1);
        context.setMaxRetry(-1);
        context.setSecure(false);
        context.setTrustStoreLocation("");
        context.setPortNumber(DEFAULT_SERVER_PORT);
        context.setServerName("localhost");
        context.addParam("connectorId", ID_PUSH_NOTIFICATION);

        // Get the response from the request
        Map<String, String> result = executeServiceRequest(context);
        // Each field is copied from the result map by its key, and a key absent from the map
        // leaves that field null.
        client.setServer(result.get(SERVER));
        client.setServerKey(result.get(SERVER_KEY));
        client.setUserName(result.get(USERNAME));
        client.setIsEnabled(result.get(IS_PN_ENABLED));
        client.setAndroidKey(result.get(ANDROID_KEY));
        client.setSenderId(result.get(SENDER_ID));
        return client;

    }

}
