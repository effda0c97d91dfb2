/*
 * Declares page-level suggestion lookups. Given a client, a request and the LiveSite page context,
 * one returns paginated asset suggestions and the other a plain list of keyword suggestions, and
 * both may throw TeamsiteServiceException.
 */
package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;
import com.hp.wcm.wcmservice.model.AssetBase;
import com.hp.wcm.wcmservice.model.KeywordSuggestion;
import com.hp.wcm.wcmservice.request.AssetKeywordSuggestRequest;
import com.hp.wcm.wcmservice.request.AssetSuggestRequest;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.melvaza.authentication.service.Service;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.livesite.iw.servlet.LiveSiteContext;

import java.util.List;

public interface AssetSuggestionService extends Service {

	PaginationResponse<AssetBase> getAssetSuggestionsForPage(CSClient client,
			AssetSuggestRequest request, LiveSiteContext context) throws TeamsiteServiceException;

	List<KeywordSuggestion> getKeywordSuggestionsForPage(CSClient client,
			AssetKeywordSuggestRequest request, LiveSiteContext context) throws TeamsiteServiceException;


}
