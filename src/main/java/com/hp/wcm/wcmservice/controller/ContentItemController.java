/*
 * Serves project content items: a paged list of categories and types, a search for content records
 * driven by a JSON request body, and the restore of deleted items from their area-relative paths.
 * Each handler takes the project id from the URL and passes the request on to a service obtained
 * through getService.
 */
package com.hp.wcm.wcmservice.controller;

import com.hp.wcm.wcmservice.model.AssetBase;
import com.hp.wcm.wcmservice.model.ContentItemCategoryType;
import com.hp.wcm.wcmservice.model.WorkareaUpdateRecord;
import com.hp.wcm.wcmservice.request.AssetRequest;
import com.hp.wcm.wcmservice.request.RequestType;
import com.hp.wcm.wcmservice.request.builder.AssetRequestBuilder;
import com.hp.wcm.wcmservice.request.builder.RequestBuilder;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.hp.wcm.wcmservice.service.cssdk.AssetService;
import com.hp.wcm.wcmservice.service.cssdk.ContentItemService;

import java.util.List;

import javax.validation.Valid;

import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Exposes content item services related to a project
 * 
 */
@Controller
@RequestMapping("/projects/{projectId}")
public class ContentItemController extends AbstractWCMController implements PermissionMarker {
	
	/**
	 * With nothing given, results are sorted by "+name" and start at offset 0, with 10 items per
	 * page.
	 */
	@RequestMapping(value = "/categorytypes", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public PaginationResponse<ContentItemCategoryType> getCategoriesAndTypes(@PathVariable String projectId,
			@RequestParam(required = false) String query,
			@RequestParam(defaultValue = "+name", required = false) String sort,
			@RequestParam(defaultValue = "0", required = false) Integer offset,
			@RequestParam(defaultValue = "10", required = false) Integer limit) {

		// The request is built with the ASSETS builder and cast to AssetRequestBuilder so that
		// projectId can be set, but it is answered by the CONTENT_ITEM service.
		AssetRequestBuilder requestBuilder = ((AssetRequestBuilder) RequestBuilder.createRequestBuilder(
				RequestType.ASSETS, request).query(query).pagination(sort, offset, limit)).projectId(projectId);

		ContentItemService service = (ContentItemService) getService(RequestType.CONTENT_ITEM);

		return service.getCategoriesAndTypes((AssetRequest) requestBuilder.buildRequest());

	}
	
	@RequestMapping(value = "/contentitems", method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public PaginationResponse<AssetBase> getChosenCategoryTypesDCRs(@PathVariable String projectId,
			@RequestBody AssetRequest assetRequest) {
		// The path id overwrites any projectId in the body, so the URL alone decides which project
		// is searched.
		assetRequest.setProjectId(projectId);
		ContentItemService service = (ContentItemService) getService(RequestType.CONTENT_ITEM);
		
		return service.getDCRs(getCSClient(), assetRequest);
	}
	
	@RequestMapping(value = "/contentitems/restore", method = RequestMethod.POST)
	@ResponseBody
	public List<WorkareaUpdateRecord> restoreDeletedAssets(@PathVariable String projectId, 
					@Valid @RequestBody List<String> deletedContentItemAreaRelativePaths) {
		
		// Restore is answered by the ASSETS service, not the CONTENT_ITEM service, and returns one
		// update record type per result.
		AssetService service = (AssetService) getService(RequestType.ASSETS);
		return service.restoreDeletedAssets(getCSClient(), projectId, deletedContentItemAreaRelativePaths);
	}

}
