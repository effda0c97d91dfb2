// Stand-in for the platform type com.viragemediabin.www.VirageMediaBinServerStub: the media server's SOAP client, answering from media kept in memory, with no network.
package com.viragemediabin.www;

import com.melvaza.sharedutils100.http.HttpUtil;

import java.io.IOException;
import java.io.StringReader;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The media server's media are the files of a folder on this machine (system property
 * wcm.mediabin.dir, default java.io.tmpdir/wcm-mediabin), read into memory: each file is an asset,
 * each directory holding files a folder, offered as a static collection, and each "*.search" file a
 * saved search whose content is its search text. A changed file gets a new revision. Every asset
 * format has one retrieval task that fetches the original file. Pagers, searches and sessions are
 * kept in memory.
 */
public class VirageMediaBinServerStub {

    private static final String NAME_SORT_ID = "{B297C571-F083-11D4-8200-0060080D8AC2}";
    private static final String MODDATE_SORT_ID = "{2644D2F6-0127-4d88-A8E8-0639186545B6}";
    private static final Pattern FIELD_WILDCARD = Pattern.compile("FIELDTEXT=WILD\\{(.*)\\}:MBT\\w*");
    private static final String SEARCH_EXT = ".search";

    private static final MediaStore STORE = new MediaStore();

    private static final Set<String> SESSIONS = Collections.synchronizedSet(new HashSet<String>());

    private final String baseUrl;
    private String sessionId;

    public VirageMediaBinServerStub(String endpoint) {
        int index = endpoint.indexOf("/MBWS");
        this.baseUrl = index > 0 ? endpoint.substring(0, index) : endpoint;
    }

    /**
     * Opens a media server session for the user and returns its cookie ("name=value").
     */
    public String mBSession_Login(String user, String password) throws RemoteException {
        if (user == null || user.isEmpty()) {
            throw new RemoteException("A user name is required");
        }
        sessionId = UUID.randomUUID().toString();
        SESSIONS.add(sessionId);
        return "MBSession=" + sessionId;
    }

    public String mBPagerCache_CreateCollectionPager(String parameters) throws RemoteException {
        checkSession();
        Map<String, String> params = parseParameters(parameters);
        String collectionType = params.getOrDefault("CollectionType", "All");
        synchronized (STORE) {
            STORE.refresh();
            List<String> ids = new ArrayList<String>();
            if (collectionType.contains("Static") || "All".equals(collectionType)) {
                ids.addAll(STORE.folders.keySet());
            }
            if (collectionType.contains("Dynamic") || "All".equals(collectionType)) {
                for (Search search : STORE.searches.values()) {
                    if (search.saved) {
                        ids.add(search.id);
                    }
                }
            }
            return STORE.newPager(ids);
        }
    }

    public String mBPagerCache_CreateAssetPager(String containerId, MBObjectType type, String parameters)
            throws RemoteException {
        checkSession();
        Map<String, String> params = parseParameters(parameters);
        synchronized (STORE) {
            STORE.refresh();
            List<Media> media;
            String sortId = params.get("SortID");
            boolean ascending = !"false".equalsIgnoreCase(params.get("SortAscOrder"));
            Folder folder = STORE.folders.get(containerId);
            Search search = STORE.searches.get(containerId);
            if (folder != null) {
                media = new ArrayList<Media>();
                for (String id : folder.assetIds) {
                    media.add(STORE.assets.get(id));
                }
            } else if (search != null) {
                media = STORE.search(search.text);
                if (sortId == null) {
                    sortId = search.sortId;
                    ascending = search.ascending;
                }
            } else {
                throw new RemoteException("No " + type + " with the identifier " + containerId);
            }
            String filter = params.get("FilterConstraint");
            if (filter != null && !filter.trim().isEmpty()) {
                Pattern pattern = globPattern(filter.trim(), true);
                media = media.stream().filter(m -> pattern.matcher(m.name).matches()).collect(Collectors.toList());
            }
            sort(media, sortId, ascending);
            return STORE.newPager(media.stream().map(m -> m.id).collect(Collectors.toList()));
        }
    }

