/*
 * JAXB binding for a fault document whose root is XMLFault in the annotated namespace;
 * ConnectorService reads only its faultstring when a call fails.
 */
package com.hp.wcm.wcmservice.analytics.model;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "XMLFault", namespace = "http://cxf.apache.org/bindings/xformat")
public class ConnectorFaultResponse {
	private String faultstring;

	/**
	 * @return the faultstring
	 */
	public String getFaultstring() {
		return faultstring;
	}

	/**
	 * @param faultstring
	 *            the faultstring to set
	 */
	public void setFaultstring(String faultstring) {
		this.faultstring = faultstring;
	}
}
