// Stand-in for the platform type com.melvaza.cssdk.filesys.CSDir: a directory of an area; its queries walk the store.
package com.melvaza.cssdk.filesys;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSInvalidNameException;
import com.melvaza.cssdk.common.CSIterator;
import com.melvaza.cssdk.common.query.CSQuery;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class CSDir extends CSFile {

    /** Kind bits of {@link #getFiles(int, CSSortKey[], int, String, int, int)}. */
    static final int MASK_DIR = 1;
    static final int MASK_FILE = 4;
    static final int MASK_HOLE = 8;

    CSDir(CSClient client, CSVPath vpath, long version) {
        super(client, vpath, version);
    }

    @Override
    public int getKind() {
        return KIND_DIR;
    }

    @Override
    public String getName() {
        return vpath.equals(vpath.getArea()) ? vpath.getArea().getName() : super.getName();
    }

    /** The files, directories and holes in this directory, by name. */
    @Override
    public CSNode[] getChildren() throws CSException {
        List<CSNode> children = new ArrayList<CSNode>();
        for (String name : CSRoot.list(file())) {
            CSNode child = client.getRoot().lookupByVPath(vpath.concat(name));
            if (child != null) {
                children.add(child);
            }
        }
        return children.toArray(new CSNode[0]);
    }

    /** Creates a directory (a relative path creates the missing directories on the way). */
    public CSDir createChildDirectory(String name) throws CSException {
        checkWritable();
        if (name == null || name.trim().isEmpty()) {
            throw new CSInvalidNameException(6, "invalid directory name '" + name + "'");
        }
        String[] segments = name.replace('\\', '/').replaceAll("^/+|/+$", "").split("/+");
        CSVPath path = vpath;
        for (int i = 0; i < segments.length; i++) {
            if (segments[i].isEmpty() || segments[i].equals("..") || segments[i].equals(".")
                || CSRoot.isInternal(segments[i])) {
                throw new CSInvalidNameException(6, "invalid directory name '" + name + "'");
            }
            path = path.concat(segments[i]);
            CSNode node = client.getRoot().lookupByVPath(path);
            if (node instanceof CSDir && i < segments.length - 1) {
                continue;
            }
            if (node != null && !(node instanceof CSHole)) {
                throw new CSObjectAlreadyExistsException(5, path + " already exists");
            }
            File dir = client.getRoot().toFile(path);
            CSRoot.mkdirs(dir);
            Properties m = node == null ? new Properties() : CSRoot.readMeta(dir);
            m.remove(DELETED);
            CSRoot.writeMeta(dir, stamp(m, userName()));
        }
        return (CSDir) client.getRoot().lookupByVPath(path);
    }

    /** Creates an empty file in this directory. */
    public CSSimpleFile createChildSimpleFile(String name) throws CSException {
        checkWritable();
        if (name == null || name.trim().isEmpty() || name.contains("/") || name.contains("\\") || name.equals("..")
            || CSRoot.isInternal(name)) {
            throw new CSInvalidNameException(6, "invalid file name '" + name + "'");
        }
        return ((CSWorkarea) getArea()).createSimpleFile(new CSAreaRelativePath(relPath()).concat(name));
    }

    private void collect(CSDir dir, boolean recursive, List<CSFile> out) throws CSException {
        for (CSNode child : dir.getChildren()) {
            out.add((CSFile) child);
            if (recursive && child instanceof CSDir) {
                collect((CSDir) child, true, out);
            }
        }
    }

    private CSIterator query(String queryText, boolean recursive, int offset, int limit, int which)
        throws CSException {
        CSQuery query;
        try {
            query = queryText == null ? null : CSQuery.parse(queryText);
        } catch (IllegalArgumentException e) {
            throw new CSException(8, e.getMessage(), e);
        }
        List<CSFile> all = new ArrayList<CSFile>();
        collect(this, recursive, all);
        List<CSFile> found = new ArrayList<CSFile>();
        try {
            for (CSFile f : all) {
                if ((which == 1 && !f.isLocked()) || (which == 2 && !f.isModified())) {
                    continue;
                }
                if (query == null || query.matches(f.attributes())) {
                    found.add(f);
                }
            }
            if (query != null) {
                query.sort(found, CSFile::attributes);
            }
        } catch (PatternSyntaxException e) {
            throw new CSException(8, "invalid expression in query: " + e.getMessage(), e);
        }
        return new CSIterator(found, offset, limit);
    }

    /** The files, directories and holes below this directory that meet the query (text of a CSQuery), in its order. */
    public CSIterator getFiles(String query, int offset, int limit, boolean recursive) throws CSException {
        return query(query, recursive, offset, limit, 0);
    }

    /** As getFiles, for the locked files only. */
    public CSIterator getLockedFiles(String query, boolean recursive, int offset, int limit) throws CSException {
        return query(query, recursive, offset, limit, 1);
    }

    /** As getFiles, for the modified files and holes of a workarea; depth 1 is this directory only, 2 all below it. */
    public CSIterator getModifiedFiles(String query, int depth, int offset, int limit) throws CSException {
        return query(query, depth != 1, offset, limit, 2);
    }

    /**
     * The children of the kinds in the mask ({@link #MASK_DIR}, {@link #MASK_FILE}, {@link #MASK_HOLE}) whose names
     * the regex finds (all for none), in the order of the sort keys.
     */
    public CSIterator getFiles(int kindMask, CSSortKey[] sortKeys, int unused, String nameRegex, int offset, int limit)
        throws CSException {
        Pattern pattern = nameRegex == null || nameRegex.isEmpty() ? null : Pattern.compile(nameRegex);
        List<CSFile> found = new ArrayList<CSFile>();
        for (CSNode child : getChildren()) {
            int kind = child.getKind();
            int bit = kind == KIND_DIR ? MASK_DIR : kind == KIND_HOLE ? MASK_HOLE : MASK_FILE;
            if ((kindMask & bit) != 0 && (pattern == null || pattern.matcher(child.getName()).find())) {
                found.add((CSFile) child);
            }
        }
        if (sortKeys != null && sortKeys.length > 0) {
            Comparator<CSFile> order = null;
            for (CSSortKey key : sortKeys) {
                Comparator<CSFile> c = key.getKey() == 1 ? Comparator.comparing(CSFile::getName)
                    : Comparator.comparingLong(f -> dateOf(f));
                c = key.isAscending() ? c : c.reversed();
                order = order == null ? c : order.thenComparing(c);
            }
            found.sort(order);
        }
        return new CSIterator(found, offset, limit);
    }

    private static long dateOf(CSFile f) {
        try {
            return f.getContentModificationDate().getTime();
        } catch (CSException e) {
            return 0;
        }
    }
}
