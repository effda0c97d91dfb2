package com.hp.wcm.wcmservice.model;

import com.melvaza.livesite.model.property.BaseProperty;

/**
 * One exposed group of a page component's data: its id, name and label, copied out of the
 * component property at construction. Its type is always "Group".
 */
public class DataGroup {

	private String id;
	private String name;
	private String label;
	private String type;

	/**
	 * All fields stay null, and with no setters such an instance stays empty.
	 */
	public DataGroup() {
		super();
	}

	/**
	 * Unlike DataDatum, no value is read; only the id, name, label and type are.
	 */
	public DataGroup(BaseProperty property) {
		this.id = property.getId();
		this.name = property.getName();
		this.label = property.getLabel();
		this.type = property.getType();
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
}
