package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.exception.ProjectNotFoundException;
import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;
import com.hp.wcm.wcmservice.model.AssetBase;
import com.hp.wcm.wcmservice.model.ContentItemCategoryType;
import com.hp.wcm.wcmservice.request.AssetRequest;
import com.hp.wcm.wcmservice.request.Mode;
import com.hp.wcm.wcmservice.request.Order;
import com.hp.wcm.wcmservice.request.PublishStatus;
import com.hp.wcm.wcmservice.request.RequestType;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.hp.wcm.wcmservice.service.AssetTypeService;
import com.hp.wcm.wcmservice.service.AssetTypeServiceImpl;
import com.hp.wcm.wcmservice.service.QueryService;
import com.hp.wcm.wcmservice.service.lscs.LscsServiceFactory;
import com.melvaza.cssdk.access.CSAuthorizationException;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSIterator;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSHole;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.impl.CSWorkareaImpl;
import com.melvaza.cssdk.workflow.CSInvalidQueryException;
import com.melvaza.ui.formspub.utils.InvalidTmplCfgException;
import com.melvaza.ui.formspub.utils.TSTPathUtilsImpl;
import com.melvaza.ui.formspub.utils.TemplateManagerImpl;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Service implementation class to retrieve all the valid Categories and their corresponding Types (for which the data
 * directory and datacapture.cfg (DCT) are found).
 * 
 */
@Service
public class ContentItemServiceImpl extends StoreService implements ContentItemService {
    /**
     * A logger object
     */
    private static final Log LOGGER = LogFactory.getLog(ContentItemServiceImpl.class);

    /** autowired assetTypeService. */
    @Autowired
    private AssetTypeService assetTypeService;

    /** autowired assetService. */
    @Autowired
    private AssetServiceImpl assetService;

    /**
     * string as the default DateFormat string.
     **/
    public static final String DATE_FORMAT_STRING = "MM/dd/yy HH:mm:ss a";

