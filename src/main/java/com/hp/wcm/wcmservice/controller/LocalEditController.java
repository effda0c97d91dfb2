/*
 * Serves local-edit file operations over HTTP under /localEdit. Each handler gets a CSClient from
 * the inherited getCSClient, wraps the vpath parameter in a CSVPath, takes the LocalEditService
 * from its factory and hands the call on. A static map keyed by handler method name ties each file
 * handler to a "file.localedit" permission check on the object named by vpath. A
 * LocalEditServiceException thrown by a handler is turned into a 200 reply whose X-CS-Status
 * header and body carry the exception's error indicator. Download success is reported the same
 * way, through the header.
 */
package com.hp.wcm.wcmservice.controller;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.help.globalhelp.InstallationSettingsReader;
import com.melvaza.permission.PermissionAwareController;
import com.melvaza.permission.controller.AbstractPermissionAwareController;
import com.melvaza.permission.model.PermissionsOperation;
import com.melvaza.support.service.localedit.LocalEditService;
import com.melvaza.support.service.localedit.LocalEditServiceFactory;
import com.melvaza.support.service.localedit.exception.LocalEditFileNotFoundException;
import com.melvaza.support.service.localedit.exception.LocalEditInvalidFileStateException;
import com.melvaza.support.service.localedit.exception.LocalEditOutOfDateException;
import com.melvaza.support.service.localedit.exception.LocalEditServiceException;
import com.melvaza.support.service.localedit.model.DocumentInfoResponse;
import com.melvaza.support.service.localedit.model.FileInfo;
import com.melvaza.support.service.localedit.model.LocalEditResponse;
import com.melvaza.support.service.localedit.model.PrepareEditOpenResponse;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.ResponseHeader;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.multipart.MultipartFile;

/**
 * This controller provides access to protected methods in {@link LocalEditService}
 */
@Controller
@RequestMapping("/localEdit")
public class LocalEditController extends AbstractPermissionAwareController implements PermissionAwareController {

    /**
     * downloadFile sets this header to "true" on every successful download, whatever the file's
     * state.
     */
    private static final String HEADER_CAN_MODIFY = "X-CS-CanModify";

    /**
     * Clients read the outcome from this header even on a 200 reply. downloadFile sets it to
     * "success", and the exception handler sets it to the service's error indicator.
     */
    private static final String HEADER_STATUS = "X-CS-Status";

    /**
     * Filled from InstallationSettingsReader.getVersion in downloadFile; if that lookup fails, the
     * whole download fails.
     */
    private static final String HEADER_MODULE_VERSION = "X-Fe-ModuleVersion";

    public static final String VPATH_REQUEST_PARAM = "vpath";

    /**
     * Keys are handler method names, so renaming a handler without renaming its key here breaks
     * the link to its permission entry. The map is static, shared by every instance and filled
     * once by the static block below.
     */
    private static Map<String, PermissionsOperation> localEditMethodToOperationMap = new HashMap<String, PermissionsOperation>();

    /**
     * Returns the shared static map itself rather than a copy.
     */
    @Override
    public Map<String, PermissionsOperation> getPermissionMap() {
        return localEditMethodToOperationMap;
    }

    static {
        // The five file handlers share one rule: "file.localedit" is checked on the path taken
        // from the vpath request parameter.
        localEditMethodToOperationMap.put("lockFile", new PermissionsOperation("file.localedit", PermissionsOperation.ObjectSource.REQUEST_PARAMETER, VPATH_REQUEST_PARAM));
        localEditMethodToOperationMap.put("getDocumentInfo", new PermissionsOperation("file.localedit", PermissionsOperation.ObjectSource.REQUEST_PARAMETER, VPATH_REQUEST_PARAM));
        localEditMethodToOperationMap.put("prepareEditOpen", new PermissionsOperation("file.localedit", PermissionsOperation.ObjectSource.REQUEST_PARAMETER, VPATH_REQUEST_PARAM));
        localEditMethodToOperationMap.put("downloadFile", new PermissionsOperation("file.localedit", PermissionsOperation.ObjectSource.REQUEST_PARAMETER, VPATH_REQUEST_PARAM));
        localEditMethodToOperationMap.put("uploadFile", new PermissionsOperation("file.localedit", PermissionsOperation.ObjectSource.REQUEST_PARAMETER, VPATH_REQUEST_PARAM));
        // authCheck takes no vpath, so it cannot name an object to check and uses ALWAYS_ALLOWED
        // instead.
        localEditMethodToOperationMap.put("authCheck", PermissionsOperation.ALWAYS_ALLOWED);
    }

