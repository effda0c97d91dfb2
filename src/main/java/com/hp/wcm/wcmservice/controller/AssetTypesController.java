/*
 * Answers GET /assettypes by passing the required category parameter to AssetTypeService and
 * returning its list as JSON.
 */
package com.hp.wcm.wcmservice.controller;

import com.hp.wcm.wcmservice.model.AssetType;
import com.hp.wcm.wcmservice.service.AssetTypeService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Support of {@link AssetType} requests
 * 
 *
 */
@Controller
public class AssetTypesController extends AbstractWCMController implements PermissionMarker {

	@Autowired
	private AssetTypeService service;

	/**
	 * Lets a caller swap in a different AssetTypeService after injection.
	 */
	public void setService(AssetTypeService service) {
		this.service = service;
	}

	/**
	 * This is the only mapping in the class, and there is no class-level prefix, so the path is
	 * not nested under a project.
	 */
	@RequestMapping(value = "/assettypes", method = RequestMethod.GET, produces = "application/json")
	@ResponseBody
	public List<AssetType> getAssetTypesByCategory(@RequestParam(required = true) String category) {
		// The service's list is returned unchanged.
		return service.getAssetTypesByCategory(category);
	}
}
