// Stand-in for the platform type com.melvaza.ui.teamsite.ecmconnector.mediamanagement.AssetImporter: copies media-management assets into the store.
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
import com.melvaza.sharedutils100.http.HttpUtil;
import com.melvaza.standin.ConnectorRegistry;
import com.melvaza.ui.teamsite.util.VpathUtils;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An asset is fetched from the media management server that the connector settings name (its
 * rendition and its versions, with the session's cookie) and written to the store file at the
 * asset's vpath, which carries the asset's id, URL, latest version and import time as its
 * media-management attributes.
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
            byte[] content = fetch("renditions/" + asset.getId());
            byte[] versions = content == null ? null : fetch("assets/" + asset.getId() + "/versions");
            if (versions == null) {
                statuses.add(new AssetStatus(asset, false, "No asset " + asset.getId() + " on the media management server"));
                continue;
            }
            CSSimpleFile file = getOrCreateFile(new CSVPath(asset.getVpath()));
            if (file == null) {
                statuses.add(new AssetStatus(asset, false, "Cannot create " + asset.getVpath()));
                continue;
            }
            file.write(content, 0, content.length, true);
            int next = 0;
            JSONArray list = new JSONObject(new String(versions, StandardCharsets.UTF_8)).getJSONObject("assets_resource").getJSONArray("asset_list");
            for (int i = 0; i < list.length(); i++) {
                next = Math.max(next, list.getJSONObject(i).getInt("version"));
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

    /** The body of a GET of the path under the server's API, or null when the server does not answer 200. */
    private byte[] fetch(String path) {
        String url = ConnectorRegistry.settings("mediamanagement").get("mediaManagementURL");
        if (url == null) {
            return null;
        }
        HttpUtil.HTTPRequestParameters request = HttpUtil.getInstance().new HTTPRequestParameters();
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("cookie", "JSESSIONID=" + sessionId);
        request.setHeaders(headers);
        request.setURL(url.replace("sessions", "") + path);
        try {
            HttpUtil.Response response = HttpUtil.getInstance().fetchGetResponse(request);
            return response.getStatusCode() == 200 ? IOUtils.toByteArray(response.getResponseDataStream()) : null;
        } catch (IOException | URISyntaxException e) {
            return null;
        }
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
