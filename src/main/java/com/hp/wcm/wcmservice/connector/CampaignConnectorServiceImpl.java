/*
 * Checks whether the campaign connector is configured and reachable, in two steps.
 * getMarketoConnectorInfo builds a ClientContext for the local connector registry and sends it
 * through the inherited executeServiceRequest, which returns the connector settings as a map.
 * isCampaignConnectionValid then reads the "clientId", "clientSecret" and URL entries from that
 * map and, when all three are non-empty, posts to that URL with a Basic authorization header.
 */
package com.hp.wcm.wcmservice.connector;

import com.hp.wcm.wcmservice.analytics.model.ClientContext;
import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;
import com.melvaza.cssdk.common.CSClient;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CampaignConnectorServiceImpl extends ConnectorService implements CampaignConnectorService {
	
	private static final Log LOGGER = LogFactory.getLog(CampaignConnectorServiceImpl.class);
	
	/**
	 * @see com.hp.wcm.wcmservice.connector.CampaignConnectorService#isCampaignConnectionValid(String,CSClient)
	 */
	@Override
	public boolean isCampaignConnectionValid(String campaignType,CSClient csClient) {
		HttpURLConnection urlConnection = null;
		String  campaignURL= null;
		String campaignClientId = null;
		String campaignClientSecret = null;
		boolean isValid = false;
		int statusCode = 0;

		try {
			// The connector id is always ID_MARKETO; campaignType is used only in log messages.
			// Failures from the registry call are unchecked and are caught by the generic handler
			// below.
			Map<String, String> connectorInfo = this.getMarketoConnectorInfo(ID_MARKETO,csClient);
			campaignClientId = connectorInfo.get("clientId");
			campaignClientSecret = connectorInfo.get("clientSecret");
			campaignURL = connectorInfo.get("marketoUrl");
			if (!StringUtils.isEmpty(campaignClientId) && !StringUtils.isEmpty(campaignClientSecret) && !StringUtils.isEmpty(campaignURL)) {
				URL url = new URL(campaignURL);
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestMethod("POST");
				urlConnection.setDoOutput(true);
	
				String userPassword = campaignClientId + ":" + campaignClientSecret;
				// The header carries Base64 of "id:secret"; for example clientId "id" and secret
				// "s" give "Basic aWQ6cw==".
				String encodedHeader = "Basic " + new String(Base64.encodeBase64(userPassword.getBytes()));
				urlConnection.setRequestProperty("Authorization", encodedHeader);
	
				urlConnection.connect();
				statusCode = urlConnection.getResponseCode();
				// Once a response code is read, isValid becomes true whatever that code is, so
				// false comes only from an incomplete configuration.
				isValid = true;
			} else {
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug(campaignType + " Campaign Connector configuration is missing Client ID/Secret or URL");
				}
			}

		} catch (MalformedURLException mueException) {
			// MalformedURLException has to be caught before its superclass IOException. Every
			// failure path rethrows as TeamsiteServiceException instead of returning false.
			LOGGER.error("Malformed " + campaignType + " Campaign URL [" + campaignURL + "]", mueException);
			throw new TeamsiteServiceException(mueException);
		} catch (IOException ioException) {
			LOGGER.error("Fatal transport error: " + ioException.getMessage());
			throw new TeamsiteServiceException(ioException);
		} catch (Exception ex) {
			LOGGER.error("Exception invoking " + campaignType + " Campaign URL [" + campaignURL + "]", ex);
			throw new TeamsiteServiceException(ex);
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return isValid;
	}
	/**
	 * RESTService call to get the Marketo connector credentials.
	 * @see com.hp.wcm.wcmservice.connector.CampaignConnectorService#getMarketoConnectorInfo(String,CSClient)
	 */
	@Override
	public Map<String, String> getMarketoConnectorInfo(String marketoId,CSClient csClient) {
		ClientContext context = new ClientContext();
		context.setAdaptorId("EcmConnector");
		context.setMethodName("getConnectorDetails");
		context.setClientId(csClient.getContext().getSessionString());
		context.setRequestType("rest");
		// With -1, executeServiceRequest keeps its 10000 ms default timeout and passes the retry
		// value through unchanged.
		context.setConnectionTimeOut(-1);
		context.setMaxRetry(-1);
		context.setSecure(false);
		context.setTrustStoreLocation("");
		context.setPortNumber(DEFAULT_SERVER_PORT);
		context.setServerName("localhost");
		context.addParam("connectorId", marketoId);
		return this.executeServiceRequest(context);
	}	
	
}
