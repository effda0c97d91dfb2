/*
 * Carries column ids and column sizes as two strings, both required when the object is validated.
 */
package com.hp.wcm.wcmservice.request;

import javax.validation.constraints.NotNull;

/**
 * Resize the columns of current LayoutElement according to the parameter
 */
public class ResizeColumnsRequest {

	@NotNull
	private String columnIds;

	@NotNull
	private String columnSizes;

	public String getColumnIds()
	{
		return columnIds;
	}

	public void setColumnIds(String columnIds)
	{
		this.columnIds = columnIds;
	}

	public String getColumnSizes()
	{
		return columnSizes;
	}

	/**
	 * The parameter is called columnRatios but is stored as columnSizes; the text is not parsed
	 * here.
	 */
	public void setColumnSizes(String columnRatios)
	{
		this.columnSizes = columnRatios;
	}
}
