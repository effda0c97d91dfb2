package com.hp.wcm.wcmservice.connector;

import com.melvaza.cssdk.common.CSClient;

import java.util.Map;

/**
 * Interface for checking campaign connector connections.
 */
public interface CampaignConnectorService {
	
	/**
	 * Connector id passed as the "connectorId" param when the credentials are looked up.
	 */
	final public String ID_MARKETO = "marketo";
	
	int HTTP_SUCCESS = 200;

	int HTTP_ERROR = 300;

	int HTTP_FORBIDDEN = 403;
	/**
	 * This method will make a request to
	 * the configured campaign URL.
	 * @param campaignType the campaign name used in log messages
	 * @param csClient the CSClient
	 * @return whether the connection request could be made.
	 */
	boolean isCampaignConnectionValid(String campaignType,CSClient csClient);
	/**
	 * This method make a request to get the Marketo credentials.
	 * @param marketoId Id to retrieve the credentials
	 * @param csClient the CSClient
	 * @return the Map of credentials
	 */
	Map<String, String> getMarketoConnectorInfo(String marketoId,CSClient csClient);
}