    /**
     * Spring routes LocalEditServiceException and its subclasses here. Because the reply is built
     * with ResponseEntity.ok, service failures reach the client as 200, not as an error status.
     */
    @ExceptionHandler({ LocalEditServiceException.class })
    @ResponseBody
    @ResponseStatus(HttpStatus.OK)
    public ResponseEntity<LocalEditResponse> handleLocalEditServiceException(Exception e, HttpServletResponse response) {
        // The annotation only admits LocalEditServiceException types, so this cast cannot fail.
        LocalEditServiceException localEditServiceException = (LocalEditServiceException) e;
        HttpHeaders headers = new HttpHeaders();
        // The indicator goes into both the header and the body. A downloadFile caller, which
        // expects raw bytes in the body, can still check the header in the same way.
        headers.add(HEADER_STATUS, ((LocalEditServiceException) e).getErrorIndicator());
        return ResponseEntity.ok().headers(headers).body(new LocalEditResponse(localEditServiceException.getErrorIndicator()));
    }

    /**
     * These fragments are joined into the Swagger response messages below. Each one ends in "\n\n"
     * so the joined entries show as separate paragraphs.
     */
    private static final String SWAGGERUI_200_SUCCESS = "<b>success</b> : Successful operation.\n\n";

    private static final String SWAGGERUI_200_OPERATION_FAILED = "<b>LocalEditService.operationFailed</b> : An unexpected error occurred.\n\n";

    private static final String SWAGGERUI_200_FILE_DNE = "<b>LocalEditService.fileNotFound.fileDoesNotExist</b> : The requested file does not exist.\n\n";

    private static final String SWAGGERUI_200_FILE_IS_HOLE = "<b>LocalEditService.fileNotFound.fileIsHole</b> : The requested file has been deleted in the workarea.\n\n";

    private static final String SWAGGERUI_200_INVALID_FILE_TYPE = "<b>LocalEditService.fileNotFound.invalidFileType</b> : The requested asset is not a file.\n\n";

    private static final String SWAGGERUI_200_NOT_IN_WORKAREA = "<b>LocalEditService.invalidFileState.notInWorkarea</b> : The requested file is not from a workarea.\n\n";

    private static final String SWAGGERUI_200_LOCKED_BY_OTHERS = "<b>LocalEditService.invalidFileState.lockedByOthers</b> : The requested file is locked by a different user.\n\n";

    private static final String SWAGGERUI_200_NOT_WRITABLE = "<b>LocalEditService.invalidFileState.fileNotWritable</b> : The requested file is not writable.\n\n";

    private static final String SWAGGERUI_200_FILE_TYPE_NOT_SUPPORTED = "<b>LocalEditService.invalidFileState.fileTypeNotSupported</b> : The requested file type is not supported by local edit.\n\n";

    private static final String SWAGGERUI_200_FILE_OUT_OF_DATE = "<b>LocalEditService.outOfDate</b> : Attempting to upload an out of date file.\n\n";

    private static final String SWAGGERUI_401 = "Unauthorized - Invalid or missing IWAUTH cookie.";

    private static final String SWAGGERUI_403 = "Forbidden - User does not have edit permissions on this file.";

    private static final String SWAGGERUI_500 = "Service error - Encountered an unexpected error.";

    /**
     * Used only in downloadFile, when the version lookup fails.
     */
    private static final Log LOGGER = LogFactory.getLog(LocalEditController.class);

    @ApiOperation(value = "Lock a file.")
    @ApiResponses(value = { @ApiResponse(code = 200, message = SWAGGERUI_200_SUCCESS + SWAGGERUI_200_OPERATION_FAILED + SWAGGERUI_200_FILE_DNE + SWAGGERUI_200_FILE_IS_HOLE
            + SWAGGERUI_200_INVALID_FILE_TYPE + SWAGGERUI_200_NOT_IN_WORKAREA + SWAGGERUI_200_LOCKED_BY_OTHERS + SWAGGERUI_200_NOT_WRITABLE + SWAGGERUI_200_FILE_TYPE_NOT_SUPPORTED),
            @ApiResponse(code = 401, message = SWAGGERUI_401),
            @ApiResponse(code = 403, message = SWAGGERUI_403),
            @ApiResponse(code = 500, message = SWAGGERUI_500) })
    @RequestMapping(value = "/lock", method = RequestMethod.POST)
    @ResponseBody
    public LocalEditResponse lockFile(@RequestParam String vpath) throws LocalEditServiceException, //
            LocalEditInvalidFileStateException, //
            LocalEditFileNotFoundException {

        CSClient client = getCSClient();

        CSVPath fileVPath = new CSVPath(vpath);

        LocalEditService service = LocalEditServiceFactory.instance();
        // Nothing is returned; any failure arrives as an exception and goes to the handler above,
        // so reaching the next line means the lock succeeded.
        service.lockFile(client, fileVPath);

        return getSuccessResponse();
    }

