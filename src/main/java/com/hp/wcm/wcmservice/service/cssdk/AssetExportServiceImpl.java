/*
 * Streams one file out of a project's workarea. exportAsset decodes the requested path, rejects
 * any '..' segment, appends the path to the inherited workarea vpath, and fills an AssetContent
 * with the file's vpath, name, size and an open input stream. A node that is not a file, and any
 * CSException, both surface as TeamsiteServiceException.
 */
package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;
import com.hp.wcm.wcmservice.model.AssetContent;
import com.hp.wcm.wcmservice.utils.VPathEncodeUtil;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSRoot;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Service;

/**
 * Export service implementation
 * 
 */
@Service
public class AssetExportServiceImpl extends AssetExportService {

	private static final Log LOGGER = LogFactory.getLog(AssetExportServiceImpl.class);

	/**
	 * @param projectId
	 * @param path
	 * @return AssetContent containing the InputStream of the file's content
	 */
	@Override
	public AssetContent exportAsset(CSClient client, String projectId, String path) throws TeamsiteServiceException {
		AssetContent asset = new AssetContent();
		path = VPathEncodeUtil.decode(path);
		// The check runs after decoding, so an encoded '..' is also caught. For example,
		// 'img/../x.png' splits into img, .. and x.png and is refused.
		checkPathSegments(path);
		try {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Export asset " + path);
			}
			CSRoot root = client.getRoot();
			CSVPath fileVPath = getWorkAreaVPath(client, projectId).concat(path);

			CSNode node = root.lookupByVPath(fileVPath);
			// A null lookup result or a directory also falls through to the else branch, because
			// instanceof is false for both.
			if (node instanceof CSSimpleFile) {
				asset.setId(fileVPath.toString());
				asset.setName(((CSSimpleFile) node).getName());
				asset.setSize(((CSSimpleFile) (node)).getSize());
				// The stream stays open inside the returned object; nothing here closes it.
				asset.setInputStream(((CSSimpleFile) node).getInputStream(false));
			} else {
				throw new TeamsiteServiceException("Could not find asset: " + path);
			}

		} catch (CSException e) {
			LOGGER.error("Failed to export asset.", e);
			throw new TeamsiteServiceException(e);
		}
		return asset;
	}

	private static void checkPathSegments(String value) throws TeamsiteServiceException {
		if (value == null) {
			return;
		}
		// Splits on both forward slash and backslash. Only a segment that is exactly '..' fails,
		// so a name like '..foo' passes, and a null value is let through.
		for (String segment : value.split("[/\\\\]")) {
			if ("..".equals(segment)) {
				throw new TeamsiteServiceException("Invalid path: " + value);
			}
		}
	}

}
