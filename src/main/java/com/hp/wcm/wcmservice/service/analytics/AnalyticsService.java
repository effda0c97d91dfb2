package com.hp.wcm.wcmservice.service.analytics;

import com.hp.wcm.wcmservice.analytics.model.Analytics;
import com.melvaza.cssdk.common.CSClient;

/**
 * Defines methods for getting the Analytics connectors.
 *
 */
public interface AnalyticsService {
	/**
	 * The ID_ values are sent as the connectorId parameter. The other three are keys read from the
	 * returned connector details.
	 */
	String ID_GOOGLEANALYTICS = "googleanalytics";
	String ID_OPTIMOST = "optimost";
	String CLIENT_ID = "clientId";
	String ACCOUNT_ID = "account.id";
	String ACCOUNT_KEY = "account.key";

	/**
	 * Obtain the connector settings
	 *
	 * @param client
	 * @return
	 * @throws AnalyticsServiceException
	 */
	Analytics getGoogleAnalyticsConnectorDetails(CSClient client) throws AnalyticsServiceException;

	/**
	 * Obtain the connector settings
	 *
	 * @param client
	 * @return
	 * @throws AnalyticsServiceException
	 */
	Analytics getOptimostAnalyticsConnectorDetails(CSClient client) throws AnalyticsServiceException;
}
