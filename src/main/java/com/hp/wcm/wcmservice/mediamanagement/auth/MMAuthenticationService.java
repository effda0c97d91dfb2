package com.hp.wcm.wcmservice.mediamanagement.auth;

import com.hp.wcm.wcmservice.analytics.model.ClientContext;
import com.hp.wcm.wcmservice.connector.ConnectorService;
import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;
import com.hp.wcm.wcmservice.model.MediaManagement;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.sharedutils100.http.HttpUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONObject;

/**
 * MMAuthenticationService
 * <p>
 * DESCRIPTION
 * <p>
 * Service to authenticate Media Management credentials
 */


public class MMAuthenticationService extends ConnectorService {
	
	/**
	 * This is the connectorId passed to the connector service to select the Media Management
	 * connector settings.
	 */
	private String ID_MEDIAMANAGEMENT = "mediamanagement";
	private static final String JSESSIONID = "JSESSIONID";
	
	private static final String MM_SESSION_KEY = "mmjsessionid";
	private static final String MM_AUTH_ID_KEY = "mmauthid";
	/**
	 * These proxy settings are read once, when the class loads. Changing the system properties
	 * later has no effect on them.
	 */
	private static final String PROXYHOST = System
			.getProperty("http.proxyHost");
	private static final String PROXYPORT = System
			.getProperty("http.proxyPort");

	
	/**
	 * This is instance state that getMMConnectorDetails overwrites. authenticateMM and getMMClient
	 * read whatever the last call stored, so concurrent logins on a shared instance can
	 * interleave.
	 */
	private MediaManagement mmClient;
	
	private static final Log LOGGER = LogFactory.getLog(MMAuthenticationService.class);
	







	/**
	 * This method is used to get the url, username, password from the
	 * ConnectorService Package
	 * @param csClient
	 */
	public MediaManagement getMMConnectorDetails(CSClient csClient) {
		mmClient=new MediaManagement();
		ClientContext context = new ClientContext();
		context.setAdaptorId("EcmConnector");
		context.setMethodName("getConnectorDetails");
		context.setClientId(csClient.getContext().getSessionString());
		context.setRequestType("rest");
		// -1 is passed for both timeout and retries. It is passed through unchanged to the
		// connector service.
		context.setConnectionTimeOut(-1);
		context.setMaxRetry(-1);
		context.setSecure(false);
		context.setTrustStoreLocation("");
		context.setPortNumber(DEFAULT_SERVER_PORT);
		context.setServerName("localhost");
		context.addParam("connectorId", ID_MEDIAMANAGEMENT);
		// Any key missing from the result leaves the matching MediaManagement field null. A null
		// map throws on the first get.
		Map<String, String> result = executeServiceRequest(context);
		mmClient.setMediaManagementURL(result.get("mediaManagementURL"));
		mmClient.setUsername(result.get("userName"));
		mmClient.setPassword(result.get("password"));
		mmClient.setclientID(result.get("clientID"));
		mmClient.setAdaptiveMediaURL(result.get("adaptiveMediaURL"));
		return mmClient;
	}

	/**
	 * This method is used to authenticate Media Management
	 * to the user provided url with the given user credentials
	 */
	
