/*
 * Manages "estudio.global" associations, which link files in a project work area to their source
 * files in the global project, and copies global files into projects. Public overloads that take
 * CSAreaRelativePath and project IDs resolve them to vpaths: global files go under the global
 * project staging vpath and project files under the project's work area. They then delegate to the
 * CSVPath overloads. Those overloads fetch the real CSFile through getGlobalProjectCSFile or
 * getProjectCSFile, which reject null arguments, absent files and CSHole results, and then read,
 * create or delete associations. CSException and IOException from the store are logged and
 * rethrown wrapped in GlobalProjectAssociationServiceException.
 */
package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.utils.StoresUtil;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSAreaRelativePath;
import com.melvaza.cssdk.filesys.CSAssociatable;
import com.melvaza.cssdk.filesys.CSAssociation;
import com.melvaza.cssdk.filesys.CSBranch;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSHole;
import com.melvaza.cssdk.filesys.CSObjectAlreadyExistsException;
import com.melvaza.cssdk.filesys.CSOverwriteFailedException;
import com.melvaza.cssdk.filesys.CSVPath;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * getGlobalProjectStagingVPath, getGlobalProjectWorkAreaVPath, getWorkAreaVPath and estudioBlc are
 * not declared here and come from the superclass chain.
 */
public class GlobalProjectAssociationServiceImpl extends GlobalProjectAssociationService {
    private static final Log LOGGER = LogFactory.getLog(GlobalProjectAssociationServiceImpl.class);

    /**
     * Returns the files attached as children of the global project file under the "estudio.global"
     * type, which are the project files linked to it. A vpath outside the global project, or a
     * missing file, throws FileNotInGlobalProjectException before any association is read.
     */
    @Override
    public Set<CSFile> getGlobalProjectFileUsage(CSClient client, CSVPath globalProjectFile)
            throws FileNotInGlobalProjectException, GlobalProjectAssociationServiceException {
        // get the file representing global project in the work area
        CSFile globalProjectCSFile = getGlobalProjectCSFile(client, globalProjectFile);
        // Stays empty when the global file has no child associations, so callers get an empty set
        // rather than null.
        Set<CSFile> result = new HashSet<CSFile>();
        try {
            // get the child associations using association type
            CSAssociation[] associations = globalProjectCSFile.getChildAssociations("estudio.global", false, false);
            for (CSAssociation association : associations) {
                result.add((CSFile) association.getChild());
            }
            return result;
        } catch (CSException e) {
            LOGGER.error("Error checking vpath in global project work area", e);
            throw new GlobalProjectAssociationServiceException(e);
        }
    }

    /**
     * The relative path is always resolved against the global project staging vpath, so this
     * overload never looks in the global work area.
     */
    @Override
    public Set<CSFile> getGlobalProjectFileUsage(CSClient client, CSAreaRelativePath globalProjectFile)
            throws FileNotInGlobalProjectException, GlobalProjectAssociationServiceException {
        CSVPath globalProjectFilePath = getGlobalProjectFilePath(globalProjectFile);
        return getGlobalProjectFileUsage(client, globalProjectFilePath);
    }

    /**
     * get the projects that use this global project file.
     */
    @Override
    public Set<String> getGlobalProjectFileUsageProjects(CSClient client, CSAreaRelativePath globalProjectFile)
            throws FileNotInGlobalProjectException, GlobalProjectAssociationServiceException {
        // get the files
        Set<CSFile> childFiles = getGlobalProjectFileUsage(client, globalProjectFile);
        // A set is used, so several linked files in one project give a single project entry.
        Set<String> projects = new HashSet<String>();
        // get the project id for the files
        for (CSFile childFile : childFiles) {
            try {
                // The project is found through the branch of the linked file's vpath; that branch
                // is fetched and handed to estudioBlc, which supplies the project name.
                CSVPath projectBranchPath = childFile.getVPath().getBranch();
                CSBranch projectBranch = client.getBranch(projectBranchPath, true);
                String projectId = estudioBlc.getEstudioProjectName(projectBranch);
                projects.add(projectId);
            } catch (CSException e) {
                // A file whose project cannot be resolved is logged and skipped, so the result can
                // hold fewer projects than there are linked files rather than failing the whole
                // call.
                LOGGER.error("Error locating project for " + childFile.getVPath());
            }
        }
        return projects;
    }

