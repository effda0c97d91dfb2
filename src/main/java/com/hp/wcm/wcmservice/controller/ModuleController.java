package com.hp.wcm.wcmservice.controller;

import com.hp.wcm.wcmservice.model.Module;
import com.hp.wcm.wcmservice.model.WorkareaUpdateRecord;
import com.hp.wcm.wcmservice.request.ModuleRequest;
import com.hp.wcm.wcmservice.request.RequestType;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.hp.wcm.wcmservice.service.cssdk.ModuleService;
import com.melvaza.model.StatusResponse;
import com.melvaza.permission.model.PermissionsOperation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

/**
 * Controller class for module. This controller handles the incoming request
 * related Archive file upload to CS as a module.
 */
@Controller
@RequestMapping("/global/modules")
public class ModuleController extends AbstractWCMController {

    /**
     * Used only for the debug messages in the upload handlers.
     */
    private static final Log LOGGER = LogFactory.getLog(ModuleController.class);

    /**
     * parameter used to pass the module name to be uploaded
     */
    public static final String PATH = "path";
    
    public static final String MODULE_ID = "moduleId";
    
    /**
     * Map of REST endpoints to the permissions that are necessary to access
     * them. Add any new endpoints to this static map.
     */
    protected static Map<String, PermissionsOperation> methodToOperationMap = new HashMap<String, PermissionsOperation>();
    
    static {
        // Keys must match handler method names. upload is checked against "base.module.import" on
        // the request parameter named by PATH, so renaming the "path" parameter moves the check
        // off its target.
        methodToOperationMap.put("upload", new PermissionsOperation("base.module.import", PermissionsOperation.ObjectSource.REQUEST_PARAMETER, PATH));
        // update is checked against "base.module.update" on the moduleId path variable.
        methodToOperationMap.put("update", new PermissionsOperation("base.module.update", PermissionsOperation.ObjectSource.PATH_VARIABLE, MODULE_ID));
        // Module listing is open to every caller.
        methodToOperationMap.put("getModules", PermissionsOperation.ALWAYS_ALLOWED);
    }

    /*
    * (non-Javadoc)
    *
    * @see com.hp.wcm.wcmservice.controller.AbstractWCMController#getPermissionMap()
    */
    @Override
    public Map<String, PermissionsOperation> getPermissionMap() {
        return methodToOperationMap;
    }

    /**
     * Handles Archive file update to CS as a module.
     *
     * @param file
     *            the uploaded archive file chunk
     * @param path
     *            the path to the module
     * @param fileName
     *            name of the file to be uploaded
     * @param offset
     *            non-negative offset within archive file that this chunk begins
     * @param fileSize
     *            total size of the archive file.
     * @param moduleId
     *            The ID of the module.
     * @return StatusResponse indicating result of the handling the upload of
     *         archive file
     */
    @RequestMapping(value = "/update/{moduleId}", method = RequestMethod.POST)
    @ResponseBody
    public StatusResponse update(@RequestParam MultipartFile file, @RequestParam String path, @RequestParam String fileName, @RequestParam(required = false, defaultValue = "0") Long offset, @RequestParam(required = false, defaultValue = "-1") Long fileSize, @PathVariable String moduleId, HttpServletRequest request) {
        // The isDebugEnabled guard avoids building the message string when debug logging is off.
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("uploading module archive to: " + " projectId=global, and " + "moduleId=" + moduleId);
        }
        // When the client omits them, offset defaults to 0 and fileSize to -1. Both are passed on
        // unchanged with the raw servlet request, which carries the archive chunk.
        ModuleService service = (ModuleService) getService(RequestType.MODULE_SERVICE);
        return service.moduleArchiveUpdate(getCSClient(), moduleId, file, path, fileName, offset, fileSize, request);
    }

    /**
     * Handles Archive file upload to CS as a module.
     *
     * @param file
     *            the uploaded archive file chunk
     * @param path
     *            the path to the module
     * @param fileName
     *            name of the file to be uploaded
     * @param offset
     *            non-negative offset within archive file that this chunk begins
     * @param fileSize
     *            total size of the archive file.
     * @return StatusResponse indicating result of the handling the upload of
     *         archive file
     */
    @RequestMapping(value = "/import", method = RequestMethod.POST)
    @ResponseBody
    public StatusResponse upload(@RequestParam MultipartFile file, @RequestParam String path, @RequestParam String fileName, @RequestParam(required = false, defaultValue = "0") Long offset, @RequestParam(required = false, defaultValue = "-1") Long fileSize, HttpServletRequest request) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("uploading module archive to: " + " projectId=global");
        }
        // This follows the same chunk handling as update, but without a module id. The same
        // defaults apply: offset 0 and fileSize -1.
        ModuleService service = (ModuleService) getService(RequestType.MODULE_SERVICE);
        return service.moduleArchiveUpload(getCSClient(), file, path, fileName, offset, fileSize, request);
    }

    /**
     * Handles retrieval of modules
     *
     * @param moduleRequest
     *            the module query
     * @return PaginationResponse object containing the content list information
     */
    @RequestMapping(method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    public PaginationResponse<Module> getModules(@RequestBody ModuleRequest moduleRequest) {
        // The module query arrives as a JSON body and is handed to the service unchanged.
        ModuleService service = (ModuleService) getService(RequestType.MODULE_SERVICE);
        return service.getModules(getCSClient(), moduleRequest);
    }
    
    @RequestMapping(value = "/restore", method = RequestMethod.POST)
    @ResponseBody
    public List<WorkareaUpdateRecord> restoreDeletedModules(@Valid @RequestBody List<String> deletedModuleAreaRelativePaths) {
        ModuleService service = (ModuleService) getService(RequestType.MODULE_SERVICE);
        return service.restoreDeletedModules(getCSClient(), deletedModuleAreaRelativePaths);
    }

}
