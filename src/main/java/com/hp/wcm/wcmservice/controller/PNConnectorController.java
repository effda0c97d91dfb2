/*
 * Exposes push-notification operations over HTTP under two interchangeable base paths,
 * /pushnotification and /PNConnectorDetails. Each handler looks up PushNotificationService by
 * request type and delegates to it. A GET on the base path returns the connector details, read
 * through the content-services client, and POST /dopush hands the JSON body to the service. A
 * static permission map, returned by getPermissionMap, marks both handlers as always allowed.
 */
package com.hp.wcm.wcmservice.controller;

import com.hp.wcm.wcmservice.model.PushNotification;
import com.hp.wcm.wcmservice.request.RequestType;
import com.hp.wcm.wcmservice.service.pushNotification.PushNotificationService;
import com.melvaza.permission.model.PermissionsOperation;
import com.melvaza.wcm.service.hybridappsservice.model.AppsWorksPushNotification;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Controller class for PushNotification. This controller handles the incoming
 * request related to perform Push Notification.
 *
 */
@Controller
@RequestMapping(value = { "/pushnotification", "/PNConnectorDetails" })
public class PNConnectorController extends AbstractWCMController implements PermissionMarker {

    /**
     * Method to get the Push Notification Connector details.
     *
     * @return PushNotification object
     */
    @RequestMapping(value = "", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    @Deprecated
    public PushNotification getPNConnectorDetails() {
        // The service is looked up on each call instead of being held in a field, and the cast
        // requires the PNCONNECTORSERVICE lookup to yield a PushNotificationService.
        PushNotificationService pushNotificationService = (PushNotificationService) getService(RequestType.PNCONNECTORSERVICE);
        return pushNotificationService.getPushNotificationConnectorDetails(getCSClient());
    }

    /**
     * It performs the Push Notification.
     *
     * @param payload
     *            the push notification to send
     */
    @RequestMapping(value = "/dopush", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    public void doPushNotification(@RequestBody AppsWorksPushNotification payload) {
        // Unlike the GET handler, this one passes no content-services client to the service, only
        // the deserialized payload.
        PushNotificationService pushNotificationService = (PushNotificationService) getService(RequestType.PNCONNECTORSERVICE);
        // The method returns void, so a successful push sends no response body.
        pushNotificationService.doPushNotification(payload);
    }

    // Keys are handler method names, so renaming a handler without renaming its key here leaves
    // that handler unmapped. The map is static and shared by every instance.
    private static Map<String, PermissionsOperation> commonFunctionsMethodToOperationMap = new HashMap<String, PermissionsOperation>();
    static {
        commonFunctionsMethodToOperationMap.put("getPNConnectorDetails", PermissionsOperation.ALWAYS_ALLOWED);
        commonFunctionsMethodToOperationMap.put("doPushNotification", PermissionsOperation.ALWAYS_ALLOWED);
    }

    @Override
    public Map<String, PermissionsOperation> getPermissionMap() {
        return commonFunctionsMethodToOperationMap;
    }

}
