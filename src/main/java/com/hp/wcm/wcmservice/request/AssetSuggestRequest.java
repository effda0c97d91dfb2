package com.hp.wcm.wcmservice.request;

/**
 * 
 * Request for asset suggestions for a page or a template.<br/>
 * <br/>
 * It extends AssetRequest, whose category, locale, paging and sort settings
 * restrict the suggested assets, with the id and the type of the source
 * (page or template) the suggestions are made for.
 * 
 */
public class AssetSuggestRequest extends AssetRequest {

    /**
     * Vpath-encoded area relative path of the page or template.
     */
    private String sourceId;

    /**
     * Asset type of the source, as read by AssetTypeEnum.fromString.
     */
    private String sourceType;

    /**
     * Both source fields start null and are stored as given; sourceType is not checked against
     * AssetTypeEnum here.
     */
    public AssetSuggestRequest() {
        super();
    }

    public String getSourceId() {
        return sourceId;
    }

    /**
     * Stored still vpath-encoded; no decoding happens in this class.
     */
    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }
}
