/*
 * Lists, reads and checks targeting files in a content store and exports them, turning store file
 * objects into TargetingItem models. A listing looks up the targeting folder and, when a publish
 * status is asked for, the project's active task files. It then hands both to a query service
 * chosen by request mode and copies the counts and items into a paged response. getFile builds one
 * TargetingItem from a file's metadata and extended attributes. getTargetingItem,
 * getTargetingItemsfromVPaths and exportResults all reach files and go through getFile, while
 * validateName checks whether a sibling file already has a given name.
 */
package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.exception.ProjectNotFoundException;
import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;
import com.hp.wcm.wcmservice.model.ExportFormat;
import com.hp.wcm.wcmservice.model.TargetingItem;
import com.hp.wcm.wcmservice.model.TargetingItemOptimost;
import com.hp.wcm.wcmservice.request.Mode;
import com.hp.wcm.wcmservice.request.PublishStatus;
import com.hp.wcm.wcmservice.request.RequestType;
import com.hp.wcm.wcmservice.request.TargetingRequest;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.hp.wcm.wcmservice.response.UniqueFieldResponse;
import com.hp.wcm.wcmservice.service.QueryService;
import com.hp.wcm.wcmservice.service.lscs.LscsServiceFactory;
import com.hp.wcm.wcmservice.utils.ExportUtil;
import com.hp.wcm.wcmservice.utils.VPathEncodeUtil;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSObjectNotFoundException;
import com.melvaza.cssdk.filesys.CSExtendedAttribute;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSHole;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.workflow.CSInvalidQueryException;
import com.melvaza.sharedutils100.TStringDisplayUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.DocumentException;
import org.jaxen.JaxenException;
import org.springframework.stereotype.Service;
import org.xml.sax.SAXException;

/**
 * Service layer to fetch targeting items
 * 
 */
@Service
public class TargetingServiceImpl extends StoreService implements TargetingService {

    private static final Log LOGGER = LogFactory.getLog(TargetingServiceImpl.class);

    
    /**
     * Delegates straight to getTargetingFiles, which does all the lookup, filtering and error
     * mapping.
     */
    @Override
    public PaginationResponse<TargetingItem> getTargetingItems(CSClient csClient, TargetingRequest request) throws TeamsiteServiceException {
        return getTargetingFiles(csClient, request);
    }
    
