/*
 * Answers GET /reviewers with a JSON UserList. The optional workarea parameter, which is null when
 * absent, is passed unchanged with the client from getCSClient to the service registered for
 * RequestType.REVIEWERS.
 */
package com.hp.wcm.wcmservice.controller;

import com.hp.wcm.wcmservice.model.UserList;
import com.hp.wcm.wcmservice.request.RequestType;
import com.hp.wcm.wcmservice.service.cssdk.ReviewerService;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value="/reviewers")
public class ReviewerController extends AbstractWCMController implements PermissionMarker {
    
    @RequestMapping(method=RequestMethod.GET, produces= {"application/json"})
    @ResponseBody
    public UserList getReviewers(@RequestParam(required = false) String workarea) {
        // The lookup is cast to ReviewerService, so any other service type registered under this
        // key would fail with ClassCastException.
        ReviewerService service = (ReviewerService) getService(RequestType.REVIEWERS); 
        return service.getReviewers(getCSClient(), workarea);
    }
    
}
