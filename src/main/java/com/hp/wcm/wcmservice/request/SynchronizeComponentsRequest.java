/*
 * Carries a 0-or-1 action and a comma-separated list of component ids. The list is split on each
 * read.
 */
package com.hp.wcm.wcmservice.request;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

/**
 * Synchronize the Components
 */
public class SynchronizeComponentsRequest {

	/**
	 * Validation allows only 0 or 1 and rejects null.
	 */
	@NotNull
	@Min(0)
	@Max(1)
	private Integer action;

	@NotNull
	private String componentIds;

	public int getAction() {
		return action;
	}

	public void setAction(Integer action) {
		this.action = action;
	}

	public String[] getComponentIds() {
		// Splits on commas and trims the spaces around them. For example, "a , b,c" gives
		// ["a","b","c"]. A null field throws a NullPointerException here.
		return componentIds.split("\\s*,\\s*");
	}

	public void setComponentIds(String componentIds) {
		this.componentIds = componentIds;
	}
}
