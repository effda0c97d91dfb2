package com.hp.wcm.wcmservice.controller;

import com.hp.wcm.wcmservice.model.AssetBase;
import com.hp.wcm.wcmservice.model.AssetImportResponse;
import com.hp.wcm.wcmservice.model.AssetImportResponseData;
import com.hp.wcm.wcmservice.model.Html2TemplateWrapper;
import com.hp.wcm.wcmservice.request.AssetRequest;
import com.hp.wcm.wcmservice.request.RequestType;
import com.hp.wcm.wcmservice.request.builder.AssetRequestBuilder;
import com.hp.wcm.wcmservice.request.builder.RequestBuilder;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.hp.wcm.wcmservice.service.cssdk.Html2TemplateService;
import com.hp.wcm.wcmservice.service.cssdk.TemplateService;
import com.melvaza.model.StatusResponse;
import com.melvaza.wcm.service.filescanservice.scanner.AntiVirusScannerException;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

/**
 * Controller for html2template service. Expose template related CRUD
 * operations.
 *
 */
@Controller
@RequestMapping(value = "/html2template")
public class Html2TemplateController extends AbstractWCMController implements PermissionMarker {
    /**
     * Log which controller uses
     */
	private static final Log LOGGER = LogFactory.getLog(Html2TemplateController.class);
	/**
	 * Fixed message markers in the error body. Clients can match on them, so changing them changes
	 * the response contract.
	 */
	private static final String VIRUS_FOUND = "VIRUS_FOUND";
	private static final String EXCEPTION = "EXCEPTION";

	/**
	 * Any AntiVirusScannerException thrown by a handler in this controller is answered here as a
	 * JSON import response rather than falling through to default error handling.
	 */
	@ExceptionHandler({AntiVirusScannerException.class})
	@ResponseBody
	public ResponseEntity<AssetImportResponse> handleAntiVirusScannerException(final Exception e, final HttpServletResponse response) {
		// The cast is sound only because the handler is registered solely for
		// AntiVirusScannerException.
		final AntiVirusScannerException antiVirusScannerException = (AntiVirusScannerException) e;
		final AssetImportResponse importResponse = new AssetImportResponse(HttpStatus.INTERNAL_SERVER_ERROR);
		final AssetImportResponseData data = new AssetImportResponseData();
		// With no signature, the failure is reported as a generic scan exception. With one, the
		// client receives the VIRUS_FOUND marker followed by the signature, in that order.
		if (antiVirusScannerException.getAntivirusSignature() == null) {
			data.addMessage(EXCEPTION);
		} else {
			data.addMessage(VIRUS_FOUND);
			data.addMessage(antiVirusScannerException.getAntivirusSignature());
		}
		importResponse.setData(data);
		// The HTTP status is taken from the import response, so the body status and the response
		// status stay the same (500 here).
		return new ResponseEntity(importResponse, new HttpHeaders(), importResponse.getStatus());
	}
    /**
     * Upload a file to the given project and site
     * @return StatusResponse
     */
    @RequestMapping(value = "/projects/{projectId}/sites/{siteId}/upload", method = RequestMethod.POST, consumes = "multipart/*")
    @ResponseBody
    public StatusResponse upload(@RequestPart("file")MultipartFile file,
						 @PathVariable String projectId, 
						 @PathVariable String siteId) {
        // The guard skips building the concatenated message when debug logging is off.
        if(LOGGER.isDebugEnabled()){
            LOGGER.debug("uploading file to:  projectId="+projectId+" siteId="+siteId);
        }
		// Each handler looks up the service for its request type on every call, and the CS client
		// is taken per request.
		Html2TemplateService service = (Html2TemplateService) getService(RequestType.HTML2TEMPLATE);
    	return service.uploadFile(getCSClient(), projectId, siteId, file);
    }
    /**
     * Get html files list from project, where html2template tag set can be used
     * @param projectId - project id for search file
     * @param siteId - site id for search
     * @param query - some query for filter
     * @param sort - field, that need to be sorted
     * @param offset - field for pagination
     * @param limit - file limit for pagination
     * @return PaginationResponse<AssetBase> - contain list of html files
     */
    @RequestMapping(value = "/projects/{projectId}/sites/{siteId}/html-files", produces = "application/json")
    @ResponseBody
    public PaginationResponse<AssetBase> getHTMLFileList(@PathVariable String projectId, 
												 @PathVariable String siteId,
												 @RequestParam(required = false) String query,
												 @RequestParam(defaultValue = "-modDate", required = false) String sort,
												 @RequestParam(defaultValue = "0", required = false) Integer offset,
												 @RequestParam(defaultValue = "10", required = false) Integer limit){
        if(LOGGER.isDebugEnabled()){
            LOGGER.debug("getting html filelist from :  projectId="+projectId+" siteId="+siteId);
        }
		Html2TemplateService service = (Html2TemplateService) getService(RequestType.HTML2TEMPLATE);
        // The shared asset request builder is reused with the ASSETS type, so query, sort and
        // pagination follow the general asset listing rules. The defaults are sort "-modDate",
        // offset 0 and limit 10. The cast is needed because query() and pagination() return the
        // base builder type.
        AssetRequestBuilder requestBuilder = ((AssetRequestBuilder) RequestBuilder.createRequestBuilder(RequestType.ASSETS, request)
									.query(query)
									.pagination(sort, offset, limit))
									.projectId(projectId);
    	// The site id is passed separately because the asset request built above carries only the
    	// project id.
    	return service.getHtmlFileList((AssetRequest)requestBuilder.buildRequest(), siteId);
    }

