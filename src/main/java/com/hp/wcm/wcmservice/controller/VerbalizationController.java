package com.hp.wcm.wcmservice.controller;

import com.melvaza.livesite.common.business.BusinessException;
import com.melvaza.livesite.web.LivesiteController;
import com.melvaza.permission.model.PermissionsOperation;
import com.melvaza.wcm.service.verbalization.VerbalizationForm;
import com.melvaza.wcm.service.verbalization.VerbalizationService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/projects/{projectId}/rules/verbalization")
public class VerbalizationController extends AbstractWCMController {

	/**
	 * Set by Spring injection.
	 */
	@Autowired
	private VerbalizationService service;

	/** The request parameter used for the permission checks. */
	private static final String PERMISSION_CHECK_PARAM = "relativeVPath";
	/**
	 * Keyed by handler method name. Edit operations check permission against the object named by
	 * the relativeVPath request parameter; create and save check base permissions only.
	 */
	protected static Map<String, PermissionsOperation> methodToOperationMap = new HashMap<String, PermissionsOperation>();

	@Override
	public Map<String, PermissionsOperation> getPermissionMap() {
		return methodToOperationMap;
	}

	/**
	 * V-path key.
	 */
	public static final String V_PATH = "vpath";

	/**
	 * CONDITIONS.
	 */
	private static final String CONDITIONS = "conditions";

	/**
	 * The Constant CONTENT_TYPE_TEXT.
	 */
	public static final String CONTENT_TYPE_TEXT = "text/xml; charset=";

	/**
	 * The Constant ERROR_INSERT.
	 */
	protected static final String ERROR_INSERT = "insertError";

	/**
	 * The Constant ERROR_JSON.
	 */
	private static final String ERROR_JSON = "errorJson";

	/**
	 * The Constant MESSAGE_RESOURCE_ERROR_DUPLICATE_ACTION.
	 */
	private static final String MESSAGE_RESOURCE_ERROR_DUPLICATE_ACTION = "Actions.Error.Create.DuplicateName";

	/**
	 * THe Constant MESSAGE_RESOURCE_ERROR_SAVE_ACTION.
	 */
	private static final String MESSAGE_RESOURCE_ERROR_SAVE_ACTION = "Actions.Error.Save";

	static {
		// verbalization is always allowed. saveCondition and saveAction reuse the create
		// permissions, so a user who can create can also save.
		methodToOperationMap.put("verbalization", PermissionsOperation.ALWAYS_ALLOWED);
		methodToOperationMap.put("create", new PermissionsOperation("base.targeting.conditions.create"));
		methodToOperationMap.put(  "saveCondition"  , new PermissionsOperation("base.targeting.conditions.create"));
		methodToOperationMap.put("editCondition", new PermissionsOperation("item.condition.edit",
				PermissionsOperation.ObjectSource.REQUEST_PARAMETER, PERMISSION_CHECK_PARAM));

		methodToOperationMap.put(  "createAction", new PermissionsOperation("base.targeting.actions.create"));
		methodToOperationMap.put( "saveAction", new PermissionsOperation("base.targeting.actions.create"));

		methodToOperationMap.put("editAction", new PermissionsOperation("item.action.edit",
				PermissionsOperation.ObjectSource.REQUEST_PARAMETER, PERMISSION_CHECK_PARAM));
	}

	/** The logger. */
	protected Log mLogger = LogFactory.getLog(getClass());

	/**
	 * Creates Condition VForm.
	 * 
	 * @param vForm
	 *            Verbalization from.
	 * @param request
	 *            the request
	 * @param response
	 *            the response
	 * @throws IOException
	 *             during json failure
	 * @throws ServletException
	 *             during json failure
	 */
	@SuppressWarnings("rawtypes")
	@RequestMapping("/create")
	public void create(@ModelAttribute("vForm") VerbalizationForm vForm,
			HttpServletRequest request, HttpServletResponse response) throws IOException,
			ServletException {

		// The service result is written to directly, so it must be a mutable map.
		Map<String, String> messages = service.create(getCSClient(), vForm,
				request.getLocale());

		String vPathString = request.getParameter(V_PATH);
		// The content type says XML, but the body written is JSON text.
		response.setContentType(CONTENT_TYPE_TEXT + "UTF-8");
		// The vpath parameter is echoed back in the JSON. A null value here can drop the key from
		// the output, depending on how JSONObject handles a null.
		messages.put(V_PATH, vPathString);
		response.getWriter().write(new JSONObject(messages).toString());
	}

