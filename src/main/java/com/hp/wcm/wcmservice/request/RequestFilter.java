/*
 * One search filter: a filter type, an optional field, a value and a data type.
 * GlobalSearchRequest builds NAME filters through the three-argument constructor and EXTENDED
 * filters through the four-argument one.
 */
package com.hp.wcm.wcmservice.request;

import com.melvaza.cssdk.common.query.CSDataType;

/**
 * Implementation of a filter for search requests.
 */
public class RequestFilter {

	private String field;
	private String value;
	private RequestFilterType type;
	private CSDataType dataType;
	
	public RequestFilter() {
		
	}

	/**
	 * Sets the field as well, for filters that target a named attribute.
	 */
	public RequestFilter(RequestFilterType type, String field, String value, CSDataType dataType) {
		this.type = type;
		this.field = field;
		this.value = value;
		this.dataType = dataType;
	}
	
	/**
	 * Leaves the field null, so the filter consists of the type and value alone.
	 */
	public RequestFilter(RequestFilterType type, String value, CSDataType dataType) {
		this.type = type;
		this.field = null;
		this.value = value;
		this.dataType = dataType;
	}

	
	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public RequestFilterType getType() {
		return type;
	}

	public void setType(RequestFilterType type) {
		this.type = type;
	}

	public CSDataType getDataType() {
		return dataType;
	}

	public void setDataType(CSDataType dataType) {
		this.dataType = dataType;
	}
}