    /**
     * Get html content file from server
     * @param projectId - project id for search file
     * @param siteId - site id for search file
     * @param fileId - file id for search file
     * @return String content of html file
     */
    @RequestMapping(value = "/projects/{projectId}/sites/{siteId}/{fileId}", produces = "text/plain;charset=UTF-8")
    @ResponseBody
    public String loadHTMLFile(@PathVariable String projectId, 
							 @PathVariable String siteId,
    						 @PathVariable String fileId){

        if(LOGGER.isDebugEnabled()){
            LOGGER.debug("getting html file from : projectId="+projectId+" siteId="+siteId);
        }
		Html2TemplateService service = (Html2TemplateService) getService(RequestType.HTML2TEMPLATE);
        // The raw servlet request is passed on along with the client, and the content is returned
        // as UTF-8 plain text.
        return service.getHtml(request, getCSClient(), projectId, siteId, fileId);
    }

    /**
     * Save html content to template in server
     * @param projectId  - project id where template exist
     * @param siteId - site id where template exist
     * @param templateId - template id where content need to be pasted
     * @param componentWrapper - wrapper with list of html components need to save as children of html file
     * @return StatusResponse
     */
    @RequestMapping(value = "/projects/{projectId}/sites/{siteId}/templates/{templateId}/saveComponents")
    @ResponseBody
    public StatusResponse saveTemplateComponents(@PathVariable String projectId, 
							 @PathVariable String siteId,
    						 @PathVariable String templateId,
    						 @RequestBody Html2TemplateWrapper componentWrapper) {
        if(LOGGER.isDebugEnabled()){
            LOGGER.debug("saving template for project : projectId="+projectId+" siteId="+siteId);
        }
		Html2TemplateService service = (Html2TemplateService) getService(RequestType.HTML2TEMPLATE);
		// Saving components also needs the template service, which is fetched here and handed to
		// the html2template service along with the raw request.
		TemplateService tservice = (TemplateService) getService(RequestType.TEMPLATES);
		return service.saveTemplate(request, getCSClient(), tservice, projectId, siteId, templateId, componentWrapper);
    }
	/**
	 * This path has no leading slash and no project or site segment. The component is addressed
	 * only by its virtual path.
	 */
	@RequestMapping(value = "get-base-component", produces = "application/json")
	@ResponseBody
	public String getBaseComponent(@RequestParam String componentVPath) {
		if(LOGGER.isDebugEnabled()){
			LOGGER.debug("getting component:" + componentVPath);
		}
		Html2TemplateService service = (Html2TemplateService) getService(RequestType.HTML2TEMPLATE);
		return service.getBaseComponent(componentVPath, request, this.getCSClient());
	}

	/**
	 * The draft body is taken as a raw string and passed through without parsing.
	 */
	@RequestMapping(value = "/projects/{projectId}/sites/{siteId}/templates/{templateId}/saveDraft", method = RequestMethod.POST)
	@ResponseBody
	public StatusResponse saveDraft(
			@RequestBody String draft, 
			@PathVariable String projectId,
			@PathVariable String siteId,
			@PathVariable String templateId){
        if(LOGGER.isDebugEnabled()){
            LOGGER.debug("saving template for project : projectId="+projectId+" siteId="+siteId);
        }
		Html2TemplateService service = (Html2TemplateService) getService(RequestType.HTML2TEMPLATE);
    	return service.saveDraft(getCSClient(), projectId, siteId, templateId, draft);
    }
	
	/**
	 * No method is given, so this mapping answers any HTTP method.
	 */
	@RequestMapping(value = "/projects/{projectId}/sites/{siteId}/templates/{templateId}/getDraft")
	@ResponseBody
	public String retrieveDraft(
			@PathVariable String projectId,
			@PathVariable String siteId,
			@PathVariable String templateId){
        if(LOGGER.isDebugEnabled()){
            LOGGER.debug("saving template for project : projectId="+projectId+" siteId="+siteId);
        }
		Html2TemplateService service = (Html2TemplateService) getService(RequestType.HTML2TEMPLATE);
    	return service.retrieveDraft(getCSClient(), projectId, siteId, templateId);
    }
}