    public MBObjectPage mBPagerCache_GetPageByIndex(String pagerId, int startIndex, int maxResults)
            throws RemoteException {
        checkSession();
        synchronized (STORE) {
            List<String> ids = STORE.pagers.get(pagerId);
            if (ids == null) {
                throw new RemoteException("No pager with the identifier " + pagerId);
            }
            int from = Math.min(Math.max(startIndex, 0), ids.size());
            int to = maxResults < 0 ? ids.size() : Math.min(ids.size(), from + maxResults);
            List<MBObject> objects = new ArrayList<MBObject>();
            for (String id : ids.subList(from, to)) {
                MBObject object = toObject(id);
                if (object != null) {
                    objects.add(object);
                }
            }
            return new MBObjectPage(objects.toArray(new MBObject[objects.size()]), ids.size());
        }
    }

    /**
     * Groups the given assets by format; the assets of a group share that format's retrieval task.
     * Unknown or deleted assets are left out.
     */
    public ArrayOfMBSelectiveTaskGroup mBAsset_GetSelectiveTaskGroups(ArrayOfString assetIds)
            throws RemoteException {
        checkSession();
        synchronized (STORE) {
            STORE.refresh();
            Map<String, List<MBObject>> byFormat = new LinkedHashMap<String, List<MBObject>>();
            for (String id : assetIds.getString()) {
                Media media = STORE.assets.get(id);
                if (media != null && !media.deleted) {
                    byFormat.computeIfAbsent(media.format, f -> new ArrayList<MBObject>()).add(toObject(id));
                }
            }
            List<MBSelectiveTaskGroup> groups = new ArrayList<MBSelectiveTaskGroup>();
            for (Map.Entry<String, List<MBObject>> entry : byFormat.entrySet()) {
                Task task = STORE.tasks.get(MediaStore.taskId(entry.getKey()));
                groups.add(new MBSelectiveTaskGroup("Assets in " + entry.getKey() + " format",
                        entry.getValue().toArray(new MBObject[0]), new MBObject[] { toObject(task) }));
            }
            return new ArrayOfMBSelectiveTaskGroup(groups.toArray(new MBSelectiveTaskGroup[groups.size()]));
        }
    }

    /**
     * Keeps the search and returns its identifier; a pager over it lists the matching assets.
     */
    public String mBCollection_AdvancedAssetSearchEx(String name, MBSearchCriteria criteria) throws RemoteException {
        checkSession();
        synchronized (STORE) {
            Search search = new Search("{" + UUID.randomUUID().toString().toUpperCase(Locale.ROOT) + "}", name,
                    criteria.getSearchText(), false);
            search.sortId = criteria.getSortID();
            search.ascending = criteria.getSortAscOrder();
            STORE.searches.put(search.id, search);
            return search.id;
        }
    }

    /**
     * The object's name, or null when there is no such object (or the asset was deleted).
     */
    public String mBObject_GetName(MBObjectType type, String identifier) throws RemoteException {
        checkSession();
        synchronized (STORE) {
            STORE.refresh();
            if (type == MBObjectType.Asset) {
                Media media = STORE.assets.get(identifier);
                return media == null || media.deleted ? null : media.name;
            }
            Folder folder = STORE.folders.get(identifier);
            if (folder != null) {
                return folder.name;
            }
            Search search = type == MBObjectType.Collection ? STORE.searches.get(identifier) : null;
            return search == null ? null : search.name;
        }
    }

    /**
     * Compares a retrieved copy's tag ("assetId:revision[:taskId]", see the asset's Tag property)
     * with the asset as it is now.
     */
    public MBDependencyStatus mBAsset_GetDependencyStatus(String tag) throws RemoteException {
        checkSession();
        synchronized (STORE) {
            STORE.refresh();
            String[] parts = tag == null ? new String[0] : tag.split(":");
            Media media = parts.length > 0 ? STORE.assets.get(parts[0]) : null;
            int taggedRevision = -1;
            if (parts.length > 1) {
                try {
                    taggedRevision = Integer.parseInt(parts[1]);
                } catch (NumberFormatException e) {
                    taggedRevision = -1;
                }
            }
            MBDependencyState taskState = parts.length > 2 && !STORE.tasks.containsKey(parts[2])
                    ? MBDependencyState.Deleted : MBDependencyState.Unchanged;
            if (media == null || media.deleted) {
                return new MBDependencyStatus(MBDependencyState.Deleted, taskState, new MBRevisionStatus[0]);
            }
            MBRevisionStatus[] history = new MBRevisionStatus[media.revision];
            for (int i = 1; i <= media.revision; i++) {
                history[i - 1] = new MBRevisionStatus(i,
                        taggedRevision >= 0 && i <= taggedRevision ? MBDependencyState.Unchanged : MBDependencyState.Modified);
            }
            MBDependencyState assetState = taggedRevision == media.revision ? MBDependencyState.Unchanged
                    : MBDependencyState.Modified;
            return new MBDependencyStatus(assetState, taskState, history);
        }
    }

