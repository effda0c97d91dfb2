package com.hp.wcm.wcmservice.connector;

import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;

/**
 * Specific/chained exception to get defined connector specific information, for
 * more specific check
 * 
 */
public class ConnectorServiceException extends TeamsiteServiceException {

	/**
	 * Both stay null when one of the constructors without server URL and connector ID is used.
	 */
	private String serverUrl;
	private String connectorId;

	/**
	 * 
	 * @param serverUrl
	 *            : the URL of Teamsite Server
	 * @param connectorId
	 *            : the Connector Id
	 * @param ex
	 *            : the ancestor exception
	 */
	public ConnectorServiceException(String serverUrl, String connectorId,
			Exception ex) {
		super(ex);
		setConnectorId(connectorId);
		setServerUrl(serverUrl);
	}

	/**
	 * The error ID goes to the parent; server URL and connector ID are kept here for toString and
	 * callers that check them.
	 */
	public ConnectorServiceException(String errorId, String serverUrl,
			String connectorId, Exception ex) {
		super(errorId, ex);
		setConnectorId(connectorId);
		setServerUrl(serverUrl);
	}

	public ConnectorServiceException(Exception ex) {
		super(ex);
	}

	public ConnectorServiceException(String errorId, Exception ex) {
		super(errorId, ex);
	}

	public ConnectorServiceException(String errorId) {
		super(errorId);
	}

	/**
	 * @return the serverUrl
	 */
	public String getServerUrl() {
		return serverUrl;
	}

	/**
	 * @param serverUrl
	 *            the serverUrl to set
	 */
	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	/**
	 * @return the connectorId
	 */
	public String getConnectorId() {
		return connectorId;
	}

	/**
	 * @param connectorId
	 *            the connectorId to set
	 */
	public void setConnectorId(String connectorId) {
		this.connectorId = connectorId;
	}

	@Override
	public String toString() {
		// The server URL and connector ID are appended only when set, so exceptions built without
		// them print the same as the parent.
		StringBuffer buffer = new StringBuffer(super.toString());
		if (getServerUrl() != null) {
			buffer.append(" server url=").append(getServerUrl());
		}
		if (getConnectorId() != null) {
			buffer.append(" connector ID=").append(getConnectorId());
		}
		return buffer.toString();
	}

}
