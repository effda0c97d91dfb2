package com.hp.wcm.wcmservice.model;

/**
 * An enabled content source (external content provider): its provider code, display name,
 * implementing class and provider type.
 */
public class ContentSourceModel {

	/**
	 * All four fields start null and are kept as given.
	 */
	private String code;

	private String name;

	/**
	 * Held as a name only; nothing here checks that it names a class that can be loaded.
	 */
	private String className;

	private String providerType;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getProviderType() {
		return providerType;
	}

	public void setProviderType(String providerType) {
		this.providerType = providerType;
	}
}
