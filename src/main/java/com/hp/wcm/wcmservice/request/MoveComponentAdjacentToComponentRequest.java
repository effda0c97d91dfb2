/*
 * Carries the target of a move that places a component beside another component. It names the
 * neighbouring component, the column index and whether each side is a placeholder. The constraints
 * apply only when a bean validator checks the object.
 */
package com.hp.wcm.wcmservice.request;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

/**
 * Move a Component adjacent to another component
 */
public class MoveComponentAdjacentToComponentRequest {

	@NotNull
	private String adjacentComponentId;

	/**
	 * Validation accepts only 0 or 1 here, and rejects null.
	 */
	@NotNull
	@Min(0)
	@Max(1)
	private Integer columnIndex;
	
	private boolean isComponentPlaceholder = false;

	private boolean isAdjacentCompPlaceholder = false;

	public String getAdjacentComponentId() {
		return adjacentComponentId;
	}

	public void setAdjacentComponentId(String adjacentComponentId) {
		this.adjacentComponentId = adjacentComponentId;
	}

	/**
	 * Unboxes the Integer, so calling this before a value is set throws a NullPointerException.
	 */
	public int getColumnIndex() {
		return columnIndex;
	}

	public void setColumnIndex(Integer columnIndex) {
		this.columnIndex = columnIndex;
	}

	public boolean getIsComponentPlaceholder() {
		return isComponentPlaceholder;
	}

	public void setIsComponentPlaceholder(boolean isComponentPlaceholder) {
		this.isComponentPlaceholder = isComponentPlaceholder;
	}

	public boolean getIsAdjacentCompPlaceholder() {
		return isAdjacentCompPlaceholder;
	}

	public void setIsAdjacentCompPlaceholder(boolean isAdjacentCompPlaceholder) {
		this.isAdjacentCompPlaceholder = isAdjacentCompPlaceholder;
	}

}
