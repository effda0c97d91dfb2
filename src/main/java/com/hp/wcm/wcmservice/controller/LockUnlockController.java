/*
 * Exposes REST endpoints under projects/{projectId}/files that lock or unlock files named by
 * vpath, returning a FileOpsResult for each call. Each handler builds a new LockUnlockServiceImpl
 * and passes the paths, and for locking a comment, along with the CS client from the inherited
 * controller. Required permissions are looked up by handler method name in a static map returned
 * from getPermissionMap.
 */
package com.hp.wcm.wcmservice.controller;

import com.melvaza.livesite.common.lockunlock.impl.LockUnlockServiceImpl;
import com.melvaza.livesite.common.lockunlock.service.LockUnlockService;
import com.melvaza.livesite.common.model.FileOpsResult;
import com.melvaza.permission.model.PermissionsOperation;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Provides endpoints to lock and unlock assets.
 *
 */
@Controller
@RequestMapping("projects/{projectId}/files")
public class LockUnlockController extends AbstractWCMController {

	 /**
     * Map of asset requests to permission operations.
     */
    private static Map<String, PermissionsOperation> fileMethodToOperationMap =
            new HashMap<String, PermissionsOperation>();
    static {    	
    	 // Keys match the handler method names. Each entry names only its permission,
    	 // item.asset.lock or item.asset.unlock, with no object source.
    	 fileMethodToOperationMap.put("lockAssets", new PermissionsOperation("item.asset.lock"));
         // Renaming unlockAssets without changing this key would detach it from its permission
         // entry.
         fileMethodToOperationMap.put("unlockAssets", new PermissionsOperation("item.asset.unlock"));
        	
    }
	
	

    /** {@inheritDoc} */
    @Override
    public Map<String, PermissionsOperation> getPermissionMap() {
        // Returns the static map itself, shared by every instance of this controller.
        return fileMethodToOperationMap;
    }

    /**
     * Lock assets.
     * 
     * @param paths the vpaths of the files to lock
     * @param comment the lock comment
     * @return the result of the lock operation
     */
    @ApiOperation(value = "Lock the files using vpaths, Assumes vpaths are valid. It returns the list of success or failure assets list.")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "Success."),
            @ApiResponse(code = 401, message = "Unauthorized - Invalid or missing IWAUTH cookie."),
            @ApiResponse(code = 403, message = "Forbidden - User does not have lock permission."),
            @ApiResponse(code = 500, message = "Service error - See error indicator for details.\n"
                    + "asset.lockUnlock.error"
                    + "An unexpected error occurred while lock the files") })
    @RequestMapping(value = "/lock", method = RequestMethod.POST,
            consumes = "application/json",
            produces = "application/json")
    @ResponseBody
    public FileOpsResult lockAssets(@RequestParam final List<String> paths , @RequestParam String comment) {
        // paths and comment are both required request parameters under Spring's default. paths may
        // arrive as repeated parameters, so ?paths=/a&paths=/b gives a two-element list.
        final LockUnlockService service = new LockUnlockServiceImpl();
        // The paths are handed to the service as received, with no check here. Its FileOpsResult
        // is returned unchanged as JSON.
        return service.lockFiles(paths, comment , getCSClient());
    }
    
    /**
     * UnLock assets.
     * 
     * @param paths the vpaths of the files to unlock
     * @return the result of the unlock operation
     */
    @ApiOperation(value = "UnLock the files using vpaths, Assumes vpaths are valid. It returns the list of success or failure assets list.")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "Success."),
            @ApiResponse(code = 401, message = "Unauthorized - Invalid or missing IWAUTH cookie."),
            @ApiResponse(code = 403, message = "Forbidden - User does not have unlock permission."),
            @ApiResponse(code = 500, message = "Service error - See error indicator for details.\n"
                    + "asset.lockUnlock.error"
                    + "An unexpected error occurred while unlock the files") })
    @RequestMapping(value = "/unlock", method = RequestMethod.POST,
            consumes = "application/json",
            produces = "application/json")
    @ResponseBody
    public FileOpsResult unlockAssets(@RequestParam final List<String> paths) {
        // Unlocking uses a fresh service instance, as locking does, and takes no comment.
        final LockUnlockService service = new LockUnlockServiceImpl();
        // Only the paths and the CS client are passed; the projectId in the class-level path is
        // not bound to any parameter.
        return service.unLockFiles(paths, getCSClient());
    }

}
