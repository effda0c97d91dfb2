/*
 * Request naming a layout element and a non-negative index to duplicate, both required by bean
 * validation.
 */
package com.hp.wcm.wcmservice.request;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

public class DuplicateComponentRequest {
	@NotNull
	private String layoutElementId;
	@NotNull()
	@Min(0)
	private Integer index;


	public String getLayoutElementId() {
		return layoutElementId;
	}

	public void setLayoutElementId(String layoutElementId) {
		this.layoutElementId = layoutElementId;
	}

	/**
	 * Unboxing throws NullPointerException if index is null.
	 */
	public int getIndex() {
		return index;
	}

	public void setIndex(Integer index) {
		this.index = index;
	}

}
