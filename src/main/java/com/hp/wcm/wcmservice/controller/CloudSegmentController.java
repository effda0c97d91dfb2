/*
 * Routes project-scoped cloud segment requests under /projects/{projectId}/cloud/{cloudSource} to
 * a CloudSegmentService that the factory picks per request from the cloudSource path segment,
 * returning its CloudSegmentResponse as JSON. Segment reads pass a client from getCSClient() and
 * the projectId, while isEnabled and getPortofolios call the service with no arguments, so
 * projectId only shapes their URL. Save and delete give the raw servlet request and response to
 * the service, which reads the posted data itself. @Lazy defers creating this controller until it
 * is first needed.
 */
package com.hp.wcm.wcmservice.controller;

import com.hp.wcm.wcmservice.cloudsegment.service.CloudSegmentResponse;
import com.hp.wcm.wcmservice.cloudsegment.service.CloudSegmentService;
import com.hp.wcm.wcmservice.cloudsegment.service.CloudSegmentServiceFactory;
import com.melvaza.livesite.json.JsonConfig;
import com.melvaza.permission.model.PermissionsOperation;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Lazy
@Controller
@RequestMapping(value = "/projects/{projectId}/cloud")
public class CloudSegmentController extends AbstractWCMController {

    /**
     * Static map keyed by method name: reads are ALWAYS_ALLOWED, while saving and deleting
     * segments both need the same "base.targeting.segments.create" permission.
     */
    private static Map<String, PermissionsOperation> cloudSegmentMethodToOperationMap = new HashMap<String, PermissionsOperation>();

    static {

        cloudSegmentMethodToOperationMap.put("getSegments", PermissionsOperation.ALWAYS_ALLOWED);
        cloudSegmentMethodToOperationMap.put("getSegmentDetails", PermissionsOperation.ALWAYS_ALLOWED);
        cloudSegmentMethodToOperationMap.put("isEnabled", PermissionsOperation.ALWAYS_ALLOWED);
        cloudSegmentMethodToOperationMap.put("getPortofolios", PermissionsOperation.ALWAYS_ALLOWED);
        cloudSegmentMethodToOperationMap.put("saveSegments", new PermissionsOperation("base.targeting.segments.create"));
        cloudSegmentMethodToOperationMap.put("deleteSegments", new PermissionsOperation("base.targeting.segments.create"));
    }

    @Autowired
    private CloudSegmentServiceFactory cloudSegmentServiceFactory;

    /**
     * Created once with default settings when the class loads; being protected static, it is
     * shared with subclasses.
     */
    protected static final JsonConfig JSON_CONFIG_RULE_FORM;

    static {
        JSON_CONFIG_RULE_FORM = new JsonConfig();
    }

    @Override
    public Map<String, PermissionsOperation> getPermissionMap() {
        return cloudSegmentMethodToOperationMap;
    }

    @RequestMapping(value = "/{cloudSource}/segments", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    public @ResponseBody
    CloudSegmentResponse getSegments(@PathVariable String projectId, @PathVariable String cloudSource) throws IOException, ServletException {
        // The factory decides which service backs a given cloudSource, so one controller serves
        // every source; the project id and current client narrow the call.
        CloudSegmentService service = cloudSegmentServiceFactory.getService(cloudSource);
        return service.getSegments(getCSClient(), projectId);
    }

    @RequestMapping(value = "/{cloudSource}/segments/{segmentId}", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    public @ResponseBody
    CloudSegmentResponse getSegmentDetails(@PathVariable String projectId, @PathVariable String cloudSource, @PathVariable String segmentId) throws IOException, ServletException {
        CloudSegmentService service = cloudSegmentServiceFactory.getService(cloudSource);
        return service.getSegment(getCSClient(), projectId, segmentId);
    }

    @RequestMapping(value = "/{cloudSource}/status", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    public @ResponseBody
    CloudSegmentResponse isEnabled(@PathVariable String projectId, @PathVariable String cloudSource) throws IOException, ServletException {
        CloudSegmentService service = cloudSegmentServiceFactory.getService(cloudSource);
        // Only the cloudSource matters here; projectId is bound from the path but not passed on.
        return service.isEnabled();
    }

    @RequestMapping(value = "/{cloudSource}/portfolios", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    public @ResponseBody
    CloudSegmentResponse getPortofolios(@PathVariable String projectId, @PathVariable String cloudSource) {
        CloudSegmentService service = cloudSegmentServiceFactory.getService(cloudSource);
        return service.getPortofolios();
    }

    @RequestMapping(value = "/{cloudSource}/segments/save", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
    public @ResponseBody
    CloudSegmentResponse saveSegments(@PathVariable String projectId, @PathVariable String cloudSource, HttpServletRequest request, HttpServletResponse response) {
        CloudSegmentService service = cloudSegmentServiceFactory.getService(cloudSource);
        // The service gets the raw request and response, so the request body is read there, not
        // bound by Spring in this method.
        return service.saveSegments(getCSClient(), projectId, request, response);
    }

    @RequestMapping(value = "/{cloudSource}/segments/delete", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
    public @ResponseBody
    CloudSegmentResponse deleteSegments(@PathVariable String projectId, @PathVariable String cloudSource, HttpServletRequest request, HttpServletResponse response) {
        CloudSegmentService service = cloudSegmentServiceFactory.getService(cloudSource);
        // Same hand-off as saveSegments, guarded by the same create permission in the map above.
        return service.deleteSegments(getCSClient(), projectId, request, response);
    }

}