    /**
     * This method returns the list of targeting files.
     * 
     * @param csClient
     * @param request
     * @return list of targeting files.
     * @throws TeamsiteServiceException
     */
    private PaginationResponse<TargetingItem> getTargetingFiles(CSClient csClient, TargetingRequest request) throws TeamsiteServiceException {
        // Returned as is when the query is skipped or yields null, so it then carries only the
        // request and no counts or items.
        PaginationResponse<TargetingItem> response = new PaginationResponse<>();
        try {

            String projectId = request.getProjectId();
            String targetingName = request.getTargetingName();
            // Resolved before any logging or query, so a project that cannot be found fails here
            // and reaches the ProjectNotFoundException handler.
            CSVPath targetingVpath = getTargetingVPath(csClient, projectId, targetingName);

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("project name : " + projectId);
                LOGGER.debug("targeting name : " + targetingName);
                LOGGER.debug("targeting VPath : " + targetingVpath);
            }

            List<String> taskPaths = new ArrayList<>();
            boolean doNotExecuteQuery = false;

            // Task paths are fetched only when a publish status filter is present; with no status
            // the list stays empty and the query gets no task paths.
            if (request.getPublishStatus() != null) {
                taskPaths = getActiveTaskFilesVPath(csClient, projectId);
                // With PENDING and no active tasks nothing can match, so the query is skipped;
                // other statuses still run the query even with zero task paths.
                if (request.getPublishStatus() == PublishStatus.PENDING && taskPaths.size() == 0) {
                    //if publish status is pending and no pending tasks are found - then do not execute query
                    doNotExecuteQuery = true;
                }
            }
			    
            response.setRequest(request);
			if(!doNotExecuteQuery) {
                QueryService queryService = null;    
                Mode mode = request.getMode();
                // BROWSE uses the CS query service from StoreServiceFactory; any other mode,
                // including null, uses the LSCS query service.
                if (mode == Mode.BROWSE) {
                    StoreServiceFactory storeServicefactory = StoreServiceFactory.getInstance();
                    queryService = (QueryService) storeServicefactory.getService(RequestType.CS_QUERY);
                } else {
                    LscsServiceFactory lscsServiceFactory = LscsServiceFactory.getInstance();
                    queryService = (QueryService) lscsServiceFactory.getService(RequestType.LSCS_QUERY);
                }

                List<String> filteredTaskPaths = new ArrayList<>();
                
                /* Get pending files from task list for which vpaths start with given targeting folder name */
                if (taskPaths != null && taskPaths.size() > 0) {
                    for (String taskPath : taskPaths) {
                        if (taskPath != null) {
                            // Keeps only task files under the requested targeting folder, e.g.
                            // with targetingName "promo", "iwov-resources/promo/a.xml" is kept and
                            // "iwov-resources/other/a.xml" is dropped; null entries are skipped.
                            if (taskPath.startsWith("iwov-resources/" + targetingName)) {
                                filteredTaskPaths.add(taskPath);
                            }
                        }
                    }

                }

                // The query service receives the folder path, the request and the filtered pending
                // paths, and does the actual search and paging.
                PaginationResponse<TargetingItem> queryResult = queryService.queryTargetingItems(csClient, request, targetingVpath, filteredTaskPaths);
                if (queryResult != null) {
                    response.setTotalCount(queryResult.getTotalCount());
                    // Current count is the size of the returned page, while total count comes from
                    // the query service.
                    response.setCurrentCount(queryResult.getItems().size());
                    response.setItems(queryResult.getItems());
                }
            }
            return response;

        } catch (ProjectNotFoundException projectNotFound) {
            // Rethrown unchanged so callers get the not-found error instead of the generic
            // targeting error key.
            throw projectNotFound;
        } catch (CSInvalidQueryException e) {
            LOGGER.error("CSInvalidQueryException.", e);
            // An invalid query maps to its own message key so the caller can report a bad search
            // term; other failures map to Service.Targeting.Error.
            throw new TeamsiteServiceException("Service.Parameters.InvalidSearchTerm");
        } catch (CSException e) {
            LOGGER.error("Failed to get targeting file.", e);
            throw new TeamsiteServiceException("Service.Targeting.Error");
        } catch (DocumentException e) {
            LOGGER.error("Failed to parse targeting file. ", e);
            throw new TeamsiteServiceException("Service.Targeting.Error");
        } catch (SAXException e) {
            LOGGER.error("Failed to parse targeting file. ", e);
            throw new TeamsiteServiceException("Service.Targeting.Error");
        } catch (JaxenException e) {
            LOGGER.error("Failed to parse targeting file. ", e);
            throw new TeamsiteServiceException("Service.Targeting.Error");
        } catch (UnsupportedEncodingException e) {
            LOGGER.error("Failed to parse targeting file. ", e);
            throw new TeamsiteServiceException("Service.Targeting.Error");
        } catch (Exception e) {
            LOGGER.error("Exception: ", e);
            throw new TeamsiteServiceException("Service.Targeting.Error");
        }
    }

    /**
     * Only the VPath of the passed file is used; the file is fetched again through csClient, and
     * every property below comes from that fetched object, which is treated as a CSSimpleFile
     * throughout.
     */
    public TargetingItem getFile(CSClient csClient, CSFile file) throws CSObjectNotFoundException, CSException, UnsupportedEncodingException,
            JaxenException, DocumentException, SAXException {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Inside function getFile() ::");
        }
        CSFile targetingFile = csClient.getFile(file.getVPath());

        TargetingItem targetingItem;
        CSExtendedAttribute cloudSegmentMetadata = ((CSSimpleFile) targetingFile).getExtendedAttribute("TeamSite/Metadata/CloudSegment");
        // A CloudSegment value of "Optimost" in any case selects TargetingItemOptimost and copies
        // the audience and audit ids when present; otherwise a plain TargetingItem is built.
        if (cloudSegmentMetadata.getValue() != null && cloudSegmentMetadata.getValue().equalsIgnoreCase("Optimost")) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Setting metadata for cloud targeting file using TargetingItemOptimost");
            }
            targetingItem = new TargetingItemOptimost();
            CSExtendedAttribute cloudSegmentIdMetadata = ((CSSimpleFile) targetingFile).getExtendedAttribute("TeamSite/Metadata/CloudSegmentId");
            if (cloudSegmentIdMetadata != null && cloudSegmentIdMetadata.getValue() != null) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Setting cloud segment id from Metadata" + "TeamSite/Metadata/CloudSegmentId " + cloudSegmentIdMetadata.getValue());
                }
                ((TargetingItemOptimost) targetingItem).setAudienceId(cloudSegmentIdMetadata.getValue());
            }

            CSExtendedAttribute cloudSegmentAuditIdMetadata = ((CSSimpleFile) targetingFile).getExtendedAttribute("TeamSite/Metadata/CloudSegmentAuditId");
            if (cloudSegmentAuditIdMetadata != null && cloudSegmentAuditIdMetadata.getValue() != null) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Setting cloud segment audit id from Metadata" + "TeamSite/Metadata/CloudSegmentAuditId " + cloudSegmentAuditIdMetadata.getValue());
                }
                ((TargetingItemOptimost) targetingItem).setAuditId(cloudSegmentAuditIdMetadata.getValue());
            }

        } else {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Getting TeamSite Targeting File");
            }
            targetingItem = new TargetingItem();
        }
        // Takes everything after the first dot, e.g. "banner.v2.xml" gives "v2.xml"; a name with
        // no dot gives indexOf -1, so substring(0) returns the whole name.
        String extension = targetingFile.getName().substring(targetingFile.getName().indexOf(".") + 1);
        if (extension != null) {
            targetingItem.setExtension(extension);
        } else {
            targetingItem.setExtension("unknown");
        }

        targetingItem.setName(targetingFile.getName());
        String areaRelativePath = targetingFile.getVPath().getAreaRelativePath().toString();
        // The id is the encoded workarea-relative path; getTargetingItem and validateName decode
        // this same id to find the file again.
        targetingItem.setId(VPathEncodeUtil.encode(areaRelativePath));

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("file.getName() :" + targetingFile.getName());
        }
        String vPath = targetingFile.getVPath().toString();
        targetingItem.setVPath(vPath);
        targetingItem.setWorkareaRelativePath(areaRelativePath);

        targetingItem.setModDate(targetingFile.getContentModificationDate());
        CSUser lastModified = targetingFile.getLastModifier();
        // Locked file may not have lastModifier
        if (lastModified != null) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("lastModifier :" + lastModified.getName());
            }
            targetingItem.setModUser(lastModified.getName());
        }
        targetingItem.setCreateDate(targetingFile.getCreationDate());
        CSUser targetingFileOwner = ((CSFile) targetingFile).getOwner();
        if (targetingFileOwner != null) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Owner :" + targetingFileOwner.getName());
            }
            targetingItem.setOwner(targetingFileOwner.getName());
        }
        
        // The version is the revision number with "+" appended when the file has unsaved
        // modifications, e.g. revision 7 that is modified gives "7+".
        String targetingFileVersion = new Long(targetingFile.getRevisionNumber()).toString();
        if (targetingFile.isModified()) {
            targetingFileVersion += "+";
        }
        targetingItem.setVersion(targetingFileVersion);
        targetingItem.setModified(((CSFile) targetingFile).isModified());
        boolean isLocked = ((CSFile) targetingFile).isLocked();
        // The locked flag and lock owner are set only for locked files, so unlocked files keep the
        // model's defaults.
        if (isLocked) {
            targetingItem.setLocked(isLocked);
            CSUser lockOwner = ((CSFile) targetingFile).getLockOwner();
            targetingItem.setLockOwner(lockOwner == null ? null : lockOwner.getName());
            if (LOGGER.isDebugEnabled() && isLocked && (lockOwner != null))
                LOGGER.debug("lockOwner: " + lockOwner.getName());
        }

        targetingItem.setPrivateToWorkarea(((CSFile) targetingFile).isPrivateToWorkarea());
        // Name, dates, owner, version and lock are read from the hole itself; after the swap,
        // publish status and publish date come from its predecessor, and no size is set for
        // deleted files.
        if (targetingFile instanceof CSHole) {
            // For deleted file, get its predecessor to get the real targetingFile.
            targetingFile = getFilePredecessor((CSHole) targetingFile);
            targetingItem.setDeleted(true);
        } else {
            @SuppressWarnings("deprecation")
            TStringDisplayUtils util = new TStringDisplayUtils(java.util.Locale.ENGLISH);
            targetingItem.setSize(util.GetFileSize(((CSSimpleFile) targetingFile).getSize()));
        }
        targetingItem.setPublishStatus(getPublishStatus(csClient, (CSSimpleFile) targetingFile));
        // PublishDate is stored as a numeric string and parsed as a long; a non-numeric value
        // throws NumberFormatException.
        CSExtendedAttribute pubDateAtt = ((CSSimpleFile) targetingFile).getExtendedAttribute("TeamSite/LiveSite/PublishDate");
        String pubDateStr = pubDateAtt == null ? null : pubDateAtt.getValue();
        if (pubDateStr != null) {
            targetingItem.setPubDate(Long.parseLong(pubDateStr));
        }

        return targetingItem;
    }

    /**
     * Rebuilds the file VPath from the project workarea plus the decoded id, then maps the file
     * through getFile.
     */
    @Override
    public TargetingItem getTargetingItem(TargetingRequest request) throws TeamsiteServiceException {
        TargetingItem targetingItem = new TargetingItem();
        try {
            CSClient csClient = request.getCsClient();
            String projectId = request.getProjectId();
            String targetingId = request.getTargetingId();
            // A null or empty id is rejected up front; the generic Exception is caught below and
            // turned into Service.Targeting.Error.
            if (targetingId == null || targetingId.length() == 0) {
                throw new Exception("Got no/empty Targeting ID");
            }
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("projectId: " + projectId + ", targetingId: " + targetingId);
            }

            CSVPath projectVPath = getWorkAreaVPath(csClient, projectId);
            String location = VPathEncodeUtil.decode(targetingId);
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("projectVPath: " + projectVPath + ", WorkAreaRelativeVPath: " + location);
            }
            // The decoded id is workarea-relative, so it is appended to the project's workarea
            // VPath, e.g. workarea plus "templates/a.xml".
            CSVPath fullVPath = projectVPath.concat(location);
            CSFile csFile = csClient.getFile(fullVPath);
            targetingItem = getFile(csClient, csFile);

            return targetingItem;

        } catch (CSException e) {
            // Failures here are logged only at debug level before being mapped to the generic
            // targeting error.
            LOGGER.debug("CSException: ", e);
            throw new TeamsiteServiceException("Service.Targeting.Error");
        } catch (Exception e) {
            LOGGER.debug("Exception: ", e);
            throw new TeamsiteServiceException("Service.Targeting.Error");
        }

    }

    /**
     * The check is relative to an existing item: the candidate name is looked for in the same
     * directory as the file that targetingId points to.
     */
    @Override
    public UniqueFieldResponse validateName(CSClient csClient, String projectId, String targetingId, String targetingName) throws TeamsiteServiceException {

        UniqueFieldResponse response = new UniqueFieldResponse();
        // Starts as unique and is set to false only when a file at the candidate path is found.
        response.setUnique(true);
        try {

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("projectId: " + projectId + "; targetingId: " + targetingId + "; targetingName: " + targetingName);
            }

            CSVPath projectVPath = getWorkAreaVPath(csClient, projectId);
            String location = VPathEncodeUtil.decode(targetingId);
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("projectVPath: " + projectVPath + ", WorkAreaRelativeVPath: " + location);
            }
            CSVPath fullVPath = projectVPath.concat(location);
            // E.g. an id decoding to "templates/a/old.xml" makes the candidate
            // "<workarea>/templates/a/<targetingName>".
            CSVPath targetingItemDir = fullVPath.getParentPath();
            CSVPath localTargetingItemVPath = targetingItemDir.concat(targetingName);
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("localTargetingItemVPath: " + localTargetingItemVPath.toString());
            }

            CSFile localTargetingFile = csClient.getFile(localTargetingItemVPath);
            // A null result or a file whose kind is 3 counts as not existing, so the name stays
            // unique.
            if ((localTargetingFile == null) || (localTargetingFile.getKind() == 3)) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("localTemplateVPath " + localTargetingItemVPath + " does not exist");
                }

            } else {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("localTargetingItemVPath " + localTargetingItemVPath + " exists");
                }
                response.setUnique(false);
            }

            return response;
        } catch (ProjectNotFoundException projectNotFound) {
            // Project lookup failures pass through unchanged; other failures become
            // TeamsiteServiceException with a message key.
            throw projectNotFound;
        } catch (CSInvalidQueryException e) {
            LOGGER.error("CSInvalidQueryException.", e);
            throw new TeamsiteServiceException("Service.Parameters.InvalidSearchTerm");
        } catch (CSException e) {
            LOGGER.error("Failed to get targeting file.", e);
            throw new TeamsiteServiceException("Service.Targeting.Error");
        } catch (Exception e) {
            LOGGER.debug("Exception: ", e);
            throw new TeamsiteServiceException("Service.Targeting.Error");
        }

    }

    /* (non-Javadoc)
 * @see
 * com.hp.wcm.wcmservice.service.cssdk.TargetingService#getTargetingItemsfromVPaths
 * (java.lang.String[], com.melvaza.cssdk.common.CSClient,
 * java.lang.String) */
    @Override
    public List<TargetingItem> getTargetingItemsfromVPaths(String[] vPaths, CSClient csClient, String projectId) {
        // Order follows the input array; VPaths that resolve to null are skipped, and an empty
        // array yields an empty list.
        List<TargetingItem> items = new ArrayList<TargetingItem>();
        try {
            // Any failure on one VPath aborts the whole call, so no partial list is returned.
            for (String vpath : vPaths) {
                CSFile targetingFile = csClient.getFile(new CSVPath(vpath));
                if (targetingFile != null) {
                    TargetingItem item = getFile(csClient, targetingFile);
                    items.add(item);
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("The targeting item with the vpath " + item.getVPath() + "was retrieved successfully");
                    }
                }
            }

            return items;
        } catch (DocumentException e) {
    	    LOGGER.error("Failed to parse targeting file. ", e);
    	    // This method declares no checked exceptions, so TeamsiteServiceException must be
    	    // unchecked; the last two handlers also attach the cause.
    	    throw new TeamsiteServiceException("Service.Targeting.Error");
        } catch (SAXException e) {
    	    LOGGER.error("Failed to parse targeting file. ", e);
    	    throw new TeamsiteServiceException("Service.Targeting.Error");
        } catch (JaxenException e) {
    	    LOGGER.error("Failed to parse targeting file. ", e);
    	    throw new TeamsiteServiceException("Service.Targeting.Error");
        } catch (UnsupportedEncodingException e) {
    	    LOGGER.error("UnsupportedEncodingException in getTargetingItemsfromVPaths call: Failed to parse targeting file.", e);
    	    throw new TeamsiteServiceException("Service.Targeting.Error", e);
        } catch (CSException e) {
    	    LOGGER.error("CSException in getTargetingItemsfromVPaths call: Unable to retrieve all targeting items from their respective vpaths", e);
    	    throw new TeamsiteServiceException("Service.Targeting.Error", e);
        }	
    }

    /* (non-Javadoc)
     * @see
     * com.hp.wcm.wcmservice.service.cssdk.TargetingService#exportResults(java.
     * lang.String[], com.melvaza.cssdk.common.CSClient,
     * com.hp.wcm.wcmservice.model.ExportFormat, java.lang.String) */
    @Override
    public byte[] exportResults(String[] vPaths, CSClient csClient, ExportFormat format, String projectId) {
        // Items are resolved with getTargetingItemsfromVPaths and then serialized by ExportUtil in
        // the requested format, so its lookup failures propagate from here.
        List<TargetingItem> items = getTargetingItemsfromVPaths(vPaths, csClient, projectId);
        return ExportUtil.export(format, items);
    }
    
}
