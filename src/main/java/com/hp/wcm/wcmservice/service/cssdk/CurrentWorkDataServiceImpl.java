/*
 * Lists a project's current work data for the session user. getWorkData first gets the vpaths of
 * the project's active task files from the base service. It feeds those paths, the user name and
 * the project's global flag into CSQueryBuilder to build a CURRENT_DATA_QUERY. It then hands the
 * query and a set of the same task paths to the inherited getWorkData, which produces the paged
 * response. Content store failures and a missing project both come back as WorkDataException, each
 * with its own message id.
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
import org.springframework.stereotype.Service;

@Service
public class CurrentWorkDataServiceImpl extends BaseWorkDataService implements WorkDataService {

    private static final Log LOGGER = LogFactory.getLog(CurrentWorkDataServiceImpl.class);
    /**
     * One asset type service instance is passed both to query building and to the base class, so
     * both steps use the same asset types.
     */
    private AssetTypeService assetTypeService = new AssetTypeServiceImpl();

    @Override
    public PaginationResponse<WorkData> getWorkData(final WorkDataRequest request) throws WorkDataException {
        String projectId = request.getProjectId();
        if (LOGGER.isDebugEnabled()) LOGGER.debug("Get work data  for project " + projectId);

        CSQueryBuilder queryBuilder = new CSQueryBuilder();
        CSClient csClient = request.getCsClient();
        // The session user's name goes into the query, so the results depend on the CSClient
        // carried by the request.
        String userName = csClient.getCurrentUser().getName();

        // On either exception below the method throws, so this empty list is never used past the
        // try block.
        List<String> taskPaths = new ArrayList<String>();
        try {
            taskPaths = this.getActiveTaskFilesVPath(csClient, projectId, true);
        }
        catch (CSException e) {
            LOGGER.error("Failed to get work data.", e);
            // Content store failures map to "Service.WorkData.Error"; a missing project maps to
            // "Service.ProjectNotFound" instead.
            throw new WorkDataException("Service.WorkData.Error", e);
        }
        catch (ProjectNotFoundException pnfe) {
            LOGGER.error("project not found : " + request.getProjectId(), pnfe);
            throw new WorkDataException("Service.ProjectNotFound", pnfe);
        }

        boolean global = this.isGlobalProject(projectId);
        CSQuery query = queryBuilder.buildDataQuery(request, taskPaths, this.assetTypeService, userName, QueryType.CURRENT_DATA_QUERY, global);

        // The set is built from the same list that went into the query, with duplicate paths
        // collapsed.
        Set<String> taskPathSet = new HashSet<String>(taskPaths);
        PaginationResponse<WorkData> response = super
                .getWorkData(request, query, this.assetTypeService, taskPathSet, QueryType.CURRENT_DATA_QUERY);
        return response;
    }

}
