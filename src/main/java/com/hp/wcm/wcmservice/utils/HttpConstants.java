package com.hp.wcm.wcmservice.utils;

/**
 * HTTP constants
 * 
 */
public interface HttpConstants {
	/**
	 * URL for browser locale
	 */
	public static final String BROWSER_LOCALE = "/locale";
	/**
	 * LS Context attribute name
	 */
	public static final String REQUEST_ATTR_LSCONTEXT = "lscontext";
	/**
	 * Encoding
	 */
	public static final String DEFAULT_ENCODING = "UTF-8";
	/**
	 * Authentication cookie name
	 */
	public static final String AUTH_COOKIE_NAME = "IWAUTH";
	/**
	 * Submit statuses url piece
	 */
	public static final String SUBMIT_STATUSES_URL = "/submitStatuses";
	/**
	 * Publish statuses url piece
	 */
	public static final String PUBLISH_STATUSES_URL = "/publishStatuses";
	
	/**
	 * Scheme string for proxy settings; kept here with the other shared HTTP constants.
	 */
	public static final String PROXY_HTTP = "http";
	
}
