/*
 * Exposes read-only JSON listings of branches and stores. Each handler fetches the
 * TeamSiteStoreService from the base controller by request type and calls it with the current
 * getCSClient() client.
 */
package com.hp.wcm.wcmservice.controller;

import com.hp.wcm.wcmservice.model.BranchNode;
import com.hp.wcm.wcmservice.model.NodeType;
import com.hp.wcm.wcmservice.model.StoreNode;
import com.hp.wcm.wcmservice.request.RequestType;
import com.hp.wcm.wcmservice.service.cssdk.TeamSiteStoreService;
import com.melvaza.cssdk.filesys.CSVPath;

import java.util.List;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class TeamSiteStoreController extends AbstractWCMController implements
		PermissionMarker {
	/**
	 * Starting node used when the request has no "node" parameter.
	 */
	private static final String DEFAULT_MAIN_BRANCH = "/default/main";
	private static final String BRANCH = "BRANCH";

	/**
	 * All three parameters are optional. nodeType arrives as text, defaults to "BRANCH" and is
	 * converted by Spring to the NodeType enum, so an unknown name fails binding before the method
	 * runs.
	 */
	@RequestMapping(value="/branches" , method = RequestMethod.GET , produces="application/json")
	@ResponseBody
	public List<BranchNode> getBranches(
			@RequestParam(defaultValue = DEFAULT_MAIN_BRANCH, required = false) String node,
			@RequestParam(required = false) String query ,
			@RequestParam(defaultValue = BRANCH , required = false) NodeType nodeType) {
		TeamSiteStoreService service = (TeamSiteStoreService) getService(RequestType.TEAMSITESTORE);
		// The node string is wrapped in a CSVPath, and a null query is passed through as is.
		return service.getBranches(getCSClient(), new CSVPath(node) , query , nodeType);
	}
	
	@RequestMapping(value="/stores" , method = RequestMethod.GET , produces="application/json")
	@ResponseBody
	public List<StoreNode> getStores() {
		TeamSiteStoreService service = (TeamSiteStoreService) getService(RequestType.TEAMSITESTORE);
		return service.getStores(getCSClient());
	}

}
