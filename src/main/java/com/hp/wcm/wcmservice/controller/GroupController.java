/*
 * Serves two GET endpoints under /groups. Each one fetches the group service through getService
 * with the GROUPS request type and passes it the current content-store client. The older endpoint
 * returns the strings that searchGroup finds for an optional groupId. The /all endpoint returns
 * GroupInfo objects for every group.
 */
package com.hp.wcm.wcmservice.controller;

import com.hp.wcm.wcmservice.request.RequestType;
import com.hp.wcm.wcmservice.service.cssdk.GroupInfo;
import com.hp.wcm.wcmservice.service.cssdk.GroupService;

import java.util.List;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/groups")
public class GroupController extends AbstractWCMController implements PermissionMarker {

	@RequestMapping(method = RequestMethod.GET)
	@ResponseBody
	@Deprecated
	public List<String> getGroups(@RequestParam(required = false) String groupId) {
		// groupId is optional, so it may be null when the query parameter is absent, and it
		// reaches searchGroup unchanged.
		GroupService gService = (GroupService) getService(RequestType.GROUPS);
		return gService.searchGroup(getCSClient(), groupId);
	}

	@RequestMapping(value = "/all", method = RequestMethod.GET)
	@ResponseBody
	public List<GroupInfo> getAllGroups() {
		GroupService service = (GroupService) getService(RequestType.GROUPS);
		return service.getAllGroups(getCSClient());
	}

}
