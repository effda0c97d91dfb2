/*
 * Sends a ClientContext to the connector registry over HTTP and turns the reply into a string map.
 * executeServiceRequest picks the http or https base URL and wraps the JAXB-marshalled context in
 * an XML envelope, compressing it when asked. It posts the envelope with HttpUtil and always
 * releases the connection. A 200 reply is unmarshalled as ConnectorResponse, decompressed if
 * flagged and parsed as a flat JSON object; 404 and other codes become exceptions, the latter
 * carrying the fault text. Subclasses build the context and call executeServiceRequest; the
 * maxRetry field is instance state that each call overwrites.
 */
package com.hp.wcm.wcmservice.connector;

import com.hp.wcm.wcmservice.analytics.model.ClientContext;
import com.hp.wcm.wcmservice.analytics.model.ConnectorFaultResponse;
import com.hp.wcm.wcmservice.analytics.model.ConnectorResponse;
import com.hp.wcm.wcmservice.service.analytics.AnalyticsServiceException;
import com.hp.wcm.wcmservice.service.cssdk.StoreService;
import com.melvaza.sharedutils100.http.HttpUtil;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ConnectorService extends StoreService {
	/**
	 * Same value that CampaignConnectorServiceImpl sets as the adaptor id.
	 */
	public static final String ID = "EcmConnector";
	public static final String CONNECTOR_ID = "connectorId";
	public static final String REST_PROTOCOL = "REST";
	public static final String REST_SERVICE_EXT = "/iw-registry/restservice/execute/";
	public static final int SUCCESS_STATUS_CODE = 200;
	public static final int UNAVAILABLE_STATUS_CODE = 404;
	/**
	 * Element name of the compression flag in the request envelope.
	 */
	public static final String IS_COMPRESSED = "isCompressed";
	public static final String REQUEST_TYPE = "rest";
	public static final String DEFAULT_SERVER_ADDRESS = "localhost";
	public static final int DEFAULT_SERVER_PORT = 8080;
	// constants supporting error keys across connector services
	public static final String CONNECTOR_HTTP_ERROR = "Service.Connector.Http.Error";
	public static final String CONNECTOR_IO_ERROR = "Service.Connector.Io.Error";
	public static final String CONNECTOR_UNAVAILABLE_URL_ERROR = "Service.Connector.Url.Unavailable";
	public static final String CONNECTOR_UNHANDLED_RESPONSE_ERROR = "Service.Connector.Unhandled.Response";
	public static final String CONNECTOR_RESPONSE_PARSE_ERROR = "Service.Connector.Response.Parse.Error";
	public static final String CONNECTOR_REQUEST_PARSE_ERROR = "Service.Connector.Request.Parse.Error";

	private static final Log LOGGER = LogFactory.getLog(ConnectorService.class);

	/**
	 * maxRetry property.
	 */
	private int maxRetry = -1;

	/**
	 * this is a common method used for Service call.
	 * 
	 * @param context
	 *            client context
	 * @return this returns map
	 */
	protected Map<String, String> executeServiceRequest(ClientContext context) throws ConnectorServiceException {

		String response = null;
		// The base URL is resolved first; on the secure path this also sets a system property
		// before any request is made.
		String serviceURL = this.getServiceBaseURL(context) + REST_SERVICE_EXT;
		// The value is stored on the instance and read back later in this call for the request
		// parameters.
		this.maxRetry = context.getMaxRetry();
		// Default timeout in milliseconds, used when the context carries -1; any other value,
		// including 0, replaces it.
		int connectionTimeOut = 10000;

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Using " + REST_PROTOCOL + " Protocol");
			LOGGER.debug("serviceURL :: " + serviceURL);
		}

		String requestxml = preprocessRequestMsg(context);
		int result = 0;
		HttpUtil.Response resp = null;
		try {

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("TimeOut and MaxRetry values from clientcontext");
				LOGGER.debug("TimeOservicebaseURLut :: " + context.getConnectionTimeOut());
				LOGGER.debug("maxRetry :: " + context.getMaxRetry());
			}

			if (context.getConnectionTimeOut() != -1)
				connectionTimeOut = context.getConnectionTimeOut();

			// Reassigns the value already taken at the start; a -1 stays -1 and is handed to
			// HttpUtil as is.
			if (context.getMaxRetry() != -1)
				this.maxRetry = context.getMaxRetry();

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Final TimeOut and MaxRetry values");
				LOGGER.debug("TimeOut :: " + connectionTimeOut);
				LOGGER.debug("maxRetry :: " + this.maxRetry);
			}

			HttpUtil.HTTPRequestParameters requestParameters = HttpUtil.getInstance().new HTTPRequestParameters();
			requestParameters.setURL(serviceURL);

			// Body, content type and charset of the POST entity.
			String[] requestEntity = { requestxml, "text/xml", "ISO-8859-1" };
			requestParameters.setRequestEntity(requestEntity);
			requestParameters.setMaxRetries(this.maxRetry);
			requestParameters.setConnectionTimeOut(connectionTimeOut);

			resp = HttpUtil.getInstance().fetchPostResponse(requestParameters);
			result = resp.getStatusCode();

			// The body is read before the finally block releases the connection, so response stays
			// usable after the try.
			response = IOUtils.toString(resp.getResponseDataStream());
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Response status code: " + result);
			}
		} catch (URISyntaxException e) {
			LOGGER.error("A http exception occured while making the connector rest call", e);
			throw new ConnectorServiceException(CONNECTOR_UNAVAILABLE_URL_ERROR, serviceURL,
					context.getParam(CONNECTOR_ID), e);
		} catch (IOException e) {
			LOGGER.error("An IO exception occured while making the connector rest call", e);
			throw new ConnectorServiceException(CONNECTOR_IO_ERROR, serviceURL, context.getParam(CONNECTOR_ID), e);
		} finally {
			if (resp != null) {
				// Released whenever a response object was obtained, even if reading the body
				// failed.
				HttpUtil.getInstance().releaseConnection(resp.getClientWrapper());
			}
		}

		// Only exactly 200 counts as success; a 201, for example, goes to the fault branch.
		if (result == SUCCESS_STATUS_CODE) {
			response = postprocessResponseMsg(response, context);

			return getMapFromString(response);

		} else {
			// A 404 throws without reading the body.
			if (result == UNAVAILABLE_STATUS_CODE) {
				LOGGER.error("The service returned a " + UNAVAILABLE_STATUS_CODE);
				throw new ConnectorServiceException(CONNECTOR_UNAVAILABLE_URL_ERROR);
			} else {
				// Any other code, such as 500, expects an XMLFault body whose extracted text
				// becomes the AnalyticsServiceException message. A body that is not a fault
				// document instead raises ConnectorServiceException from parseXMLFault.
				response = parseXMLFault(response, context);

				LOGGER.error("Error response from the server " + response);
				throw new AnalyticsServiceException(response);
			}
		}

	}

	/**
	 * @param response
	 *            the response
	 * @return the return type map.
	 */
	private Map<String, String> getMapFromString(final String response) {
		Map<String, String> connectionMap;
		JSONObject jsonObj = null;
		// Each top-level JSON key becomes one entry read with getString, so {"clientId":"a"}
		// yields clientId mapped to "a". Invalid JSON becomes ConnectorServiceException with the
		// response parse key.
		connectionMap = Collections.synchronizedMap(new HashMap<String, String>());
		try {
			jsonObj = new JSONObject(response);
			Iterator<?> it = jsonObj.keys();
			while (it.hasNext()) {
				String key = (String) it.next();
				String value = jsonObj.getString(key);
				connectionMap.put(key, value);
			}
			return connectionMap;

		} catch (JSONException e) {
			throw new ConnectorServiceException(CONNECTOR_RESPONSE_PARSE_ERROR, e);
		}
	}

	/**
	 * method to build the request message from the client context.
	 * 
	 * @param context
	 *            client context
	 * @return return xml
	 */
	private String preprocessRequestMsg(ClientContext context) {
		StringBuffer retVal = new StringBuffer();
		retVal.append("<requestXml>");

		StringWriter sw = new StringWriter();

		try {
			JAXBContext jContext = JAXBContext.newInstance(ClientContext.class);
			Marshaller marshaller = jContext.createMarshaller();

			// JAXB_FRAGMENT leaves out the XML declaration so the marshalled context can sit
			// inside the envelope.
			marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);
			marshaller.marshal(context, sw);
			String finalXml = sw.toString();

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Serialized context : " + finalXml);
			}
			String encReq = finalXml;

			// Envelope shape:
			// <requestXml><isCompressed>false</isCompressed><request>...</request></requestXml>,
			// where the flag mirrors context.isCompressed().
			retVal.append("<" + IS_COMPRESSED + ">" + context.isCompressed() + "</" + IS_COMPRESSED + ">");

			// Uncompressed, the marshalled XML is inserted as child markup; compressed, it becomes
			// Base64 text.
			String compRequest = checkAndCompressRequest(encReq, context);

			retVal.append("<request>" + compRequest + "</request>");
			retVal.append("</requestXml>");
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Pre proccessed request message : " + retVal.toString());
			}
			return retVal.toString();
		} catch (JAXBException e) {
			throw new ConnectorServiceException(CONNECTOR_REQUEST_PARSE_ERROR, e);
		}

	}

	private String checkAndCompressRequest(String request, ClientContext context) {
		String requestType = context.getRequestType();
		// check for the request type and perform compression accordingly.
		if (requestType.equalsIgnoreCase(REST_PROTOCOL)) {
			if (context.isCompressed()) {
				return CompressionUtil.compress(request);
			} else {
				return request;
			}

		} else {

			return request;
		}
	}

	/**
	 * method to check the nature of connector service call, i.e secure (https) or non-secure (http) and return the
	 * service Access URL.
	 * 
	 * @param context
	 *            client context
	 * @return String serviceBaseURL services base URL
	 */
	private String getServiceBaseURL(ClientContext context) {

		String serviceBaseURL = "";

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("isSecure :: " + context.isSecure());
		}

		if (context.isSecure()) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Using Secure Communication - HTTPS/SSL");
			}

			// Secure path: https with sslPort. The trust store location is written to the
			// javax.net.ssl.trustStore system property, which is shared by the whole JVM.
			serviceBaseURL = "https://" + context.getServerName() + ":" + context.getSslPort();
			System.setProperty("javax.net.ssl.trustStore", context.getTrustStoreLocation());

		} else {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Using HTTP Communication ");
			}

			serviceBaseURL = "http://" + context.getServerName() + ":" + context.getPortNumber();
		}

		return serviceBaseURL;
	}

	/**
	 * method to perform any post processing on the respose message.
	 * 
	 * @param responseXml
	 *            responseXml
	 * @param context
	 *            client context
	 * @return return xml
	 */
	private String postprocessResponseMsg(String responseXml, ClientContext context) {
		String retVal = null;

		try {
			JAXBContext jaxbContext = JAXBContext.newInstance(ConnectorResponse.class);

			Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();

			StringReader responseReader = new StringReader(responseXml);

			ConnectorResponse response = (ConnectorResponse) unmarshaller.unmarshal(responseReader);

			// Decompression needs both the isCompressed flag in the reply and a REST request type;
			// otherwise the response text is returned as received.
			if (response.getIsCompressed() && context.getRequestType().equalsIgnoreCase(REST_PROTOCOL)) {
				retVal = CompressionUtil.decompress(response.getResponse());
			} else {
				retVal = response.getResponse();
			}

		} catch (JAXBException e) {
			// Unmarshalling failures are reported with the server name and the connector id.
			throw new ConnectorServiceException(context.getServerName(), context.getParam(CONNECTOR_ID), e);
		}

		return retVal;
	}

	/**
	 * @param response
	 *            the response
	 * @param context
	 *            the client context
	 * @return the fault string
	 */
	private String parseXMLFault(String response, ClientContext context) {
		String faultString = "";
		try {
			JAXBContext jaxbContext = JAXBContext.newInstance(ConnectorFaultResponse.class);

			Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();

			StringReader responseReader = new StringReader(response);

			ConnectorFaultResponse faultResponse = (ConnectorFaultResponse) unmarshaller.unmarshal(responseReader);
			// Keeps only the text after the last colon, so "env:Server: Bad id" gives " Bad id"
			// with its leading space. With no colon, lastIndexOf returns -1 and the whole string
			// is kept.
			faultString = faultResponse.getFaultstring().substring(faultResponse.getFaultstring().lastIndexOf(":") + 1);
		} catch (JAXBException e) {
			throw new ConnectorServiceException(context.getServerName(), context.getParam(CONNECTOR_ID), e);
		}
		return faultString;
	}
}
