package com.hp.wcm.wcmservice.contentexport.service;

import com.hp.wcm.wcmservice.contentexport.exception.ExportException;
import com.hp.wcm.wcmservice.contentexport.model.ContentExportRequest;
import com.melvaza.cssdk.common.CSClient;

import java.util.zip.ZipOutputStream;

/**
 * Service for resources only relating to Content Export
 * 
 */
public interface ContentExportService {
	/**
	 * Exports the requested project data to the Zip output stream
	 * 
	 * @param csClient
	 * @param request
	 * @param output
	 * @throws ExportException
	 */
	public void downloadCompleteProject(CSClient csClient,
			ContentExportRequest request, ZipOutputStream output)
			throws ExportException;
}
