package com.hp.wcm.wcmservice.analytics.model;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "responseXml")
public class ConnectorResponse {

	/**
	 * Boxed, so it is null when the element is absent; unboxing it in the response check then
	 * throws a NullPointerException.
	 */
	private Boolean isCompressed;

	/**
	 * Holds the payload, either plain or Base64-encoded deflate data, depending on isCompressed.
	 */
	private String response;

	/**
	 * @return the isCompressed
	 */

	public Boolean getIsCompressed() {
		return isCompressed;
	}

	/**
	 * @param isCompressed
	 *            the isCompressed to set
	 */
	public void setIsCompressed(Boolean isCompressed) {
		this.isCompressed = isCompressed;
	}

	/**
	 * @return the response
	 */

	public String getResponse() {
		return response;
	}

	/**
	 * @param response
	 *            the response to set
	 */
	public void setResponse(String response) {
		this.response = response;
	}

}
