/*
 * Declares the contract for importing an uploaded file into a project and returning a status
 * response.
 */
package com.hp.wcm.wcmservice.contentimport.service;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.model.StatusResponse;

import org.springframework.web.multipart.MultipartFile;

public abstract class SparImportService {

	public abstract StatusResponse importSpar(CSClient csClient, String projectId, MultipartFile multiPartFile, Long projectIndex, Long length);
}
