package com.hp.wcm.wcmservice.model;

/**
 * A store file imported from the media management system: the id, version and modification
 * date of the asset it came from, and the file's name, vpath, folder, last modifier and publish
 * state.
 */
public class MediaManagementAssetStatus {

	/**
	 * Id of the asset in the media management system.
	 */
	private String id;

	private String name;

	/**
	 * Version of the asset when it was imported, as a decimal string.
	 */
	private String version;

	/**
	 * Modification date of the asset, kept as text rather than parsed.
	 */
	private String modifiedDate;

	/**
	 * User who last modified the store file.
	 */
	private String modUser;

	/**
	 * Vpath of the store file.
	 */
	private String vpath;

	/**
	 * Workarea relative path of the file's folder; "/" for the area root.
	 */
	private String workareaRelativePath;

	/**
	 * Publish state of the file, as text.
	 */
	private String publishStatus;

	/**
	 * Zero until setPublishDate is called, because a long field defaults to 0.
	 */
	private long publishDate;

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

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getModifiedDate() {
		return modifiedDate;
	}

	public void setModifiedDate(String modifiedDate) {
		this.modifiedDate = modifiedDate;
	}

	public String getModUser() {
		return modUser;
	}

	public void setModUser(String modUser) {
		this.modUser = modUser;
	}

	public String getVpath() {
		return vpath;
	}

	public void setVpath(String vpath) {
		this.vpath = vpath;
	}

	public String getWorkareaRelativePath() {
		return workareaRelativePath;
	}

	public void setWorkareaRelativePath(String workareaRelativePath) {
		this.workareaRelativePath = workareaRelativePath;
	}

	public String getPublishStatus() {
		return publishStatus;
	}

	public void setPublishStatus(String publishStatus) {
		this.publishStatus = publishStatus;
	}

	/**
	 * Returns 0 for a record whose publish date was never set.
	 */
	public long getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(long publishDate) {
		this.publishDate = publishDate;
	}
}
