/*
 * Fetches analytics connector settings with a REST request, sent through the inherited
 * executeServiceRequest to a connector adaptor on localhost. The request carries the caller's
 * session string as client id and the connector id as a parameter. Each public method calls the
 * shared private helper and copies selected keys from the returned map into a new Analytics
 * object. The port comes from JbossUtil, falling back to DEFAULT_SERVER_PORT when that lookup
 * throws.
 */
package com.hp.wcm.wcmservice.service.analytics;

import com.hp.wcm.wcmservice.analytics.model.Analytics;
import com.hp.wcm.wcmservice.analytics.model.ClientContext;
import com.hp.wcm.wcmservice.connector.ConnectorService;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.wcm.jboss.api.JbossUtil;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Impl class for Analytics connector services.
 * 
 */
public class AnalyticsServiceImpl extends ConnectorService implements AnalyticsService {
    /**
     * Logger for this class
     */
    private static final Log LOGGER = LogFactory.getLog(AnalyticsServiceImpl.class);

    @Override
    public Analytics getGoogleAnalyticsConnectorDetails(CSClient client) throws AnalyticsServiceException {
        Analytics analyticsClientEvent = new Analytics();
        Map<String, String> metaData = getAnalyticsConnectorDetails(client, ID_GOOGLEANALYTICS);
        // The client id is copied without any check, so a key absent from the map sets the id to
        // null.
        analyticsClientEvent.setId(metaData.get(CLIENT_ID));
        return analyticsClientEvent;
    }

    @Override
    public Analytics getOptimostAnalyticsConnectorDetails(CSClient client) throws AnalyticsServiceException {
        Analytics analyticsClientEvent = new Analytics();
        Map<String, String> metaData = getAnalyticsConnectorDetails(client, ID_OPTIMOST);
        // Values equal to the text "null", in any case, are skipped and the field stays unset; an
        // absent key still reaches the setter as null, because equalsIgnoreCase(null, "null") is
        // false.
        if (!StringUtils.equalsIgnoreCase(metaData.get(ACCOUNT_ID), "null")) {
            analyticsClientEvent.setId(metaData.get(ACCOUNT_ID));
        }
        if (!StringUtils.equalsIgnoreCase(metaData.get(ACCOUNT_KEY), "null")) {
            analyticsClientEvent.setKey(metaData.get(ACCOUNT_KEY));
        }
        return analyticsClientEvent;
    }

    private Map<String, String> getAnalyticsConnectorDetails(CSClient client, String analyticsType) throws AnalyticsServiceException {
        Map<String, String> metaData;
        ClientContext context = new ClientContext();
        context.setAdaptorId("EcmConnector");
        context.setMethodName("getConnectorDetails");
        context.setClientId(client.getContext().getSessionString());
        context.setRequestType("rest");
        context.setConnectionTimeOut(-1);
        context.setMaxRetry(-1);
        context.setSecure(false);
        context.setTrustStoreLocation(StringUtils.EMPTY);
        context.setServerName("localhost");

        context.addParam("connectorId", analyticsType);
        context.setCompressed(true);

        // Starting from the default means a failed port lookup still leaves a port value; the
        // failure is only logged and the request goes ahead.
        int portNumber = DEFAULT_SERVER_PORT;
        try {
			portNumber = JbossUtil.getJbossPort();
		} catch (Exception e) {
			StringBuilder msg = new StringBuilder();
			msg.append("Failed to get the jboss port, setting it to ").append(portNumber);
			LOGGER.error(msg.toString(), e);
		}
		context.setPortNumber(portNumber);

		metaData = executeServiceRequest(context);
		return metaData;
    }

}