    /**
     * Returns the global project file that a project file is linked to through an "estudio.global"
     * parent association, or null when there is no such link. When several links exist, only the
     * first one the store returns is used, after a warning is logged.
     */
    @Override
    public CSFile getGlobalProjectFile(CSClient client, CSVPath projectFile) throws ProjectFileNotExistException,
            GlobalProjectAssociationServiceException {
        // get the file representing the project file in the work area.
        CSFile projectCSFile = getProjectCSFile(client, projectFile);
        CSFile parentFile = null;
        try {
            // get parent associations using association type
            CSAssociation[] associations = projectCSFile.getParentAssociations("estudio.global");
            if (associations.length > 0) {
                // warn if more than one association exists
                if (associations.length > 1) {
                    LOGGER.warn("project file linked to " + associations.length + " global project files :  "
                            + projectFile);
                }
                CSAssociatable parent = associations[0].getParent();
                // The parent is cast to CSFile because associations are created with a CSFile
                // parent in addGlobalProjectAssociation.
                parentFile = (CSFile) parent;
            }
            return parentFile;
        } catch (CSException e) {
            LOGGER.error("Error getting global projec file for " + projectFile, e);
            throw new GlobalProjectAssociationServiceException(e);
        }
    }

    /**
     * Builds the project vpath inline as the project's work area vpath with the relative path
     * appended through concat, which is the same result getProjectFilePath gives.
     */
    @Override
    public CSFile getGlobalProjectFile(CSClient client, String projectId, CSAreaRelativePath projectFile)
            throws ProjectFileNotExistException, GlobalProjectAssociationServiceException {
        CSVPath projectWorkAreaPath = getWorkAreaVPath(client, projectId);
        CSVPath projectFilePath = projectWorkAreaPath.concat(projectFile.toString());
        return getGlobalProjectFile(client, projectFilePath);
    }

    /**
     * Both files must exist: the global one must pass isValidGlobalVPath, while the project one
     * can sit anywhere. The association is created from the project file upward, with the global
     * file as its parent, so getGlobalProjectFileUsage later sees the project file as a child and
     * getGlobalProjectFile sees the global file as its parent.
     */
    @Override
    public CSAssociation addGlobalProjectAssociation(CSClient client, CSVPath globalProjectFile, CSVPath estudioProjectFile)
            throws ProjectFileNotExistException, GlobalProjectAssociationServiceException {
        // get the file representing global project in the work area
        CSFile globalProjectCSFile = getGlobalProjectCSFile(client, globalProjectFile);
        // get the file representing the project file in the work area.
        CSFile projectCSFile = getProjectCSFile(client, estudioProjectFile);
        // create the association
        CSAssociation[] associations = new CSAssociation[] {};
        try {
            associations = projectCSFile.createParentAssociations(new CSAssociatable[] { globalProjectCSFile },
                    "estudio.global", true);
        } catch (CSException e) {
            LOGGER.error("Error creating association", e);
            throw new GlobalProjectAssociationServiceException(e);
        }
        // Only one parent is passed in, so element 0 is the association created for it.
        return associations[0];
    }

    @Override
    public CSAssociation addGlobalProjectAssociation(CSClient client, CSAreaRelativePath globalProjectFile, String projectId,
            CSAreaRelativePath estudioProjectFile) throws ProjectFileNotExistException, GlobalProjectAssociationServiceException {
        CSVPath globalProjectFilePath = getGlobalProjectFilePath(globalProjectFile);
        CSVPath projectFilePath = getProjectFilePath(client, projectId, estudioProjectFile);
        return addGlobalProjectAssociation(client, globalProjectFilePath, projectFilePath);
    }

    /**
     * Deletes the project file's "estudio.global" parent associations by type alone; no global
     * file is named, looked up or checked here.
     */
    @Override
    public void removeGlobalProjectAssociation(CSClient client, CSVPath estudioProjectFile) throws ProjectFileNotExistException,
            GlobalProjectAssociationServiceException {
        // get the file representing the project file in the work area.
        CSFile projectCSFile = getProjectCSFile(client, estudioProjectFile);
        try {
            // delete associations using association type
            projectCSFile.deleteParentAssociations("estudio.global");
        } catch (CSException e) {
            LOGGER.error("Error deleting association for " + estudioProjectFile, e);
            throw new GlobalProjectAssociationServiceException(e);
        }
    }

    /**
     * Resolves the relative path against the project's work area through getProjectFilePath, then
     * delegates.
     */
    @Override
    public void removeGlobalProjectAssociation(CSClient client, String projectId, CSAreaRelativePath estudioProjectFile)
            throws ProjectFileNotExistException, GlobalProjectAssociationServiceException {
        CSVPath projectFilePath = getProjectFilePath(client, projectId, estudioProjectFile);
        removeGlobalProjectAssociation(client, projectFilePath);
    }

    /**
     * Delegates with overwrite set to false; a CSObjectAlreadyExistsException from the copy then
     * surfaces as ProjectFileExistException.
     */
    @Override
    public CSFile copyGlobalProjectFile(CSClient client, CSVPath globalProjectFile, CSVPath estudioProjectFile,
            boolean createAssociation) throws FileNotInGlobalProjectException, ProjectFileExistException,
            GlobalProjectAssociationServiceException {
        // default is to not overwrite
        return copyGlobalProjectFile(client, globalProjectFile, estudioProjectFile, false, createAssociation);
    }

