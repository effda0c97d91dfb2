/*
 * Accepts a multipart SPAR upload and hands it to SparImportService, together with the caller's
 * CSClient, file name, offset and byte count. The permission map ties the importSpar handler to
 * the "estudio.importspar" operation.
 */
package com.hp.wcm.wcmservice.controller;

import com.hp.wcm.wcmservice.contentimport.service.SparImportService;
import com.melvaza.model.StatusResponse;
import com.melvaza.permission.model.PermissionsOperation;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

@Controller
@RequestMapping("/projects/spar")
public class SparImportController extends AbstractWCMController {

	private static final Log LOGGER = LogFactory
			.getLog(SparImportController.class);

	@Autowired
	private SparImportService sparImportService;

	/**
	 * The keys are handler method names. Only importSpar is listed, and it maps to the
	 * "estudio.importspar" operation.
	 */
	protected static Map<String, PermissionsOperation> methodToOperationMap = new HashMap<String, PermissionsOperation>();
	static {
		methodToOperationMap.put("importSpar", new PermissionsOperation(
				"estudio.importspar"));
	}

	@Override
	public Map<String, PermissionsOperation> getPermissionMap() {
		return methodToOperationMap;
	}

	@RequestMapping(value = "/import", method = RequestMethod.POST, produces = "application/json")
	@ResponseBody
	public StatusResponse importSpar(@RequestParam(required = true) MultipartFile file,
			@RequestParam(required = true) String fileName,
			@RequestParam(required = true) String path,
			@RequestParam(required = false, defaultValue = "0") Long offset,
			@RequestParam(required = false, defaultValue = "-1") Long fileSize) {
		// fileSize defaults to -1. Any negative value is replaced by the size of the uploaded
		// part: for example, omitting fileSize for a 2048-byte upload passes 2048.
		if (fileSize < 0) {
			fileSize = file.getSize();
		}

		return sparImportService.importSpar(getCSClient(), fileName, file,
				offset, fileSize);
	}

}
