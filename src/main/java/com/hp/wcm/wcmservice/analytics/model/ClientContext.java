package com.hp.wcm.wcmservice.analytics.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * The client context class defines the service method context passed by the
 * consumer to the service.
 */

@XmlRootElement(name = "clientContext")
public class ClientContext implements Serializable {

	/**
	 * Default serialversion id.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Collection of key value pairs.
	 */
	private ArrayList<ConnectorParam> params = new ArrayList<ConnectorParam>();

	/**
	 * Unique name for the connector artifact.
	 */
	private String adaptorId = null;

	/**
	 * Unique name of the service method which needs to be executed.
	 */
	private String methodName = null;

	/**
	 * client id.
	 */
	private String clientId = null;

	/**
	 * service Id.
	 */
	private String serviceId = null;

	/**
	 * request Type.
	 */
	private String requestType = "REST";
	
	/**
	 * Has no default, so it stays null until set; it is not marked transient, so JAXB serializes
	 * it through its getter and setter.
	 */
	private String locale;

	/**
	 * flag to indicate whether the service request/response should be
	 * compressed or not.
	 */
	private boolean isCompressed = false;

	/**
	 * specifies whether encryption needs to be performed on the request and
	 * response data.
	 */
	private boolean isEncrypted = false;

	/**
	 * specifies whether service communication is secure or not. If secure, the
	 * service address protocol will be changed to https.
	 */
	private boolean isSecure = false;
	
	/**
	 * specifies maximum time allotted for a call to the service.
	 */
	private int connectionTimeOut = -1 ;

	
	/**
	 * specifies the number of retries that need to be made for a failing service call.
	 */
	private int maxRetry = -1;

	/**
	 * Server's DNS Name.
	 */
	private String serverName;

	/**
	 * trustStoreLocation.
	 */
	private String trustStoreLocation;

	
	/**
	 * SslPort.
	 */
	private int sslPort;

	
	/**
	 * portNumber.
	 */
	private int portNumber;
	
	/**
	 * @param locale
	 */
	public void setLocale(String locale) {
		this.locale = locale;
	}
	
	/**
	 * @return the locale
	 */
	public String getLocale(){
		return locale;
	}
	
	

	/**
	 * no argument constructor.
	 */
	public ClientContext() {

	}

	/**
	 * constructor.
	 * 
	 * @param theadaptorId
	 *            unique identifier for the connector artifact.
	 * @param themethodName
	 *            the service method name that needs to be executed.
	 */
	public ClientContext(String theadaptorId, String themethodName) {
		// Only the adaptor and method are set here; every other field keeps its declared default,
		// such as request type "REST" and timeout and retry of -1.
		this.adaptorId = theadaptorId;
		this.methodName = themethodName;
	}

	
	
	/**
	 * @return the isCompressed
	 */
	@XmlTransient
	public boolean isCompressed() {
		// Marked transient, so the flag is not part of the marshalled context; the request wrapper
		// carries it separately as its own element.
		return isCompressed;
	}

	/**
	 * @param isCompressed
	 *            the isCompressed to set
	 */
	public void setCompressed(boolean isCompressed) {
		this.isCompressed = isCompressed;
	}

	/**
	 * @return the isEncrypted
	 */
	
	@XmlTransient
	public boolean isEncrypted() {
		return isEncrypted;
	}

	/**
	 * @param isEncrypted
	 *            the isEncrypted to set
	 */
	public void setEncrypted(boolean isEncrypted) {
		this.isEncrypted = isEncrypted;
	}

	
	/**
	 * @return the isSecure
	 */
	@XmlElement(name = "isSecure")
	public boolean isSecure() {
		// Serialized under the element name "isSecure" rather than the bean name "secure", so the
		// receiving side must expect that name.
		return isSecure;
	}

	/**
	 * @param isSecure
	 *            the isSecure to set
	 */
	public void setSecure(boolean isSecure) {
		this.isSecure = isSecure;
	}

	
	/**
	 * @return the requestType
	 */
	public String getRequestType() {
		return requestType;
	}

	/**
	 * @param requestType
	 *            the requestType to set
	 */
	public void setRequestType(String requestType) {
		// Compared case-insensitively against "REST" when compression is decided, so "rest" and
		// "REST" behave the same; a null value would fail that comparison.
		this.requestType = requestType;
	}

	/**
	 * setting the client Id.
	 * 
	 * @param clientid
	 *            unique session id of the user.
	 */
	public void setClientId(String clientid) {
		this.clientId = clientid;
	}

	/**
	 * getting the client id.
	 * 
	 * @return the unique session id of the user.
	 */

	public String getClientId() {
		return clientId;
	}

	/**
	 * setting the service Id.
	 * 
	 * @param serviceid
	 *            the unique id of the service.
	 */
	public void setServiceId(String serviceid) {
		this.serviceId = serviceid;
	}

	/**
	 * getting the service id.
	 * 
	 * @return the unique id of the service.
	 */
	public String getServiceId() {
		return serviceId;
	}

	/**
	 * sets the connector artifact id.
	 * 
	 * @param adaptorid
	 *            the unique id of the connector artifact.
	 */
	public void setAdaptorId(String adaptorid) {
		this.adaptorId = adaptorid;
	}