	/**
	 * Verbalization.
	 * 
	 * @param vForm
	 *            the vForm
	 * @param request
	 *            the request
	 * @param response
	 *            the response
	 * @return the string
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 * @throws ServletException
	 *             the servlet exception
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@RequestMapping("/verbalization")
	public String verbalization(@ModelAttribute("vForm") VerbalizationForm vForm,
			HttpServletRequest request, HttpServletResponse response) throws IOException,
			ServletException {

		LivesiteController livesiteInstance = LivesiteController.getInstance();
		response.setContentType(CONTENT_TYPE_TEXT + "UTF-8");
		Map verbalizationMessages = service.verbalization(getCSClient(), vForm,
				request.getLocale());
		String jsonResponse = "";
		// The "violations" key must hold the literal string "violations" to pick the violations
		// response; any other value or a missing key gives the normal verbalization JSON.
		if (null != verbalizationMessages.get("violations")
				&& verbalizationMessages.get("violations").equals("violations")) {
			jsonResponse = livesiteInstance.jsonResponse(request, response, "violations",
					verbalizationMessages.get("getViolations"), verbalizationMessages);
		}

		else {
			jsonResponse = livesiteInstance.jsonResponse(request, response,
					"verbalization", verbalizationMessages.get("VerbalizationJson"),
					null);
		}
		return jsonResponse;

	}

	/**
	 * Save condition.
	 * 
	 * @param vForm
	 *            the vForm
	 * @param request
	 *            the request
	 * @param response
	 *            the response
	 * @return the string
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 * @throws ServletException
	 *             the servlet exception
	 */
	@RequestMapping("/saveCondition")
	public String saveCondition(@ModelAttribute("vForm") VerbalizationForm vForm,
			HttpServletRequest request, HttpServletResponse response) throws IOException,
			ServletException {
		String conditionsString = request.getParameter(CONDITIONS);
		LivesiteController livesiteController = LivesiteController.getInstance();

		response.setContentType(CONTENT_TYPE_TEXT + "UTF-8");

		Map<String, String> messages = service.saveCondition(getCSClient(),
				conditionsString, vForm);
		// Returns the value of the LivesiteController call for the dispatcher; the local
		// livesiteController above is not what gets used.
		return LivesiteController.getInstance().jsonResponse(request, response, messages);

	}

	/**
	 * Creates Action VForm.
	 * 
	 * @param vForm
	 *            the vForm
	 * @param request
	 *            the request
	 * @param response
	 *            the response
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 * @throws ServletException
	 *             the servlet exception
	 */
	@SuppressWarnings("rawtypes")
	@RequestMapping("/createAction")
	public void createAction(@ModelAttribute("vForm") VerbalizationForm vForm,
			HttpServletRequest request, HttpServletResponse response) throws IOException,
			ServletException {

		String vPathString = request.getParameter(V_PATH);
		// Set as a request attribute before the service call, which gives the service a way to
		// read it from the request.
		request.setAttribute(V_PATH, vPathString);

		response.setContentType(CONTENT_TYPE_TEXT + "UTF-8");
		Map<String, String> messages = service.createAction(getCSClient(), vForm,
				request.getLocale());

		messages.put(V_PATH, vPathString);

		response.getWriter().write(new JSONObject(messages).toString());
	}

