package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;
import com.hp.wcm.wcmservice.model.AssociatedFile;
import com.hp.wcm.wcmservice.model.FolderNode;
import com.hp.wcm.wcmservice.response.FolderAssociationResponse;
import com.melvaza.cssdk.common.CSClient;

import javax.servlet.http.HttpServletRequest;

/**
 * common folder operations on the repository
 * 
 */
public interface CommonFunctionsService {

    /**
     * These names are folder names under the area. The rules code builds its vpaths from them, so
     * renaming one changes where files are looked up.
     */
    public static final String IW_CONFIG_FOLDER = "iw/config";
    public static final String ACTIONS_FOLDER = "actions";
    public static final String CONDITIONS_FOLDER = "conditions";
    public static final String RULES_FOLDER = "rules";
    public static final String SEGMENTS_FOLDER = "segments";
    /**
     * This names the work area that holds installed templates. It has to match the workarea name
     * on the server.
     */
    public static final String SITE_PUB_TEMPLATES_WORKAREA_NAME = "Installed Templates";
    /**
     * This names the work area that holds installed components.
     */
    public static final String SITE_PUB_COMPONENTS_WORKAREA_NAME = "Installed Components";
    /**
     * This prefix is matched against site folder paths to recognise placeholder sites.
     */
    public static final String PLACEHOLDER_SITE_FOLDER_PATH_PATTERN = "sites/061b1fde_";
    /**
     * This is a regex, not a literal path. The group captures the site folder name, for example
     * "sites/shop/apps" gives "shop".
     */
    public static final String APPS_FOLDER_PATH = "sites/([^/]*)/apps";

    /**
     * retrieve a folder hierarchy
     * 
     * 
     * @param csClient
     * @param csServer
     * @param workAreaPath
     * @param areaName
     * @param rootFolderPath
     * @param contextPath
     * 
     * @return folderNode
     * @throws TeamsiteServiceException
     */
    FolderNode getFolderTree(CSClient csClient, String csServer, String workAreaPath, String areaName,
            String rootFolderPath, String contextPath) throws TeamsiteServiceException;

    /**
     * 
     * retrieve a folder hierarchy based on a context node
     * 
     * @param csClient
     *            - the csClient
     * @param csServer
     *            - the server
     * @param workAreaPathStr
     *            - the raw workareapath
     * @param areaName
     *            - the area which folder needs to be searched in
     * @param folderName
     *            - the name of the folder
     * @param includeFiles
     * @param folderType
     *            - the type of the folder
     * @param cleanTree
     * @param showIwoSystem
     * @param sortBy
     * @return the folderNode
     * @throws TeamsiteServiceException
     */
    FolderNode getFolderSubTree(CSClient csClient, String csServer, String workAreaPathStr, String areaName,
            String folderName, boolean includeFiles, String folderType, boolean cleanTree,
            boolean showIwoSystem, String sortBy) throws TeamsiteServiceException;

    /**
     * determines if a folder exists
     * 
     * @param csClient
     *            - the csClient
     * @param csServer
     *            - the server
     * @param workAreaPathStr
     *            - the raw workareapath
     * @param areaName
     *            - the area which folder needs to be searched in
     * @param folderPath
     *            - path of the folder
     * 
     * @return a boolean of if the folderPath exists
     * @throws TeamsiteServiceException
     */
    boolean doesFolderExist(CSClient csClient, String csServer, String workAreaPathStr, String areaName,
            String folderPath) throws TeamsiteServiceException;

    /**
     * 
     * creates a folderNode based on the parent node and the typeStr (actions\conditions\segment)
     * 
     * @param csClient
     *            - the csClient
     * @param csServer
     *            - the server
     * @param workAreaPathStr
     *            - the raw workareapath
     * @param areaName
     *            - the area which folder needs to be searched in
     * @param typeStr
     *            - the type of the folder
     * @param parentNodePath
     *            - path of the parent node
     * @param folderName
     *            - the name of the folder
     * @return the folderNode
     * @throws TeamsiteServiceException
     */
    FolderNode createFolder(CSClient csClient, String csServer, String workAreaPathStr, String areaName,
            String typeStr, String parentNodePath, String folderName)
            throws TeamsiteServiceException;

    /**
     * 
     * renames a folder
     * 
     * @param csClient
     *            - the client
     * @param csServer
     *            - the server
     * @param workAreaPathStr
     *            - the work area path
     * @param areaName
     *            - the area path (www\cms)
     * @param folderPath
     *            - the path of the folder we want to rename
     * @param folderName
     *            - the old name
     * @param newFolderName
     *            - the new name
     * @return the newly renamed folderNode
     * @throws TeamsiteServiceException
     */
    FolderNode renameFolder(CSClient csClient, String csServer, String workAreaPathStr, String areaName,
            String folderPath, String folderName, String newFolderName)
            throws TeamsiteServiceException;

    /**
     * deletes a folder
     * 
     * @param csClient
     *            - the client
     * @param csServer
     *            - the server
     * @param workAreaPathStr
     *            - the work area path
     * @param areaName
     *            - the area path (www\cms)
     * @param folderType
     *            - the type of folder we want to delete
     * @param folderId
     *            - id of that folder
     * @return the folderNode of the newly deleted folder
     * @throws TeamsiteServiceException
     */
    FolderNode deleteFolder(CSClient csClient, String csServer, String workAreaPathStr, String areaName,
            String folderType, String folderId)
            throws TeamsiteServiceException;

    /**
     * delete the folder
     * 
     * @param csClient
     * @param csServer
     * @param workAreaPathStr
     * @param areaName
     * @param folderType
     * @param folderId
     * @param request
     * @return
     * @throws TeamsiteServiceException
     */
    FolderNode deleteFolder(CSClient csClient, String csServer, String workAreaPathStr, String areaName,
            String folderType, String folderId, HttpServletRequest request)
            throws TeamsiteServiceException;

    /**
     * get associated files from the folder
     * 
     * @param csClient
     * @param csServer
     * @param workAreaPathStr
     * @param areaName
     * @param folderId
     * @param associationService
     * @return
     * @throws TeamsiteServiceException
     */
    FolderAssociationResponse<AssociatedFile> getAssociatedFilesForFolder(CSClient csClient, String csServer,
            String workAreaPathStr, String areaName, String folderId,
            AssociationService associationService) throws TeamsiteServiceException;

}
