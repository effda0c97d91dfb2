package com.hp.wcm.wcmservice.request;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

/**
 * Move a Component(inside Root layout element) from one column to outside of a parent
 * column to create a new column.
 */
public class MoveComponentToNewColumnRequest {

	@NotNull
	private String layoutElementId;

	/**
	 * Must be present and zero or more; unlike the adjacent move, it has no upper limit.
	 */
	@NotNull
	@Min(0)
	private Integer columnIndex;
	
	private boolean isPlaceholder = false;

	public String getLayoutElementId() {
		return layoutElementId;
	}

	public void setLayoutElementId(String layoutElementId) {
		this.layoutElementId = layoutElementId;
	}

	/**
	 * Unboxes; throws NullPointerException while columnIndex is unset.
	 */
	public int getColumnIndex() {
		return columnIndex;
	}

	public void setColumnIndex(Integer columnIndex) {
		this.columnIndex = columnIndex;
	}
	
	/**
	 * Accessor with the getIs prefix.
	 */
	public boolean getIsPlaceholder() {
		return isPlaceholder;
	}

	public void setIsPlaceholder(boolean isPlaceholder) {
		this.isPlaceholder = isPlaceholder;
	}
}
