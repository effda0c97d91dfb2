// Stand-in for the media management server's REST API (paths under /otmmapi/v<n>/ on this machine): answers from the
// files of a folder on this machine (system property wcm.mediamanagement.dir, default java.io.tmpdir/wcm-mediamanagement).
package com.melvaza.standin;

import com.melvaza.sharedutils100.http.HttpUtil;

import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each directory of the folder is a media folder (those at its top the root folders), each file an asset; a file
 * that changes gets a new version. Sign-in (POST sessions with a user name) gives a JSESSIONID cookie that the other
 * calls must bring (or an OTDSTicket header); searches match the words of keyword_query against the asset names.
 */
public final class MediaManagementServer {

    private static final String EXPORT_PERMISSION = "text.securityPolicy.permission.ExportPermission";

    private static final Set<String> SESSIONS = ConcurrentHashMap.newKeySet();

    /** Asset id to {size, modified, version}. */
    private static final Map<String, long[]> VERSIONS = new ConcurrentHashMap<String, long[]>();

    private MediaManagementServer() {
    }

    /** The answer to a request whose path holds /otmmapi/v&lt;n&gt;/, or null for any other path. */
    public static HttpUtil.Response serve(String method, String path, Map<String, String> headers,
            Map<String, String> params) throws IOException {
        int api = path.indexOf("/otmmapi/v");
        if (api < 0) {
            return null;
        }
        String base = path.substring(api, path.indexOf('/', api + 9) + 1);
        String call = path.substring(base.length());
        if (params == null) {
            params = Collections.emptyMap();
        }
        if ("sessions".equals(call) && "POST".equals(method)) {
            return signIn(params.get("username"));
        }
        if (!signedIn(headers)) {
            return answer(401, "text/plain", "Not signed in".getBytes(StandardCharsets.UTF_8), null);
        }
        String[] parts = call.split("/");
        if (call.equals("folders/rootfolders")) {
            return json(new JSONObject().put("folders_resource", new JSONObject().put("folder_list", folders(root()))));
        }
        if (parts.length == 3 && parts[0].equals("folders")) {
            Path dir = find(parts[1], true);
            if (dir == null) {
                return answer(404, "text/plain", ("No folder " + parts[1]).getBytes(StandardCharsets.UTF_8), null);
            }
            if (parts[2].equals("folders")) {
                return json(new JSONObject().put("folders_resource", new JSONObject().put("folder_list", folders(dir))));
            }
            if (parts[2].equals("assets")) {
                return json(new JSONObject().put("assets_resource", assets(files(dir, false), params, base, false)));
            }
        }
        if (call.equals("search/text")) {
            List<Path> found = new ArrayList<Path>();
            String[] words = String.valueOf(params.get("keyword_query")).toLowerCase(Locale.ROOT).trim().split("\\s+");
            for (Path file : files(root(), true)) {
                boolean matches = true;
                for (String word : words) {
                    matches &= word.isEmpty() || word.equals("*") || word.equals("null")
                        || file.getFileName().toString().toLowerCase(Locale.ROOT).contains(word);
                }
                if (matches) {
                    found.add(file);
                }
            }
            JSONObject result = assets(found, params, base, true);
            result.put("search_result", new JSONObject().put("total_hit_count", found.size()));
            return json(new JSONObject().put("search_result_resource", result));
        }
        if (parts.length == 3 && parts[0].equals("assets") && parts[2].equals("versions")) {
            Path file = find(parts[1], false);
            if (file == null) {
                return answer(404, "text/plain", ("No asset " + parts[1]).getBytes(StandardCharsets.UTF_8), null);
            }
            JSONArray versions = new JSONArray();
            long latest = version(file);
            for (long v = 1; v <= latest; v++) {
                versions.put(new JSONObject().put("asset_id", id(file)).put("version", v).put("latest_version", v == latest));
            }
            return json(new JSONObject().put("assets_resource", new JSONObject().put("asset_list", versions)));
        }
        if (parts.length == 2 && parts[0].equals("renditions")) {
            Path file = find(parts[1], false);
            if (file == null) {
                return answer(404, "text/plain", ("No asset " + parts[1]).getBytes(StandardCharsets.UTF_8), null);
            }
            byte[] content = Files.readAllBytes(file);
            Map<String, String> out = new HashMap<String, String>();
            out.put("Content-Length", String.valueOf(content.length));
            out.put("content-disposition", "inline; filename=\"" + file.getFileName() + "\"");
            return answer(200, mimeType(file), content, out);
        }
        return answer(404, "text/plain", ("No resource " + call).getBytes(StandardCharsets.UTF_8), null);
    }

