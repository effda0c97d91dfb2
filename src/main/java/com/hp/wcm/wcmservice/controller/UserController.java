/*
 * Serves the current user, and display names for given user IDs, as JSON. Both come from the
 * UserService that the base controller supplies for RequestType.USER.
 */
package com.hp.wcm.wcmservice.controller;

import com.hp.wcm.wcmservice.model.User;
import com.hp.wcm.wcmservice.request.RequestType;
import com.hp.wcm.wcmservice.service.cssdk.UserService;

import java.util.List;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/current-user")
public class UserController extends AbstractWCMController implements
PermissionMarker {
	/**
	 * No sub-path, so this answers GET on /current-user itself with the user for the current
	 * client.
	 */
	@RequestMapping(method = RequestMethod.GET, produces = "application/json")
	@ResponseBody
	public User getUser() {
		UserService service = (UserService) getService(RequestType.USER);
		return service.getUser(getCSClient());
	}
	
	/**
	 * userid may repeat to give several IDs. It is optional, so when none are sent the list
	 * reaches the service as null.
	 */
	@RequestMapping(value="/displaynames", method = RequestMethod.GET, produces = "application/json")
	@ResponseBody
	public List<User> getUserDisplayNames(@RequestParam(value="userid",required=false) List<String> userIds) {
		UserService service = (UserService) getService(RequestType.USER);
		return service.getUserDisplayNames(userIds, getCSClient());
	}
	

}
