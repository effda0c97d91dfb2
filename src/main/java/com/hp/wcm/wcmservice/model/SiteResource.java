package com.hp.wcm.wcmservice.model;

import com.melvaza.livesite.model.mobile.Device;

import java.util.List;

/**
 * A resource (style sheet or script) included in the pages of a site: its path, type, whether
 * it is enabled, whether it is set on the site itself, and the devices it applies to.
 */
public class SiteResource {

	private String path;
	/**
	 * Numeric resource type, stored as given; it is not checked against any range.
	 */
	private int type;
	private boolean isEnabled;
	/**
	 * True when the resource is set on the site itself.
	 */
	private boolean isSiteResource;
	private List<Device> devices;

	public SiteResource() {
	}

	/**
	 * The devices list is stored as passed, not copied.
	 */
	public SiteResource(String path, int type, boolean isEnabled, boolean isSiteResource, List<Device> devices) {
		this.path = path;
		this.type = type;
		this.isEnabled = isEnabled;
		this.isSiteResource = isSiteResource;
		this.devices = devices;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * False until set.
	 */
	public boolean getIsEnabled() {
		return isEnabled;
	}

	public void setIsEnabled(boolean isEnabled) {
		this.isEnabled = isEnabled;
	}

	public boolean getIsSiteResource() {
		return isSiteResource;
	}

	public void setIsSiteResource(boolean isSiteResource) {
		this.isSiteResource = isSiteResource;
	}

	public List<Device> getDevices() {
		return devices;
	}

	public void setDevices(List<Device> devices) {
		this.devices = devices;
	}
}
