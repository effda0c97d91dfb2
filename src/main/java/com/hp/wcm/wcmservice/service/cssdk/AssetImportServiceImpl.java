/*
 * Receives uploads into a project's workarea, possibly across several calls. importAsset decodes
 * and checks the names, resolves a target vpath, and writes into a temp file derived from that
 * vpath. On the first call (offset 0 or less) it creates or reuses the temp file, and on later
 * calls it fetches it, before passing the bytes to the inherited importFile. cancelImport deletes
 * the same temp file, checkIfAssetNameExists reports which names already exist, and
 * getFolderTreeForAssetImport builds the target folder tree without reserved directories. Each
 * method that takes a folder path trims its slashes and rejects '..' segments.
 */
package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;
import com.hp.wcm.wcmservice.model.TreeNode;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSArea;
import com.melvaza.cssdk.filesys.CSAreaRelativePath;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSHole;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.model.StatusResponse;
import com.melvaza.model.StatusType;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * Import service implementation
 * 
 */
@Service
public class AssetImportServiceImpl extends AssetImportService {

	private static final Log LOGGER = LogFactory.getLog(AssetImportServiceImpl.class);

	/**
	 * Directory names hidden from the tree. The first set applies directly under the workarea root
	 * (depth 1). The second applies only at depth 2 inside iwov-resources.
	 */
	private static final Set<String> INVALID_DIRS_DEPTH_1 = new HashSet<String>(Arrays.asList("sites", "templatedata", "iw"));
	private static final Set<String> INVALID_DIRS_DEPTH_2 = new HashSet<String>(Arrays.asList("rules", "actions", "conditions", "segments"));
	private static final String IWOV_RESOURCES_FOLDER = "iwov-resources";
	private static final String VIRUS_FOUND = "VIRUS_FOUND";

