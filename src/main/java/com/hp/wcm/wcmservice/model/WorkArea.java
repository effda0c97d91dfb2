package com.hp.wcm.wcmservice.model;

/**
 * A workarea of a branch as listed in the store tree: name, description, owner and group
 * display names, and vpath.
 */
public class WorkArea {

	private String name;

	private String description;

	/**
	 * Display name of the workarea's owner.
	 */
	private String owner;

	/**
	 * Display name of the workarea's group; empty when the workarea has none.
	 */
	private String group;

	/**
	 * Vpath of the workarea.
	 */
	private String workAreaVPath;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getWorkAreaVPath() {
		return workAreaVPath;
	}

	public void setWorkAreaVPath(String workAreaVPath) {
		this.workAreaVPath = workAreaVPath;
	}
}
