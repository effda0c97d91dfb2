/*
 * Streams a whole project as a .spar zip download. The handler reads three optional flags from the
 * request, wraps the servlet output in a ZipOutputStream, sets the download headers and lets
 * ContentExportService write the entries. On failure it logs, and sends status 500 only if nothing
 * has been sent yet. In every case the finally block removes the temporary export folder named
 * from the project id and the request timestamp.
 */
package com.hp.wcm.wcmservice.controller;

import com.hp.wcm.wcmservice.contentexport.model.ContentExportRequest;
import com.hp.wcm.wcmservice.contentexport.service.ContentExportService;
import com.melvaza.livesite.tools.export.core.utils.ContentExportUtility;
import com.melvaza.permission.model.PermissionsOperation;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * Controller for Spar file related actions.
 * 
 * 
 */
@Controller
@RequestMapping("/projects/{projectId}/contentExport")
public class ContentExportController extends AbstractWCMController {

	private static final Log LOGGER = LogFactory.getLog(ContentExportController.class);

	private static final String APPLICATION_ZIP = "application/zip";

	private static final String COMPLETE_PROJECT = "isCompleteProject";

	private static final String ASSOCIATIONS = "includeAssociations";

	private static final String ERRORPOLICY = "errorPolicy";

	@Autowired
	private ContentExportService contentExportService;

	/**
	 * Only downloadCompleteProject has an entry, and it is ALWAYS_ALLOWED.
	 */
	protected static Map<String, PermissionsOperation> methodToOperationMap = new HashMap<String, PermissionsOperation>();

	static {
		methodToOperationMap.put("downloadCompleteProject", PermissionsOperation.ALWAYS_ALLOWED);
	}

	@Override
	public Map<String, PermissionsOperation> getPermissionMap() {
		return methodToOperationMap;
	}

	@RequestMapping(value = "/downloadCompleteProject", method = RequestMethod.GET, produces = APPLICATION_ZIP)
	public void downloadCompleteProject(@PathVariable("projectId") String projectId, HttpServletRequest request,
			HttpServletResponse response) {

		// The same timestamp goes into the export request and into the temporary folder name
		// deleted in finally, so both must use this one value; for example, project "p1" with
		// timestamp 42 gives the folder "p142".
		long timeStamp = System.currentTimeMillis();
		OutputStream output = null;
		try {

			String isCompleteProject = request.getParameter(COMPLETE_PROJECT);
			String includeAssociations = request.getParameter(ASSOCIATIONS);
			String errorPolicy = request.getParameter(ERRORPOLICY);

			// Creating the ZipOutputStream writes no bytes, so the headers set below still take
			// effect.
			output = new ZipOutputStream(response.getOutputStream());
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("downloadCompleteProject:isCompleteProject:" + isCompleteProject);
				LOGGER.debug("downloadCompleteProject:includeAssociations:" + includeAssociations);
				LOGGER.debug("downloadCompleteProject:errorPolicy:" + errorPolicy);
				LOGGER.debug("downloadCompleteProject:timeStamp:" + timeStamp);
			}

			response.setContentType(APPLICATION_ZIP);
			response.setStatus(HttpServletResponse.SC_OK);
			// The file name is the project id plus ".spar", given in both the plain and the UTF-8
			// extended form.
			response.setHeader("Content-Disposition", "attachment; filename=" + projectId + ".spar; filename*=UTF-8''" + projectId
					+ ".spar");

			// Boolean.valueOf yields true only for "true" in any letter case, so a missing flag or
			// one such as "yes" is read as false; errorPolicy is passed through as given, possibly
			// null.
			ContentExportRequest exportContentRequest = new ContentExportRequest(Boolean.valueOf(isCompleteProject),
					Boolean.valueOf(includeAssociations), errorPolicy, projectId, true, timeStamp);

			contentExportService.downloadCompleteProject(getCSClient(), exportContentRequest, (ZipOutputStream) output);

		} catch (Exception e) {
			// If nothing is sent yet the client gets status 500; otherwise the archive is left
			// unfinished so the client cannot read it as a complete zip.
			LOGGER.error("error at spar download:" + e.getMessage());
			// Nulling output makes finally skip flush and close, so ZipOutputStream never writes
			// its closing directory, which is how the archive stays unfinished.
			output = null;
			// reset is only allowed before the response is committed; calling it afterwards would
			// throw IllegalStateException.
			if (!response.isCommitted()) {
				response.reset();
				response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		} finally {
			try {
				// Closing the zip stream finishes the archive and also closes the servlet output
				// stream it wraps.
				if (output != null) {
					output.flush();
					output.close();
				}
			} catch (IOException ioe) {
				LOGGER.error("error at spar download finally block:" + ioe.getMessage());
			}
			// Cleanup runs whether the export succeeded or failed, so temporary files do not pile
			// up after an error.
			String projectFolderName = projectId + timeStamp;
			ContentExportUtility.deleteTempExportDir(projectFolderName);
		}

	}
}
