package com.hp.wcm.wcmservice.request;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

/**
 * Move a Component from a column if it is a component in a column, to RootLayoutElement level,
 * OR just change its order in the RootLayoutElement.
 */
public class MoveComponentToRootLayoutRequest {
	/**
	 * -1 is allowed, so the smallest accepted index is below zero.
	 */
	@NotNull
	@Min(-1)
	private Integer index;

	private boolean fullWidth;
	
	private boolean isPlaceholder = false;

	/**
	 * Unboxes; throws NullPointerException while index is unset.
	 */
	public int getIndex()
	{
		return index;
	}

	public void setIndex(Integer index)
	{
		this.index = index;
	}

	public boolean isFullWidth()
	{
		return fullWidth;
	}

	public void setFullWidth(boolean fullWidth)
	{
		this.fullWidth = fullWidth;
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