	/**
	 * Edits Condition VForm.
	 * 
	 * @param vForm
	 *            the vForm
	 * @param request
	 *            the request
	 * @param response
	 *            the response
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 * @throws ServletException
	 *             the servlet exception
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@RequestMapping("/editCondition")
	public void editCondition(@ModelAttribute("vForm") VerbalizationForm vForm,
			HttpServletRequest request, HttpServletResponse response) throws IOException,
			ServletException {

		Map messages = new HashMap();
		LivesiteController livesiteController = LivesiteController.getInstance();

		String vpath = request.getParameter(V_PATH);
		// The return value is discarded, so this call has no effect on the flow here.
		request.getParameter("injection.mode.none");

		// In duplicate mode the last path segment is dropped, for example "a/b/c" becomes "a/b". A
		// vpath with no "/" throws StringIndexOutOfBoundsException, and a missing vpath throws
		// NullPointerException.
		if ("duplicate".equals(request.getParameter("editMode"))) {
			vpath = vpath.substring(0, vpath.lastIndexOf("/"));
		}
		request.setAttribute(V_PATH, vpath);

		response.setContentType(CONTENT_TYPE_TEXT + "UTF-8");
		messages = service.editCondition(getCSClient(), vForm, request.getLocale());

		messages.put(V_PATH, vpath);

		// On an insert error nothing is written to the response; the error JSON is only stored in
		// the request attribute "errorJson" for later rendering.
		if (messages.get(ERROR_INSERT) != null) {
			request.setAttribute(
					"errorJson",
					livesiteController.getJsonResponse(request, messages)
					.toJson());
		} else {
			response.getWriter().write(new JSONObject(messages).toString());
		}

	}

	/**
	 * Edits Action VForm.
	 * 
	 * @param vForm
	 *            the vForm
	 * @param request
	 *            the request
	 * @param response
	 *            the response
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 * @throws ServletException
	 *             the servlet exception
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@RequestMapping("/editAction")
	public void editAction(@ModelAttribute("vForm") VerbalizationForm vForm,
			HttpServletRequest request, HttpServletResponse response) throws IOException,
			ServletException {

		Map messages = new HashMap();
		LivesiteController livesiteController = LivesiteController.getInstance();
		response.setContentType(CONTENT_TYPE_TEXT + "UTF-8");
		messages = service.editAction(getCSClient(), vForm, request.getLocale());

		messages.put(V_PATH, request.getParameter(V_PATH));

		// Same split as editCondition: on an error only the errorJson attribute is set, otherwise
		// the messages go out as JSON.
		if (messages.get(ERROR_INSERT) != null) {
			request.setAttribute(
					"errorJson",
					livesiteController.getJsonResponse(request, messages)
					.toJson());
		} else {
			response.getWriter().write(new JSONObject(messages).toString());
		}

	}

	/**
	 * Save Action VForm.
	 * 
	 * @param vForm
	 *            the vForm
	 * @param request
	 *            the request
	 * @param response
	 *            the response
	 * @return the string
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 * @throws ServletException
	 *             the servlet exception
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@RequestMapping("/saveAction")
	public String saveAction(@ModelAttribute("vForm") VerbalizationForm vForm,
			HttpServletRequest request, HttpServletResponse response) throws IOException,
			ServletException {
		LivesiteController livesiteController = LivesiteController.getInstance();

		Map messages = new HashMap();
		String actionParams = request.getParameter("actions");

		response.setContentType(CONTENT_TYPE_TEXT + "UTF-8");
		try {
			service.saveAction(getCSClient(), actionParams, vForm);

			return LivesiteController.getInstance().jsonResponse(request, response, null);

		} catch (BusinessException e) {
			// Error code 10 from BusinessException is reported as a duplicate action name; any
			// other code is a generic save error.
			if (e.getErrorCode() == 10) {
				messages.put(ERROR_INSERT, MESSAGE_RESOURCE_ERROR_DUPLICATE_ACTION);
			} else {
				messages.put(ERROR_INSERT, MESSAGE_RESOURCE_ERROR_SAVE_ACTION);
			}
			mLogger.error("Failed to save conditions", e);
			return LivesiteController.getInstance().jsonResponse(request, response, messages);

		} catch (Exception e) {
			// A fresh map is used so the client always gets exactly one error key and no partial
			// data.
			messages = new HashMap();
			messages.put(ERROR_INSERT, MESSAGE_RESOURCE_ERROR_SAVE_ACTION);
			mLogger.error("Failed to save actions", e);
			return LivesiteController.getInstance().jsonResponse(request, response, messages);
		}
	}

}
