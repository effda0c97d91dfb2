/*
 * Handles segment-site requests under /projects/{projectId}/segments in two styles.
 * getSegmentSites and updateSegmentSites take path and JSON body arguments and return a
 * PaginationResponse of SiteSegmentBean, serialized as JSON. loadSegmentSites and saveSegmentSites
 * instead bind a SegmentForm from the posted parameters and write their result through
 * LivesiteController.jsonResponse. Every handler fetches the service for RequestType.SEGMENTS and
 * passes it the client from getCSClient.
 */
package com.hp.wcm.wcmservice.controller;

import com.hp.wcm.wcmservice.model.SegmentForm;
import com.hp.wcm.wcmservice.model.SiteSegmentBean;
import com.hp.wcm.wcmservice.request.RequestType;
import com.hp.wcm.wcmservice.request.TargetingRequest;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.hp.wcm.wcmservice.service.cssdk.SegmentService;
import com.hp.wcm.wcmservice.service.cssdk.SegmentServiceImpl;
import com.melvaza.livesite.web.LivesiteController;
import com.melvaza.permission.model.PermissionsOperation;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/projects/{projectId}/segments")
public class SegmentController extends AbstractWCMController implements PermissionMarker {

    /**
     * The keys are handler method names. getSegmentSites and loadSegmentSites are always allowed,
     * while the two write handlers each need their own named operation.
     */
    protected static Map<String, PermissionsOperation> methodToOperationMap = new HashMap<String, PermissionsOperation>();

    public static final String CONTENT_TYPE_TEXT = "text/xml; charset=";

    static {

        methodToOperationMap.put("getSegmentSites", PermissionsOperation.ALWAYS_ALLOWED);

        methodToOperationMap.put("updateSegmentSites", new PermissionsOperation("item.segment.enableDisable"));

        methodToOperationMap.put("saveSegmentSites", new PermissionsOperation("base.targeting.segments.create"));

        methodToOperationMap.put("loadSegmentSites", PermissionsOperation.ALWAYS_ALLOWED);
    }

    /**
     * 
     * @param projectId
     * @param segmentId
     */
    @RequestMapping(value = "/{segmentId}/getSegmentSites", method = RequestMethod.GET, produces = "application/json")
    @ResponseBody
    public PaginationResponse<SiteSegmentBean> getSegmentSites(@PathVariable String projectId, @PathVariable String segmentId) {
        // The lookup is cast to SegmentServiceImpl here and in each handler below, so any other
        // SegmentService implementation registered for this type would throw ClassCastException.
        SegmentService service = (SegmentServiceImpl) getService(RequestType.SEGMENTS);

        // The controller and service names cross over: this handler calls the service's
        // loadSegmentSites, while the controller's loadSegmentSites calls the service's
        // getSegmentSites.
        return service.loadSegmentSites(getCSClient(), projectId, segmentId, request);
    }


    @RequestMapping(value = "/loadSegmentSites", method = RequestMethod.POST)
    public String loadSegmentSites(@ModelAttribute("segmentForm") SegmentForm segmentForm, HttpServletRequest request,
            HttpServletResponse response) throws IOException, ServletException {

        SegmentService service = (SegmentServiceImpl) getService(RequestType.SEGMENTS);
        LivesiteController livesiteInstance = LivesiteController.getInstance();
        List<Map<String, Object>> segmentSites = service.getSegmentSites(getCSClient(), segmentForm);

        // The list is put in the JSON response under the key segmentSites, with a new empty
        // HashMap as the last argument.
        return livesiteInstance.jsonResponse(request, response, "segmentSites", segmentSites, new HashMap());
    }


    /**
     * Saves the segment sites
     * 
     * @return response
     */
    @RequestMapping(value = "/saveSegmentSites", method = RequestMethod.POST)
    public String saveSegmentSites(@ModelAttribute("segmentForm") SegmentForm segmentForm, HttpServletRequest request,
            HttpServletResponse response) throws IOException, ServletException {
        SegmentService service = (SegmentServiceImpl) getService(RequestType.SEGMENTS);
        LivesiteController livesiteInstance = LivesiteController.getInstance();

        // Calls the service's saveSegmentSite (singular) with the bound form, whereas
        // updateSegmentSites below calls the plural saveSegmentSites with a TargetingRequest.
        Map<String, String> messages = service.saveSegmentSite(getCSClient(), segmentForm);

        return livesiteInstance.jsonResponse(request, response, messages);
    }


    /**
     * update segment sites
     * 
     * @param projectId
     * 
     * @param segmentRequest
     * @return the updated segment sites
     */
    @RequestMapping(value = "/updateSegmentSites", method = RequestMethod.POST, produces = "application/json")
    @ResponseBody
    public PaginationResponse<SiteSegmentBean> updateSegmentSites(@PathVariable String projectId,
            @RequestBody TargetingRequest segmentRequest) {
        SegmentService service = (SegmentServiceImpl) getService(RequestType.SEGMENTS);
        // The TargetingRequest comes from the JSON body. Unlike saveSegmentSites, this handler
        // returns a PaginationResponse rather than a message map, and it is guarded by
        // item.segment.enableDisable instead of the create operation.
        return service.saveSegmentSites(getCSClient(), segmentRequest, request);
    }

}
