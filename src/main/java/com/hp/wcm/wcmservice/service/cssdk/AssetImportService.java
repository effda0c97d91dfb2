package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;
import com.hp.wcm.wcmservice.model.TreeNode;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.model.StatusResponse;

import org.springframework.web.multipart.MultipartFile;

/**
 * Base for chunked asset uploads into a project workarea, written through a temporary file.
 */
public abstract class AssetImportService extends StoreService{
    public static final String ASSET_FILE_NOT_FOUND = "Service.Asset.File.NotFound";
    /**
     * A requested name equal to this prefix plus the original name is treated as a rename request.
     */
    public static final String RENAME_FILE_PREFIX = "copy";
    public static final String ENCODING_TYPE = "UTF-8";

    public abstract TreeNode getFolderTreeForAssetImport(CSClient client, String projectId) throws TeamsiteServiceException;
	public abstract Boolean[] checkIfAssetNameExists(CSClient client, String projectId, String path, String[] fileName) throws TeamsiteServiceException;
    public abstract StatusResponse importAsset(CSClient client, String projectId, String path, String fileName, MultipartFile file, Long offset, Long fileSize)
        throws TeamsiteServiceException;
    /**
     * Cancels an import in progress by deleting its temporary file.
     *
     * @param client
     * @param projectId
     * @param fileName
     * @param path
     * @return true if the temporary file was deleted
     * @throws TeamsiteServiceException
     */
    public abstract Boolean cancelImport(CSClient client, String projectId, String fileName, String path) throws TeamsiteServiceException;
}