    /**
     * {@inheritDoc}
     */
    @Override
    public List<String> getValidCategoryTypeDirs(CSClient csClient, String projectId, String partialName) {
        // will be returned; empty list if no valid category or Type found
        List<String> validCategoryTypes = new ArrayList<String>();

        try {
            // csClient is null if failed getting session for the projectId
            if (csClient == null) {
                // Caught by the generic handler below, so a missing client surfaces as a
                // TeamsiteServiceException, not a raw Exception.
                throw new Exception("failed to get CS Client for Project ID " + projectId);
            }

            /* initialize JavaCAPI TemplateManager */
            TemplateManagerImpl templateManager = new TemplateManagerImpl(csClient);

            /* don't return categories if there is no template j file */
            templateManager.setFilterMissingFiles(true);

            /* this is the / directory under the projectWORKAREA */
            CSVPath currentPath = getWorkAreaVPath(csClient, projectId);

            /* get valid categories from the templating.cfg */
            String[] categories = templateManager.getCategories(currentPath);

            // No categories is not an error; the method returns an empty list.
            if (categories == null || categories.length == 0) {
                LOGGER.debug("No valid categories found in templating.cfg for currentPath " + currentPath.toString());
            } else {
                /* used to hold types for each category */
                String[] categoryTypes = null;

                /*
                 * If the partialName parameter is null or empty string, don't filter by this parameter and return all /
                 * valid Categories/Types
                 */
                boolean matchAll = partialName == null || partialName.length() == 0;

                // helper object for converting TemplateData Category/Type into the path to DCT
                TSTPathUtilsImpl tstUtils = new TSTPathUtilsImpl();

                // Reassigned for every type; declared outside the loop only to reuse the variable.
                CSVPath dctPath = null;

                // check each category and its Types, if exists
                for (String category : categories) {
                    // get types associated with a category
                    categoryTypes = templateManager.getTypesForValidCategory(category, currentPath);

                    // A null result is logged as an error but does not stop the loop; other
                    // categories are still checked.
                    if (categoryTypes == null) {
                        LOGGER.error("Failed getting Content Item Types for Category \"" + category
                                + "\" - possibly due to duplicate Categories in templating.cfg");
                    } else if (categoryTypes.length == 0) {
                        LOGGER.debug("No types found for category [" + category + "] found in templating.cfg");
                    } else {
                        /*
                         * flag for whether matching Category name result should be added - this is for cases where in
                         * the case Category name matches partialName, we add all Types for the Category
                         */
                        boolean isMatching = matchAll ? true : StringUtils.containsIgnoreCase(category, partialName);

                        // check if each category's types exists on the filesystem and add to the return list
                        for (String type : categoryTypes) {

                            // get virtual file path to the DCT for a specific category/type
                            dctPath = currentPath.concat(tstUtils.getPathToDCT(category, type));

                            /* add Category/Type if it matches partialName string and CSDK entities exist */
                            if ((isMatching || StringUtils.containsIgnoreCase(type, partialName))
                                    && areDctAndDataDirFound(csClient, dctPath)) {

                                // Entries take the form "category/type", e.g. "news/article";
                                // ContentItemCategoryType is built from this string later.
                                validCategoryTypes.add(category + "/" + type);
                            }
                        }
                    }
                }
            }
        } catch (ProjectNotFoundException projectNotFound) {
            // Rethrown unchanged so callers can tell a missing project apart from other failures,
            // which are all wrapped below.
            throw projectNotFound;
        } catch (CSException cse) {
            LOGGER.error("Failed running getCategories() or getTypes() for [" + projectId + "].", cse);
            // Every CSDK, template and other failure reaches the caller only as the same message
            // key; details go only to the log.
            throw new TeamsiteServiceException("Service.ContentItem.Error");
        } catch (InvalidTmplCfgException itce) {
            LOGGER.error("Failed running getTypes() for [" + projectId + "].", itce);
            throw new TeamsiteServiceException("Service.ContentItem.Error");
        } catch (Exception e) {
            LOGGER.error("Failed getting the template categories and types for [" + projectId + "].", e);
            throw new TeamsiteServiceException("Service.ContentItem.Error");
        }
        // Never null: either a possibly empty list is returned or an exception is thrown.
        return validCategoryTypes;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PaginationResponse<ContentItemCategoryType> getCategoriesAndTypes(AssetRequest request) {
        // result to be returned
        PaginationResponse<ContentItemCategoryType> response = new PaginationResponse<ContentItemCategoryType>();

        // list of valid Category/Type pairs
        List<String> validCategoryTypeDirs = null;

        String projectId = null;
        try {
            // The id is assigned inside the try so the error log below can include it when
            // available, and shows null if reading it fails.
            projectId = request.getProjectId();

            // return the valid $Category/$Type pairs
            validCategoryTypeDirs = getValidCategoryTypeDirs(request.getCsClient(), projectId, request.getQuery());

            // initialize totalCount
            int itemCount = validCategoryTypeDirs.size();
            // Total count is captured before paging so the response reports the full number of
            // matches while currentCount reports only the page size.
            long totalCount = itemCount;

            // Paging is skipped when nothing matched, so an empty list is returned with both
            // counts zero.
            if (itemCount > 0) {
                int offset = request.getOffset();
                int limit = request.getLimit();

                Order order = request.getOrder();

                // reverse the order of the list if DESC
                if (Order.DESC == order) {
                    // Reversal happens before paging so that offset and limit count from the end
                    // of the original list when DESC is requested.
                    Collections.reverse(validCategoryTypeDirs);
                }

                // apply limit and offset
                if (limit > -1) {

                    // send an empty list to response if offset exceeds itemCount
                    int startIndex = offset < itemCount ? offset : itemCount;
                    // The end is clamped to the list size, so a page running past the end returns
                    // only the remaining items; e.g. 12 items, offset 10, limit 5 gives indices 10
                    // to 12, two items. A large offset plus limit can overflow int and go
                    // negative, which would make subList throw.
                    int endIndex = itemCount < offset + limit ? itemCount : offset + limit;

                    // apply limit/offset to the list of returned results
                    validCategoryTypeDirs = validCategoryTypeDirs.subList(startIndex, endIndex);

                    // re-set itemCount
                    itemCount = validCategoryTypeDirs.size();
                }
            }

            // itemCount is already the page size here, used only as the initial capacity.
            List<ContentItemCategoryType> contentItemCategoryTypes = new ArrayList<ContentItemCategoryType>(itemCount);

            for (String categoryTypeDir : validCategoryTypeDirs) {
                contentItemCategoryTypes.add(new ContentItemCategoryType(categoryTypeDir));
            }

            // set items
            response.setRequest(request);
            response.setTotalCount(totalCount);
            response.setCurrentCount(itemCount);
            response.setItems(contentItemCategoryTypes);

        } catch (ProjectNotFoundException projectNotFound) {
            // Passed through unchanged for the same reason as in getValidCategoryTypeDirs.
            throw projectNotFound;
        } catch (Exception e) {
            LOGGER.error("Failed getting the paginated list of the DCR categories and types for [" + projectId + "].",
                    e);
            // Uses a different message key from getValidCategoryTypeDirs, though errors from that
            // call arrive here already wrapped.
            throw new TeamsiteServiceException("Service.ContentTemplate.Error");
        }

        return response;
    }

    /**
     * {@inheritDoc}
     * 
     * @throws TeamsiteServiceException
     */

    @Override
    public PaginationResponse<AssetBase> getDCRs(CSClient csClient, AssetRequest request)
            throws TeamsiteServiceException {
        try {

            // result to return
            PaginationResponse<AssetBase> response = new PaginationResponse<AssetBase>();

            // The request is echoed back even when no query runs, so callers still see the
            // parameters used.
            response.setRequest(request);

            // fallback if the service was not autowired
            if (assetTypeService == null) {
                LOGGER.error("Autowired AssetTypeService is NULL; creating it explicitly");

                // Assigning the field here means later calls reuse this instance instead of
                // logging again.
                assetTypeService = new AssetTypeServiceImpl();
            }

            String projectId = request.getProjectId();

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Getting DCRs for project " + projectId);
            }

            /** Get pending tasks if needed*/
            List<String> taskPaths = null;

            PublishStatus publishStatus = request.getPublishStatus();

            boolean doExecuteQuery = true;

            boolean isFilteredByLocale = false;

            if (publishStatus != null) {
                // get pending task file vpaths all only once and modify them as per the file name
                taskPaths = getActiveTaskFilesVPath(csClient, projectId);

                // if only Pending Approval items are requested and there are
                // no
                // pending task(s), don't execute the query
                if (publishStatus == PublishStatus.PENDING && taskPaths.size() == 0) {
                    // With PENDING status and no active tasks, nothing can match, so the query is
                    // skipped and the response keeps its default items and counts.
                    doExecuteQuery = false;
                }
            }
            // Evaluated even when the query is skipped; its result is used only by the query call.
            isFilteredByLocale = isMasterLocale(csClient, projectId, request.getLocale());

            // either
            // - some or all contents are returned as no publishStatus was
            // defined or pending tasks were found
            // - no contents were found if publishStatus was not null so no query
            // was executed
            if (doExecuteQuery) {

                // get the projectWORKAREA VPath
                CSVPath workareaCSVPath = getWorkAreaVPath(csClient, projectId);

                // make sure it is not NULL as a sanity check, before doing
                // anything else
                CSWorkareaImpl csWorkarea = (CSWorkareaImpl) csClient.getRoot().lookupByVPath(workareaCSVPath);

                if (csWorkarea == null) {
                    // Thrown as a plain Exception so it is reported through the generic handler
                    // with the common content item error key.
                    throw new Exception("CSWorkareaImpl projectWORKAREA is NULL");
                }

                // append and prepend forward slashes to projectWORKAREA name
                String workAreaName = wrapInSlashes("WORKAREA", csWorkarea.getName());

                // empty list of category types passed to the query
                List<String> categoryTypes = new ArrayList<String>();

                // boolean variable used to control whether subsequent processing is
                // carried out
                boolean gotCategoryTypes = true;

                // gotCategoryTypes is always true here, so this block always runs once the query
                // is needed.
                if (gotCategoryTypes) {
                    // fallback if the service was not autowired
                    if (assetService == null) {
                        LOGGER.error("Autowired assetService is NULL; instantiating it explicitly");

                        assetService = new AssetServiceImpl();
                    }

                    QueryService queryService = null;
                    CSIterator iterator = null;
                    // get CMS Query Service
                    Mode mode = request.getMode();

                    // BROWSE mode reads through the CS query service; every other mode, including
                    // null, uses the LSCS query service.
                    if (mode == Mode.BROWSE) {
                        StoreServiceFactory storeServicefactory = StoreServiceFactory.getInstance();
                        queryService = (QueryService) storeServicefactory
                                .getService(RequestType.CS_QUERY);
                    } else {
                        LscsServiceFactory lscsServiceFactory = LscsServiceFactory.getInstance();
                        queryService = (QueryService) lscsServiceFactory
                                .getService(RequestType.LSCS_QUERY);
                    }

                    /* project workarea vpath */
                    CSVPath projectVpath = getWorkAreaVPath(csClient, projectId);

                    if (StringUtils.isNotBlank(request.getFolder())) {
                        /* map /templatedata/categoryName/typeName[/sub] to its data sub-directory */
                        Pattern typeSubdirPattern = Pattern.compile("(/templatedata/[^/]+/[^/]+)(/.*)?");
                        Matcher m = typeSubdirPattern.matcher(request.getFolder());

                        // Folders outside this pattern are passed to the query unchanged.
                        if (m.matches()) {
                            // e.g. "/templatedata/news/article/2020" becomes
                            // "/templatedata/news/article/data/2020", and
                            // "/templatedata/news/article" becomes
                            // "/templatedata/news/article/data".
                            StringBuilder newPath = new StringBuilder(m.group(1).concat("/").concat("data"));

                            if (null != m.group(2)) {
                                newPath.append(m.group(2));
                            }
                            // This changes the caller's request object, so the rewritten folder
                            // remains on it after the call returns.
                            request.setFolder(newPath.toString(), false);
                        }
                    }

                    // get the result of the content item query
                    PaginationResponse<AssetBase> queryResult = queryService.queryContentItems(csClient, categoryTypes,
                            projectVpath, workareaCSVPath, workAreaName, request, assetTypeService, taskPaths,
                            isFilteredByLocale);

                    // The current count comes from the page returned, while the total comes from
                    // the query's own total.
                    response.setCurrentCount(queryResult.getItems().size());
                    response.setTotalCount(queryResult.getTotalCount());
                    response.setItems(queryResult.getItems());
                }
            }

            // return the requested result
            return response;

        } catch (ProjectNotFoundException projectNotFound) {
            throw projectNotFound;
        } catch (CSInvalidQueryException e) {
            LOGGER.error("CSInvalidQueryException.", e);
            // Query syntax errors get their own message key so the caller can report an invalid
            // search term.
            throw new TeamsiteServiceException("Service.Parameters.InvalidSearchTerm");
        } catch (UnsupportedEncodingException e) {
            LOGGER.error("UnsupportedEncodingException.", e);
            throw new TeamsiteServiceException("Service.ContentItem.Error");
        } catch (CSAuthorizationException e) {
            LOGGER.error("Permission Denied", e);
            // Listed before the general CSException handler so authorization failures map to the
            // no-auth key.
            throw new TeamsiteServiceException("Service.NoAuth.Error");
        } catch (CSException e) {
            LOGGER.error("Failed to get DCRs.", e);
            throw new TeamsiteServiceException("Service.ContentItem.Error");
        } catch (Exception e) {
            LOGGER.error("Failed to get DCRs.", e);
            throw new TeamsiteServiceException("Service.ContentItem.Error");
        }
    }

