package com.hp.wcm.wcmservice.request;

/**
 * 
 * Request for keyword suggestions for a page or a template of a project.<br/>
 * <br/>
 * It carries the same source (id and type of the page or template) and
 * project as an asset suggestion request, whose query generation it shares.
 * 
 */
public class AssetKeywordSuggestRequest extends AssetSuggestRequest {

    /**
     * Adds no fields; every setting is inherited from AssetSuggestRequest and its parents.
     */
    public AssetKeywordSuggestRequest() {
        super();
    }
}
