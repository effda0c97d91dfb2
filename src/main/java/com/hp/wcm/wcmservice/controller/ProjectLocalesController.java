/*
 * Serves the locale list of one project under /g11n/{projectId}/locales as a paged JSON response.
 * The single handler logs its inputs, fills a locale request builder with project id, sort, offset
 * and limit, and delegates to the locale service looked up by request type. Its permission map
 * ties that handler to the project.locale.list operation.
 */
package com.hp.wcm.wcmservice.controller;

import com.hp.wcm.wcmservice.model.ProjectLocale;
import com.hp.wcm.wcmservice.request.ProjectLocaleRequest;
import com.hp.wcm.wcmservice.request.RequestType;
import com.hp.wcm.wcmservice.request.builder.ProjectLocaleRequestBuilder;
import com.hp.wcm.wcmservice.request.builder.RequestBuilder;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.hp.wcm.wcmservice.service.cssdk.ProjectLocaleService;
import com.melvaza.permission.model.PermissionsOperation;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Controller to handle project locales.
 */
@Controller
@RequestMapping(value = "/g11n/{projectId}/locales")
public class ProjectLocalesController extends AbstractWCMController {

    private static final Log LOGGER = LogFactory.getLog(ProjectLocalesController.class);

    // PERMISSION MAP
    protected static Map<String, PermissionsOperation> methodToOperationMap = new HashMap<>();

    static {
        // The key is the handler's method name, so it has to change together with getLocales.
        methodToOperationMap.put("getLocales", new PermissionsOperation("project.locale.list"));
    }

    @Override
    public Map<String, PermissionsOperation> getPermissionMap() {
        // Returns the static map itself, shared by all instances of this controller.
        return methodToOperationMap;
    }

    /**
     * Method to get all locales for a project.
     *
     * @param projectId String
     * @param sort {optional} default value = "-id"
     * @param offset {optional} default value = 0
     * @param limit {optional} default value = -1
     * @return PaginationResponse ProjectLocale entity
     */
    @RequestMapping(method = RequestMethod.GET,
            produces = "application/json")
    @ResponseBody
    public PaginationResponse<ProjectLocale> getLocales(@PathVariable String projectId,
            @RequestParam(defaultValue = "-id", required = false) String sort,
            @RequestParam(defaultValue = "0", required = false) Integer offset,
            @RequestParam(defaultValue = "-1", required = false) Integer limit) {
        // The guard skips building the log string when debug logging is off.
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("getLocales:  projectId=" + projectId + " sort=" + sort + " offset=" + offset + " limit="
                    + limit);
        }
        // Unlike the project builders, this one is filled through setValues after creation rather
        // than by chained calls; with no query parameters it gets the path id with sort -id,
        // offset 0 and limit -1.
        ProjectLocaleRequestBuilder requestBuilder = (ProjectLocaleRequestBuilder) RequestBuilder.createRequestBuilder(RequestType.PROJECT_LOCALES, request);
        requestBuilder.setValues(projectId, sort, offset, limit);

        // The cast to the locale service fails with a ClassCastException if another service type
        // is registered under PROJECT_LOCALES.
        ProjectLocaleService service = (ProjectLocaleService) getService(RequestType.PROJECT_LOCALES);
        return service.getLocales((ProjectLocaleRequest) requestBuilder.buildRequest());
    }
}
