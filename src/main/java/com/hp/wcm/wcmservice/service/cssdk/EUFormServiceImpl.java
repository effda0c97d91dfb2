/*
 * Creates, updates, lists, reads and previews end-user form files kept under iwov-resources/forms
 * (plus an optional folder path) as formName + ".form". Writes and single-form reads build an
 * EUFormHandlerRequest and pass it to an EUFormHandler. The handler is picked on each call by
 * whether the project is global ("global") or not ("project"). Listing picks a staging or workarea
 * forms directory and hands it to a QueryService chosen by the request mode. Handler error ids
 * become message keys through the shared static errorMappingMap, with a fallback key per
 * operation. All JSON output comes from the static mapper, which the constructor sets up.
 */
package com.hp.wcm.wcmservice.service.cssdk;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hp.wcm.wcmservice.euforms.EUFormHandler;
import com.hp.wcm.wcmservice.euforms.EUFormHandlerException;
import com.hp.wcm.wcmservice.euforms.EUFormHandlerFactory;
import com.hp.wcm.wcmservice.euforms.EUFormHandlerRequest;
import com.hp.wcm.wcmservice.euforms.EUFormHandlerResponse;
import com.hp.wcm.wcmservice.euforms.model.Ruleset;
import com.hp.wcm.wcmservice.exception.EUFormServiceException;
import com.hp.wcm.wcmservice.exception.ProjectNotFoundException;
import com.hp.wcm.wcmservice.model.EUForm;
import com.hp.wcm.wcmservice.model.RenderingFrameworkInfo;
import com.hp.wcm.wcmservice.request.EUFormRequest;
import com.hp.wcm.wcmservice.request.Mode;
import com.hp.wcm.wcmservice.request.RequestType;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.hp.wcm.wcmservice.response.UniqueFieldResponse;
import com.hp.wcm.wcmservice.service.QueryService;
import com.hp.wcm.wcmservice.service.lscs.LscsServiceFactory;
import com.hp.wcm.wcmservice.utils.JsonUtil;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSAreaRelativePath;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSExtendedAttribute;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.cssdk.workflow.CSInvalidQueryException;
import com.melvaza.livesite.iw.servlet.preview.PreviewModes;
import com.melvaza.livesite.model.Site;
import com.melvaza.livesite.model.rendering.Layout;
import com.melvaza.model.StatusResponse;
import com.melvaza.model.StatusType;
import com.melvaza.model.SubmitStatus;
import com.melvaza.permission.util.StoreServiceHelper;
import com.melvaza.ui.teamsite.g11n.GlobalizationException;
import com.melvaza.wcm.service.g11n.GlobalizationService;
import com.melvaza.wcm.service.g11n.GlobalizationServiceFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service bean. It relies on StoreService methods called unqualified or through super, such
 * as getWorkArea, isGlobalProject, getProjectBranch, the VPath getters, getActiveTaskFilesVPath
 * and the live-site context accessors.
 */
@Service
public class EUFormServiceImpl extends StoreService implements EUFormService {

    private static final Log LOGGER = LogFactory.getLog(EUFormServiceImpl.class);

    /**
     * Maps an EUFormHandlerException id to a message key. An id that is absent leaves the caller's
     * own fallback key in place. Several ids share Service.euform.Errors.createform, so they look
     * the same to the caller.
     */
    private static Map<String, String> errorMappingMap = new HashMap<String, String>();

    static {
        errorMappingMap.put("ERROR_CONVERT_XMLSTR_DOC", "Service.euform.Errors.createform");
        errorMappingMap.put("ERROR_CREATE_FORM_DIRECTORY", "Service.euform.Errors.createformdirectory");
        errorMappingMap.put("ERROR_CREATE_FORM_FILE", "Service.euform.Errors.createformfile");
        errorMappingMap.put("ERROR_INVALID_JSON_FORMDATA", "Service.euform.Errors.InvalidJsonFormdata");
        errorMappingMap.put("ERROR_WRITE_PERMISSION_WORKAREA", "Service.euform.Errors.WorkareaPermission");
        errorMappingMap.put("ERROR_XML_MARSHAL_FORMDATA", "Service.euform.Errors.createform");
        errorMappingMap.put("ERROR_TRANSFORM_FORM_XML", "Service.euform.Errors.createform");
        errorMappingMap.put("ERROR_GET_COMPONENT_API", "Service.euform.Errors.createform");
        errorMappingMap.put("ERROR_CREATE_FORM", "Service.euform.Errors.createform");
        errorMappingMap.put("ERROR_FORMFILE_NOT_EXIST", "Service.euform.Errors.FormFileNotExist");
        errorMappingMap.put("ERROR_FORMFILE_DELETED", "Service.euform.Errors.FormFileDeleted");
        errorMappingMap.put("ERROR_INVALID_FORM_FILE", "Service.euform.Errors.FormFileInvalid");
        errorMappingMap.put("ERROR_GET_FORMFILE", "Service.euform.Errors.readFormFile");
        errorMappingMap.put("ERROR_GET_EUFORM", "Service.euform.Errors.GetEuFormAsJson");
    }

