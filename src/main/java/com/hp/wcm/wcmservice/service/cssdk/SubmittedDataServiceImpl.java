/*
 * Lists the submitted work data for a project. It first collects the virtual paths of the active
 * task files that are visible to the request's client. It then builds a submitted-data query from
 * the request, those paths, the current user name and whether the project is global. Finally it
 * hands the query to the base class, which runs it and returns a paged response. Content-store
 * failures and unknown projects are rethrown as WorkDataException with a message key.
 */
package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.exception.ProjectNotFoundException;
import com.hp.wcm.wcmservice.exception.WorkDataException;
import com.hp.wcm.wcmservice.model.WorkData;
import com.hp.wcm.wcmservice.request.WorkDataRequest;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.hp.wcm.wcmservice.service.AssetTypeService;
import com.hp.wcm.wcmservice.service.AssetTypeServiceImpl;
import com.hp.wcm.wcmservice.service.cssdk.util.CSQueryBuilder;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.query.CSQuery;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SubmittedDataServiceImpl extends BaseWorkDataService implements
		WorkDataService {

	private static final Log LOGGER = LogFactory
			.getLog(SubmittedDataServiceImpl.class);
	/**
	 * Each instance owns its own AssetTypeService; StoreServiceFactory creates a new
	 * SubmittedDataServiceImpl per request, so none is shared between requests.
	 */
	private AssetTypeService assetTypeService = new AssetTypeServiceImpl();

	@Override
	public PaginationResponse<WorkData> getWorkData(WorkDataRequest request)
			throws WorkDataException {

		String projectId = request.getProjectId();

		if (LOGGER.isDebugEnabled())
			LOGGER.debug("Get work data  for project " + projectId);

		CSClient csClient = request.getCsClient();

		CSQueryBuilder queryBuilder = new CSQueryBuilder();
		// The current user's name goes into the query builder together with the task paths.
		String userName = csClient.getCurrentUser().getName();

		// The empty list is only a placeholder: either the call below replaces it or the method
		// throws before using it.
		List<String> taskPaths = new ArrayList<String>();
		try {
			taskPaths = getActiveTaskFilesVPath(csClient,
					projectId, true);
		} catch (CSException e) {
			LOGGER.error("Failed to get work data.", e);
			// Wraps the failure under a message key, keeping the cause.
			throw new WorkDataException("Service.WorkData.Error", e);
		} catch (ProjectNotFoundException e) {
			LOGGER.error("project not found : " + request.getProjectId(), e);
			throw new WorkDataException("Service.ProjectNotFound", e);
		}
		// Whether the project is global changes how buildDataQuery shapes the query.
		boolean global = isGlobalProject(projectId);
		CSQuery query = queryBuilder.buildDataQuery(request, taskPaths,
				assetTypeService, userName,
				WorkDataService.QueryType.SUBMITTED_DATA_QUERY, global);
		// A set copy of the task paths is passed to the base class; duplicate paths collapse into
		// one entry.
		Set<String> taskPathSet = new HashSet<String>(taskPaths);
		PaginationResponse<WorkData> response = getWorkData(request, query,
				assetTypeService, taskPathSet,
				WorkDataService.QueryType.SUBMITTED_DATA_QUERY);
		return response;
	}
}
