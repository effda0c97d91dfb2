package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;
import com.hp.wcm.wcmservice.model.Module;
import com.hp.wcm.wcmservice.model.WorkareaUpdateRecord;
import com.hp.wcm.wcmservice.request.ModuleRequest;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.model.StatusResponse;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.multipart.MultipartFile;

/**
 * The Interface ModuleService.
 */
public interface ModuleService {

    

    /**
     * Upload the archive.
     *
     * @param csClient the server from session
     * @param file      the file to be operated on
     * @param workArea  The workarea name
     * @param path      The archive path
     * @param schemaId  The id of the component schema data for this import
     * @param thumbId   The id to the thumbnail data
     * @param request   For access to the Search service
     * @return          The operation result
     */
    StatusResponse moduleArchiveUpload(CSClient csClient, MultipartFile file, String workArea, String path, Long schemaId, Long thumbId, HttpServletRequest request);

    /**
     * Update the archive.
     *
     * @param csClient the server from session
     * @param file      the file to be operated on
     * @param workArea  The workarea name
     * @param path      The new folder path
     * @param name      The name of the new folder
     * @param schemaId  The id of the component schema data for this import
     * @param thumbId   The id to the thumbnail data
     * @param request   For access to the Search service
     * @return          The operation result
     */
    StatusResponse moduleArchiveUpdate(CSClient csClient, String workArea, MultipartFile file, String path, String name, Long schemaId, Long thumbId, HttpServletRequest request);

    /**
     * Returns pagination response.
     *
     * @param csClient the server from session
     * @param moduleRequest            the module request that is to be serviced
     * @return the modules
     * @throws TeamsiteServiceException             the team site service exception
     */
    PaginationResponse<Module> getModules(CSClient csClient, ModuleRequest moduleRequest) throws TeamsiteServiceException;


    /**
     * Orchestrate the (re)storing of elements from the recycle bin.
     *
     * @param csClient     - the server from session
     * @param resetRecords - the recycled element records
     * @return a list of statuses for the requested elements
     * @throws TeamsiteServiceException - Throws the exception
     */
    List<WorkareaUpdateRecord> restoreDeletedModules(CSClient csClient, List<String> resetRecords) throws TeamsiteServiceException;

    /**
     * The keys below are message keys that upload and update operations report through
     * StatusResponse.
     */
    static final String STATUS_OK = "Service.Module.Import.OK";
    static final String STATUS_MODULE_IMPORT_FAIL = "Service.Module.Import.GenericError";
    static final String STATUS_MODULE_MISSING_REQUIRED_FILES_ERROR = "Service.Module.Import.MissingFileError";
    static final String STATUS_MODULE_FILE_VALIDATION_ERROR = "Service.Module.Import.FileValidationError";
    static final String STATUS_MODULE_INVALID_DIRECTORY_ERROR = "Service.Module.Import.InvalidDirectory";
    static final String STATUS_MODULE_HTML_PARSING_ERROR = "Service.Module.Import.HTMLParsingError";

    /**
     * The keys below name specific validation failures found in the archive's JSON and HTML.
     */
    static final String STATUS_ARCHIVE_VALIDATION_ERR = "Service.Module.Import.ValidationError";
    static final String STATUS_FILE_JSON_PARSE_FAIL = "Service.Module.Import.JsonParseFailure";
    static final String STATUS_FILE_HTML_MISSING_BODY = "Service.Module.Import.Html.MissingBody";
    static final String STATUS_FILE_HTML_MISSING_HEAD = "Service.Module.Import.Html.MissingHead";
    static final String STATUS_FILE_HTML_MISSING_SERVERSIDE_VARS = "Service.Module.Import.Html.MissingServerSideVars";
    static final String STATUS_HTML_SERVERSIDE_REGEX = "Service.Module.Import.Html.ServersideVarsBadRegex";
    static final String STATUS_FILE_JSON_MODULESTATES = "Service.Module.Import.InvalidModuleStates";

}
