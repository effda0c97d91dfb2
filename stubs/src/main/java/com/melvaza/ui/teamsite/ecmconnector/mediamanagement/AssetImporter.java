// Stand-in for the platform type com.melvaza.ui.teamsite.ecmconnector.mediamanagement.AssetImporter: records media-management assets in the store, with no network.
package com.melvaza.ui.teamsite.ecmconnector.mediamanagement;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSExtendedAttribute;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.ui.teamsite.util.VpathUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The media server cannot be reached, so an asset is imported as what the importer is given: the
 * store file at the asset's vpath (created empty when missing) carries the asset's id, URL,
 * version and import time as its media-management attributes.
 */
public class AssetImporter {

    private static final String EA_PREFIX = "TeamSite/Metadata/MediaManagement/";

    private final CSClient client;
    private final String sessionId;

    public AssetImporter(CSClient client, String sessionId) {
        this.client = client;
        this.sessionId = sessionId;
    }

    /** The assets as given: their details are what the caller supplied. */
    public List<MediaManagementAsset> retrieveAssets(List<MediaManagementAsset> assets) throws CSException {
        return new ArrayList<MediaManagementAsset>(assets);
    }

    public List<AssetStatus> downloadAssets(List<MediaManagementAsset> assets) throws CSException {
        List<AssetStatus> statuses = new ArrayList<AssetStatus>();
        for (MediaManagementAsset asset : assets) {
            if (asset.getVpath() == null || new CSVPath(asset.getVpath()).getArea() == null) {
                statuses.add(new AssetStatus(asset, false, "No workarea vpath for asset " + asset.getId()));
                continue;
            }
            CSSimpleFile file = getOrCreateFile(new CSVPath(asset.getVpath()));
            if (file == null) {
                statuses.add(new AssetStatus(asset, false, "Cannot create " + asset.getVpath()));
                continue;
            }
            CSExtendedAttribute version = file.getExtendedAttribute(EA_PREFIX + "AssetVersion");
            int next = 1;
            if (version != null && version.value != null && version.value.matches("\\d+")) {
                next = Integer.parseInt(version.value) + 1;
            }
            file.setExtendedAttributes(new CSExtendedAttribute[] {
                    new CSExtendedAttribute(EA_PREFIX + "AssetID", asset.getId()),
                    new CSExtendedAttribute(EA_PREFIX + "AssetURL", asset.getUrl() == null ? "" : asset.getUrl()),
                    new CSExtendedAttribute(EA_PREFIX + "AssetVersion", String.valueOf(next)),
                    new CSExtendedAttribute(EA_PREFIX + "AssetLastModified", String.valueOf(System.currentTimeMillis())) });
            statuses.add(new AssetStatus(asset, true, "Recorded " + asset.getVpath() + " for session " + sessionId));
        }
        return statuses;
    }

    private CSSimpleFile getOrCreateFile(CSVPath vpath) throws CSException {
        CSFile existing = client.getFile(vpath);
        if (existing != null) {
            return existing instanceof CSSimpleFile ? (CSSimpleFile) existing : null;
        }
        CSNode area = client.getRoot().lookupByVPath(vpath.getArea());
        if (!(area instanceof CSWorkarea)) {
            return null;
        }
        CSDir parent = VpathUtils.createDirsInPath(((CSWorkarea) area).getRootDir(),
                vpath.getParentPath().getAreaRelativePath());
        return parent.createChildSimpleFile(vpath.getName());
    }
}
