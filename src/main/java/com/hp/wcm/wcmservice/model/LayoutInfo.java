package com.hp.wcm.wcmservice.model;

import java.util.Collection;

/**
 * A layout of a page type: its id and name, the UI framework it uses and the paths of that
 * framework's files, and whether it is the site's default layout.
 */
public class LayoutInfo {

	private String id;

	private String name;

	private String frameWorkName;

	/**
	 * Can hold several paths, one per framework file; null until set.
	 */
	private Collection<String> frameWorkPath;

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

	public String getFrameWorkName() {
		return frameWorkName;
	}

	public void setFrameWorkName(String frameWorkName) {
		this.frameWorkName = frameWorkName;
	}

	public Collection<String> getFrameWorkPath() {
		return frameWorkPath;
	}

	public void setFrameWorkPath(Collection<String> frameWorkPath) {
		this.frameWorkPath = frameWorkPath;
	}

	/**
	 * Named getIsSiteDefault, so bean introspection names the property isSiteDefault; renaming the
	 * getter renames the property.
	 */
	public boolean getIsSiteDefault() {
		return isSiteDefault;
	}

	public void setIsSiteDefault(boolean isSiteDefault) {
		this.isSiteDefault = isSiteDefault;
	}
}
