package com.hp.wcm.wcmservice.model;

/**
 * The template a page is based on, as mapped from the page's template record: its id, vpath and
 * name, and whether the page is out of date with it, and whether it was moved, renamed or
 * deleted since.
 */
public class PageTemplateData {

	private String id;
	private String vPath;
	private String name;
	/**
	 * All three flags are false until set.
	 */
	private boolean isOutOfDate;
	private boolean isMovedOrRenamed;
	private boolean isDeleted;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getVPath() {
		return vPath;
	}

	public void setVPath(String vPath) {
		this.vPath = vPath;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean getIsOutOfDate() {
		return isOutOfDate;
	}

	public void setIsOutOfDate(boolean isOutOfDate) {
		this.isOutOfDate = isOutOfDate;
	}

	/**
	 * This getter uses the is- prefix while the setter uses setIs-, so bean introspection gives
	 * two names: movedOrRenamed for reading and isMovedOrRenamed for writing.
	 */
	public boolean isMovedOrRenamed() {
		return isMovedOrRenamed;
	}

	public void setIsMovedOrRenamed(boolean isMovedOrRenamed) {
		this.isMovedOrRenamed = isMovedOrRenamed;
	}

	public boolean getIsDeleted() {
		return isDeleted;
	}

	public void setIsDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}
}
