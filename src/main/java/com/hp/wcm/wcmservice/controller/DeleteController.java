package com.hp.wcm.wcmservice.controller;

import com.melvaza.livesite.common.delete.impl.DeleteOpsServiceImpl;
import com.melvaza.livesite.common.delete.model.DependencyResult;
import com.melvaza.livesite.common.delete.service.DeleteOpsService;
import com.melvaza.livesite.common.model.FileOpsResult;
import com.melvaza.permission.model.PermissionsOperation;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * This controller is being used for to delete selected files, returns FileOpsResult object which contains list of files which got deleted successfully,list of files which got errors and warnings separately,
 * and also it checks whether the selected files has any dependencies, if there are any dependencies it returns true otherwise false.
 * and also it gets dependencies of selected files, returns a set of DependencyResult which has deletes of the dependencies.
 */

@Controller
@RequestMapping("/projects/{projectId}/files")
public class DeleteController extends AbstractWCMController {

    private final static Log LOGGER = LogFactory.getLog(DeleteController.class);

    /**
     * All three operations require "base.asset.deletebulk". Even the read-only dependency checks
     * are refused to users who cannot delete.
     */
    protected static Map<String, PermissionsOperation> methodToOperationMap = new HashMap<>();

    static {
        methodToOperationMap.put("performDelete", new PermissionsOperation("base.asset.deletebulk"));
        methodToOperationMap.put("hasDependency", new PermissionsOperation("base.asset.deletebulk"));
        methodToOperationMap.put("getDependencies", new PermissionsOperation("base.asset.deletebulk"));
    }

    @Override
    public Map<String, PermissionsOperation> getPermissionMap() {
        return methodToOperationMap;
    }

    /**
     * Delete the selected files
     * 
     * @param vPaths
     * @return FileOpsResult object which contains list of files which got
     *         deleted successfully,list of files which got errors and warnings
     *         separately
     */
    @ApiOperation("Delete the selected files, returns FileOpsResult object which contains list of files which got deleted successfully,list of files which got errors and warnings separately")
    @ApiResponses({
            @ApiResponse(code = 200, message = "Success."),
            @ApiResponse(code = 401, message = "Unauthorized - Invalid or missing IWAUTH cookie."),
            @ApiResponse(code = 403, message = "Forbidden - User does not have permission."),
            @ApiResponse(code = 500, message = "Service error - See error indicator for details.\n" + "asset.delete.error"
                    + "An unexpected error occurred while deleting files") })
    @RequestMapping(value = "/delete", method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
    public @ResponseBody
    FileOpsResult performDelete(@RequestBody List<String> vPaths) {
        // A new DeleteOpsServiceImpl is created on every call instead of being injected, so it has
        // no Spring-managed state.
        DeleteOpsService deleteOpsService = new DeleteOpsServiceImpl();
        return deleteOpsService.deleteFile(getCSClient(), vPaths);
    }

    /**
     * Checks whether the selected files has any dependencies
     * 
     * @param vPaths
     * @return if there are any dependencies it returns true otherwise false
     */
    @ApiOperation("Checks whether the selected files has any dependencies, if there are any dependencies it returns true otherwise false.")
    @ApiResponses({
            @ApiResponse(code = 200, message = "Success."),
            @ApiResponse(code = 401, message = "Unauthorized - Invalid or missing IWAUTH cookie."),
            @ApiResponse(code = 403, message = "Forbidden - User does not have permission."),
            @ApiResponse(code = 500, message = "Service error - See error indicator for details.\n" + "asset.dependency.check.error"
                    + "An unexpected error occurred while deleting files") })
    @RequestMapping(value = "/hasDependency", method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
    public @ResponseBody
    boolean hasDependency(@RequestParam List<String> vPaths) {
        DeleteOpsService deleteOpsService = new DeleteOpsServiceImpl();
        return deleteOpsService.hasDependency(getCSClient(), vPaths);
    }

    /**
     * Gets dependencies of selected files
     * 
     * @param vPaths
     * @return a set of DependencyResult which has deletes of the dependencies
     */
    @ApiOperation("Gets dependencies of selected files, returns a set of DependencyResult which has deletes of the dependencies")
    @ApiResponses({
            @ApiResponse(code = 200, message = "Success."),
            @ApiResponse(code = 401, message = "Unauthorized - Invalid or missing IWAUTH cookie."),
            @ApiResponse(code = 403, message = "Forbidden - User does not have permission."),
            @ApiResponse(code = 500, message = "Service error - See error indicator for details.\n"
                    + "asset.dependency.get.error" + "An unexpected error occurred while getting dependencies of selected files") })
    @RequestMapping(value = "/getDependency", method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
    public @ResponseBody
    Collection<DependencyResult> getDependencies(@RequestParam List<String> vPaths) {
        DeleteOpsService deleteOpsService = new DeleteOpsServiceImpl();
        return deleteOpsService.getDependencies(getCSClient(), vPaths);
    }

}
