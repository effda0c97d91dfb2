package com.hp.wcm.wcmservice.service.cssdk;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.filesys.CSAreaRelativePath;
import com.melvaza.cssdk.filesys.CSAssociation;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSVPath;

import java.util.Set;

/**
 * Manages associations between files of a global project and files in other
 * projects, and copies of global project files.
 * 
 */
public abstract class GlobalProjectAssociationService extends StoreService {

    /**
     * CSAssociation Type identifying as eStudio global link
     */
    public static final String ASSOCIATION_TYPE = "estudio.global";

    /**
     * Message ids used by the global project exceptions; FileNotInGlobalProjectException always
     * uses the second one.
     */
    public static final String GLOBAL_PROJECT_ERROR = "Service.GlobalProject.Error";
    public static final String GLOBAL_PROJECT_FILE_NOT_IN_GLOBAL_PROJECT_ERROR = "Service.GlobalProject.FileNotInGlobalProject";
    public static final String GLOBAL_PROJECT_PROJECT_FILE_EXIST_ERROR = "Service.GlobalProject.ProjectFileExist";
    public static final String GLOBAL_PROJECT_PROJECT_FILE_ERROR = "Service.GlobalProject.ProjectFileNotExist";

    /**
     * Copies a global project file to another vpath; overwrite decides whether an existing
     * destination is replaced or ProjectFileExistException is raised.
     */
    abstract CSFile copyGlobalProjectFile(CSClient csclient, CSVPath sourceVpath, CSVPath destVpath, boolean overwrite) throws
        FileNotInGlobalProjectException,
        ProjectFileExistException,
        GlobalProjectAssociationServiceException;

    /**
     * As above; keepExistingAssociation controls whether an association already on the destination
     * is preserved.
     */
    abstract CSFile copyGlobalProjectFile(CSClient csclient, CSVPath sourceVpath, CSVPath destVpath, boolean overwrite,
        boolean keepExistingAssociation) throws FileNotInGlobalProjectException, ProjectFileExistException, GlobalProjectAssociationServiceException;

    /**
     * Same copy, addressed by area relative paths and a destination project name instead of full
     * vpaths.
     */
    abstract CSFile copyGlobalProjectFile(CSClient csclient, CSAreaRelativePath sourcePath, String destProjectName, CSAreaRelativePath destPath,
        boolean overwrite) throws FileNotInGlobalProjectException, ProjectFileExistException, GlobalProjectAssociationServiceException;

    /**
     * Project-name form of the copy that also takes keepExistingAssociation.
     */
    abstract CSFile copyGlobalProjectFile(CSClient csclient, CSAreaRelativePath sourcePath, String destProjectName, CSAreaRelativePath destPath,
        boolean overwrite, boolean keepExistingAssociation) throws FileNotInGlobalProjectException, ProjectFileExistException, GlobalProjectAssociationServiceException;

    /**
     * Add the global project association.
     * 
     * @param csclient
     *            user credentials
     * @param globalVpath
     *            vpath to existing global project object
     * @param relativePath
     *            path relative to the requested project
     * @return the created or updated association object
     * @throws ProjectFileNotExistException
     *             the global vpath or the relative path file does not exist
     * @throws GlobalProjectAssociationServiceException
     *             an unexpected error creating or persisting the global
     *             association
     */
    abstract CSAssociation addGlobalProjectAssociation(CSClient csclient, CSVPath globalVpath, CSVPath relativePath) throws ProjectFileNotExistException,
        GlobalProjectAssociationServiceException;

    /**
     * Add the global project association.
     * 
     * @param csclient
     *            user credentials
     * @param globalPath
     *            path to existing global object
     * @param sourceProjectName
     *            source project name
     * @param sourcePagePath
     *            path to existing global page
     * @return the created or updated association object
     * @throws ProjectFileNotExistException
     *             the to or from project, path or page does not exist
     * @throws GlobalProjectAssociationServiceException
     *             an unexpected error creating or persisting the global
     *             association
     */
    abstract CSAssociation addGlobalProjectAssociation(CSClient csclient, CSAreaRelativePath globalPath, String sourceProjectName,
        CSAreaRelativePath sourcePagePath) throws ProjectFileNotExistException, GlobalProjectAssociationServiceException;

