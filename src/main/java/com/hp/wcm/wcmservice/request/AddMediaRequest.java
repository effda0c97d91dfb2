package com.hp.wcm.wcmservice.request;

/**
 * 
 * Request class used to add a media component to a layout
 * element or PlaceHolder.<br/>
 * <br/>
 * The request extends AddRequest with the asset id and the asset type
 * of the media to add
 * 
 */
public class AddMediaRequest extends AddRequest {

	private String assetId;

	private AssetTypeEnum type;

	public AssetTypeEnum getType() {
		return type;
	}

	/**
	 * The type arrives as a string and is matched case-insensitively; an unknown or empty value
	 * leaves the type null.
	 */
	public void setType(String type) {
		this.type = AssetTypeEnum.fromString(type);
	}

	public String getAssetId() {
		return assetId;
	}

	public void setAssetId(String assetId) {
		this.assetId = assetId;
	}
}