	public void authenticateMM(HttpServletRequest request) {
		// getMMConnectorDetails must run first, otherwise mmClient is null and this line throws
		// before the try block.
		String urlStr = mmClient.getMediaManagementURL();
		HttpUtil.Response resp = null;
		String webErrorMsg = null;
		HttpSession session = null;
		
		//authenticate the media management url
		//store the valid JSESSIONID in the session 
		try {
			if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("authenticateMM login as " + mmClient.getUsername());
            }
			Map<String, String> params = new HashMap<String, String>();
			params.put("username", mmClient.getUsername());
			params.put("password", mmClient.getPassword());
			
			
			HttpUtil.HTTPRequestParameters requestParameters = HttpUtil.getInstance().new HTTPRequestParameters();
			requestParameters.setParameters(params);
			requestParameters.setURL(urlStr);
			resp = HttpUtil.getInstance().fetchPostResponse(requestParameters);

			int statusCode = resp.getStatusCode();

			// Only 200 is treated as success. A 401 or any other status stores nothing in the
			// session and is reported as a failure.
			if (statusCode == HttpURLConnection.HTTP_OK) {
				if (LOGGER.isDebugEnabled()){
					LOGGER.debug("Media Management URL is valid.");
				}
				//authentication success. Get a session from the useragent and set the valid JSESSIONID into the usersession 
				session =  request.getSession();
				//Getting the authentication ID from the response.
				
				InputStream responseStream =resp.getResponseDataStream();
				StringWriter writer = new StringWriter();
				IOUtils.copy(responseStream, writer, "UTF-8");
				String respString = writer.toString();
				JSONObject respJson = new JSONObject(respString);
				// This expects a response body of the form
				// {"session_resource":{"session":{"id":<int>}}}. The cast to int fails if id is
				// not an Integer, and that failure is wrapped as a TeamsiteServiceException.
				JSONObject sessionResource = (JSONObject)respJson.get("session_resource");
				JSONObject sessionJson = (JSONObject)sessionResource.get("session");
				
				int authId = (int)sessionJson.get("id");
				LOGGER.debug("auth id acquired from OTMM: " + authId);
				// The auth id is stored before the JSESSIONID check, so the auth id attribute
				// stays in the session even when the method then throws for a missing cookie.
				session.setAttribute(MM_AUTH_ID_KEY,Integer
						.toString(authId));
				//Store the session cookie for future usage
				String jsessionId = HttpUtil.getInstance().getValueFromCookie(
						resp, JSESSIONID); 
				if(jsessionId == null){
					webErrorMsg = "Media Management Server did not return a valid JSESSIONID.";
					throw new TeamsiteServiceException(webErrorMsg);
				}
				session.setAttribute(MM_SESSION_KEY,
							jsessionId);
				
				
				
				// This reads the response stream again after it was already copied above, so the
				// logged body may be empty.
				String responseString = IOUtils.toString(resp.getResponseDataStream());
				LOGGER.debug("authenticateMM successful. Returns body="
						+ responseString);
			} else {
				if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
					webErrorMsg = "Media Management URL is unauthorized for the given user credentials.";
					// A plain Exception is thrown here so that the generic catch block below wraps
					// it.
					throw new Exception(webErrorMsg);
				}
				webErrorMsg = "Media Management Server returned status " + statusCode + ".";
				throw new Exception(webErrorMsg);
			}

		} catch (IOException e) {
			LOGGER.error("Fatal transport error: " + e.getMessage());
			// A TeamsiteServiceException thrown inside the try block is also caught by the generic
			// catch and wrapped again.
			throw new TeamsiteServiceException(e);
		} catch (Exception e) {
			LOGGER.error("Encountered an exception invoking media management url:", e);
			throw new TeamsiteServiceException(e);
		}

		finally {
			if (resp != null) {
				// The connection is released on every path, including success, error status and
				// any thrown exception.
				HttpUtil.getInstance().releaseConnection(
						resp.getClientWrapper());
			}
			

		}

	}

	/**
	 * This method is used to connect to media management server if login session is not active.
	 * @throws TeamsiteServiceException
	 */
	
	public void connect(HttpServletRequest request) throws TeamsiteServiceException {
		
		HttpSession session = request.getSession(false);
		String mmsession = null;
			if (session != null) {
				// Only the auth id attribute is checked, not the JSESSIONID. If the auth id is
				// present, no login happens, even when the JSESSIONID is missing.
				mmsession = (String) session.getAttribute(MM_AUTH_ID_KEY); 
			}
			
		if (mmsession == null ) {
				
				if (LOGGER.isDebugEnabled())

					LOGGER.debug("No session exists for OTMM");
				// Logging in calls request.getSession(), which creates a session when none exists.
				login(request);
			}
		else if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Session exists for OTMM");
		}
	
	}
	/**
	 * This method is used to connect to media management server.
	 * 
	 * @throws TeamsiteServiceException
	 */
	public void login(HttpServletRequest request) throws TeamsiteServiceException {
		// This depends on a CSClient placed under "iw.csclient" earlier in the request. If it is
		// absent, getMMConnectorDetails throws a NullPointerException.
		CSClient client = (CSClient)request.getAttribute("iw.csclient");
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Getting OTMM Connector details");
		}
		getMMConnectorDetails(client);
		
		
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Authenticating OTMM credentials");
		}
		authenticateMM(request);
		
		
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Successfully logged into Media Management");
		}
	}
	
	public MediaManagement getMMClient() {
		return mmClient;
	}
	
	
	
}