    /**
     * Checks if the DCT file and its sibling data directory exist.
     * 
     * @param csClient
     * 
     * @param dctPath
     * 
     * @return true if both DCT and data directory exist.
     */
    private boolean areDctAndDataDirFound(CSClient csClient, CSVPath dctPath) {
        // Starts false, so any missing entity or CSDK error makes the check fail and the type is
        // left out.
        boolean isFound = false;

        try {
            // path to the data directory next to the DCT
            CSVPath dctDataDirPath = dctPath.getParentPath().concat("data");

            // check if the data directory's VFile exists
            CSFile dataDirCSFile = csClient.getFile(dctDataDirPath);

            // A null file means the data directory does not exist at that path.
            if (dataDirCSFile == null) {
                // does not exist on the filesystem
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug(dctDataDirPath.toString() + " directory's CSVFile is NULL.");
                }
            } else {
                // check if the data directory's VFile is a CSDir instance and not a CSHole

                if (!(dataDirCSFile instanceof CSDir)) {
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug(dctDataDirPath.toString()
                                + " directory's CSFile is not of CSDir type (CSFile or CSHole?)");
                    }
                } else {
                    // get VFile for DCT
                    CSFile csDctFile = csClient.getFile(dctPath);

                    // The DCT must exist, must not be a CSHole and must report itself valid before
                    // the pair counts as found.
                    if (csDctFile == null || csDctFile instanceof CSHole || !csDctFile.isValid()) {
                        if (LOGGER.isDebugEnabled()) {
                            LOGGER.debug("DCT file [" + dctPath.toString()
                                    + "] is missing, or of CSHole type, or not valid");
                        }
                    } else {
                        isFound = true;
                    }
                }
            }
        } catch (CSException cse) {
            // Errors are logged and swallowed, so one failing type does not abort the whole
            // category scan.
            LOGGER.error("Failed checking DCT and /data sub-directory under " + dctPath.toString(), cse);
        }

        return isFound;
    }
}
