package com.hp.wcm.wcmservice.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A page type that pages and templates can be created with: its id, name and layouts, and
 * whether it is the site's default page type.
 */
public class PageTypeInfo {

	private String id;

	private String name;

	/**
	 * Starts empty, so the getter is not null unless setLayouts was given null.
	 */
	private List<LayoutInfo> layouts = new ArrayList<LayoutInfo>();

	private boolean isSiteDefault;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the held list itself; adding to it changes this object.
	 */
	public List<LayoutInfo> getLayouts() {
		return layouts;
	}

	public void setLayouts(List<LayoutInfo> layouts) {
		this.layouts = layouts;
	}

	/**
	 * False until set.
	 */
	public boolean getIsSiteDefault() {
		return isSiteDefault;
	}

	public void setIsSiteDefault(boolean isSiteDefault) {
		this.isSiteDefault = isSiteDefault;
	}
}
