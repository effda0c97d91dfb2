package com.hp.wcm.wcmservice.utils;

import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSAreaRelativePath;
import com.melvaza.cssdk.filesys.CSAssociatable;
import com.melvaza.cssdk.filesys.CSAssociation;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSInvalidVPathException;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSRoot;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.CSWorkarea;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.net.URLCodec;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Utility functions for Teamsite file-system operations.
 */
public final class ServiceUtil {

    private static final Log LOGGER = LogFactory.getLog(ServiceUtil.class);

    public static final String DIRECTORY_SEPARATOR = "/";
    public static final String ILLEGAL_FILENAME_CHARACTERS = "/\\:*?\"<>|";

    private ServiceUtil() {
        // hidden
    }

    /**
     * Generates a new node name: if the requested node name exists under the specified vpath, also appends an
     * incrementing number in parentheses (xxx). If an existing WA is encountered, appends "_estudio".
     * 
     * @param csClient Teamsite connection
     * @param parentVPath parent virtual path of the requested node
     * @param ext node suffix
     * @param baseName base name of node
     * @return a new vpath with an acceptable name
     * @throws CSInvalidVPathException
     * @throws CSException
     */
    public static CSVPath generateNewNodeName(CSClient csClient, CSVPath parentVPath, String ext, String baseName)
            throws CSInvalidVPathException, CSException {

        CSRoot root = csClient.getRoot();

        String nameCounter = "";
        // The counter drives both suffix styles; for example, a clash with "page" gives "page(1)",
        // then "page(2)".
        int counter = 1;
        CSVPath vPath;
        CSNode node;

        do {
            // start with name with no counter, increment counter if some exists
            String nameToCheck = baseName + nameCounter + ext;
            if (LOGGER.isDebugEnabled())
                LOGGER.debug("checking for existing file: " + nameToCheck);
            vPath = new CSVPath(parentVPath).concat(nameToCheck);
            // The lookup returns null when nothing exists at the path, which ends the loop with
            // that free name.
            node = root.lookupByVPath(vPath);
            if (node instanceof CSWorkarea) {
                // Workarea clashes use a different suffix: the first gives "_estudio", later ones
                // "_estudio1", "_estudio2" and so on.
                if (counter == 1) {
                    nameCounter = "_estudio";
                } else {
                    nameCounter = "_estudio" + String.valueOf(counter - 1);
                }
            } else {
                nameCounter = "(" + String.valueOf(counter) + ")";
            }
            // The counter rises on every pass, so a mix of workarea and file clashes can skip
            // numbers in either suffix.
            counter++;
        } while ((node instanceof CSSimpleFile) || (node instanceof CSDir) || (node instanceof CSWorkarea));
        return vPath;
    }

    /**
     * Make any directories in directory that don't already exist.
     * 
     * @param csClient connection to teamsite
     * @param directory path to a directory
     * @return CSDir the existing or newly created directory
     * @throws CSException
     * @throws TeamsiteServiceException
     */
    public static CSDir makeDirs(CSClient csClient, CSVPath directory) throws CSException, TeamsiteServiceException {
        // This form fails when the path holds anything other than a directory.
        return makeDirs(csClient, directory, false);
    }

