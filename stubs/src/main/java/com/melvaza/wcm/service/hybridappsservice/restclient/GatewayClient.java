// Stand-in for the platform type com.melvaza.wcm.service.hybridappsservice.restclient.GatewayClient: the push gateway's client; keeps the notifications it is given, with no network.
package com.melvaza.wcm.service.hybridappsservice.restclient;

import com.melvaza.support.service.restclient.RestClientException;
import com.melvaza.wcm.service.hybridappsservice.HybridAppsHelper;
import com.melvaza.wcm.service.hybridappsservice.HybridAppsRegistry;
import com.melvaza.wcm.service.hybridappsservice.HybridAppsRegistryFactory;
import com.melvaza.wcm.service.hybridappsservice.model.AppsWorksPushNotification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Delivery to devices needs the gateway server, which is not here: a notification is accepted when
 * the connector is set up and has content, and is kept, with the gateway it was for, in the order
 * sent.
 */
public class GatewayClient {

    private static final List<Map<String, Object>> SENT = Collections.synchronizedList(new ArrayList<Map<String, Object>>());

    public void doPushNotification(AppsWorksPushNotification notification) throws RestClientException {
        if (notification == null || notification.getFields().isEmpty()) {
            throw new RestClientException("The push notification is empty");
        }
        HybridAppsRegistry registry;
        try {
            registry = HybridAppsRegistryFactory.getInstance();
        } catch (Exception e) {
            throw new RestClientException("Cannot read the hybrid apps connector settings", e);
        }
        if (!HybridAppsHelper.allRequiredFieldsPopulated(registry)) {
            throw new RestClientException("The hybrid apps connector is not configured");
        }
        Map<String, Object> record = new LinkedHashMap<String, Object>(notification.getFields());
        record.put("gatewayUrl", registry.getGatewayUrl());
        record.put("sentAt", System.currentTimeMillis());
        SENT.add(record);
    }
}
