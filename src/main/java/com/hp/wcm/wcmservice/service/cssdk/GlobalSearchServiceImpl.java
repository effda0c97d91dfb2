/*
 * Runs a paged global entity search for one project, taking the deleted or non-deleted path
 * depending on the request. Each path resolves the project's work area and root directory and
 * turns publish and submit status filters into a list of active task file vpaths. It then works
 * out locale filtering and passes everything to the query service obtained from
 * LscsServiceFactory. Some status combinations are treated as matching nothing, so the query is
 * skipped and an empty page with total 0 is returned. Errors are logged and rethrown as
 * TeamsiteServiceException with a message key, while ProjectNotFoundException passes through
 * unchanged.
 */
package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.exception.ProjectNotFoundException;
import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;
import com.hp.wcm.wcmservice.model.GlobalSearchEntity;
import com.hp.wcm.wcmservice.request.GlobalSearchRequest;
import com.hp.wcm.wcmservice.request.PublishStatus;
import com.hp.wcm.wcmservice.request.RequestType;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.hp.wcm.wcmservice.service.QueryService;
import com.hp.wcm.wcmservice.service.lscs.LscsServiceFactory;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.impl.CSWorkareaImpl;
import com.melvaza.cssdk.workflow.CSInvalidQueryException;
import com.melvaza.model.SubmitStatus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Service;

/**
 * Registered as a Spring bean; getWorkAreaVPath, getActiveTaskFilesVPath and isMasterLocale are
 * inherited through StoreService.
 */
@Service
public class GlobalSearchServiceImpl extends StoreService implements GlobalSearchService {

    private static final Log LOGGER = LogFactory.getLog(GlobalSearchServiceImpl.class);

    @Override
    public PaginationResponse<GlobalSearchEntity> searchAllEntities(CSClient csClient, GlobalSearchRequest request)
            throws TeamsiteServiceException {
        // The deleted flag alone picks the path; both paths build the response the same way but
        // prune the query differently by status.
        if (request.isDeleted()) {
            return searchDeletedEntities(csClient, request);
        } else {
            return searchNonDeletedEntities(csClient, request);
        }
    }

