/*
 * Turns a loose map of request parameters into typed fields for a component update, while keeping
 * a string copy of each parameter in requestMap. The constructor copies every entry as a string
 * first, then reads the property id, the position stored under "position:" plus that id, and the
 * preview, in-context-edit and property-type values, each through its setter. Setters keep the
 * defaults when given null, and setPropertyId and setPosition also write their values back into
 * requestMap.
 */
package com.hp.wcm.wcmservice.request;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class UpdateComponentRequest {

	public final static String PARAM_PROPERTY_ID_KEY = "propertyID";
	public final static String PARAM_POSITION_PREFIX_KEY = "position:";

	private final static String PARAM_IS_COMPONENT_PREVIEW_KEY = "isComponentPreview";
	private final static String PARAM_IS_IN_CONTEXT_EDIT_KEY = "isInContextEdit";
	private final static String PARAM_TYPE_OF_PROPERTIES_KEY = "typeOfProperties";

	private String propertyId;
	// All other params besides propertyId
	private int position = 0;

	private boolean isComponentPreview = false;
	private boolean isInContextEdit = true;

	/**
	 * Kept when the input has no typeOfProperties entry.
	 */
	private String typeOfProperties = "dataProperties";

	// Key-value pairs of all the request params.
	private Map<String, String> requestMap = new HashMap<String, String>();

	public UpdateComponentRequest(Map<String, Object> updateComponentRequestMap) {
		if (updateComponentRequestMap != null) {

			Set<Map.Entry<String, Object>> entries = updateComponentRequestMap.entrySet();

			Iterator<Map.Entry<String, Object>> iterator = entries.iterator();

			while (iterator != null && iterator.hasNext()) {
				Map.Entry<String, Object> entry = iterator.next();
				// Each value is turned into a string with toString, so a null value in the input
				// map throws NullPointerException here.
				requestMap.put(entry.getKey(), entry.getValue().toString());
			}

			// Initializing the params with input values.
			String inputPropertyId = (String) updateComponentRequestMap.get(PARAM_PROPERTY_ID_KEY);
			// The property id must be set before the position, because the position key is built
			// from it; for id "p1" the key read is "position:p1".
			setPropertyId(inputPropertyId);
			// The cast needs an Integer value; a String such as "2" throws ClassCastException.
			setPosition((Integer) updateComponentRequestMap.get(PARAM_POSITION_PREFIX_KEY + inputPropertyId));
			setIsComponentPreview((Boolean) updateComponentRequestMap.get(PARAM_IS_COMPONENT_PREVIEW_KEY));
			setIsInContextEdit((Boolean) updateComponentRequestMap.get(PARAM_IS_IN_CONTEXT_EDIT_KEY));
			setTypeOfProperties((String) updateComponentRequestMap.get(PARAM_TYPE_OF_PROPERTIES_KEY));
		}
	}

	public String getPropertyId() {
		return this.propertyId;
	}

	public void setPropertyId(String propertyId) {
		// A null id leaves both the field and requestMap unchanged.
		if (propertyId != null) {
			this.propertyId = propertyId;
			requestMap.put(PARAM_PROPERTY_ID_KEY, this.propertyId);
		}
	}

	public int getPosition() {
		return this.position;
	}

	public void setPosition(Integer positionStr) {
		if (positionStr != null) {
			this.position = positionStr;
		}
		// Runs even for null input, storing the current position, 0 by default; with no property
		// id the key becomes "position:null".
		requestMap.put(PARAM_POSITION_PREFIX_KEY + this.propertyId, position + "");
	}

	public boolean isComponentPreview() {
		return this.isComponentPreview;
	}

	public void setIsComponentPreview(Boolean isComponentPreviewInput) {
		if (isComponentPreviewInput != null) {
			try {
				this.isComponentPreview = isComponentPreviewInput;
			} catch (Exception ignored) {
				// Default = false
			}
		}
	}

	public boolean isInContextEdit() {
		return this.isInContextEdit;
	}

	public void setIsInContextEdit(Boolean isInContextEditInput) {
		if (isInContextEditInput != null) {
			try {
				this.isInContextEdit = isInContextEditInput;
			} catch (Exception ignored) {
				// Default = true
			}
		}
	}

	public String getTypeOfProperties() {
		return this.typeOfProperties;
	}

	public void setTypeOfProperties(String typeOfProperties) {
		if (typeOfProperties != null) {
			this.typeOfProperties = typeOfProperties;
		}
	}

	/**
	 * Returns the map held by this object, so changes made through it affect this request.
	 */
	public Map<String, String> getRequestMap() {
		return this.requestMap;
	}

	/**
	 * Checks if two update component requests are same or not. 
	 * @param updateComponentRequest
	 */
	public boolean equals(UpdateComponentRequest updateComponentRequest) {
		// Takes an UpdateComponentRequest rather than Object, so it overloads Object.equals and
		// runs only when the argument's static type matches; requestMap is not compared, and a
		// null property id on this side throws NullPointerException.
		if (this.getPropertyId().equals(updateComponentRequest.getPropertyId())
				&& this.getTypeOfProperties().equals(updateComponentRequest.getTypeOfProperties())
				&& this.getPosition() == updateComponentRequest.getPosition()
				&& this.isComponentPreview() == updateComponentRequest.isComponentPreview()
				&& this.isInContextEdit() == updateComponentRequest.isInContextEdit()) {
			return true;
		}

		return false;
	}
}
