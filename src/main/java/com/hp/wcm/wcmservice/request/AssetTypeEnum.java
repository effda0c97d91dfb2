package com.hp.wcm.wcmservice.request;

import org.apache.commons.lang3.StringUtils;

/**
 * 
 * Represents supported eAMS asset types
 * 
 * 
 */
public enum AssetTypeEnum {

	AUDIO("audio"), 
	VIDEO("video"), 
	IMAGE("image"), 
	CSS("css"), 
	DOCUMENT("document"), 
	EXCEL("excel"), 
	HTML("html"), 
	JAVASCRIPT("javascript"), 
	OTHER("other"), 
	POWERPOINT("powerpoint"), 
	XML("xml"), 
	XSL("xsl"), 
	TXT("txt"), 
	NON_ASSET("non-asset"), 
	SITE_PAGE("site-page"), 
	SITE_TEMPLATE("site-template"),
	APK("apk"),
	IPA("ipa"),
	TYPE_EXTERNAL("external"),
	TYPE_TEAMSITE("teamsite"),
	TYPE_MISSING("missing");

	/**
	 * String only, not an enum constant, so fromString("Unknown") returns null.
	 */
	public static final String UNKNOWN_ASSET_TYPE = "Unknown";
	private String assetType;

	private AssetTypeEnum(String assetType) {
		this.assetType = assetType;
	}

	public String getAssetType() {
		return assetType;
	}

	/**
	 * Match AssetTypeEnum value to enum value by string without case sensitivity
	 * (upper/lower case does not matter)
	 * 
	 * @param assetType
	 * @return AssetTypeEnum value found for string match otherwise null
	 */
	public static AssetTypeEnum fromString(String assetType) {
		// Null or empty input returns null; callers must handle null.
		if (StringUtils.isNotEmpty(assetType)) {
			for (AssetTypeEnum type : AssetTypeEnum.values()) {
				// Matches the lowercase label, so "TYPE_EXTERNAL" fails while "external" matches.
				if (assetType.equalsIgnoreCase(type.assetType)) {
					return type;
				}
			}
		}

		return null; // no match
	}

	/**
	 * Check if assetType string is recognized by AssetTypeEnum
	 * 
	 * @param assetType
	 * @return boolean true if assetType match is found otherwise false
	 */
	public static boolean isValid(String assetType) {
		return (fromString(assetType) != null);
	}

	@Override
	public String toString() {
		return assetType;
	}
}
