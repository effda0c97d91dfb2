/*
 * Describes moving a component into a layout element's column at a given position, with a flag for
 * placeholders.
 */
package com.hp.wcm.wcmservice.request;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

/**
 * Move a Component(inside Root layout element) from one column to outside that
 * column.
 */
public class MoveComponentToColumnRequest {

	@NotNull
	private String layoutElementId;

	/**
	 * Validation requires a value of 0 or more.
	 */
	@NotNull
	@Min(0)
	private Integer index;

	private boolean isPlaceholder = false;

	public String getLayoutElementId() {
		return layoutElementId;
	}

	public void setLayoutElementId(String layoutElementId) {
		this.layoutElementId = layoutElementId;
	}

	/**
	 * Unboxes the Integer, so calling this while index is null throws a NullPointerException.
	 */
	public int getIndex() {
		return index;
	}

	public void setIndex(Integer index) {
		this.index = index;
	}

	public boolean getIsPlaceholder() {
		return isPlaceholder;
	}

	public void setIsPlaceholder(boolean isPlaceholder) {
		this.isPlaceholder = isPlaceholder;
	}
}
