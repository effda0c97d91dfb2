package com.hp.wcm.wcmservice.controller;

import com.melvaza.livesite.json.JsonConfig;
import com.melvaza.livesite.json.JsonUtils;
import com.melvaza.livesite.web.LivesiteController;
import com.melvaza.permission.model.PermissionsOperation;
import com.melvaza.wcm.service.verbalization.RuleForm;
import com.melvaza.wcm.service.verbalization.RuleService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * Controller for rule management in /projects/{projectId}/site/rule
 * The request flow will enter through one of the handlers.
 */
@Controller
@RequestMapping(value = "/projects/{projectId}/site/rule")
public class RuleController extends AbstractWCMController {

    @Autowired
    private RuleService ruleService;

    // permission mapping
    protected static Map<String, PermissionsOperation> methodToOperationMap = new HashMap<String, PermissionsOperation>();
    static {

        // Keys must match the handler method names below; renaming a handler without updating this
        // map changes its permission check.
        methodToOperationMap.put("load", PermissionsOperation.ALWAYS_ALLOWED);
        // Saving needs the targeting create permission, while loading and reading a description
        // are open to all.
        methodToOperationMap.put("save", new PermissionsOperation("base.targeting.actions.create"));

        methodToOperationMap.put("getDescription", PermissionsOperation.ALWAYS_ALLOWED);
    }
    /**
     * @see com.melvaza.permission.PermissionAwareController.getPermissionMap()
     */
    @Override
    public Map<String, PermissionsOperation> getPermissionMap() {
        return methodToOperationMap;
    }

    /**
     * json serialization options
     */
    protected static final JsonConfig JSON_CONFIG_RULE_FORM;

    static {
        // Only the listed properties are serialized, so a new field on the rule form stays out of
        // the load response until it is allowed here.
        JSON_CONFIG_RULE_FORM = new JsonConfig();
        JSON_CONFIG_RULE_FORM.allow("vpath");
        JSON_CONFIG_RULE_FORM.allow("resourceRoot");
        JSON_CONFIG_RULE_FORM.allow("editMode");
        JSON_CONFIG_RULE_FORM.allow("ruleType");

        // The wildcard lets every nested property under rule through.
        JSON_CONFIG_RULE_FORM.allow("rule.*");
    }

    /**
     * Key the rule service sets when an operation failed; its presence switches the response to
     * the JSON error form.
     */
    protected static final String ERROR_INSERT = "insertError";

    /**
     * Loads the rule of the given type through RuleService and writes the
     * rule form to the response as json.
     * 
     * @param ruleForm
     *            - the form backing this rule
     * @param request
     *            - the HttpServletRequest
     * @param response
     *            - the HttpServletResponse
     * @return the json error response when loading failed, otherwise null
     */
    @RequestMapping("/load")
    public String load(@ModelAttribute("ruleForm") RuleForm ruleForm, HttpServletRequest request,
            HttpServletResponse response) throws IOException, ServletException {
        LivesiteController livesiteInstance = LivesiteController.getInstance();
        String ruleType = request.getParameter("ruleType");

        // Set before the branch so both the error response and the direct write carry this content
        // type.
        response.setContentType("text/xml; charset=UTF-8");

        Map<String, Object> ruleData = new HashMap<String, Object>();

        /* actual open the rule */
        ruleData = ruleService.load(getCSClient(), ruleType, ruleForm);

        // On error the whole map goes back through the shared JSON response instead of the
        // filtered form.
        if (ruleData.get(ERROR_INSERT) != null) {
            return livesiteInstance.jsonResponse(request, response, ruleData);
        }

        // Only the entry under "ruleForm" is written, filtered by JSON_CONFIG_RULE_FORM.
        response.getWriter().write(JsonUtils.toJson(ruleData.get("ruleForm"), JSON_CONFIG_RULE_FORM));
        return null;
    }

    /**
     * Saves the rule given as json text. calls method save from RuleService
     * class
     * 
     * @param ruleForm
     *            - a form whose backing objects will be available to other
     *            controllers
     * @param request
     *            - the HttpServletRequest
     * @param response
     *            - the HttpServletResponse
     * @return the json response with the status of the saved rule
     */
    @RequestMapping("/save")
    public String save(@ModelAttribute("ruleForm") RuleForm ruleForm, HttpServletRequest request,
            HttpServletResponse response) throws IOException, ServletException {

        String jsonText = request.getParameter("json");
        Map<String, Object> saveResponse = new HashMap<String, Object>();
        LivesiteController livesiteInstance = LivesiteController.getInstance();

        // The rule arrives as raw JSON text in the "json" request parameter and is handed over
        // unparsed.
        saveResponse = ruleService.save(getCSClient(), jsonText, ruleForm);

        return livesiteInstance.jsonResponse(request, response, saveResponse);
    }

    @RequestMapping("/getDescription")
    public String getDescription(@ModelAttribute("ruleForm") RuleForm ruleForm, HttpServletRequest request,
            HttpServletResponse response) throws IOException, ServletException {

        String vpath = request.getParameter("vpath");
        Map<String, Object> descriptionMap = new HashMap<String, Object>();
        LivesiteController livesiteInstance = LivesiteController.getInstance();

        descriptionMap = ruleService.getDescription(getCSClient(), vpath, ruleForm);

        // Same error convention as load; otherwise the full description map is written unfiltered.
        if (descriptionMap.get(ERROR_INSERT) != null) {
            return livesiteInstance.jsonResponse(request, response, descriptionMap);
        }

        response.getWriter().write(JsonUtils.toJson(descriptionMap));
        return null;
    }

}