    /**
     * Supplies the CS_QUERY query service used when a listing request is in BROWSE mode.
     */
    @Autowired
    private StoreServiceFactory storeServicefactory;

    /**
     * Resolves handlers by the strings "global" and "project" returned from getHandlerType; the
     * setter further down can replace it.
     */
    @Autowired
    private EUFormHandlerFactory endUserFormsHandlerFactory;

    /**
     * Static, so every instance shares this one mapper; each construction replaces it with a newly
     * configured mapper.
     */
    private static ObjectMapper mapper = null;

    public EUFormServiceImpl() {
        mapper = new ObjectMapper();
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        // The second call replaces the first. NON_EMPTY also drops nulls, so null values and empty
        // strings, collections and maps are left out of the serialized form JSON.
        mapper.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);
    }

    /**
     * Create a new end user form
     * 
     * @param projectId
     * @param formData
     * @param formName
     * @param folderPath
     * @param taggedProjects
     * @param localizableFields
     * @param csClient
     * @return
     */
    @Override
    public StatusResponse createEUForm(String projectId, String formData, String formName, String folderPath,
            String taggedProjects, String localizableFields, CSClient csClient) throws EUFormServiceException {
        StatusResponse statusResponse = null;
        CSWorkarea workArea = null;
        EUFormHandlerResponse response;

        // Both formData and formName must be non-null and non-empty; the check runs before any
        // store access.
        if (StringUtils.isEmpty(formData) || StringUtils.isEmpty(formName)) {
            LOGGER.error("Invalid input parameter.");
            throw new EUFormServiceException("Service.Parameters.Invalid.Error");
        }

        try {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("create form with form name:" + formName + " under project:" + projectId);
            }
            // The workarea is resolved inside the try, so a failure here comes back to the caller
            // as the generic createform key.
            workArea = getWorkArea(csClient, projectId);
            // editFlow and isFormSubmitted are both false, so a new form is never passed to the
            // handler as an update or as already submitted.
            response = saveEUForm(projectId, formData, formName, folderPath, taggedProjects, localizableFields, csClient,
                    workArea, false, false);
        } catch (EUFormHandlerException e) {
            LOGGER.error("failed to create the form with error id" + e.getId(), e);
            String errorKey = "Service.euform.Errors.createform";
            // For example, id ERROR_FORMFILE_DELETED gives Service.euform.Errors.FormFileDeleted,
            // and an unmapped id keeps Service.euform.Errors.createform.
            String value = errorMappingMap.get(e.getId());
            if (value != null) {
                errorKey = value;
            }
            throw new EUFormServiceException(errorKey);
        } catch (Exception e) {
            LOGGER.error("failed to create the form", e);
            throw new EUFormServiceException("Service.euform.Errors.createform");
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("response from the EUFormHandler create api call:" + response.getStatus());
        }
        // Success needs the handler status to equal "success" exactly, case included. Any other
        // status yields an ERROR response, not an exception.
        statusResponse = (response != null && response.getStatus().equals("success"))
                ? new StatusResponse(StatusType.SUCCESS)
                : new StatusResponse(StatusType.ERROR);

        return statusResponse;
    }

    /**
     * Shared by create and update; editFlow goes to setUpdateEuform, and both flows end in
     * handler.createEUForm. The handler type is looked up again for the given projectId on every
     * call.
     */
    private EUFormHandlerResponse saveEUForm(String projectId, String formData, String formName, String folderPath,
            String taggedProjects, String localizableFields, CSClient csClient, CSWorkarea workArea, boolean editFlow,
            boolean isFormSubmitted) throws EUFormHandlerException {
        EUFormHandlerResponse response;
        EUFormHandler handler = endUserFormsHandlerFactory.getHandler(getHandlerType(projectId));
        EUFormHandlerRequest request = new EUFormHandlerRequest();
        request.setFormData(formData);
        request.setFormName(formName);
        request.setWorkarea(workArea);
        request.setCsClient(csClient);
        request.setFolderPath(folderPath);
        request.setTaggedProjects(taggedProjects);
        request.setLocalizablePropsStr(localizableFields);
        request.setUpdateEuform(editFlow);
        request.setFormSubmitted(isFormSubmitted);

        response = handler.createEUForm(request);
        return response;
    }

    /**
     * method to find the handler type
     * 
     * @param projectId
     * @return
     */
    private String getHandlerType(String projectId) {
        // These two strings must match the keys the handler factory resolves. "global" is also
        // compared against handler.getHandlerType() in getEUFormDataAsJson.
        return super.isGlobalProject(projectId) ? "global" : "project";
    }

    /**
     * get the hierarchy of forms folder
     * 
     * @param csClient
     * @param isGlobal
     * @param projectId
     * @return
     * @throws ProjectNotFoundException
     */
    public CSVPath getFormsStagingVPath(CSClient csClient, boolean isGlobal, String projectId)
            throws ProjectNotFoundException {
        // A global project uses the global staging VPath. Any other project uses its branch VPath
        // plus STAGING, so the result is <branch>/STAGING/iwov-resources/forms.
        CSVPath formVpath = isGlobal
                ? getGlobalProjectStagingVPath().concat("iwov-resources").concat("forms")
                : getProjectBranch(csClient, projectId).getVPath().concat("STAGING").concat("iwov-resources")
                        .concat("forms");
        return formVpath;
    }

    /**
     * get the hierarchy of forms folder
     * 
     * @param csClient
     * @param isGlobal
     * @param projectId
     * @return
     * @throws CSException
     * @throws ProjectNotFoundException
     */
    public CSVPath getFormsWorkAreaVPath(CSClient csClient, boolean isGlobal, String projectId)
            throws ProjectNotFoundException, CSException {
        // The workarea counterpart of the staging path: the global or project workarea VPath
        // followed by iwov-resources/forms.
        CSVPath formsVpath = isGlobal
                ? getGlobalProjectWorkAreaVPath().concat("iwov-resources").concat("forms")
                : getWorkAreaVPath(csClient, projectId).concat("iwov-resources").concat("forms");
        return formsVpath;
    }

    /**
     * Get paginated results for end user forms matching the given request. Deleted or existing end user forms are
     * returned depending on the request.
     * 
     * @param csClient
     * @param formRequest The request describing the forms to be returned.
     * @param projectName
     * @return PaginationResponse containing list of end user forms that matched the request and total count of end user
     *         forms that matched the request
     */
    @Override
    public PaginationResponse<EUForm> getEUForms(CSClient csClient, EUFormRequest formRequest, String projectName)
            throws EUFormServiceException {
        // Deleted and existing forms take separate paths. Only the non-deleted path can read from
        // staging.
        if (formRequest.isDeleted()) {
            return getDeletedEndUserForms(csClient, formRequest, projectName);
        } else {
            return getNonDeletedEndUserForms(csClient, formRequest, projectName);
        }

    }

    private PaginationResponse<EUForm> getNonDeletedEndUserForms(CSClient csClient, EUFormRequest formRequest,
            String projectName) throws EUFormServiceException {

        boolean isGlobal = formRequest.getIsGlobal();
        // The project name is used directly as the project id for every path lookup, task lookup
        // and query below.
        String projectId = projectName;
        CSVPath formVpath = null;
        CSDir formsDir = null;
        List<String> taskPaths = null;
        boolean doExecuteQuery = true;

        try {
            boolean isUsingSubmitted = formRequest.isUsingSubmitted();

            // Submitted listings read the STAGING copy; all others read the workarea.
            formVpath = (isUsingSubmitted)
                    ? getFormsStagingVPath(csClient, isGlobal, projectId)
                    : getFormsWorkAreaVPath(csClient, isGlobal, projectId);

            // The folder path is appended below the forms root. For example, "hr" gives
            // .../iwov-resources/forms/hr.
            if (StringUtils.isNotEmpty(formRequest.getFolderPath())) {
                formVpath = formVpath.concat(formRequest.getFolderPath());
            }

            LOGGER.debug("formVpath=" + formVpath);

            PaginationResponse<EUForm> response = new PaginationResponse<EUForm>();
            response.setRequest(formRequest);
            List<EUForm> forms = new ArrayList<EUForm>();

            // Returns null when nothing exists at the path; that case is handled below as an empty
            // result, not as an error.
            formsDir = (CSDir) csClient.getRoot().lookupByVPath(formVpath);

            // The submit-status filter applies only to workarea listings. For staging listings
            // taskPaths stays null and the query gets an empty task list.
            if (!isUsingSubmitted) {
                SubmitStatus submitStatus = formRequest.getSubmitStatus();
                if (submitStatus != null) {
                    taskPaths = getActiveTaskFilesVPath(csClient, projectId, true);

                    // Any other status still runs the query, even with an empty task list.
                    if (submitStatus == SubmitStatus.PENDING && taskPaths.size() == 0) {
                        // if filtering form list for pending workflow and no workflows exist, then don't execute query.
                        doExecuteQuery = false;
                    }
                }
            }

            long totalCount = 0;
            // A missing forms directory is not an error; the response is an empty page with
            // totalCount 0.
            if (formsDir == null) {
                LOGGER.debug("Could not locate Forms directory. ");
            } else if (doExecuteQuery) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Getting EndUserForms in formsVpath: " + formVpath + "; formsDir: " + formsDir.getVPath());
                }
                QueryService queryService = null;
                Mode mode = formRequest.getMode();
                // BROWSE uses the store query service from the injected factory. Any other mode,
                // including null, uses the LscsServiceFactory singleton.
                if (mode == Mode.BROWSE) {
                    queryService = (QueryService) storeServicefactory.getService(RequestType.CS_QUERY);
                } else {
                    LscsServiceFactory lscsServiceFactory = LscsServiceFactory.getInstance();
                    queryService = (QueryService) lscsServiceFactory.getService(RequestType.LSCS_QUERY);
                }

                List<String> filteredTaskPaths = new ArrayList<String>();
                // Keeps only non-null paths ending in ".form". For example, [".../a.form",
                // ".../b.xml", null] becomes [".../a.form"].
                if (taskPaths != null && taskPaths.size() > 0) {
                    for (String taskPath : taskPaths) {
                        if (taskPath != null && taskPath.endsWith(".form")) {
                            filteredTaskPaths.add(taskPath);
                        }
                    }
                }

                PaginationResponse<EUForm> queryResult = queryService.queryEndUserForms(csClient, formRequest, formsDir,
                        filteredTaskPaths, projectId);

                // A null query result leaves the defaults: totalCount 0 and an empty list.
                if (queryResult != null) {
                    totalCount = queryResult.getTotalCount();
                    forms = queryResult.getItems();
                }

            }
            // totalCount is the number of matches across all pages, while currentCount is the size
            // of the page returned here.
            response.setTotalCount(totalCount);
            response.setCurrentCount(forms.size());
            response.setItems(forms);

            return response;
        } catch (ProjectNotFoundException projectNotFound) {
            throw new EUFormServiceException("Service.ProjectNotFound", projectNotFound);
        } catch (CSInvalidQueryException e) {
            LOGGER.error("CSInvalidQueryException.", e);
            throw new EUFormServiceException("Service.Parameters.InvalidSearchTerm", e);
        } catch (CSException e) {
            LOGGER.error("Failed to get enduserforms.", e);
            throw new EUFormServiceException("Service.euform.Errors.GetEuForms", e);
        } catch (Exception e) {
            LOGGER.error("Failed to get enduserforms. ", e);
            throw new EUFormServiceException("Service.euform.Errors.GetEuForms", e);
        }
    }

    private PaginationResponse<EUForm> getDeletedEndUserForms(CSClient csClient, EUFormRequest formRequest, String projectName)
            throws EUFormServiceException {

        boolean isGlobal = formRequest.getIsGlobal();
        String projectId = projectName;
        String siteId = null;
        CSVPath formsVpath = null;
        CSDir formsDir = null;
        List<String> taskPaths = null;
        boolean doExecuteQuery = true;

        try {
            boolean isUsingSubmitted = formRequest.isUsingSubmitted();

            // Submitted listings never run a query, and formsDir stays null. The code then takes
            // the empty-result branch at the formsDir check below.
            if (isUsingSubmitted) {
                // deleted forms are not looked up in the submitted staging area
                doExecuteQuery = false;
            } else {
                // Deleted forms are always looked up under the workarea forms path, with the
                // optional folder appended as in the non-deleted listing.
                formsVpath = getFormsWorkAreaVPath(csClient, isGlobal, projectId);
                if (StringUtils.isNotEmpty(formRequest.getFolderPath())) {
                    formsVpath = formsVpath.concat(formRequest.getFolderPath());
                }
                formsDir = (CSDir) csClient.getRoot().lookupByVPath(formsVpath);

                SubmitStatus submitStatus = formRequest.getSubmitStatus();
                if (submitStatus != null) {
                    if (submitStatus == SubmitStatus.NEVER || submitStatus == SubmitStatus.SUBMITTED) {
                        // NEVER and SUBMITTED filters yield no deleted forms, so the query is skipped
                        doExecuteQuery = false;
                    } else {
                        // Any status other than NEVER or SUBMITTED fetches the task paths, which
                        // are filtered to ".form" entries before the query.
                        taskPaths = getActiveTaskFilesVPath(csClient, projectId, true);

                        if (submitStatus == SubmitStatus.PENDING && taskPaths.size() == 0) {
                            // if filtering form list for pending workflow and no workflows exist, then don't execute query.
                            doExecuteQuery = false;
                        }
                    }
                }
            }

            PaginationResponse<EUForm> response = new PaginationResponse<EUForm>();
            response.setRequest(formRequest);
            List<EUForm> forms = new ArrayList<EUForm>();
            long totalCount = 0;

            // Reached both when the folder is missing and when the request asked for submitted
            // forms. Either way the page is empty with count 0.
            if (formsDir == null) {
                LOGGER.debug("No forms folder found for project " + projectId);
            } else if (doExecuteQuery) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Getting deleted forms for " + projectId + "; formsVpath: " + formsVpath.toString()
                            + "; formsDir: " + formsDir.getVPath());
                }
                QueryService queryService = null;
                Mode mode = formRequest.getMode();
                if (mode == Mode.BROWSE) {
                    queryService = (QueryService) storeServicefactory.getService(RequestType.CS_QUERY);
                } else {
                    LscsServiceFactory lscsServiceFactory = LscsServiceFactory.getInstance();
                    queryService = (QueryService) lscsServiceFactory.getService(RequestType.LSCS_QUERY);
                }

                List<String> filteredTaskPaths = new ArrayList<String>();
                if (taskPaths != null && taskPaths.size() > 0) {
                    for (String taskPath : taskPaths) {
                        if (taskPath != null && taskPath.endsWith(".form")) {
                            filteredTaskPaths.add(taskPath);
                        }
                    }
                }

                // The whole formRequest is passed on, including its deleted flag; this method does
                // no deletion filtering of its own.
                PaginationResponse<EUForm> queryResult = queryService.queryEndUserForms(csClient, formRequest, formsDir,
                        filteredTaskPaths, projectId);

                if (queryResult != null) {
                    totalCount = queryResult.getTotalCount();
                    forms = queryResult.getItems();
                }

            }
            response.setTotalCount(totalCount);
            response.setCurrentCount(forms.size());
            response.setItems(forms);
            return response;

        } catch (ProjectNotFoundException projectNotFound) {
            // Unlike the non-deleted listing, this path logs the missing project before wrapping
            // it.
            LOGGER.error("Project Not Found Exception.", projectNotFound);
            throw new EUFormServiceException("Service.ProjectNotFound", projectNotFound);
        } catch (CSInvalidQueryException e) {
            LOGGER.error("CSInvalidQueryException.", e);
            throw new EUFormServiceException("Service.Parameters.InvalidSearchTerm", e);
        } catch (CSException e) {
            LOGGER.error("Failed to get deleted enduserforms.", e);
            throw new EUFormServiceException("Service.euform.Errors.GetEuForms", e);
        } catch (Exception e) {
            LOGGER.error("Failed to get deleted enduserforms. ", e);
            throw new EUFormServiceException("Service.euform.Errors.GetEuForms", e);
        }

    }

    @Override
    public String getEUFormDataAsJson(String projectId, String formName, String folderPath, boolean fromStaging,
            CSClient csClient) throws EUFormServiceException {
        EUFormHandler handler = null;
        CSWorkarea workArea = null;
        EUFormHandlerResponse response = null;
        String jsonResponse = "";
        HashMap<String, Object> map = new HashMap<String, Object>();

        // Only formName is required; an empty folderPath means the form sits directly under the
        // forms root.
        if (StringUtils.isEmpty(formName)) {
            LOGGER.error("Invalid input parameter.");
            throw new EUFormServiceException("Service.Parameters.Invalid.Error");
        }
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("get form from:" + formName + "from project:" + projectId);
        }

        try {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("GetEUFormAsJson form name:" + formName + " under project:" + projectId);
            }

            // get the workarea
            workArea = getWorkArea(csClient, projectId);

            EUFormHandlerRequest request = new EUFormHandlerRequest();
            handler = endUserFormsHandlerFactory.getHandler(getHandlerType(projectId));
            request.setFormName(formName);
            request.setWorkarea(workArea);
            request.setCsClient(csClient);
            request.setFolderPath(folderPath);
            request.setFromStaging(fromStaging);
            response = handler.getEUForm(request);

            // create a json string file from form ruleset
            Ruleset ruleSet = response.getRuleSet();
            // The ruleset goes under the key "formdata". The mapper omits its null and empty
            // members, so rootContainer is present only if it is non-empty.
            map.put("formdata", ruleSet);
            // Tagged projects are added only when the resolved handler reports itself as "global".
            if ("global".equals(handler.getHandlerType())) {
                map.put("taggedProjects", response.getTaggedProjects());
            }
            jsonResponse = mapper.writeValueAsString(map);

        } catch (EUFormHandlerException e) {
            // Unmapped ids fall back to Service.euform.Errors.GetEuFormAsJson.
            LOGGER.error("failed to get the Form with error: " + e.getId());
            String errorKey = "Service.euform.Errors.GetEuFormAsJson";
            String value = errorMappingMap.get(e.getId());
            if (value != null) {
                errorKey = value;
            }
            throw new EUFormServiceException(errorKey);
        } catch (Exception e) {
            LOGGER.error("failed to create the form", e);
            throw new EUFormServiceException("Service.euform.Errors.GetEuFormAsJson");
        }

        // This second phase is best effort. If the form file, either extended attribute, formdata
        // or rootContainer is missing, or the attributes value is not JSON, the error is logged
        // and the JSON from the first phase is returned unchanged.
        try {
            CSSimpleFile simpleFile = response.getFormFile();
            CSExtendedAttribute isECEnabled = simpleFile.getExtendedAttribute("isTracked");
            CSExtendedAttribute additionalAttributes = simpleFile.getExtendedAttribute("attributes");

            JSONObject jsonObject = new JSONObject(jsonResponse);
            JSONObject formJson = (JSONObject) jsonObject.get("formdata");
            JSONObject rootJson = (JSONObject) formJson.get("rootContainer");

            // Boolean.parseBoolean is true only for "true", ignoring case. So an isTracked value
            // of "TRUE" sets ecenabled true and parses the attributes value, while "yes" gives
            // ecenabled false and an empty additionalAttribute object.
            if (Boolean.parseBoolean(isECEnabled.getValue())) {
                rootJson.put("ecenabled", Boolean.parseBoolean(isECEnabled.getValue()));
                rootJson.put("additionalAttribute", new JSONObject(additionalAttributes.getValue()));
            } else {
                rootJson.put("ecenabled", false);
                rootJson.put("additionalAttribute", new JSONObject());
            }
            // The document is re-serialized through org.json, so this string replaces the mapper
            // output only when every step above succeeded.
            jsonResponse = jsonObject.toString();
        } catch (Exception e) {
            LOGGER.error("failed to get the EC tracking info", e);
        }
        return jsonResponse;
    }

    /**
     * update the form
     * 
     * @param projectId
     * @param formData
     * @param formName
     * @param folderPath
     * @param taggedProjects
     * @param localizableFields
     * @param csClient
     * @return
     * @throws EUFormServiceException
     */
    @Override
    public StatusResponse updateEUForm(String projectId, String formData, String formName, String folderPath,
            String taggedProjects, String localizableFields, CSClient csClient) throws EUFormServiceException {
        CSWorkarea workArea = null;
        StatusResponse statusResponse = null;
        CSAreaRelativePath areaRelativePath;
        CSFile csFile = null;
        EUFormHandlerResponse handlerResp = null;

        if (StringUtils.isEmpty(formData) || StringUtils.isEmpty(formName)) {
            LOGGER.error("Invalid input parameter.");
            throw new EUFormServiceException("Service.Parameters.Invalid.Error");
        }

        // Resolved before the try blocks, so whatever getWorkArea throws reaches the caller as it
        // is.
        workArea = getWorkArea(csClient, projectId);

        // For example, folderPath "hr/onboarding" and formName "intake" give
        // iwov-resources/forms/hr/onboarding/intake.form.
        areaRelativePath = new CSAreaRelativePath("iwov-resources").concat("forms");
        if (StringUtils.isNotEmpty(folderPath)) {
            areaRelativePath = areaRelativePath.concat(folderPath);
        }
        areaRelativePath = areaRelativePath.concat(formName.concat(".form"));
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Updating the form:" + areaRelativePath.toString());
        }
        try {
            // check the form file is existed
            csFile = workArea.getFile(areaRelativePath);
            // A missing file, or one whose kind is not 1, is rejected before the handler is
            // called.
            if (csFile == null || 1 != csFile.getKind()) {
                LOGGER.error("Form file not exist or invalid .form file");
                throw new EUFormServiceException("Service.euform.Errors.FormFileNotExist");
            }
        } catch (CSException e) {
            LOGGER.error("failed to update the form", e);
            throw new EUFormServiceException("Service.euform.Errors.updateform");
        }

        try {
            // The existing file's submit status decides the submitted flag: true only for
            // SUBMITTED. editFlow is true, so the handler gets the update variant of the create
            // call.
            SubmitStatus status = StoreServiceHelper.getSubmitStatus(csFile);
            handlerResp = saveEUForm(projectId, formData, formName, folderPath, taggedProjects, localizableFields, csClient,
                    workArea, true, status.equals(SubmitStatus.SUBMITTED));
        } catch (EUFormHandlerException e) {
            LOGGER.error("failed to update the form with error id" + e.getId(), e);
            // Unmapped handler ids fall back to Service.euform.Errors.updateform.
            String errorKey = "Service.euform.Errors.updateform";
            String value = errorMappingMap.get(e.getId());
            if (value != null) {
                errorKey = value;
            }
            throw new EUFormServiceException(errorKey);
        } catch (Exception e) {
            LOGGER.error("failed to update the form", e);
            throw new EUFormServiceException("Service.euform.Errors.updateform");
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Updating the form successfully" + areaRelativePath.toString());
        }

        // The same rule as create: only an exact "success" status gives SUCCESS.
        statusResponse = (handlerResp != null && handlerResp.getStatus().equals("success"))
                ? new StatusResponse(StatusType.SUCCESS)
                : new StatusResponse(StatusType.ERROR);

        return statusResponse;

    }

    /**
     * get the assigned projects of a assigned form
     * 
     * @param projectId
     * @param formName
     * @param folderPath
     * @param csClient
     * @return project ids in string
     * @throws EUFormServiceException
     */
    @Override
    public String getEUFormAssignedProjects(String projectId, String formName, String folderPath, CSClient csClient)
            throws EUFormServiceException {
        EUFormHandler handler = null;
        CSWorkarea workArea = null;
        EUFormHandlerResponse response = null;
        // The result is a JSON object with the single key "taggedProjects", built through JsonUtil
        // rather than the static mapper.
        String assignedProjects = "";
        HashMap<String, Object> map = new HashMap<String, Object>();

        if (StringUtils.isEmpty(formName)) {
            LOGGER.error("Invalid form name input parameter.");
            throw new EUFormServiceException("Service.Parameters.Invalid.Error");
        }
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("get form from:" + formName + "from project:" + projectId);
        }

        try {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("GetEUFormTaggedProjects form name:" + formName + " under project:" + projectId);
            }
            // No form-file existence check is made here; a missing form surfaces through the
            // handler's error id or the fallback key.
            workArea = getWorkArea(csClient, projectId);

            EUFormHandlerRequest request = new EUFormHandlerRequest();
            handler = endUserFormsHandlerFactory.getHandler(getHandlerType(projectId));
            request.setFormName(formName);
            request.setWorkarea(workArea);
            request.setCsClient(csClient);
            request.setFolderPath(folderPath);
            response = handler.getTaggedProjects(request);
            map.put("taggedProjects", response.getTaggedProjects());
            assignedProjects = JsonUtil.toJson(map);
            return assignedProjects;
        } catch (EUFormHandlerException e) {
            LOGGER.error("failed to get tagged projects with error: " + e.getId());
            // The fallback key service.euform.Errors.getAssignedProjects is used for both unmapped
            // handler ids and any other exception.
            String errorKey = "service.euform.Errors.getAssignedProjects";
            String value = errorMappingMap.get(e.getId());
            if (value != null) {
                errorKey = value;
            }
            throw new EUFormServiceException(errorKey);
        } catch (Exception e) {
            LOGGER.error("failed to get tagged projects", e);
            throw new EUFormServiceException("service.euform.Errors.getAssignedProjects");
        }
    }

    /**
     * update the assigned projects for the form
     * 
     * @param projectId
     * @param formName
     * @param folderPath
     * @param taggedProjects
     * @param csClient
     * @return
     * @throws EUFormServiceException
     */
    @Override
    public StatusResponse updateEUFormAssignedProjects(String projectId, String formName, String folderPath,
            String taggedProjects, CSClient csClient) throws EUFormServiceException {
        CSWorkarea workArea = null;
        StatusResponse statusResponse = null;
        EUFormHandlerResponse handlerResp = null;
        CSFile csFile = null;

        if (StringUtils.isEmpty(formName)) {
            LOGGER.error("Invalid form name input parameter.");
            throw new EUFormServiceException("Service.Parameters.Invalid.Error");
        }
        // Outside any try, so exceptions from workarea resolution propagate unchanged.
        workArea = getWorkArea(csClient, projectId);

        CSAreaRelativePath areaRelativePath = new CSAreaRelativePath("iwov-resources").concat("forms");
        if (StringUtils.isNotEmpty(folderPath)) {
            areaRelativePath = areaRelativePath.concat(folderPath);
        }
        areaRelativePath = areaRelativePath.concat(formName.concat(".form"));
        try {
            // check the form file is existed
            csFile = workArea.getFile(areaRelativePath);
            // The same existence and kind-1 check as updateEUForm runs before the handler is
            // called.
            if (csFile == null || 1 != csFile.getKind()) {
                LOGGER.error("Form file not exist or invalid .form file");
                throw new EUFormServiceException("Service.euform.Errors.FormFileNotExist");
            }
        } catch (CSException e) {
            LOGGER.error("failed to update the tagged projects info for form file" + areaRelativePath, e);
            throw new EUFormServiceException("Service.euform.Errors.updateform");
        }

        try {
            SubmitStatus status = StoreServiceHelper.getSubmitStatus(csFile);
            EUFormHandlerRequest request = new EUFormHandlerRequest();
            EUFormHandler handler = endUserFormsHandlerFactory.getHandler(getHandlerType(projectId));
            request.setFormName(formName);
            request.setWorkarea(workArea);
            request.setCsClient(csClient);
            request.setFolderPath(folderPath);
            request.setTaggedProjects(taggedProjects);
            // Marked submitted only when the existing file's status is SUBMITTED; the handler
            // performs the actual write.
            request.setFormSubmitted(status.equals(SubmitStatus.SUBMITTED));
            handlerResp = handler.updateTaggedProjects(request);
        } catch (EUFormHandlerException e) {
            LOGGER.error("failed to update tagged projects with error id" + e.getId());
            // Falls back to service.euforms.Errors.updateAssignedProjects when the id is unmapped.
            String errorKey = "service.euforms.Errors.updateAssignedProjects";
            String value = errorMappingMap.get(e.getId());
            if (value != null) {
                errorKey = value;
            }
            throw new EUFormServiceException(errorKey);
        } catch (Exception e) {
            LOGGER.error("failed to update tagged projects", e);
            throw new EUFormServiceException("service.euforms.Errors.updateAssignedProjects");
        }
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Updated tagged projects successfully");
        }
        statusResponse = (handlerResp != null && handlerResp.getStatus().equals("success"))
                ? new StatusResponse(StatusType.SUCCESS)
                : new StatusResponse(StatusType.ERROR);

        return statusResponse;
    }

    /**
     * Replaces the injected handler factory; every handler lookup in this class goes through this
     * field.
     */
    public void setEndUserFormsHandlerFactory(EUFormHandlerFactory endUserFormsHandlerFactory) {
        this.endUserFormsHandlerFactory = endUserFormsHandlerFactory;
    }

    /**
     * Returns true only when a file of kind 1 exists at the form path. A store error becomes an
     * EUFormServiceException with the updateform key, not a false result.
     */
    private boolean checkFileExists(String formName, String folderPath, CSWorkarea workArea) {
        CSAreaRelativePath areaRelativePath = new CSAreaRelativePath("iwov-resources").concat("forms");
        if (StringUtils.isNotEmpty(folderPath)) {
            areaRelativePath = areaRelativePath.concat(folderPath);
        }
        areaRelativePath = areaRelativePath.concat(formName.concat(".form"));
        boolean fileExist = true;
        try {
            // check the form file is existed
            CSFile csFile = workArea.getFile(areaRelativePath);
            if (csFile == null || 1 != csFile.getKind()) {
                fileExist = false;
            }
            return fileExist;
        } catch (CSException e) {
            LOGGER.error("Exception while checking the form already exist or not", e);
            throw new EUFormServiceException("Service.euform.Errors.updateform");
        }
    }

    @Override
    public UniqueFieldResponse uniqueName(String projectId, String formName, String folderPath, CSClient csClient)
            throws EUFormServiceException {
        UniqueFieldResponse response = new UniqueFieldResponse();
        // Defaults to unique. It becomes false only when checkFileExists finds a kind-1 form file,
        // so a path holding some other kind still counts as unique.
        response.setUnique(true);
        CSWorkarea workArea = null;

        if (StringUtils.isEmpty(formName)) {
            LOGGER.error("Invalid input parameter.");
            throw new EUFormServiceException("Service.Parameters.Invalid.Error");
        }

        try {
            workArea = getWorkArea(csClient, projectId);
            if (checkFileExists(formName, folderPath, workArea)) {
                response.setUnique(false);
            }
            return response;
        } catch (Exception e) {
            LOGGER.error("Failed to check the Unique name of the euform file", e);
            throw new EUFormServiceException("service.euforms.Errors.uniqueName");
        }
    }

    @Override
    public List<RenderingFrameworkInfo> getFrameworksInfo() {
        List<RenderingFrameworkInfo> frameworkInfo = new ArrayList<RenderingFrameworkInfo>();
        // Layouts with an empty framework path are skipped; each remaining layout is mapped to a
        // RenderingFrameworkInfo through beanMapper.
        Set<Layout> layouts = Layout.getLayouts();
        for (Layout layout : layouts) {
            if (!layout.getFrameworkPath().isEmpty()) {
                frameworkInfo.add(beanMapper.map(layout, RenderingFrameworkInfo.class));
            }
        }
        return frameworkInfo;
    }

    /**
     * Returns the revision number of the form file resolved in the project workarea, using the
     * same path rule as the other form lookups.
     */
    public long getEuformStagingVersion(String projectId, String formName, String folderPath, CSClient csClient) {
        CSAreaRelativePath areaRelativePath;
        long versionNumber = 0;
        areaRelativePath = new CSAreaRelativePath("iwov-resources").concat("forms");

        CSWorkarea workArea = null;
        if (StringUtils.isNotEmpty(folderPath)) {
            areaRelativePath = areaRelativePath.concat(folderPath);
        }
        areaRelativePath = areaRelativePath.concat(formName.concat(".form"));

        try {
            // check the form file is existed
            workArea = getWorkArea(csClient, projectId);

            CSFile csFile = workArea.getFile(areaRelativePath);
            // A missing or non-kind-1 file throws with the uniqueName key. A store error uses the
            // updateform key.
            if (csFile == null || 1 != csFile.getKind()) {
                throw new EUFormServiceException("service.euforms.Errors.uniqueName");
            }
            versionNumber = csFile.getRevisionNumber();
            return versionNumber;

        } catch (CSException e) {
            LOGGER.error("Exception while checking the form already exist or not", e);
            throw new EUFormServiceException("Service.euform.Errors.updateform");
        }

    }

    @Override
    public String previewEUForm(String projectId, String formName, String folderPath, CSClient csClient,
            HttpServletRequest request) throws EUFormServiceException {
        CSWorkarea workArea = null;
        CSFile csFile = null;
        // Resolved before the try, so its exceptions are not converted to the preview key.
        workArea = getWorkArea(csClient, projectId);
        CSAreaRelativePath areaRelativePath = new CSAreaRelativePath("iwov-resources").concat("forms");
        JSONObject jsonObject = new JSONObject();
        if (StringUtils.isNotEmpty(folderPath)) {
            areaRelativePath = areaRelativePath.concat(folderPath);
        }
        areaRelativePath = areaRelativePath.concat(formName.concat(".form"));
        try {
            // check the form file is existed
            csFile = workArea.getFile(areaRelativePath);
            // Thrown inside the try, so the catch below rewraps it. The caller sees
            // service.euforms.Errors.preview rather than FormFileNotExist.
            if (csFile == null || 1 != csFile.getKind()) {
                LOGGER.error("Form file not exist or invalid .form file");
                throw new EUFormServiceException("Service.euform.Errors.FormFileNotExist");
            }
            CSVPath siteVPath = this.getGlobalSitesWorkAreaVPath();
            // The site is found by the string form of the global sites workarea VPath. The
            // live-site context is fetched here and again for the seed call.
            Site site = this.getLiveSiteContext(csClient, request).getBusinessSite().getSite(siteVPath.toString());
            // Seeds a preview page for the form file's VPath in EUFORM mode and gets back the page
            // URL.
            final String pageUrl = this.getLiveSiteSeedDal().seed(this.getLiveSiteContext(csClient, request), site,
                    csFile.getVPath().toString(), PreviewModes.EUFORM, false);
            // JSONObject.append stores the value inside an array, so the output has the form
            // {"previewURL":["<url>"]}.
            jsonObject.append("previewURL", pageUrl);
        } catch (Exception e) {
            LOGGER.error("failed to preview the form", e);
            throw new EUFormServiceException("service.euforms.Errors.preview");
        }
        return jsonObject.toString();
    }

    /**
     * Sets the form's localized-rendition flag from the globalization service. A null form is
     * ignored, and a GlobalizationException leaves the flag false.
     */
    public static void updateEUFormGlobalization(EUForm form, CSSimpleFile file, CSClient client) {
        if (form != null) {
            boolean isLocalizedRendition = false;
            try {
                GlobalizationService g11nService = GlobalizationServiceFactory.getInstance(client);
                isLocalizedRendition = g11nService.isRenditionFile(file);
            } catch (GlobalizationException ge) {

            }
            form.setIsLocalizedRendition(isLocalizedRendition);
        }
    }

}