    /**
     * Make any directories in directory that don't already exist.
     *
     * @param csClient connection to teamsite
     * @param directory path to a directory
     * @param isHoleSafe if true, an existing entry of kind 3 at the path does not cause a failure and the
     *                   directory is created over it
     * @return CSDir the existing or newly created directory
     * @throws CSException
     * @throws TeamsiteServiceException
     */
    public static CSDir makeDirs(CSClient csClient, CSVPath directory, boolean isHoleSafe) throws CSException, TeamsiteServiceException {

        // If directory exists, return. Otherwise continue.
        CSFile existing = csClient.getFile(directory);
        // An invalid file object is treated as if nothing exists there.
        if ((null != existing) && (existing.isValid())) {
            // Kind 2 is a directory, which is returned as is with nothing created.
            if (2 == existing.getKind()) {
                return (CSDir) existing;
            } else if (isHoleSafe) {
                // With isHoleSafe, only kind 3 may be created over; every other kind still fails.
                if (3 != existing.getKind()) {
                    String error = "Failed during makeDirs:"+
                            "VPATH " + directory.toString() + " already exists, and is not a directory.";
                    LOGGER.error(error);
                    throw new TeamsiteServiceException(error);
                }
            } else {
                String error = "Failed during makeDirs:"+
                                "VPATH " + directory.toString() + " already exists, and is not a directory.";
                LOGGER.error(error);
                throw new TeamsiteServiceException(error);
            }
        }

        // The area part is required, because directories are created relative to a workarea.
        CSVPath workareaPath = directory.getArea();

        // If the CSVPath does not include a workarea, we can't create the directory, throw an
        // exception
        if (null == workareaPath) {
            String error = "Failed during makeDirs:" +
                    "VPATH " + directory.toString() + " does not belong to a workarea.";
            throw new TeamsiteServiceException(error);
        }

        // Get the area-relative path, and split it into its parent and child names
        CSAreaRelativePath areaRelativePath = directory.getAreaRelativePath();
        // The area-relative path is split into segments; for example, "a/b/c" gives parent "a/b"
        // and child "c".
        String[] paths = areaRelativePath.toString().split(DIRECTORY_SEPARATOR);

        if (paths.length > 1) {
            // Get the parent directory and try to create it
            String[] parentPaths = new String[paths.length - 1];
            for (int i = 0; i < parentPaths.length; i++) {
                parentPaths[i] = paths[i];
            }
            String parentAreaRelativePath = StringUtils.join(parentPaths, DIRECTORY_SEPARATOR);
            String parentFullPath = workareaPath.toString() + DIRECTORY_SEPARATOR + parentAreaRelativePath;
            if (LOGGER.isDebugEnabled())
                LOGGER.debug("Recursing to parent directory " + parentFullPath);
            // The recursion walks towards the workarea root, creating each missing ancestor first;
            // parents always use the form that is not hole-safe.
            CSDir parentDirectory = makeDirs(csClient, new CSVPath(parentFullPath));

            // Attempt to create the child directory in the parent
            return parentDirectory.createChildDirectory(paths[paths.length - 1]);
        } else {
            // Attempt to create the child directory as a direct child of the workarea
            if (LOGGER.isDebugEnabled())
                LOGGER.debug("Creating directory within WA root: " + paths[0]);
            // A single segment means the directory sits directly under the workarea root, so it is
            // created there.
            CSWorkarea workarea = csClient.getWorkarea(workareaPath, true);
            if (null == workarea) {
                throw new IllegalArgumentException("workareaPath " + workareaPath + " cannot be retrieved as a workarea.");
            }
            return workarea.createDirectory(new CSAreaRelativePath(paths[0]));
        }
    }

    /**
     * URL decode the given path.
     * 
     * @param path URL encoded path
     * @return URL decoded path
     * @throws DecoderException if there is a problem with the decoder
     */
    public static String getURLDecodedPath(String path) throws DecoderException {

        URLCodec codec = new URLCodec();
        try {
            // The codec decodes percent escapes and turns "+" into a space, so a literal plus sign
            // in a path is changed.
            return (codec.decode(path)).toString();
        } catch (DecoderException exp) {
            LOGGER.error("Failed while url decoding the path", exp);
            // The failure is logged here and rethrown for the caller to handle.
            throw exp;
        }
    }

    /**
     * Create a child association from one file to another with the given dependency.
     * 
     * @return true if the operation succeeds
     */
    public static boolean createAssociation(CSSimpleFile childResourceFile, CSSimpleFile parentAssetFile,
            String dependency) {
        boolean isAssociated = true;
        try {
            CSAssociation[] associations = childResourceFile.createChildAssociations(
                    new CSAssociatable[] {parentAssetFile}, dependency, true);
            // A null result is not treated as a failure; only an empty array is.
            if (associations != null && associations.length == 0) {
                isAssociated = false;
                String error = "setAssociations: Couldn't create association between "
                        + childResourceFile.getVPath() + " and " + parentAssetFile.getVPath();
                LOGGER.error(error);

            }
            // This success message is also logged when the empty-array branch above has already
            // reported a failure.
            if (LOGGER.isDebugEnabled())
                LOGGER.debug("created child association between " + childResourceFile.getVPath() + " and "
                        + parentAssetFile.getVPath() + " successfully");
        } catch (Exception e) {
            isAssociated = false;
            LOGGER.error("Failed to create Association" + e.getMessage(), e);
        }

        return isAssociated;
    }

    /**
     * Check a given file name for characters that are illegal in Teamsite file names.
     * 
     * @return true if the string contains an illegal file name character
     */
    public static boolean isValid(String name) {
        // The scan stops at the first illegal character it finds. An empty name returns false.
        for (int i = name.length() - 1; i >= 0; i--) {
            if (ILLEGAL_FILENAME_CHARACTERS.indexOf(name.charAt(i)) >= 0) {
                return true;
            }
        }
        return false;
    }
}