    /**
     * Get the global page.
     * 
     * @param csclient
     *            user credentials
     * @param pageVpath
     *            VPath to the page in a workarea
     * @return global page or null if one does not exist
     * @throws ProjectFileNotExistException
     *             the page does not exist
     * @throws GlobalProjectAssociationServiceException
     *             an unexpected error getting the global page
     */
    abstract CSFile getGlobalProjectFile(CSClient csclient, CSVPath pageVpath) throws ProjectFileNotExistException, GlobalProjectAssociationServiceException;

    /**
     * Get the global page.
     * 
     * @param csclient
     *            user credentials
     * @param projectName
     *            project name
     * @param pagePath
     *            relative path to the page in the workarea
     * @return global page or null if one does not exist
     * @throws ProjectFileNotExistException
     *             the project page does not exist
     * @throws GlobalProjectAssociationServiceException
     *             an unexpected error getting the global page
     */
    abstract CSFile getGlobalProjectFile(CSClient csclient, String projectName, CSAreaRelativePath pagePath) throws ProjectFileNotExistException,
        GlobalProjectAssociationServiceException;

    /**
     * Get the global page usage
     * 
     * @param csclient
     *            user credentials
     * @param pageVpath
     *            VPath to the page in a workarea
     * @return set of global page usage
     * @throws FileNotInGlobalProjectException
     *             The page was not part of a globalized project
     * @throws GlobalProjectAssociationServiceException
     *             an unexpected error getting the global page usage
     */
    abstract Set<CSFile> getGlobalProjectFileUsage(CSClient csclient, CSVPath pageVpath) throws FileNotInGlobalProjectException,
        GlobalProjectAssociationServiceException;

    /**
     * Get the global page usage
     * 
     * @param csclient
     *            user credentials
     * @param pagePath
     *            relative path to the page in the global workarea
     * @return set of global page usage
     * @throws FileNotInGlobalProjectException
     *             The page was not part of a globalized project
     * @throws GlobalProjectAssociationServiceException
     *             an unexpected error getting the global page usage
     */
    abstract Set<CSFile> getGlobalProjectFileUsage(CSClient csclient, CSAreaRelativePath pagePath) throws FileNotInGlobalProjectException,
        GlobalProjectAssociationServiceException;

    /**
     * Get the global page usage projects
     * 
     * @param csclient
     *            user credentials
     * @param pagePath
     *            relative path to the page in the global workarea
     * @return set of global page usage projects
     * @throws FileNotInGlobalProjectException
     *             The page was not part of a globalized project
     * @throws GlobalProjectAssociationServiceException
     *             an unexpected error getting the global page usage
     */
    abstract Set<String> getGlobalProjectFileUsageProjects(CSClient csclient, CSAreaRelativePath pagePath) throws FileNotInGlobalProjectException,
        GlobalProjectAssociationServiceException;

    /**
     * Remove the global project association.
     * 
     * @param csclient
     *            user credentials
     * @param relativePath
     *            path relative to the requested project
     * @throws ProjectFileNotExistException
     *             the requested relative path file does not exist
     * @throws GlobalProjectAssociationServiceException
     *             an unexpected error deleting the global link
     */
    abstract void removeGlobalProjectAssociation(CSClient csclient, CSVPath relativePath) throws ProjectFileNotExistException,
        GlobalProjectAssociationServiceException;

    /**
     * Remove the global project association.
     * 
     * @param csclient
     *            user credentials
     * @param destProjectName
     *            destination project name
     * @param destPagePath
     *            path relative to the requested project
     * @throws ProjectFileNotExistException
     *             the requested project or relative path page does not exist
     * @throws GlobalProjectAssociationServiceException
     *             an unexpected error deleting the global link
     */
    abstract void removeGlobalProjectAssociation(CSClient csclient, String destProjectName, CSAreaRelativePath destPagePath)
        throws ProjectFileNotExistException, GlobalProjectAssociationServiceException;

}