    /**
     * The media server's answer to a GET of a preview path (".../Preview/&lt;asset id&gt;", see the PreviewURL
     * property): the asset's file, for a request that brings a session's cookie; null for any other path.
     */
    public static HttpUtil.Response preview(String path, Map<String, String> headers) throws IOException {
        int index = path.indexOf("/Preview/");
        if (index < 0) {
            return null;
        }
        String cookie = headers == null ? null : headers.get("Cookie");
        if (cookie == null || !cookie.startsWith("MBSession=") || !SESSIONS.contains(cookie.substring(10))) {
            return new HttpUtil.Response(401, "Not signed in to the media server", null, null, null);
        }
        Media media;
        synchronized (STORE) {
            STORE.refresh();
            media = STORE.assets.get("{" + path.substring(index + 9).toUpperCase(Locale.ROOT) + "}");
        }
        if (media == null || media.deleted) {
            return new HttpUtil.Response(404, "No such asset", null, null, null);
        }
        Path file = MediaStore.root().resolve(media.path);
        byte[] content = Files.readAllBytes(file);
        Map<String, String> out = new HashMap<String, String>();
        String type = URLConnection.guessContentTypeFromName(media.name);
        out.put("Content-Type", type == null ? "application/octet-stream" : type);
        out.put("content-length", String.valueOf(content.length));
        return new HttpUtil.Response(200, "OK", out, null, content);
    }

    private void checkSession() throws RemoteException {
        if (sessionId == null) {
            throw new RemoteException("Not signed in to the media server");
        }
    }

    private MBObject toObject(String id) {
        Media media = STORE.assets.get(id);
        if (media != null) {
            return media.deleted ? null : toObject(media);
        }
        Folder folder = STORE.folders.get(id);
        if (folder != null) {
            List<MBProperty> props = new ArrayList<MBProperty>();
            props.add(new MBProperty("Name", folder.name));
            props.add(new MBProperty("CollectionType", "Static"));
            props.add(new MBProperty("AssetCount", folder.assetIds.size()));
            if (!folder.assetIds.isEmpty()) {
                props.add(new MBProperty("PreviewURL", previewUrl(folder.assetIds.get(0))));
            }
            return new MBObject(folder.id, folder.name, folder.path, props.toArray(new MBProperty[0]));
        }
        Search search = STORE.searches.get(id);
        if (search != null) {
            return new MBObject(search.id, search.name, search.text, new MBProperty[] {
                new MBProperty("Name", search.name), new MBProperty("CollectionType", "Dynamic"),
                new MBProperty("SearchText", search.text) });
        }
        return null;
    }

