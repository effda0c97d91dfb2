/*
 * Base for add requests, holding the target placeholder or layout element, the insert position and
 * the full-width flag; subclasses fill these through the four-argument constructor or the setters.
 */
package com.hp.wcm.wcmservice.request;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

public abstract class AddRequest {
	private String placeHolderId;
	private String layoutElementId;
	@NotNull()
	@Min(-1)
	private Integer index;
	private boolean fullWidth;

	public AddRequest() {}
	
	public AddRequest(String placeholderId, String layoutElementId ,int index, boolean fullWidth) {
		this.placeHolderId = placeholderId;
		this.layoutElementId = layoutElementId;
		this.index = index;
		this.fullWidth = fullWidth;
	}
	
	public String getPlaceHolderId() {
		return placeHolderId;
	}

	public void setPlaceHolderId(String placeHolderId) {
		this.placeHolderId = placeHolderId;
	}

	public String getLayoutElementId() {
		return layoutElementId;
	}

	public void setLayoutElementId(String layoutElementId) {
		this.layoutElementId = layoutElementId;
	}

	/**
	 * Unboxing throws NullPointerException when index was never set, such as after the no-argument
	 * constructor.
	 */
	public int getIndex() {
		return index;
	}

	public void setIndex(Integer index) {
		this.index = index;
	}

	public boolean isFullWidth() {
		return fullWidth;
	}

	public void setFullWidth(boolean fullWidth) {
		this.fullWidth = fullWidth;
	}
}
