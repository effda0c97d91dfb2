/*
 * Holds a thumbnail's path, URL, parent file path and hybrid-app flag for display in the UI; only
 * setPath transforms its input.
 */
package com.hp.wcm.wcmservice.model;

import com.melvaza.cssdk.filesys.CSVPath;

/**
 * This class is used to model the thumbnail data to be returned back to UI for display
 * 
 * 
 */
public class ThumbnailPaths {
	private String path;
	private String url;
	private String parentFileVPath;
	/**
	 * Starts false, but the boxed setter can store null.
	 */
	private Boolean isHybridApp = false;

	public String getParentFileVPath() {
		return this.parentFileVPath;
	}

	public void setParentFileVPath(String parentFileVPath) {
		this.parentFileVPath = parentFileVPath;
	}

	public String getPath() {
		return this.path;
	}

	/**
	 * Parses the argument as a CSVPath and stores getPathNoServer() as a string. getPath can
	 * therefore return a different string from the one passed in.
	 */
	public void setPath(String vpath) {
		CSVPath vPath = new CSVPath(vpath);
		this.path =vPath.getPathNoServer().toString();
	}

	public String getUrl() {
		return url;
	}
	public void setUrl(String seedUrl) {
		this.url = seedUrl;
	}

	public Boolean getIsHybridApp() {
		return this.isHybridApp;
	}

	public void setIsHybridApp(Boolean isHybridApp) {
		this.isHybridApp = isHybridApp;
	}
}
