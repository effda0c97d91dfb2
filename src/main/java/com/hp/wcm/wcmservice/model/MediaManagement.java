package com.hp.wcm.wcmservice.model;

/**
 * Connection details of the media management system, as configured for its connector: the
 * service and adaptive media URLs, the client id, and the account used to sign in.
 */
public class MediaManagement {

	/**
	 * Base URL of the media management service.
	 */
	private String mediaManagementURL;

	private String adaptiveMediaURL;

	private String clientID;

	private String username;

	/**
	 * Kept and returned as set; getters and setters do no checks.
	 */
	private String password;

	public String getMediaManagementURL() {
		return mediaManagementURL;
	}

	public void setMediaManagementURL(String mediaManagementURL) {
		this.mediaManagementURL = mediaManagementURL;
	}

	public String getAdaptiveMediaURL() {
		return adaptiveMediaURL;
	}

	public void setAdaptiveMediaURL(String adaptiveMediaURL) {
		this.adaptiveMediaURL = adaptiveMediaURL;
	}

	/**
	 * The accessors keep the lowercase "c" in their names, so Java callers must use this spelling.
	 */
	public String getclientID() {
		return clientID;
	}

	public void setclientID(String clientID) {
		this.clientID = clientID;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
