// Stand-in for the platform type com.melvaza.cssdk.filesys.CSVPath: a content store path, //server/store/branch.../AREA/path.
package com.melvaza.cssdk.filesys;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CSVPath {

    public static final String WORKAREA = "WORKAREA";
    public static final String STAGING = "STAGING";
    public static final String EDITION = "EDITION";

    private final String server;
    private final List<String> segments;

    public CSVPath(String vpath) {
        String p = vpath == null ? "" : vpath.trim().replace('\\', '/');
        String srv = "";
        if (p.startsWith("//")) {
            int end = p.indexOf('/', 2);
            srv = end < 0 ? p.substring(2) : p.substring(2, end);
            p = end < 0 ? "" : p.substring(end);
        }
        this.server = srv;
        this.segments = split(p);
    }

    public CSVPath(CSVPath vpath) {
        this(vpath.server, vpath.segments);
    }

    private CSVPath(String server, List<String> segments) {
        this.server = server;
        this.segments = segments;
    }

    static List<String> split(String path) {
        List<String> list = new ArrayList<String>();
        for (String s : path.split("/")) {
            if (s.equals("..")) {
                if (!list.isEmpty()) {
                    list.remove(list.size() - 1);
                }
            } else if (s.length() > 0 && !s.equals(".")) {
                list.add(s);
            }
        }
        return list;
    }

    List<String> segments() {
        return segments;
    }

    public CSVPath concat(String path) {
        List<String> list = new ArrayList<String>(segments);
        list.addAll(split(path == null ? "" : path.replace('\\', '/')));
        return new CSVPath(server, list);
    }

    public String getServerName() {
        return server;
    }

    public String getStoreName() {
        return segments.isEmpty() ? null : segments.get(0);
    }

    public CSVPath getPathNoServer() {
        return new CSVPath("", segments);
    }

    public String getName() {
        return segments.isEmpty() ? "" : segments.get(segments.size() - 1);
    }

    public String getExtension() {
        String name = getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? null : name.substring(dot + 1);
    }

    public CSVPath getParentPath() {
        if (segments.isEmpty()) {
            return null;
        }
        return new CSVPath(server, new ArrayList<String>(segments.subList(0, segments.size() - 1)));
    }

    public boolean isEmpty() {
        return segments.isEmpty();
    }

    /** Index of the area marker (WORKAREA, STAGING or EDITION), -1 when the path names no area. */
    private int areaIndex() {
        for (int i = 2; i < segments.size(); i++) {
            String s = segments.get(i);
            if (s.equals(STAGING)) {
                return i;
            }
            if ((s.equals(WORKAREA) || s.equals(EDITION)) && i + 1 < segments.size()) {
                return i;
            }
        }
        return -1;
    }

    /** Number of segments of the area root, 0 when there is no area. */
    private int areaLength() {
        int i = areaIndex();
        if (i < 0) {
            return 0;
        }
        return segments.get(i).equals(STAGING) ? i + 1 : i + 2;
    }

    /** 0 for a workarea, 1 for an edition, 2 for staging, -1 when the path names no area. */
    public int getAreaType() {
        int i = areaIndex();
        if (i < 0) {
            return -1;
        }
        String s = segments.get(i);
        return s.equals(WORKAREA) ? 0 : s.equals(EDITION) ? 1 : 2;
    }

    public CSVPath getArea() {
        int len = areaLength();
        return len == 0 ? null : new CSVPath(server, new ArrayList<String>(segments.subList(0, len)));
    }

    public CSVPath getBranch() {
        int i = areaIndex();
        if (i < 0) {
            return segments.size() < 2 ? null : this;
        }
        return new CSVPath(server, new ArrayList<String>(segments.subList(0, i)));
    }

    public CSAreaRelativePath getAreaRelativePath() {
        int len = areaLength();
        if (len == 0) {
            return null;
        }
        return new CSAreaRelativePath(String.join("/", segments.subList(len, segments.size())));
    }

    /** True when the given path is this path or lies under it (servers are not compared). */
    public boolean contains(CSVPath other) {
        if (other == null || other.segments.size() < segments.size()) {
            return false;
        }
        return other.segments.subList(0, segments.size()).equals(segments);
    }

    public boolean equalsIgnoreServer(CSVPath other) {
        return other != null && other.segments.equals(segments);
    }

    /** Same path regardless of letter case (and of the server when one of them names none). */
    public boolean equalsIgnoreCase(CSVPath other) {
        return other != null && String.join("/", other.segments).equalsIgnoreCase(String.join("/", segments))
            && (server.isEmpty() || other.server.isEmpty() || server.equalsIgnoreCase(other.server));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CSVPath)) {
            return false;
        }
        CSVPath other = (CSVPath) o;
        return other.server.equalsIgnoreCase(server) && other.segments.equals(segments);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(segments.toArray()) * 31 + server.toLowerCase().hashCode();
    }

    @Override
    public String toString() {
        String path = "/" + String.join("/", segments);
        return server.isEmpty() ? path : "//" + server + path;
    }
}
