// Stand-in for a content source of the platform's pluggable registry: serves the files of a folder on this machine
// (system property wcm.contentsource.dir, default java.io.tmpdir/wcm-contentsource) as folders and assets.
package com.melvaza.standin;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSExtendedAttribute;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.pluggable.service.content.Content;
import com.melvaza.pluggable.service.content.ContentProvider;
import com.melvaza.pluggable.service.content.IDiffImport;
import com.melvaza.pluggable.service.content.ItemId;
import com.melvaza.pluggable.service.content.common.AssetBean;
import com.melvaza.pluggable.service.content.common.AssetTypes;
import com.melvaza.pluggable.service.content.common.IAsset;
import com.melvaza.pluggable.service.content.common.TeamSiteAsset;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Registered through META-INF/services/com.melvaza.pluggable.service.Provider. Its code is the setting
 * wcm.contentsource.code (default 1), its status wcm.contentsource.status (default true). An item's id is its path
 * under the folder (the folder itself: "root"), base64url-coded; its version is the file's modification time.
 * Options: "type" (folder or asset) keeps only that kind in the root listing, "query" is a part of the names that a
 * search under "folderId" finds, "limit" and "pageToken" page the results.
 * Imported assets carry the extended attributes code, TeamSite/Metadata/Content Source Type, and the source's id
 * and version (see FolderImportJob).
 */
public class FolderContentProvider implements ContentProvider<ContentProvider.Options>, IDiffImport {

    public static final String TYPE = "folder";
    static final String EA_TYPE = "TeamSite/Metadata/Content Source Type";
    static final String EA_CODE = "code";
    static final String EA_ID = "TeamSite/Metadata/Content Source Id";
    static final String EA_VERSION = "TeamSite/Metadata/Content Source Version";
    private static final String ROOT = "root";

    private final Properties properties;

    public FolderContentProvider() {
        properties = new Properties("Local folder", getClass().getName());
        properties.setProperty(Properties.CODE, System.getProperty("wcm.contentsource.code", "1"));
        properties.setProperty(Properties.STATUS, System.getProperty("wcm.contentsource.status", "true"));
        properties.setProperty(Properties.TYPE, TYPE);
    }

    static File folder() {
        return new File(System.getProperty("wcm.contentsource.dir", System.getProperty("java.io.tmpdir") + "/wcm-contentsource"));
    }

    @Override
    public Properties getProperties() {
        return properties;
    }

    @Override
    public Options getOptions() {
        return new Options();
    }

    @Override
    public Class getImportJobClassName() {
        return FolderImportJob.class;
    }

    @Override
    public Content.Results<Node> getRootNodes(Options options) throws Exception {
        Object type = options.get("type");
        List<Node> nodes = new ArrayList<Node>();
        for (File child : children(folder())) {
            if (type == null || type.equals(child.isDirectory() ? AssetTypes.FOLDER.getCode() : AssetTypes.ASSET.getCode())) {
                nodes.add(new FileNode(child));
            }
        }
        return page(nodes, options);
    }

    @Override
    public Item getItem(ItemId id, Options options) throws Exception {
        return new FileNode(toFile(id.getId()));
    }

    /** The assets under the folder "folderId" (at any depth) whose names hold "query", ignoring case. */
    @Override
    public Content.Results<Node> searchAssets(Options options) throws Exception {
        Object folderId = options.get("folderId");
        String query = options.get("query") == null ? "" : options.get("query").toString().toLowerCase(Locale.ROOT);
        List<Node> found = new ArrayList<Node>();
        search(toFile(folderId == null ? ROOT : folderId.toString()), query, found);
        return page(found, options);
    }

    private void search(File dir, String query, List<Node> found) {
        for (File child : children(dir)) {
            if (child.isDirectory()) {
                search(child, query, found);
            } else if (child.getName().toLowerCase(Locale.ROOT).contains(query)) {
                found.add(new FileNode(child));
            }
        }
    }