    private PaginationResponse<GlobalSearchEntity> searchNonDeletedEntities(CSClient csClient, GlobalSearchRequest request)
            throws TeamsiteServiceException {
        // Declared before the try so the catch blocks can log projectName; it stays null if
        // getProjectId itself throws.
        String projectId = null;
        String projectName = null;
        CSVPath projectVpath = null;
        CSDir projectDir = null;
        List<String> taskPaths = null;
        boolean isFilterByLocale = false;
        boolean doExecuteQuery = true;
        try {
            projectId = request.getProjectId();
            projectName = "project ID " + projectId;

            projectVpath = getWorkAreaVPath(csClient, projectId);
            // The vpath lookup is cast to CSWorkareaImpl to reach its root directory, which is
            // passed to the query.
            CSWorkareaImpl projectWA = (CSWorkareaImpl) csClient.getRoot().lookupByVPath(projectVpath);
            projectDir = projectWA.getRootDir();

            PublishStatus publishStatus = request.getPublishStatus();
            SubmitStatus submitStatus = request.getSubmitStatus();
            if (publishStatus != null || submitStatus != null) {
                // Either status filter triggers one task lookup, and the flag is true only when
                // publishStatus is absent. For example, publishStatus PENDING with any
                // submitStatus passes false, and submitStatus alone passes true.
                taskPaths = getActiveTaskFilesVPath(csClient, projectId, publishStatus == null);
                // A PENDING publish filter with no active task files is treated as matching
                // nothing, so the query is skipped.
                if (publishStatus == PublishStatus.PENDING && taskPaths.size() == 0) {
                    doExecuteQuery = false;
                }
            }

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Global search non-deleted entities on project " + projectName);
            }

            String locale = request.getLocale();
            // The result of isMasterLocale for the requested locale is handed to the query service
            // as its filter flag.
            isFilterByLocale = isMasterLocale(csClient, projectId, locale);

            PaginationResponse<GlobalSearchEntity> response = new PaginationResponse<GlobalSearchEntity>();
            response.setRequest(request);
            List<GlobalSearchEntity> entities = new ArrayList<GlobalSearchEntity>();

            // Total and items default to 0 and an empty list, so a skipped query or a null query
            // result still gives a well-formed page.
            long totalCount = 0l;
            if (doExecuteQuery) {
                LscsServiceFactory lscsServiceFactory = LscsServiceFactory.getInstance();
                QueryService queryService = (QueryService) lscsServiceFactory.getService(RequestType.LSCS_QUERY);
                PaginationResponse<GlobalSearchEntity> queryResult = queryService.queryGlobalSearchEntities(csClient, projectDir,
                        projectId, projectVpath, request, taskPaths, isFilterByLocale);
                if (queryResult != null) {
                    totalCount = queryResult.getTotalCount();
                    entities = queryResult.getItems();
                }
            }
            response.setTotalCount(totalCount);
            // currentCount is the size of the returned page, while totalCount is taken from the
            // query result.
            response.setCurrentCount(entities.size());
            response.setItems(entities);

            return response;
        } catch (ProjectNotFoundException projectNotFound) {
            // Rethrown as is, so callers see the specific not-found error rather than the generic
            // assets error.
            LOGGER.error("ProjectNotFoundException for [" + projectName + "]: ", projectNotFound);
            throw projectNotFound;
        } catch (CSInvalidQueryException e) {
            LOGGER.error("CSInvalidQueryException for [" + projectName + "]: ", e);
            // An invalid query is reported with the invalid-search-term key; every other failure,
            // including unexpected runtime exceptions, maps to the generic assets error key.
            throw new TeamsiteServiceException("Service.Parameters.InvalidSearchTerm");
        } catch (UnsupportedEncodingException e) {
            LOGGER.error("UnsupportedEncodingException for [" + projectName + "]: ", e);
            throw new TeamsiteServiceException("Service.Assets.Error");
        } catch (CSException e) {
            LOGGER.error("CSException global search all entities for [" + projectName + "]: ", e);
            throw new TeamsiteServiceException("Service.Assets.Error");
        } catch (Exception e) {
            LOGGER.error("Exception global search all entities for for [" + projectName + "]: ", e);
            throw new TeamsiteServiceException("Service.Assets.Error");
        }
    }

    /**
     * Prunes more than the non-deleted path: publish filters NEVER or PUBLISHED, and submit
     * filters NEVER or SUBMITTED, skip the query outright.
     */
    private PaginationResponse<GlobalSearchEntity> searchDeletedEntities(CSClient csClient, GlobalSearchRequest request)
            throws TeamsiteServiceException {
        String projectId = null;
        String projectName = null;
        CSVPath projectVpath = null;
        CSDir projectDir = null;
        List<String> taskPaths = null;
        boolean isFilterByLocale = false;
        boolean doExecuteQuery = true;
        try {
            projectId = request.getProjectId();
            projectName = "project ID " + projectId;

            projectVpath = getWorkAreaVPath(csClient, projectId);
            CSWorkareaImpl projectWA = (CSWorkareaImpl) csClient.getRoot().lookupByVPath(projectVpath);
            projectDir = projectWA.getRootDir();

            PublishStatus publishStatus = request.getPublishStatus();
            if (publishStatus != null) {
                if (publishStatus == PublishStatus.NEVER || publishStatus == PublishStatus.PUBLISHED) {
                    doExecuteQuery = false;
                } else {
                    // Other publish values fetch task files with flag false; a PENDING value with
                    // none found skips the query.
                    taskPaths = getActiveTaskFilesVPath(csClient, projectId, false);
                    if (publishStatus == PublishStatus.PENDING && taskPaths.size() == 0) {
                        doExecuteQuery = false;
                    }
                }
            }

            SubmitStatus submitStatus = request.getSubmitStatus();
            // doExecuteQuery is only ever set to false, so a skip decided by the publish filter
            // holds even when the submit filter would allow the query.
            if (submitStatus != null) {
                if (submitStatus == SubmitStatus.NEVER || submitStatus == SubmitStatus.SUBMITTED) {
                    doExecuteQuery = false;
                } else {
                    // When both filters are set, this lookup replaces the task list from the
                    // publish lookup, so only the submit-side paths reach the query.
                    taskPaths = getActiveTaskFilesVPath(csClient, projectId, true);
                    if (submitStatus == SubmitStatus.PENDING && taskPaths.size() == 0) {
                        doExecuteQuery = false;
                    }
                }
            }

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Global search deleted entities on project " + projectName);
            }

            String locale = request.getLocale();
            isFilterByLocale = isMasterLocale(csClient, projectId, locale);

            PaginationResponse<GlobalSearchEntity> response = new PaginationResponse<GlobalSearchEntity>();
            response.setRequest(request);
            List<GlobalSearchEntity> entities = new ArrayList<GlobalSearchEntity>();

            long totalCount = 0l;
            if (doExecuteQuery) {
                LscsServiceFactory lscsServiceFactory = LscsServiceFactory.getInstance();
                QueryService queryService = (QueryService) lscsServiceFactory.getService(RequestType.LSCS_QUERY);
                PaginationResponse<GlobalSearchEntity> queryResult = queryService.queryGlobalSearchEntities(csClient, projectDir,
                        projectId, projectVpath, request, taskPaths, isFilterByLocale);
                if (queryResult != null) {
                    totalCount = queryResult.getTotalCount();
                    entities = queryResult.getItems();
                }
            }
            // Same page assembly as the non-deleted path, with zero totals when the query was
            // skipped.
            response.setTotalCount(totalCount);
            response.setCurrentCount(entities.size());
            response.setItems(entities);

            return response;
        } catch (ProjectNotFoundException projectNotFound) {
            LOGGER.error("ProjectNotFoundException for [" + projectName + "]: ", projectNotFound);
            throw projectNotFound;
        } catch (CSInvalidQueryException e) {
            LOGGER.error("CSInvalidQueryException for [" + projectName + "]: ", e);
            throw new TeamsiteServiceException("Service.Parameters.InvalidSearchTerm");
        } catch (UnsupportedEncodingException e) {
            LOGGER.error("UnsupportedEncodingException for [" + projectName + "]: ", e);
            throw new TeamsiteServiceException("Service.Assets.Error");
        } catch (CSException e) {
            LOGGER.error("CSException getting assets for [" + projectName + "]: ", e);
            throw new TeamsiteServiceException("Service.Assets.Error");
        } catch (Exception e) {
            LOGGER.error("Exception getting assets for [" + projectName + "]: ", e);
            throw new TeamsiteServiceException("Service.Assets.Error");
        }
    }
}