	/**
	 * retrieves the connector artifact id.
	 * 
	 * @return the unique id of the connector artifact.
	 */
	public String getAdaptorId() {
		return adaptorId;
	}

	/**
	 * sets the service method name, which needs to be executed.
	 * 
	 * @param methodname
	 *            the service method name, which needs to be executed.
	 */
	public void setMethodName(String methodname) {
		this.methodName = methodname;
	}

	/**
	 * retrieves the service method name which needs to be executed.
	 * 
	 * @return the service method name, which needs to be executed.
	 */
	public String getMethodName() {
		return methodName;
	}

	/**
	 * adds a key value pair to the request.
	 * 
	 * @param paramKey
	 *            unique key of the parameter.
	 * @param paramValue
	 *            value to be associated with the key.
	 */
	public void addParam(String paramKey, String paramValue) {
		// Duplicate keys are kept as separate entries, and getParam returns the first one added.
		this.params.add(new ConnectorParam(paramKey, paramValue));
	}

	/**
	 * retrieves the value using the parameter key.
	 * 
	 * @param paramKey
	 *            unique key of the parameter.
	 * @return the value associated with the key.
	 */
	public String getParam(String paramKey) {
		for (ConnectorParam param : this.params) {
			// Null keys are not handled: a stored param with a null name throws here, while a null
			// paramKey just returns null when no name matches.
			if (param.getName().equals(paramKey)) {
				return param.getValue();
			}
		}
		// Returns null both when the key is absent and when the stored value is null; callers
		// cannot tell these apart.
		return null;
	}

	/**
	 * adds multiple key value pairs to the request.
	 * 
	 * @param paramMap
	 *            a map with multiple key-value pairs
	 */
	public void addParams(Map<String, String> paramMap) {

		// Appends to the existing params and keeps any earlier entries with the same keys, unlike
		// setParams, which replaces them.
		for (Map.Entry<String, String> entry : paramMap.entrySet()) {
			this.params.add(new ConnectorParam(entry.getKey(), entry.getValue()));
		}
	}

	/**
	 * sets multiple key value pairs to the request.
	 * 
	 * @param map
	 *            a map with multiple key value pairs.
	 */
	public void setParams(Map<String, String> map) {
		// Clears first, so the map replaces every earlier entry; an empty map leaves no params at
		// all.
		this.params.clear();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			this.params.add(new ConnectorParam(entry.getKey(), entry.getValue()));
		}
	}

	/**
	 * retrieves the collection of key value pairs.
	 * 
	 * @return the collection of key value pairs.
	 */
	@XmlElements(@XmlElement(name = "param", type = ConnectorParam.class))
	@XmlElementWrapper
	public ArrayList<ConnectorParam> getParams() {
		// Returns the live list, so changes made by the caller change this context and what gets
		// marshalled.
		return params;
	}

	/**
	 * retrieves the connection time out.
	 * 
	 * @return the connection time out.
	 */
	public int getConnectionTimeOut() {
		// A value of -1 means "not set"; the caller then falls back to its own default of 10000
		// ms.
		return connectionTimeOut;
	}

	/**
	 * sets the connection time out.
	 * 
	 * @param tm
	 *            the time out in milliseconds.
	 */
	public void setConnectionTimeOut(int tm) {
		this.connectionTimeOut = tm;
	}

	/**
	 * retrieves the max retry count.
	 * 
	 * @return the max retry count.
	 */
	@XmlTransient
	public int getMaxRetry() {
		// Transient, so it is not sent; -1 is passed through to the HTTP layer as the retry count.
		return maxRetry;
	}

	/**
	 * sets the max retry count.
	 * 
	 * @param maxRetry
	 *            the max retry count.
	 */
	public void setMaxRetry(int maxRetry) {
		this.maxRetry = maxRetry;
	}

	
	/**
	 * returns a string representation of the key-value pair parameters.
	 * 
	 * @return the parameters as a string.
	 */
	@Override
	public String toString() {

		StringBuilder sb = new StringBuilder();
		// Only the params are included; the identifiers, flags and connection settings are left
		// out.
		sb.append(this.params.toString());

		return sb.toString();
	}

	/**
	 * @return the serverName
	 */
	@XmlTransient
	public String getServerName() {
		return serverName;
	}

	/**
	 * @param serverName the serverName to set
	 */
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	/**
	 * @return the trustStoreLocation
	 */
	@XmlTransient
	public String getTrustStoreLocation() {
		return trustStoreLocation;
	}

	/**
	 * @param trustStoreLocation the trustStoreLocation to set
	 */
	public void setTrustStoreLocation(String trustStoreLocation) {
		this.trustStoreLocation = trustStoreLocation;
	}

	/**
	 * @return the sslPort
	 */
	@XmlTransient
	public int getSslPort() {
		// Read only when isSecure is true; the default 0 would give a URL ending in ":0".
		return sslPort;
	}

	/**
	 * @param sslPort the sslPort to set
	 */
	public void setSslPort(int sslPort) {
		this.sslPort = sslPort;
	}

	/**
	 * @return the portNumber
	 */
	@XmlTransient
	public int getPortNumber() {
		return portNumber;
	}

	/**
	 * @param portNumber the portNumber to set
	 */
	public void setPortNumber(int portNumber) {
		this.portNumber = portNumber;
	}
}