    private static HttpUtil.Response signIn(String user) {
        if (user == null || user.isEmpty()) {
            return answer(401, "text/plain", "A user name is required".getBytes(StandardCharsets.UTF_8), null);
        }
        String session = UUID.randomUUID().toString();
        SESSIONS.add(session);
        Map<String, String> cookies = new HashMap<String, String>();
        cookies.put("JSESSIONID", session);
        JSONObject body = new JSONObject().put("session_resource", new JSONObject().put("session",
            new JSONObject().put("id", SESSIONS.size()).put("login_name", user)));
        return new HttpUtil.Response(200, "OK", contentType("application/json"), cookies,
            body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static boolean signedIn(Map<String, String> headers) {
        if (headers == null) {
            return false;
        }
        for (Map.Entry<String, String> header : headers.entrySet()) {
            String value = String.valueOf(header.getValue());
            if (header.getKey().equalsIgnoreCase("OTDSTicket") && !value.isEmpty()) {
                return true;
            }
            if (header.getKey().equalsIgnoreCase("cookie") && value.startsWith("JSESSIONID=")
                && SESSIONS.contains(value.substring("JSESSIONID=".length()))) {
                return true;
            }
        }
        return false;
    }

    private static JSONArray folders(Path dir) throws IOException {
        JSONArray list = new JSONArray();
        if (!Files.isDirectory(dir)) {
            return list;
        }
        for (Path sub : list(dir)) {
            if (Files.isDirectory(sub)) {
                long subFolders = list(sub).stream().filter(Files::isDirectory).count();
                list.put(new JSONObject().put("asset_id", id(sub)).put("name", sub.getFileName().toString())
                    .put("container_child_counts", new JSONObject().put("container_count", subFolders)));
            }
        }
        return list;
    }

    /** A page (after, limit) of the files, sorted by the sort parameter (asc_/desc_ and NAME or a date). */
    private static JSONObject assets(List<Path> files, Map<String, String> params, String base, boolean withPath)
            throws IOException {
        String sort = String.valueOf(params.get("sort"));
        Comparator<Path> order = sort.toUpperCase(Locale.ROOT).contains("DATE")
            ? Comparator.comparingLong(MediaManagementServer::modified)
            : Comparator.comparing(p -> p.getFileName().toString().toLowerCase(Locale.ROOT));
        files.sort(sort.startsWith("desc") ? order.reversed() : order);
        Map<String, Integer> groups = new HashMap<String, Integer>();
        for (Path file : files) {
            groups.merge(contentType(file), 1, Integer::sum);
        }
        int from = Math.min(number(params.get("after"), 0), files.size());
        int limit = number(params.get("limit"), -1);
        int to = limit < 0 ? files.size() : Math.min(files.size(), from + limit);
        JSONArray list = new JSONArray();
        for (Path file : files.subList(from, to)) {
            String id = id(file);
            JSONObject asset = new JSONObject().put("asset_id", id).put("original_asset_id", id)
                .put("name", file.getFileName().toString()).put("content_type", contentType(file))
                .put("mime_type", mimeType(file)).put("version", version(file))
                .put("access_control_descriptor", new JSONObject().put("permissions_map", new JSONObject().put("entry",
                    new JSONArray().put(new JSONObject().put("key", EXPORT_PERMISSION).put("value", Files.isReadable(file))))))
                .put("asset_content_info", new JSONObject().put("master_content",
                    new JSONObject().put("url", base + "renditions/" + id)));
            if (contentType(file).equals("BITMAP")) {
                asset.put("rendition_content", new JSONObject().put("thumbnail_content",
                    new JSONObject().put("url", base + "renditions/" + id)));
            }
            if (withPath) {
                JSONArray parents = new JSONArray();
                Path top = file.getParent();
                for (; !top.getParent().equals(root()); top = top.getParent()) {
                    parents.put(new JSONObject().put("name", top.getFileName().toString()));
                }
                String rootId = id(top);
                asset.put("path_list", new JSONArray().put(new JSONObject().put("parents", parents)
                    .put("tree_descriptor", new JSONObject().put("tree_id", rootId.substring(0, rootId.length() - 1)))));
            }
            list.put(asset);
        }
        JSONArray counts = new JSONArray();
        for (Map.Entry<String, Integer> group : groups.entrySet()) {
            counts.put(new JSONObject().put("key", group.getKey()).put("value", group.getValue()));
        }
        return new JSONObject().put("asset_list", list)
            .put("collection_summary", new JSONObject().put("group_to_count_map", new JSONObject().put("entry", counts)));
    }

    private static Path root() {
        return Paths.get(System.getProperty("wcm.mediamanagement.dir",
            System.getProperty("java.io.tmpdir") + "/wcm-mediamanagement")).toAbsolutePath().normalize();
    }

    /** A root folder's id ends with "N" (the tree id and "N"); other ids are the hex form of the relative path's UUID. */
    private static String id(Path path) {
        String rel = root().relativize(path).toString().replace('\\', '/');
        String id = UUID.nameUUIDFromBytes(rel.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        return path.getParent().equals(root()) && Files.isDirectory(path) ? id + "N" : id;
    }

    private static Path find(String id, boolean directory) throws IOException {
        if (!Files.isDirectory(root())) {
            return null;
        }
        try (Stream<Path> walk = Files.walk(root())) {
            return walk.filter(p -> !p.equals(root()) && Files.isDirectory(p) == directory && id(p).equals(id))
                .findFirst().orElse(null);
        }
    }

    private static List<Path> files(Path dir, boolean recursive) throws IOException {
        if (!recursive) {
            return list(dir).stream().filter(Files::isRegularFile).collect(Collectors.toList());
        }
        try (Stream<Path> walk = Files.walk(dir)) {
            return walk.filter(p -> Files.isRegularFile(p) && !p.getParent().equals(root())
                && !p.getFileName().toString().startsWith(".")).sorted().collect(Collectors.toList());
        }
    }

    private static List<Path> list(Path dir) throws IOException {
        try (Stream<Path> entries = Files.list(dir)) {
            return entries.filter(p -> !p.getFileName().toString().startsWith(".")).sorted().collect(Collectors.toList());
        }
    }

    /** The file's version: 1 when first seen, one more each time its size or date has changed since. */
    private static long version(Path file) throws IOException {
        long size = Files.size(file);
        long modified = modified(file);
        // Version numbers live only in this in-memory map, so they start again at 1 each time the
        // process starts and count only the changes that this process has seen.
        long[] seen = VERSIONS.get(id(file));
        if (seen == null) {
            seen = new long[] { size, modified, 1 };
        } else if (seen[0] != size || seen[1] != modified) {
            seen = new long[] { size, modified, seen[2] + 1 };
        }
        VERSIONS.put(id(file), seen);
        return seen[2];
    }

    private static long modified(Path file) {
        try {
            return Files.getLastModifiedTime(file).toMillis();
        } catch (IOException e) {
            return 0;
        }
    }

    private static String mimeType(Path file) {
        String type = URLConnection.guessContentTypeFromName(file.getFileName().toString());
        return type == null ? "application/octet-stream" : type;
    }

    private static String contentType(Path file) {
        String type = mimeType(file);
        return type.startsWith("image/") ? "BITMAP" : type.startsWith("video/") ? "VIDEO"
            : type.startsWith("audio/") ? "AUDIO" : "DOCUMENT";
    }

    private static int number(String value, int otherwise) {
        try {
            return value == null ? otherwise : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static HttpUtil.Response json(JSONObject body) {
        return answer(200, "application/json", body.toString().getBytes(StandardCharsets.UTF_8), null);
    }

    private static Map<String, String> contentType(String type) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", type);
        return headers;
    }

    private static HttpUtil.Response answer(int status, String type, byte[] body, Map<String, String> headers) {
        Map<String, String> all = contentType(type);
        if (headers != null) {
            all.putAll(headers);
        }
        return new HttpUtil.Response(status, status == 200 ? "OK" : "Error " + status, all, null, body);
    }
}