    @ApiOperation(value = "Get document information.")
    @ApiResponses(value = { @ApiResponse(code = 200, message = SWAGGERUI_200_SUCCESS + SWAGGERUI_200_OPERATION_FAILED + SWAGGERUI_200_FILE_DNE + SWAGGERUI_200_FILE_IS_HOLE
            + SWAGGERUI_200_INVALID_FILE_TYPE),
            @ApiResponse(code = 401, message = SWAGGERUI_401),
            @ApiResponse(code = 403, message = SWAGGERUI_403),
            @ApiResponse(code = 500, message = SWAGGERUI_500) })
    @RequestMapping(value = "/getDocumentInfo", method = RequestMethod.GET)
    @ResponseBody
    public DocumentInfoResponse getDocumentInfo(@RequestParam String vpath) throws LocalEditServiceException, LocalEditFileNotFoundException {

        CSClient client = getCSClient();

        CSVPath fileVPath = new CSVPath(vpath);

        LocalEditService service = LocalEditServiceFactory.instance();
        // A missing file or a non-file path surfaces as LocalEditFileNotFoundException and becomes
        // an error reply through the handler; otherwise the info is wrapped with the literal
        // status "success".
        FileInfo fileInfo = service.getFileInfo(client, fileVPath);

        return new DocumentInfoResponse(fileInfo, "success");
    }

    @ApiOperation(value = "Prepare edit open.")
    @ApiResponses(value = { @ApiResponse(code = 200, message = "Possible status values:\n\n"
            + "<b>success</b> - Successful operation. If doreserve=true, the file was successfully reserved or was already reserved by the current user.\n\n"
            + "<b>reserved_fail</b> - If the file is already reserved by another user, or otherwise cannot be locked.\n\n"
            + "<b>document_not_found</b> - If the document could not be found, is a directory, etc.\n\n"
            + "<b>other</b> - General failure"),
            @ApiResponse(code = 401, message = SWAGGERUI_401),
            @ApiResponse(code = 403, message = SWAGGERUI_403),
            @ApiResponse(code = 500, message = SWAGGERUI_500) })
    @RequestMapping(value = "/prepareEditOpen", method = RequestMethod.POST)
    @ResponseBody
    public PrepareEditOpenResponse prepareEditOpen(@RequestParam String vpath, @RequestParam boolean doreserve) {

        // No checked local-edit exceptions are declared here, so this handler reports its outcome
        // inside the returned PrepareEditOpenResponse rather than through the exception handler.
        CSClient client = getCSClient();

        // Like the other endpoints, vpath is used as already decoded by the servlet's own
        // parameter decoding, so it names the same path the permission check was run on.
        CSVPath fileVPath = new CSVPath(vpath);

        LocalEditService service = LocalEditServiceFactory.instance();

        // The service's response object is returned unchanged, so its status value is what the
        // client sees.
        return service.prepareEditOpen(client,fileVPath,doreserve);
    }