    private MBObject toObject(Media media) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT);
        Folder folder = STORE.folders.get(media.folderId);
        MBProperty[] props = {
            new MBProperty("Name", media.name),
            new MBProperty("Format", media.format),
            new MBProperty("Size", media.size),
            new MBProperty("ModifiedDate", format.format(new Date(media.modified))),
            new MBProperty("Revision", media.revision),
            new MBProperty("Tag", media.id + ":" + media.revision),
            new MBProperty("Folder", folder == null ? "" : folder.name),
            new MBProperty("PreviewURL", previewUrl(media.id))
        };
        return new MBObject(media.id, media.name, media.path, props);
    }

    private MBObject toObject(Task task) {
        return new MBObject(task.id, task.name, task.description, new MBProperty[] {
            new MBProperty("Format", task.format), new MBProperty("Conversion", "Original") });
    }

    private String previewUrl(String assetId) {
        return baseUrl + "/Preview/" + assetId.replace("{", "").replace("}", "");
    }

    private static void sort(List<Media> media, String sortId, boolean ascending) {
        if (sortId == null) {
            return;
        }
        String key = sortId;
        if (key.startsWith("-") || key.startsWith("+")) {
            ascending = key.startsWith("+");
            key = key.substring(1);
        }
        Comparator<Media> comparator;
        if (NAME_SORT_ID.equalsIgnoreCase(key) || "name".equalsIgnoreCase(key)) {
            comparator = Comparator.comparing(m -> m.name.toLowerCase(Locale.ROOT));
        } else if (MODDATE_SORT_ID.equalsIgnoreCase(key) || "modDate".equalsIgnoreCase(key)) {
            comparator = Comparator.comparingLong(m -> m.modified);
        } else {
            return;
        }
        Collections.sort(media, ascending ? comparator : comparator.reversed());
    }

    /**
     * "*" and "?" are wildcards; without them the text matches anywhere when contains is set.
     */
    private static Pattern globPattern(String text, boolean contains) {
        StringBuilder regex = new StringBuilder();
        for (String part : text.split("((?<=[*?])|(?=[*?]))")) {
            if ("*".equals(part)) {
                regex.append(".*");
            } else if ("?".equals(part)) {
                regex.append('.');
            } else if (!part.isEmpty()) {
                regex.append(Pattern.quote(part));
            }
        }
        String body = regex.toString();
        if (contains && !text.contains("*") && !text.contains("?")) {
            body = ".*" + body + ".*";
        }
        return Pattern.compile(body, Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    }

    private static Map<String, String> parseParameters(String parameters) throws RemoteException {
        Map<String, String> params = new HashMap<String, String>();
        if (parameters == null || parameters.trim().isEmpty()) {
            return params;
        }
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(parameters)));
            NodeList list = doc.getElementsByTagName("Parameter");
            for (int i = 0; i < list.getLength(); i++) {
                Element element = (Element) list.item(i);
                params.put(element.getAttribute("name"), element.getTextContent());
            }
        } catch (Exception e) {
            throw new RemoteException("Invalid parameter dictionary", e);
        }
        return params;
    }

    private static final class Media {
        String id;
        String name;
        String path;
        String folderId;
        String format;
        long size;
        long modified;
        int revision;
        boolean deleted;
    }

    private static final class Folder {
        String id;
        String name;
        String path;
        final List<String> assetIds = new ArrayList<String>();
    }

    private static final class Search {
        final String id;
        final String name;
        final String text;
        final boolean saved;
        String sortId;
        boolean ascending = true;

        Search(String id, String name, String text, boolean saved) {
            this.id = id;
            this.name = name;
            this.text = text;
            this.saved = saved;
        }
    }

    private static final class Task {
        String id;
        String name;
        String description;
        String format;
    }

    /**
     * The server's objects. Callers hold its lock.
     */
    private static final class MediaStore {
        final Map<String, Media> assets = new LinkedHashMap<String, Media>();
        final Map<String, Folder> folders = new LinkedHashMap<String, Folder>();
        final Map<String, Search> searches = new LinkedHashMap<String, Search>();
        final Map<String, Task> tasks = new LinkedHashMap<String, Task>();
        final Map<String, List<String>> pagers = new HashMap<String, List<String>>();

        static String id(String key) {
            return "{" + UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString()
                    .toUpperCase(Locale.ROOT) + "}";
        }

        static String taskId(String format) {
            return id("task:" + format);
        }

        static Path root() {
            return Paths.get(System.getProperty("wcm.mediabin.dir",
                    System.getProperty("java.io.tmpdir") + "/wcm-mediabin"));
        }

        String newPager(List<String> ids) {
            String pagerId = UUID.randomUUID().toString();
            pagers.put(pagerId, new ArrayList<String>(ids));
            return pagerId;
        }

        /**
         * Reads the media folder again: new files become assets, changed files get a new
         * revision and missing ones are marked deleted.
         */
        void refresh() throws RemoteException {
            Path root = root();
            List<Path> files = new ArrayList<Path>();
            if (Files.isDirectory(root)) {
                try (Stream<Path> walk = Files.walk(root)) {
                    files = walk.filter(Files::isRegularFile)
                            .filter(p -> !p.getFileName().toString().startsWith("."))
                            .sorted().collect(Collectors.toList());
                } catch (IOException e) {
                    throw new RemoteException("Unable to read the media folder " + root, e);
                }
            }
            Set<String> seen = new HashSet<String>();
            for (Folder folder : folders.values()) {
                folder.assetIds.clear();
            }
            searches.values().removeIf(search -> search.saved);
            for (Path file : files) {
                String relPath = root.relativize(file).toString().replace('\\', '/');
                String fileName = file.getFileName().toString();
                try {
                    if (fileName.endsWith(SEARCH_EXT)) {
                        String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8).trim();
                        String name = fileName.substring(0, fileName.length() - SEARCH_EXT.length());
                        Search search = new Search(id("search:" + relPath), name, text, true);
                        searches.put(search.id, search);
                        continue;
                    }
                    Folder folder = folder(root, file.getParent());
                    Media media = assets.get(id("asset:" + relPath));
                    long size = Files.size(file);
                    long modified = Files.getLastModifiedTime(file).toMillis();
                    if (media == null) {
                        media = new Media();
                        media.id = id("asset:" + relPath);
                        media.name = fileName;
                        media.path = relPath;
                        int dot = fileName.lastIndexOf('.');
                        media.format = dot > 0 ? fileName.substring(dot + 1).toUpperCase(Locale.ROOT) : "FILE";
                        media.revision = 1;
                        assets.put(media.id, media);
                    } else if (media.deleted || media.size != size || media.modified != modified) {
                        media.revision++;
                    }
                    media.size = size;
                    media.modified = modified;
                    media.deleted = false;
                    media.folderId = folder.id;
                    folder.assetIds.add(media.id);
                    seen.add(media.id);
                    task(media.format);
                } catch (IOException e) {
                    throw new RemoteException("Unable to read the media file " + file, e);
                }
            }
            for (Media media : assets.values()) {
                if (!seen.contains(media.id)) {
                    media.deleted = true;
                }
            }
            folders.values().removeIf(folder -> folder.assetIds.isEmpty());
        }

        private Folder folder(Path root, Path dir) {
            String relDir = root.relativize(dir).toString().replace('\\', '/');
            String id = id("folder:" + relDir);
            Folder folder = folders.get(id);
            if (folder == null) {
                folder = new Folder();
                folder.id = id;
                folder.name = dir.getFileName() == null ? relDir : dir.getFileName().toString();
                folder.path = "/" + relDir;
                folders.put(id, folder);
            }
            return folder;
        }

        private void task(String format) {
            String id = taskId(format);
            if (!tasks.containsKey(id)) {
                Task task = new Task();
                task.id = id;
                task.format = format;
                task.name = "Original " + format;
                task.description = "Retrieves the original " + format + " file";
                tasks.put(id, task);
            }
        }

        /**
         * "*" or no text gives every asset; "FIELDTEXT=WILD{pattern}:MBT..." matches the name
         * against the pattern; other text matches assets whose name or folder holds every word.
         */
        List<Media> search(String text) {
            List<Media> result = new ArrayList<Media>();
            String query = text == null ? "" : text.trim();
            Matcher wildcard = FIELD_WILDCARD.matcher(query);
            Pattern namePattern = wildcard.matches() ? globPattern(wildcard.group(1), false) : null;
            String[] words = query.isEmpty() || "*".equals(query) ? new String[0] : query.split("\\s+");
            for (Media media : assets.values()) {
                if (media.deleted) {
                    continue;
                }
                boolean matches;
                if (namePattern != null) {
                    matches = namePattern.matcher(media.name).matches();
                } else {
                    matches = true;
                    for (String word : words) {
                        Pattern pattern = globPattern(word, true);
                        matches &= pattern.matcher(media.name).matches() || pattern.matcher(media.path).matches();
                    }
                }
                if (matches) {
                    result.add(media);
                }
            }
            return result;
        }
    }
}
