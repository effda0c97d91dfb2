/*
 * Offers one GET endpoint, /check-file, that takes a vpath and returns the FileNode the file
 * service builds from isFileUpdated. Its permission map marks that endpoint as ALWAYS_ALLOWED.
 */
package com.hp.wcm.wcmservice.controller;

import com.hp.wcm.wcmservice.model.FileNode;
import com.hp.wcm.wcmservice.request.RequestType;
import com.hp.wcm.wcmservice.service.cssdk.FileService;
import com.melvaza.permission.model.PermissionsOperation;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class FileController extends AbstractWCMController {

    /**
     * Keyed by handler method name; "checkFile" must match the method below for its entry to
     * apply.
     */
    private static Map<String, PermissionsOperation> fileMethodToOperationMap = new HashMap<String, PermissionsOperation>();
	
    static {
        // Define permissions associated with the methods in this class.
        fileMethodToOperationMap.put("checkFile", PermissionsOperation.ALWAYS_ALLOWED);
    }

    @Override
    public Map<String, PermissionsOperation> getPermissionMap() {
        return fileMethodToOperationMap;
    }

    @RequestMapping(value = "/check-file", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    public FileNode checkFile(@RequestParam String vpath) {
    	// The service is looked up per call, and the vpath is forwarded together with the client
    	// from getCSClient().
    	FileService service = (FileService) getService(RequestType.FILE_SERVICE);
        return service.isFileUpdated(getCSClient(), vpath);
    }
}
