/*
 * Lists components as a paginated JSON result, building a component request from the query, sort,
 * paging, folder and basic flag and handing it to the ComponentService.
 */
package com.hp.wcm.wcmservice.controller;

import com.hp.wcm.wcmservice.model.Component;
import com.hp.wcm.wcmservice.request.ComponentRequest;
import com.hp.wcm.wcmservice.request.RequestType;
import com.hp.wcm.wcmservice.request.builder.ComponentRequestBuilder;
import com.hp.wcm.wcmservice.request.builder.RequestBuilder;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.hp.wcm.wcmservice.service.cssdk.ComponentService;

import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Exposes component services
 * 
 */

@Controller
@RequestMapping("/components")
public class ComponentController extends AbstractWCMController implements PermissionMarker {

	/**
	 * With nothing given, results are sorted by "-modDate", start at offset 0, hold up to 10
	 * items, and basic is false.
	 */
	@RequestMapping(method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public PaginationResponse<Component> getComponents(@RequestParam(required = false) String query,
			@RequestParam(defaultValue = "-modDate", required = false) String sort,
			@RequestParam(required = false) String folder,
			@RequestParam(defaultValue = "0", required = false) Integer offset,
			@RequestParam(defaultValue = "10", required = false) Integer limit,
			@RequestParam(defaultValue = "false", required = false) Boolean basic) {

		// The builder methods return the base builder type, so the result of pagination must be
		// cast back to ComponentRequestBuilder before basic can be called; this assumes
		// createRequestBuilder returns a ComponentRequestBuilder for COMPONENTS.
		ComponentRequestBuilder requestBuilder = ((ComponentRequestBuilder) RequestBuilder.createRequestBuilder(
				RequestType.COMPONENTS, request).query(query).pagination(sort, offset, limit)).basic(basic);

		requestBuilder.folder(folder);

		ComponentService service = (ComponentService) getService(RequestType.COMPONENTS);

		return service.getComponents((ComponentRequest) requestBuilder.buildRequest());

	}

}
