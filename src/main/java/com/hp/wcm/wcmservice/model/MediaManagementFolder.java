/*
 * Describes a media-management folder as an id, a name, a subfolder count and an optional list of
 * child folders of the same type, which together form a tree.
 */
package com.hp.wcm.wcmservice.model;

import java.util.List;

public class MediaManagementFolder {
	private String folderId;
	private String folderName;
	/**
	 * Set independently of subFolders, so it need not equal the list's size.
	 */
	private int count;

	private List<MediaManagementFolder> subFolders;

	public MediaManagementFolder(String id, String name, int subFoldersCount, List<MediaManagementFolder> subFolders) {
		this.folderId = id;
		this.folderName = name;
		this.count = subFoldersCount;
		this.subFolders = subFolders;
	}

	/**
	 * Leaves count at 0 and subFolders null, so subFolderList returns null for folders built here.
	 */
	public MediaManagementFolder(String id, String name) {
		this.folderId = id;
		this.folderName = name;

	}

	public void setFolderId(String id) {
		this.folderId = id;
	}

	public String getFolderId() {
		return folderId;
	}

	public void setFolderName(String name) {
		this.folderName = name;
	}

	public String getFolderName() {
		return folderName;
	}

	public void setSubFoldersCount(int count) {
		this.count = count;
	}

	public int getSubfoldersCount() {
		return count;
	}

	public void setSubFolders(List<MediaManagementFolder> subfolders) {
		this.subFolders = subfolders;
	}

	public List<MediaManagementFolder> subFolderList() {
		return this.subFolders;
	}

}