    /**
     * Mapped on the bare /localEdit path with GET; uploadFile uses the same path with POST.
     */
    @ApiOperation(value = "Download a file.")
    @ApiResponses(value = { @ApiResponse(code = 200, message = "See header HEADER_STATUS for operation status.", responseHeaders = {
            @ResponseHeader(name = HEADER_STATUS, description = SWAGGERUI_200_SUCCESS + SWAGGERUI_200_OPERATION_FAILED + SWAGGERUI_200_FILE_DNE + SWAGGERUI_200_FILE_IS_HOLE
                    + SWAGGERUI_200_INVALID_FILE_TYPE + SWAGGERUI_200_NOT_IN_WORKAREA + SWAGGERUI_200_LOCKED_BY_OTHERS + SWAGGERUI_200_NOT_WRITABLE
                    + SWAGGERUI_200_FILE_TYPE_NOT_SUPPORTED, response = String.class),
            @ResponseHeader(name = HEADER_CAN_MODIFY, description = "true or false", response = String.class),
            @ResponseHeader(name = HEADER_MODULE_VERSION, description = "TeamSite Version (e.g., 16.6.0.0.0)", response = String.class) }),
            @ApiResponse(code = 401, message = SWAGGERUI_401),
            @ApiResponse(code = 403, message = SWAGGERUI_403),
            @ApiResponse(code = 500, message = SWAGGERUI_500) })
    @RequestMapping(method = RequestMethod.GET)
    @ResponseBody
    public ResponseEntity<ByteArrayResource> downloadFile(@RequestParam String vpath) throws LocalEditServiceException, //
            LocalEditInvalidFileStateException, //
            LocalEditFileNotFoundException {

        CSClient client = getCSClient();

        CSVPath fileVPath = new CSVPath(vpath);

        LocalEditService service = LocalEditServiceFactory.instance();
        // The whole file is read into memory as one byte array before anything is sent.
        byte[] contents = service.read(client, fileVPath, false);

        // The resource wraps the array, so contentLength below equals contents.length; for
        // example, a 2048-byte file gives Content-Length 2048.
        ByteArrayResource resource = new ByteArrayResource(contents);

        // The version is looked up after the read, so a version failure discards content that was
        // already fetched.
        String tsVersion = null;
        try {
            tsVersion = InstallationSettingsReader.getVersion();
        } catch (Exception e) {
            LOGGER.error("Failed to get TeamSite version.", e);
            // Wrapping the failure in LocalEditServiceException sends it through the handler
            // above, so the client gets a 200 reply with an error indicator instead of a file
            // without a version header.
            throw new LocalEditServiceException(fileVPath, e);
        }

        HttpHeaders headers = new HttpHeaders();
        // The download name is the last path element from fileVPath.getName, quoted inside the
        // Content-Disposition value.
        headers.add("Content-Disposition", "attachment; filename=\"" + fileVPath.getName() + "\"");
        headers.add(HEADER_CAN_MODIFY, Boolean.TRUE.toString());
        headers.add(HEADER_MODULE_VERSION, tsVersion);
        headers.add(HEADER_STATUS, "success");

        // Every download is sent as application/octet-stream with an explicit length, whatever the
        // file's real type.
        return ResponseEntity.ok().headers(headers).contentLength(resource.contentLength()).contentType(MediaType.APPLICATION_OCTET_STREAM).body(resource);
    }

    /**
     * Mapped on the bare /localEdit path with POST; this endpoint alone documents the outOfDate
     * status.
     */
    @ApiOperation(value = "Upload a file.")
    @ApiResponses(value = { @ApiResponse(code = 200, message = SWAGGERUI_200_SUCCESS + SWAGGERUI_200_OPERATION_FAILED + SWAGGERUI_200_FILE_DNE + SWAGGERUI_200_FILE_IS_HOLE
            + SWAGGERUI_200_INVALID_FILE_TYPE + SWAGGERUI_200_NOT_IN_WORKAREA + SWAGGERUI_200_LOCKED_BY_OTHERS + SWAGGERUI_200_NOT_WRITABLE + SWAGGERUI_200_FILE_TYPE_NOT_SUPPORTED
            + SWAGGERUI_200_FILE_OUT_OF_DATE),
            @ApiResponse(code = 401, message = SWAGGERUI_401),
            @ApiResponse(code = 403, message = SWAGGERUI_403),
            @ApiResponse(code = 500, message = SWAGGERUI_500) })
    @RequestMapping(method = RequestMethod.POST)
    @ResponseBody
    public LocalEditResponse uploadFile(@RequestParam String vpath, @RequestParam String versionEtag, @RequestParam String versionId, @RequestParam boolean overwrite, @RequestParam MultipartFile file) throws LocalEditServiceException, //
            LocalEditInvalidFileStateException, //
            LocalEditFileNotFoundException, //
            LocalEditOutOfDateException {

        CSClient client = getCSClient();

        CSVPath fileVPath = new CSVPath(vpath);

        LocalEditService service = LocalEditServiceFactory.instance();
        // versionEtag, versionId, overwrite and the uploaded part go to the service unchanged; a
        // rejected upload arrives as one of the declared exceptions, such as
        // LocalEditOutOfDateException, and goes through the handler.
        service.writeToFile(client, fileVPath, versionEtag, versionId, overwrite, file);

        return getSuccessResponse();
    }

    /**
     * Used to validate user credentials.
     *
     * @return {@link LocalEditResponse} with success status.
     */
    @RequestMapping(value = "/authCheck", method = { RequestMethod.GET, RequestMethod.POST })
    @ResponseBody
    public LocalEditResponse authCheck() {
        // No work is done here; a "success" body only shows that the request reached this handler.
        return getSuccessResponse();
    }

    /**
     * Shared by lockFile, uploadFile and authCheck, so their success body is the same in every
     * case.
     */
    private LocalEditResponse getSuccessResponse() {
        return new LocalEditResponse("success");
    }
}