    /** The files of the store folder that were imported from this source. */
    @Override
    public List<IAsset> getTeamSiteAssets(CSClient client, CSNode folder, boolean recursive, String code) throws CSException {
        List<IAsset> assets = new ArrayList<IAsset>();
        for (CSNode child : folder.getChildren()) {
            if (child instanceof CSSimpleFile) {
                CSSimpleFile file = (CSSimpleFile) child;
                if (code.equals(value(file, EA_CODE)) && value(file, EA_ID) != null) {
                    TeamSiteAsset asset = new TeamSiteAsset();
                    asset.setId(value(file, EA_ID));
                    asset.setName(file.getName());
                    asset.setVersion(value(file, EA_VERSION));
                    asset.setWorkareaRelativePath("/");
                    assets.add(asset);
                }
            } else if (recursive && child instanceof CSDir) {
                assets.addAll(getTeamSiteAssets(client, child, true, code));
            }
        }
        return assets;
    }

    private static String value(CSSimpleFile file, String name) throws CSException {
        CSExtendedAttribute attribute = file.getExtendedAttribute(name);
        return attribute == null ? null : attribute.getValue();
    }

    /** The source file as it is now when its version differs from the stored one, else null. */
    @Override
    public IAsset getModifiedItem(Options options, ItemId itemId, Map<String, Object> storedAsset) throws Exception {
        File file = toFile(itemId.getId());
        if (!file.isFile()) {
            throw new FileNotFoundException("No asset " + itemId.getId() + " in the content source");
        }
        AssetBean current = (AssetBean) new FileNode(file).getBean();
        return current.getVersion().equals(storedAsset.get("version")) ? null : current;
    }

    /** The file that an item id names, which must lie in the folder. */
    static File toFile(String id) throws IOException {
        File root = folder().getCanonicalFile();
        if (ROOT.equals(id)) {
            return root;
        }
        File file = new File(root, new String(Base64.getUrlDecoder().decode(id), StandardCharsets.UTF_8)).getCanonicalFile();
        if (!file.toPath().startsWith(root.toPath()) || !file.exists()) {
            throw new FileNotFoundException("No item " + id + " in the content source");
        }
        return file;
    }

    private static String toId(File file) throws IOException {
        String path = folder().getCanonicalFile().toPath().relativize(file.getCanonicalFile().toPath()).toString();
        return Base64.getUrlEncoder().withoutPadding().encodeToString(path.replace(File.separatorChar, '/')
            .getBytes(StandardCharsets.UTF_8));
    }

    private static List<File> children(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return new ArrayList<File>();
        }
        Arrays.sort(files);
        return Arrays.asList(files);
    }

    private static <T> Content.Results<T> page(List<T> all, Options options) {
        int from = options.get("pageToken") == null ? 0 : Integer.parseInt(options.get("pageToken").toString());
        int limit = options.get("limit") == null ? all.size() : Integer.parseInt(options.get("limit").toString());
        int to = Math.min(all.size(), from + limit);
        String next = to < all.size() ? String.valueOf(to) : null;
        return new Content.Results<T>(new ArrayList<T>(all.subList(Math.min(from, to), to)), next, all.size());
    }

    /** A file or folder of the source; a folder's sub nodes are its folders, its items its files. */
    private static final class FileNode implements Node {

        private final File file;

        FileNode(File file) {
            this.file = file;
        }

        @Override
        public Object getBean() {
            AssetBean bean = new AssetBean();
            try {
                bean.setId(file.equals(folder().getCanonicalFile()) ? ROOT : toId(file));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            bean.setName(file.getName());
            bean.setType(file.isDirectory() ? AssetTypes.FOLDER.getCode() : AssetTypes.ASSET.getCode());
            bean.setVersion(String.valueOf(file.lastModified()));
            bean.setLastModifiedDate(new Date(file.lastModified()).toInstant().toString());
            return bean;
        }

        @Override
        public boolean isNode() {
            return file.isDirectory();
        }

        @Override
        public Content.Results<Node> getSubNodes(Options options) {
            List<Node> nodes = new ArrayList<Node>();
            for (File child : children(file)) {
                if (child.isDirectory()) {
                    nodes.add(new FileNode(child));
                }
            }
            return page(nodes, options);
        }

        @Override
        public Content.Results<Item> getItems(Options options) {
            List<Item> items = new ArrayList<Item>();
            for (File child : children(file)) {
                if (child.isFile()) {
                    items.add(new FileNode(child));
                }
            }
            return page(items, options);
        }
    }
}
