/*
 * Exposes POST endpoints under a project's associations path that look up the associations of
 * content and export them as raw bytes. Each handler gets the association service by request type
 * and builds a Locale from the first Accept-Language entry. It then passes that Locale, the CS
 * client and the required vpath query parameter to the service. Before calling the service, the
 * two export handlers turn the format path segment into an ExportFormat and reject names that do
 * not resolve.
 */
package com.hp.wcm.wcmservice.controller;

import com.hp.wcm.wcmservice.model.AssociatedFile;
import com.hp.wcm.wcmservice.model.ExportFormat;
import com.hp.wcm.wcmservice.request.AssociationRequest;
import com.hp.wcm.wcmservice.request.RequestType;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.hp.wcm.wcmservice.service.cssdk.AssociationService;
import com.hp.wcm.wcmservice.service.cssdk.AssociationServiceException;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/projects/{projectId}/associations")
public class AssociationController extends AbstractWCMController implements PermissionMarker {

	/**
	 * Shared by every instance; used only to log rejected export formats.
	 */
	private static final Log LOGGER = LogFactory.getLog(AssociationController.class);

	// finds the associations for contents
	@RequestMapping(value = "", method = RequestMethod.POST, produces = "application/json")
	public @ResponseBody PaginationResponse<AssociatedFile> getAssociations(@RequestHeader("Accept-Language") String currentLocale, @RequestBody AssociationRequest baseRequest, @RequestParam(required = true) String vpath) {
		// The service is looked up by request type, not injected, so the cast fails at runtime if
		// the lookup returns another implementation.
		AssociationService service = (AssociationService) getService(RequestType.ASSOCIATION);
		// Keeps only the first comma-separated entry, for example "fr-CA,fr;q=0.9,en;q=0.8"
		// becomes "fr-CA", which yields the fr_CA locale below. Because the header is required,
		// Spring rejects a request that lacks it before this line runs.
		String currentLocaleString = currentLocale.split(",")[0];
		Locale locale = Locale.forLanguageTag(currentLocaleString);

		// The JSON body carries the search criteria; the result is serialized as JSON because of
		// the produces setting.
		return service.getAssociations(getCSClient(), locale, baseRequest, vpath);
	}

	// generic export mechanism
	@RequestMapping(value = "/export/{format}", method = RequestMethod.POST)
	public @ResponseBody byte[] export(@RequestHeader("Accept-Language") String currentLocale, HttpServletRequest request, @PathVariable String format, @RequestBody String[] itemsVPaths, @RequestParam(required = true) String vpath) {
		AssociationService service = (AssociationService) getService(RequestType.ASSOCIATION);
		String currentLocaleString = currentLocale.split(",")[0];
		Locale locale = Locale.forLanguageTag(currentLocaleString);

		// A null result means the name from the URL matches no known format.
		ExportFormat exportFormat = ExportFormat.getFormat(format);
		if (exportFormat == null) {
			LOGGER.error("The mentioned format " + format + " isn't supported");
			// The message key is thrown instead of a byte array, so no partial export is produced.
			throw new AssociationServiceException("Service.Export.Format.Unsupported.Error");
		}

		// The returned bytes are written directly as the response body.
		return service.exportResults(itemsVPaths, vpath, locale, getCSClient(), exportFormat);
	}

	/**
	 * Identical to export except for the service method it calls at the end.
	 */
	@RequestMapping(value = "/folder/export/{format}", method = RequestMethod.POST)
	public @ResponseBody byte[] exportFolderAssociation(@RequestHeader("Accept-Language") String currentLocale, HttpServletRequest request, @PathVariable String format, @RequestBody String[] itemsVPaths, @RequestParam(required = true) String vpath) {
		AssociationService service = (AssociationService) getService(RequestType.ASSOCIATION);
		String currentLocaleString = currentLocale.split(",")[0];
		Locale locale = Locale.forLanguageTag(currentLocaleString);

		ExportFormat exportFormat = ExportFormat.getFormat(format);
		if (exportFormat == null) {
			LOGGER.error("The mentioned format " + format + " isn't supported");
			throw new AssociationServiceException("Service.Export.Format.Unsupported.Error");
		}

		// Same inputs as export, but the folder-specific service method builds the bytes.
		return service.exportFolderAssociationResults(itemsVPaths, vpath, locale, getCSClient(), exportFormat);
	}
}
