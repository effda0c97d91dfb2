package com.hp.wcm.wcmservice.model;

import com.melvaza.livesite.model.property.BaseProperty;

/**
 * One exposed datum of a page component's data: its id, name, label, type and value, copied out
 * of the component property at construction.
 */
public class DataDatum {

	private String id;
	private String name;
	private String label;
	private String type;
	private String value;

	public DataDatum() {
		super();
	}

	/**
	 * Reads each field once; later changes to the property do not show here. The no-argument
	 * constructor leaves all fields null, and with no setters they stay null.
	 */
	public DataDatum(BaseProperty property) {
		this.id = property.getId();
		this.name = property.getName();
		this.label = property.getLabel();
		this.type = property.getType();
		this.value = property.getValue();
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}

	public String getType() {
		return type;
	}

	public String getValue() {
		return value;
	}
}
