package com.hp.wcm.wcmservice.request;

import org.apache.commons.lang3.StringUtils;

/**
 * 
 * Represents supported eAMS asset categories.
 * 
 * 
 */
public enum AssetCategoryEnum {

	MEDIA("media"), RESOURCES("resources"), NON_ASSET("non-asset");

	private String assetCategory;

	private AssetCategoryEnum(String assetCategory) {
		this.assetCategory = assetCategory;
	}

	public String getAssetCategory() {
		return assetCategory;
	}

	/**
	 * Match AssetCategoryEnum value to enum value by string without case sensitivity
	 * (upper/lower case does not matter)
	 * 
	 * @param assetCategory
	 * @return AssetCategoryEnum value found for string match otherwise null
	 */
	public static AssetCategoryEnum fromString(String assetCategory) {
		// Null or empty input returns null without scanning the values.
		if (StringUtils.isNotEmpty(assetCategory)) {
			for (AssetCategoryEnum category : AssetCategoryEnum.values()) {
				// Compared against the lowercase label, not the constant name, so "non-asset"
				// matches but "NON_ASSET" does not.
				if (assetCategory.equalsIgnoreCase(category.assetCategory)) {
					return category;
				}
			}
		}

		return null; // no match
	}

	/**
	 * Check if assetCategory string is recognized by AssetCategoryEnum
	 * 
	 * @param assetCategory
	 * @return boolean true if assetCategory match is found otherwise false
	 */
	public static boolean isValid(String assetCategory) {
		return (fromString(assetCategory) != null);
	}

	@Override
	public String toString() {
		return assetCategory;
	}
}
