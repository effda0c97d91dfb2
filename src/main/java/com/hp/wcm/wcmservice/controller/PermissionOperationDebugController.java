package com.hp.wcm.wcmservice.controller;

import com.melvaza.permission.PermissionResolverDebug;
import com.melvaza.permission.PermissionState;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * That's for debugging purpose only - system controller. Allows to display and
 * change permission of operations in the static debug bean of
 * PermissionResolverDebug.
 */
@Controller
public class PermissionOperationDebugController extends AbstractWCMController implements PermissionMarker {

    /**
     * Logger for the operation debug endpoints; they read and change state held statically by
     * PermissionResolverDebug.
     */
    private static final Log LOGGER = LogFactory.getLog(PermissionOperationDebugController.class);

    /**
     * Returns all permission aware entries in the cache.
     *
     * @return all permission aware entries in the cache
     */
    @RequestMapping(value = "/permission-operation-debug", method = RequestMethod.GET, produces = "application/json")
    @ResponseBody
    public PermissionResolverDebug.PermissionAwareDebug[] getPermissionDebugInfos() {
        LOGGER.debug("getPermissionDebugInfos");
        return PermissionResolverDebug.getCache();
    }

    /**
     * Returns cache for the passed operation id
     * <ul>
     * <li>If the permission parameter is null return the cache for the operation
     * id</li>
     * <li>If a permission is passed, sets the permission and debug state for the
     * operation id and returns the cache.</li>
     * </ul>
     *
     * @param operationId operation id
     * @param permission  state to set, optional
     * @param debug       activate logging for this operation
     * @return debug info for the operation
     */
    @RequestMapping(value = "/permission-operation-debug/operation/{operationId}", method = RequestMethod.GET, produces = "application/json")
    @ResponseBody
    public PermissionResolverDebug.PermissionAwareDebug getPermissionDebugInfo(@PathVariable String operationId,
        @RequestParam(required = false) PermissionState permission,
        @RequestParam(required = false, defaultValue = "true") Boolean debug) {
        LOGGER.debug("getPermissionDebugInfo:  operationId=" + operationId + " permission=" + permission + " debug=" + debug);
        PermissionResolverDebug.PermissionAwareDebug debugInfo;
        // A missing permission parameter means read only. When one is given, debug defaults to
        // true, so setting a state without the flag also switches logging on.
        if (permission == null) {
            debugInfo = PermissionResolverDebug.getDebugBean(operationId);
        } else {
            LOGGER.debug("getPermissionDebugInfo:  operationId=" + operationId + " permission=" + permission + " debug=" + debug);
            debugInfo = PermissionResolverDebug.setDebugBean(operationId, permission, debug);
        }
        LOGGER.debug("getPermissionDebugInfo: returns " + debugInfo);
        return debugInfo;
    }

    /**
     * Empties the cache bean.
     *
     * @return PermissionAwareDebug[] with operationId-permissionState-sessionDebug
     */
    @RequestMapping(value = "/permission-operation-debug/clear", method = RequestMethod.GET, produces = "application/json")
    @ResponseBody
    public PermissionResolverDebug.PermissionAwareDebug[] clearDebugInfo() {
        LOGGER.debug("clearDebugInfo: ");
        PermissionResolverDebug.clearCache();
        // The cache is read back after clearing, so the response reflects its contents as they are
        // after the clear.
        return PermissionResolverDebug.getCache();
    }
}