    /**
     * Copies a checked global project file to a project vpath, can link the copy back to its
     * source, and returns the copy fetched fresh from the store. The steps run in order: copy,
     * then association, then lookup. A failure in a later step does not undo the copy already
     * made.
     */
    @Override
    public CSFile copyGlobalProjectFile(CSClient client, CSVPath globalProjectFile, CSVPath estudioProjectFile,
            boolean overwrite, boolean createAssociation) throws FileNotInGlobalProjectException, ProjectFileExistException,
            GlobalProjectAssociationServiceException {
        // get the file representing global project in the work area
        CSFile globalProjectCSFile = getGlobalProjectCSFile(client, globalProjectFile);
        // copy the file
        try {
            // Within one store, CSFile.copy is used with the overwrite flag; across stores,
            // StoresUtil does the copy and the overwrite flag is not passed to it.
            if (!StoresUtil.isAcrossStores(globalProjectFile, estudioProjectFile)) {
                globalProjectCSFile.copy(estudioProjectFile, overwrite);
            } else {
                // Before a cross-store copy, the target's parent directory is fetched only to
                // confirm that it exists; a null result stops the copy with the no-argument
                // service exception.
                CSDir localDir = (CSDir) client.getFile(estudioProjectFile.getParentPath());

                if (localDir == null) {
                    LOGGER.error("Error: The parent directory:" + estudioProjectFile.getParentPath() + " is null.");
                    throw new GlobalProjectAssociationServiceException();
                }

                StoresUtil.copyAcrossStores(client, globalProjectFile, estudioProjectFile);

            }

        } catch (CSObjectAlreadyExistsException exe) {
            // An existing target maps to ProjectFileExistException so callers can tell it apart
            // from other store failures, which all become
            // GlobalProjectAssociationServiceException.
            LOGGER.error("Error: project file exists " + estudioProjectFile, exe);
            throw new ProjectFileExistException(exe);
        } catch (CSOverwriteFailedException owe) {
            LOGGER.error("Error overwriting project file " + estudioProjectFile, owe);
            throw new GlobalProjectAssociationServiceException(owe);
        } catch (CSException e) {
            LOGGER.error("Error copyting to  project file " + estudioProjectFile, e);
            throw new GlobalProjectAssociationServiceException(e);
        } catch (IOException e) {
            LOGGER.error("Error copying global file to project file in a non default store" + estudioProjectFile, e);
            throw new GlobalProjectAssociationServiceException(e);
        }

        // create the association if requested.
        if (createAssociation) {
            // Uses the original vpaths, so the copy must already exist at the target; the overload
            // fetches and checks both files again.
            addGlobalProjectAssociation(client, globalProjectFile, estudioProjectFile);
        }

        // get the new project file
        try {
            // The target is fetched again so the caller receives the project-side copy rather than
            // the global source.
            return client.getFile(estudioProjectFile);
        } catch (CSException e) {
            LOGGER.error("Error getting copied file " + estudioProjectFile, e);
            throw new GlobalProjectAssociationServiceException(e);
        }
    }

    /**
     * Defaults overwrite to false before the relative-path overload resolves both paths.
     */
    @Override
    public CSFile copyGlobalProjectFile(CSClient client, CSAreaRelativePath globalProjectFile, String projectId,
            CSAreaRelativePath estudioProjectFile, boolean createAssociation) throws FileNotInGlobalProjectException,
            ProjectFileExistException, GlobalProjectAssociationServiceException {
        return copyGlobalProjectFile(client, globalProjectFile, projectId, estudioProjectFile, false, createAssociation);
    }

    /**
     * The global path resolves under the global project staging vpath and the project path under
     * the project's work area before delegating.
     */
    @Override
    public CSFile copyGlobalProjectFile(CSClient client, CSAreaRelativePath globalProjectFile, String projectId,
            CSAreaRelativePath estudioProjectFile, boolean overwrite, boolean createAssociation)
            throws FileNotInGlobalProjectException, ProjectFileExistException, GlobalProjectAssociationServiceException {
        CSVPath globalProjectFilePath = getGlobalProjectFilePath(globalProjectFile);
        CSVPath projectFilePath = getProjectFilePath(client, projectId, estudioProjectFile);
        return copyGlobalProjectFile(client, globalProjectFilePath, projectFilePath, overwrite, createAssociation);
    }

