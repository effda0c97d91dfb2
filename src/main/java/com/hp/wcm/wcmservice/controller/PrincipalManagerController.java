/*
 * Serves one POST endpoint under /principalManager that returns all roles, users and groups as a
 * JSON string, built entirely by the principal manager service from the client supplied by the
 * base class.
 */
package com.hp.wcm.wcmservice.controller;

import com.hp.wcm.wcmservice.request.RequestType;
import com.hp.wcm.wcmservice.service.cssdk.PrincipalManagerService;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Controller to manage urls for principals (roles, users, groups).
 */
@Controller
@RequestMapping("/principalManager")
public class PrincipalManagerController extends AbstractWCMController implements PermissionMarker {

    /**
     * Method to get Roles/Users/Groups info.
     *
     * @return Json string
     */
    @RequestMapping(value = "/getAllTsUsersGroupsRoles",
            method = RequestMethod.POST,
            produces = "application/json")
    @ResponseBody
    public String getAllTsUsersGroupsRoles() {
        // The service is looked up by request type and cast, so a service of another type
        // registered under PRINCIPAL_MANAGER_SRV would fail here with a ClassCastException.
        PrincipalManagerService service = (PrincipalManagerService) getService(RequestType.PRINCIPAL_MANAGER_SRV);
        return service.getAllRolesUsersGroupsAsJson(getCSClient());
    }
}