	/**
	 * @param file
	 * @return the status of the import
	 */
    @Override
    public StatusResponse importAsset(CSClient client, String projectId, String path, String fileName, MultipartFile file, Long offset, Long fileSize)
            throws TeamsiteServiceException {

        StatusResponse response = new StatusResponse(StatusType.SUCCESS);
        try {
            // Normalising first keeps the concat below from producing a doubled slash. For
            // example, '/images/' becomes 'images'.
            path = normalizePath(path);
            CSWorkarea workarea;
            CSSimpleFile simpleFile = null;
            // URLDecoder also turns '+' into a space. For example, 'my+logo%281%29.png' becomes
            // 'my logo(1).png'. It throws for malformed escapes, which ends up in the IOException
            // branch.
            fileName = URLDecoder.decode(fileName, ENCODING_TYPE);
            String originalFileName = URLDecoder.decode(file.getOriginalFilename(), ENCODING_TYPE);
            // All three values are checked only after decoding, so an escaped '..' cannot slip
            // through.
            checkPathSegments(path);
            checkPathSegments(fileName);
            checkPathSegments(originalFileName);
            workarea = getWorkArea(client, projectId);
            /**
             * Resolve the target file path. A file name made of the rename prefix
             * and the original file name is mapped back to the original file name.
             */
            CSVPath fileVPath;
            // A name equal to the rename prefix plus the original name maps back to the original.
            // For example, original 'logo.png' and fileName 'copylogo.png' resolve through
            // getNodeForUpload using 'logo.png'.
            if (fileName.equals(RENAME_FILE_PREFIX + originalFileName)) {
                fileName = originalFileName;
                fileVPath = getNodeForUpload(client, getWorkAreaVPath(client, projectId).concat(path),
                        fileName);
            } else if (fileName.equals(originalFileName)) {
                // An unchanged name bypasses getNodeForUpload and targets folder/original
                // directly.
                fileVPath = new CSVPath(getWorkAreaVPath(client, projectId).concat(path)).concat(originalFileName);
            } else {
                fileVPath = getNodeForUpload(client, getWorkAreaVPath(client, projectId).concat(path),
                        fileName);
            }
            // Every chunk of one upload maps to the same temp vpath, because it is derived from
            // the resolved target's area-relative path.
            CSVPath tempVPath = getTempVPath(getWorkAreaVPath(client, projectId), fileVPath.getAreaRelativePath());

            // Offset is a Long and is unboxed here, so a null offset fails with
            // NullPointerException. Zero or a negative value counts as the first chunk.
            if (offset <= 0) {

                CSFile existingTempFile = client.getFile(tempVPath);
                // A leftover temp file from an earlier attempt is reused rather than recreated.
                // That case is only logged, and the upload continues.
                if (existingTempFile != null && !(existingTempFile instanceof CSHole)) {
                    LOGGER.error("Tempfile already exists at " + tempVPath.toString());
                    simpleFile = (CSSimpleFile) existingTempFile;
                } else {
                    simpleFile = workarea.createSimpleFile(tempVPath.getAreaRelativePath());
                }
            } else {
                // Later chunks expect the temp file to exist already. If it does not, the null
                // check below rejects the call with ASSET_FILE_NOT_FOUND.
                simpleFile = (CSSimpleFile) client.getFile(tempVPath);
            }

            // check that the file exists
            if (null == simpleFile) {
                LOGGER.error("File not found: " + file.getOriginalFilename());

                throw new TeamsiteServiceException(ASSET_FILE_NOT_FOUND);

            }

            CSAreaRelativePath relPath = simpleFile.getVPath().getAreaRelativePath();
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Import asset " + simpleFile.getName() + " to " + path);
            }
            // The part's size is narrowed to int before it is handed to importFile along with the
            // offset and the total file size.
            CSSimpleFile simplefile = this.importFile(client, workarea, relPath, file.getInputStream(), (int) file.getSize(), offset, fileSize);
            // report the name of the imported file as a warning when it differs from the temp path
            if (simplefile != null && !simplefile.getName().equals(tempVPath.toString())) {
                // The upload still succeeds. WARNING only carries the returned file's name back
                // when it differs from the temp vpath string.
                response.setStatus(StatusType.WARNING);
                response.setMessages(new String[] { simplefile.getName() });
            }
            return response;
        } catch (CSException cse) {
            LOGGER.error("Failed to import asset.", cse);
            throw new TeamsiteServiceException(cse);
        } catch (IOException ioe) {
            LOGGER.error("Failed to import asset.", ioe);
            throw new TeamsiteServiceException(ioe);
        }

    }

    /**
     * Uses fileName as given, without URL decoding, and always resolves the target through
     * getNodeForUpload. A CSException is logged and reported as false rather than thrown.
     */
    @Override
    public Boolean cancelImport(CSClient client, String projectId, String fileName, String path) throws TeamsiteServiceException {

        try {
            path = normalizePath(path);
            checkPathSegments(path);
            checkPathSegments(fileName);
            CSVPath fileVPath = getNodeForUpload(client, getWorkAreaVPath(client, projectId).concat(path),
                    fileName);
            CSVPath tempVPath = getTempVPath(getWorkAreaVPath(client, projectId), fileVPath.getAreaRelativePath());
            CSFile file = client.getFile(tempVPath);
            //if the file is null or a hole, it returns false
            if (file != null && !(file instanceof CSHole)) {
                // Only a real file is deleted. A missing path or a CSHole leaves nothing to cancel
                // and returns false.
                file.delete();
                return true;
            }
        } catch (CSException cse) {
            LOGGER.error("Failed to cancel the upload", cse);
        }
        return false;
    }

    @Override
    public Boolean[] checkIfAssetNameExists(CSClient client, String projectId, String path, String[] fileName) throws TeamsiteServiceException {
        // Results line up index by index with the names, and an empty array gives an empty result.
        // The first CSException or decoding failure aborts the whole batch.
        Boolean[] response = new Boolean[fileName.length];
        String name = "";
        for (int i = 0; i < fileName.length; i++) {
            path = normalizePath(path);
            name = fileName[i];
            try {
                name = URLDecoder.decode(name, ENCODING_TYPE);
                checkPathSegments(path);
                checkPathSegments(name);
                CSFile simpleFile = client.getFile(getWorkAreaVPath(client, projectId).concat(path).concat(name));
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("value of CSSimple file -" + simpleFile);
                }
                // A CSHole counts as absent, so only a present file reports TRUE.
                if (simpleFile != null && !(simpleFile instanceof CSHole)) {
                    response[i] = Boolean.TRUE;
                } else {
                    response[i] = Boolean.FALSE;
                }

            } catch (CSException cse) {
                LOGGER.error("Unable to check if an asset exists in the given path", cse);
                throw new TeamsiteServiceException(cse);
            } catch (IOException ioe) {
                LOGGER.error("Failed to check if asset exists.", ioe);
                throw new TeamsiteServiceException(ioe);
            }
        }
        return response;
    }

	private static void checkPathSegments(String value) throws TeamsiteServiceException {
		if (value == null) {
			return;
		}
		for (String segment : value.split("[/\\\\]")) {
			if ("..".equals(segment)) {
				throw new TeamsiteServiceException("Invalid path: " + value);
			}
		}
	}

	/**
	 * Strips at most one leading and one trailing slash. For example, '/a/b/' becomes 'a/b' and
	 * '/' becomes ''. A null path is returned unchanged, because the StringUtils checks return
	 * false for null.
	 */
	protected String normalizePath(String path) {
		String tempPath = StringUtils.startsWith(path, "/") ? path.substring(1) : path;
		tempPath = StringUtils.endsWith(tempPath, "/") ? tempPath.substring(0, tempPath.length() - 1) : tempPath;
		return tempPath;
	}

	/**
	 * @param client
	 * @param projectId
	 * @return the folder tree for the given project
	 * @throws TeamsiteServiceException
	 */
	@Override
	public TreeNode getFolderTreeForAssetImport(CSClient client, String projectId) throws TeamsiteServiceException {
		TreeNode node;
		try {
		    // The workarea vpath is looked up and cast to CSArea so that the tree can start at its
		    // root directory with depth 0 and no parent name.
		    CSVPath projectVpath = getWorkAreaVPath(client, projectId);
		    CSArea area = (CSArea)client.getRoot().lookupByVPath(projectVpath);
			CSDir rootDir = area.getRootDir();
			node = recurseFolderTreeForAssetImport(rootDir, "", 0);
		} catch (CSException e) {
		    throw new TeamsiteServiceException("Unable to get folder list for import", e);
		}

		return node;
	}

	/**
	 * Recurse through the folder tree of TS to get structure for treeview
	 * 
	 * @param dir
	 * @param parent
	 * @param depth
	 * @return folder structure
	 * @throws CSException
	 */
	protected TreeNode recurseFolderTreeForAssetImport(CSDir dir, String parent, int depth) throws CSException {

		TreeNode child;
		TreeNode node = null;

		// An invalid directory aborts the whole tree with an unchecked exception, which the
		// CSException catch in the caller does not handle.
		if (!dir.isValid()) {
			throw new RuntimeException("Invalid file " + dir.getVPath());
		} else if ((1 == depth && INVALID_DIRS_DEPTH_1.contains(dir.getName()))
				|| (2 == depth && IWOV_RESOURCES_FOLDER.equals(parent) && INVALID_DIRS_DEPTH_2.contains(dir.getName()))) {
			return null;
		}

		node = new TreeNode();

		// The root gets '/' as both label and id. Deeper nodes use their area-relative path as id,
		// so ids are unique within the workarea.
		if (0 == depth) {
			node.setText("/");
			node.setId("/");
		} else {
			node.setText(dir.getName());
			node.setId(dir.getVPath().getAreaRelativePath().toString());
		}

        node.setCls(TreeNode.CLASSES.folder);
		LOGGER.debug("Recursing into directory: " + dir.getName() + " depth: " + depth);
		CSNode[] children = dir.getChildren();
		// Depth is incremented once before the loop, so every child directory is visited one level
		// deeper. Non-directory children are skipped.
		depth += 1;
		for (CSNode childNode : children) {
			if (childNode instanceof CSDir) {
				// The current directory's name is passed on as the parent. At depth 2 the filter
				// therefore sees whether the depth-1 directory is iwov-resources.
				child = recurseFolderTreeForAssetImport((CSDir) childNode, dir.getName(), depth);
				if (null != child) {
					node.addChild(child);
				}
			}
		}

		return node;
	}

}
