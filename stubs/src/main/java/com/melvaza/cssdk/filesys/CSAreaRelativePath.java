// Stand-in for the platform type com.melvaza.cssdk.filesys.CSAreaRelativePath: a path inside an area (no leading slash).
package com.melvaza.cssdk.filesys;

import java.util.List;

public class CSAreaRelativePath {

    private final List<String> segments;

    public CSAreaRelativePath(String path) {
        this.segments = CSVPath.split(path == null ? "" : path.replace('\\', '/'));
    }

    public CSAreaRelativePath(CSAreaRelativePath path) {
        this(path.toString());
    }

    public CSAreaRelativePath concat(String path) {
        return new CSAreaRelativePath(toString() + "/" + (path == null ? "" : path));
    }

    public String getName() {
        return segments.isEmpty() ? "" : segments.get(segments.size() - 1);
    }

    public CSAreaRelativePath getParentPath() {
        if (segments.isEmpty()) {
            return null;
        }
        return new CSAreaRelativePath(String.join("/", segments.subList(0, segments.size() - 1)));
    }

    /** True when the given path is this path or lies under it. */
    public boolean contains(CSAreaRelativePath other) {
        return other != null && other.segments.size() >= segments.size()
            && other.segments.subList(0, segments.size()).equals(segments);
    }

    public boolean isEmpty() {
        return segments.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CSAreaRelativePath && ((CSAreaRelativePath) o).segments.equals(segments);
    }

    @Override
    public int hashCode() {
        return segments.hashCode();
    }

    @Override
    public String toString() {
        return String.join("/", segments);
    }
}