    /**
     * get the file representing global project in the work area. if the file does not exist, then throw
     * FileNotInGlobalProjectException.
     * 
     * @param client
     *            cs client instance
     * @param globalProjectFile
     *            global project vpath
     * @return cs file representing the global project file
     * @throws FileNotInGlobalProjectException
     * @throws GlobalProjectAssociationServiceException
     */
    protected CSFile getGlobalProjectCSFile(CSClient client, CSVPath globalProjectFile) throws FileNotInGlobalProjectException,
            GlobalProjectAssociationServiceException {
        // A null path is a caller error and throws an unchecked exception rather than one of the
        // declared service exceptions.
        if (globalProjectFile == null) {
            throw new IllegalArgumentException("global project file is null");
        }
        // validate the vpath
        if (!isValidGlobalVPath(globalProjectFile)) {
            LOGGER.error("vpath not in global project: " + globalProjectFile);
            throw new FileNotInGlobalProjectException();
        }
        // get the file
        try {
            CSFile globalProjectCSFile = client.getFile(globalProjectFile);
            // Null and CSHole results both count as absent, so a hole at the path never reaches
            // callers as a usable global file.
            if (globalProjectCSFile == null || globalProjectCSFile instanceof CSHole) {
                LOGGER.error("file not in global project: " + globalProjectFile);
                throw new FileNotInGlobalProjectException();
            }
            return globalProjectCSFile;
        } catch (CSException e) {
            LOGGER.error("Error checking vpath in global project work area: " + globalProjectFile, e);
            throw new GlobalProjectAssociationServiceException(e);
        }
    }

    /**
     * Validate the vpath: it must be in the global project staging branch with area type 1 or 2, or in the
     * global project work area branch with area type 0.
     * 
     * @param globalProjectVpath
     *            vpath to check
     * @return true if the vpath is valid
     */
    protected boolean isValidGlobalVPath(CSVPath globalProjectVpath) {
        LOGGER.debug("isValidGlobalVPath: checking " + globalProjectVpath);
        CSVPath globalProjectStaging = getGlobalProjectStagingVPath();
        CSVPath globalProjectWorkarea = getGlobalProjectWorkAreaVPath();
        // Only branches are compared, with the server part ignored. For example, a vpath on the
        // staging vpath's branch with area type 2 returns true, and the same branch with area type
        // 0 returns true only if it is also the global work area vpath's branch.
        if (globalProjectVpath.getBranch().equalsIgnoreServer(globalProjectStaging.getBranch())
                && (globalProjectVpath.getAreaType() == 1 || globalProjectVpath.getAreaType() == 2)) {
            return true;
        } else if (globalProjectVpath.getBranch().equalsIgnoreServer(globalProjectWorkarea.getBranch())
                && globalProjectVpath.getAreaType() == 0) {
            LOGGER.debug("Global Project path is coming in as workarea. This is only used for creating blank templates. The path being used is:"
                    +globalProjectVpath.toString());
            return true;
        }
        // Any other branch, or a matching branch with an unlisted area type, is rejected.
        return false;
    }

    /**
     * get the file representing the project file in the work area.
     * 
     * @param client
     *            cs client instance
     * @param projectFile
     *            project vpath
     * @return cs file representing the project file
     * @throws ProjectFileNotExistException
     * @throws GlobalProjectAssociationServiceException
     */
    protected CSFile getProjectCSFile(CSClient client, CSVPath projectFile) throws ProjectFileNotExistException,
            GlobalProjectAssociationServiceException {
        // Same checks as getGlobalProjectCSFile minus the global-project branch test, so any
        // existing vpath is accepted; a missing file is logged only at debug level.
        if (projectFile == null) {
            throw new IllegalArgumentException("project file is null");
        }
        // get the file
        try {
            CSFile projectCSFile = client.getFile(projectFile);
            if (projectCSFile == null || projectCSFile instanceof CSHole) {
                LOGGER.debug("project file does not exist: " + projectFile);
                throw new ProjectFileNotExistException();
            }
            return projectCSFile;
        } catch (CSException e) {
            LOGGER.error("Error getting project file " + projectFile, e);
            throw new GlobalProjectAssociationServiceException(e);
        }
    }

    /**
     * Relative global paths always resolve under the staging vpath, so the relative-path overloads
     * cannot reach files in the global work area.
     */
    protected CSVPath getGlobalProjectFilePath(CSAreaRelativePath globalProjectFile) {
        CSVPath globalProjectStagingPath = getGlobalProjectStagingVPath();
        return globalProjectStagingPath.concat(globalProjectFile.toString());
    }

    /**
     * The inherited getWorkAreaVPath looks up the project's work area on every call.
     */
    protected CSVPath getProjectFilePath(CSClient client, String projectId, CSAreaRelativePath projectFile) {
        CSVPath projectWorkAreaPath = getWorkAreaVPath(client, projectId);
        return projectWorkAreaPath.concat(projectFile.toString());
    }
}
