/*
 * Holds one media-management asset as plain mutable state: an id, a name, preview and thumbnail
 * paths, an adaptive media URL, a format, an import-permission flag and a folder path. The
 * constructor fills every field except the folder path, which only setMMFolderPath assigns.
 */
package com.hp.wcm.wcmservice.model;

public class MediaManagementAsset {
	private String id;

	private String name;
	private String previewPath;
	private String thumbnailPath;
	private String adaptiveMediaURL;

	private String format;
	/**
	 * This is a boxed Boolean, so it is null whenever the caller passes null to the constructor or
	 * setter.
	 */
	private Boolean importPermission;
	private String mmfolderPath;

	/**
	 * The path argument becomes previewPath, and mmfolderPath stays null until setMMFolderPath is
	 * called.
	 */
	public MediaManagementAsset(String id, String name, String path, String thumbNailpath, String adaptiveMediaURL,
			String format, Boolean importPermission) {

		this.id = id;
		this.name = name;
		this.previewPath = path;
		this.thumbnailPath = thumbNailpath;
		this.adaptiveMediaURL = adaptiveMediaURL;
		this.format = format;
		this.importPermission = importPermission;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setPreviewPath(String path) {
		this.previewPath = path;
	}

	/**
	 * Returns previewPath, which is the value written by the constructor's path argument or by
	 * setPreviewPath.
	 */
	public String getPath() {
		return previewPath;
	}

	public void setThumbnailPath(String path) {
		this.thumbnailPath = path;
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	public void setAdaptiveMediaURL(String adaptiveMediaURL) {
		this.adaptiveMediaURL = adaptiveMediaURL;
	}

	public String getAdaptiveMediaURL() {
		return adaptiveMediaURL;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getFormat() {
		return this.format;
	}

	public void setMMFolderPath(String path) {
		this.mmfolderPath = path;
	}

	public String getMMFolderPath() {
		return this.mmfolderPath;
	}

	public void setImportPermission(Boolean permission) {
		this.importPermission = permission;
	}

	public Boolean getImportPermission() {
		return this.importPermission;
	}
}
