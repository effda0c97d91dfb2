/*
 * Reads the body of a POST to /csp/report, parses it as JSON and writes it to the log at error
 * level, indented by four spaces. The handler is always allowed by its permission map, never
 * throws, and returns an empty body. If the body cannot be read or parsed, the failure is logged
 * instead, and for a parse failure the raw text is included.
 */
package com.hp.wcm.wcmservice.controller;

import com.melvaza.permission.PermissionAwareController;
import com.melvaza.permission.controller.AbstractPermissionAwareController;
import com.melvaza.permission.model.PermissionsOperation;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class CspLoggingController extends AbstractPermissionAwareController implements PermissionAwareController {

    private final static Log LOGGER = LogFactory.getLog(CspLoggingController.class);

    /**
     * Its only entry is logReport, so no permission is required to post a report.
     */
    private static Map<String, PermissionsOperation> operationsMap = new HashMap<>();

    static {
        operationsMap.put("logReport", PermissionsOperation.ALWAYS_ALLOWED);
    }

    @Override
    public Map<String, PermissionsOperation> getPermissionMap() {
        return operationsMap;
    }

    @RequestMapping(value = "/csp/report", method = RequestMethod.POST)
    public @ResponseBody void logReport(HttpServletRequest request) {

        String jsonString = null;
        try {
            // Reads the whole body through the request's reader.
            jsonString = IOUtils.toString(request.getReader());
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("CSP Error Report: request body = " + jsonString);
            }
            JSONObject json = new JSONObject(jsonString);
            // toString(4) pretty-prints the report with four-space indentation.
            LOGGER.error("CSP Error Report: \n" + json.toString(4));
        } catch (JSONException e) {
            // When parsing fails, the unparsed body text is logged with the exception.
            LOGGER.error("CSP Error Report: error parsing report " + jsonString, e);
        } catch (IOException e) {
            // A read failure leaves jsonString null, so only the exception is logged.
            LOGGER.error("CSP Error Report: error processing report", e);
        }
    }
}
