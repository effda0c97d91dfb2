package com.hp.wcm.wcmservice.controller;

import com.hp.wcm.wcmservice.model.Metadata;
import com.hp.wcm.wcmservice.request.RequestType;
import com.hp.wcm.wcmservice.service.lscs.LscsService;
import com.hp.wcm.wcmservice.service.lscs.LscsServiceFactory;
import com.melvaza.permission.model.PermissionsOperation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Controller class for metadata. This controller handles the incoming requests
 * that require information relative to the metadata define in the Content
 * Services.
 */
@Controller
@RequestMapping(value = "")
public class MetadataController extends AbstractWCMController {

    /**
     * The id of the project
     */
    public static final String PROJECT = "projectId";

    /**
     * Map of REST endpoints to the permissions that are necessary to access
     * them. Add any new endpoints to this static map.
     */
    protected static Map<String, PermissionsOperation> methodToOperationMap = new HashMap<String, PermissionsOperation>();
    static {
        // Keys must match handler method names exactly. getMetadata requires no permission.
        methodToOperationMap.put("getMetadata", PermissionsOperation.ALWAYS_ALLOWED);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.hp.wcm.wcmservice.controller.AbstractWCMController#getPermissionMap()
     */
    @Override
    public Map<String, PermissionsOperation> getPermissionMap() {
        // Returns the shared static map itself rather than a copy, so any change to it affects
        // every instance.
        return methodToOperationMap;
    }

    /**
     * This method will return all the metadata available in the live content
     * services system.
     *
     * @param projectId
     *            the id of the project
     * @return a List of MetaData
     */
    @RequestMapping(value = "/projects/{projectId}/metadata", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    public List<Metadata> getMetadata(@PathVariable final String projectId, @RequestParam(required = false, defaultValue = "all") String type) {
        // The LSCS service comes from the LscsServiceFactory singleton, not from the base
        // controller's getService.
        LscsServiceFactory lscsServiceFactory = LscsServiceFactory.getInstance();
        LscsService service = (LscsService) lscsServiceFactory.getService(RequestType.LSCS_SERVICE);

        // type defaults to "all" when absent and is passed through unchanged.
        return service.getMetadata(getCSClient(), projectId, type);
    }

    /**
     * Get the date format string used by content services
     *
     * @return the string representation of the date format
     */
    @RequestMapping(value = "/metadata/dateFormat", method = RequestMethod.GET, produces = "text/plain")
    @ResponseBody
    public String getMetadataDateFormat() {
        LscsServiceFactory lscsServiceFactory = LscsServiceFactory.getInstance();
        LscsService service = (LscsService) lscsServiceFactory.getService(RequestType.LSCS_SERVICE);

        // The mapping produces text/plain, so the format string is written as-is rather than as a
        // quoted JSON value.
        return service.getMetadataDateFormat(getCSClient());
    }

}
