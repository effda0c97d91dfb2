// Stand-in for the platform type com.melvaza.cssdk.filesys.CSFile: a file, directory or hole in an area of the store,
// either as it is now or (version > 0) as one of its submitted revisions (whose vpath ends in @rev<n>).
package com.melvaza.cssdk.filesys;

import com.melvaza.cssdk.access.CSGroup;
import com.melvaza.cssdk.access.CSOperation;
import com.melvaza.cssdk.access.CSPrincipalManager;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.query.CSInfoType;
import com.melvaza.cssdk.filesys.impl.CSSimpleFileImpl;
import com.melvaza.cssdk.workflow.CSWorkflowEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.function.BiFunction;

public abstract class CSFile implements CSNode, CSAssociatable {

    static final String OWNER = "owner";
    static final String GROUP = "group";
    static final String CREATOR = "creator";
    static final String MODIFIER = "lastModifier";
    static final String CREATED = "created";
    static final String MODIFIED = "modified";
    static final String ATTR_MODIFIED = "attrModified";
    static final String REVISION = "revision";
    static final String CHANGED = "changed";
    static final String PRIVATE = "private";
    static final String DELETED = "deleted";
    static final String EA = "ea.";
    static final String PARENT = "parent.";
    static final String CHILD = "child.";
    static final String SUBMITTER = "submitter";
    static final String SUBMIT_DATE = "submitDate";
    static final String COMMENT = "comment";
    static final String SUBMIT_COMMENT = "submitComment";
    static final String INFO_COMMENT = "infoComment";

    final CSClient client;
    final CSVPath vpath;
    final long version;

    protected CSFile(CSClient client, CSVPath vpath, long version) {
        this.client = client;
        this.vpath = vpath;
        this.version = version;
    }

    // ---- store access

    File file() throws CSException {
        return client.getRoot().toFile(vpath);
    }

    File branchDir() throws CSException {
        return client.getRoot().toFile(vpath.getBranch());
    }

    String relPath() {
        CSAreaRelativePath p = vpath.getAreaRelativePath();
        return p == null ? "" : p.toString();
    }

    static File historyDir(File branchDir, String relPath) {
        return new File(branchDir, CSRoot.HISTORY + "/" + relPath);
    }

    File historyDir() throws CSException {
        return historyDir(branchDir(), relPath());
    }

    Properties meta() throws CSException {
        return version == 0 ? CSRoot.readMeta(file())
            : CSRoot.readProperties(new File(historyDir(), version + ".properties"));
    }

    boolean inWorkarea() {
        return vpath.getAreaType() == 0;
    }

    void checkWritable() throws CSException {
        if (version != 0 || !inWorkarea()) {
            throw new CSReadOnlyFileSystemException(4, vpath + " is not in a workarea and cannot be changed");
        }
    }

    String userName() {
        return client.getCurrentUser().getName();
    }

    static long number(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Stamps metadata for a change of content by the current user (owner and creation for a new node). */
    Properties stamp(Properties meta, String user) {
        String now = String.valueOf(System.currentTimeMillis());
        if (meta.getProperty(OWNER) == null) {
            meta.setProperty(OWNER, user);
            meta.setProperty(CREATOR, user);
            meta.setProperty(CREATED, now);
        }
        meta.setProperty(MODIFIED, now);
        meta.setProperty(MODIFIER, user);
        meta.setProperty(CHANGED, "t");
        return meta;
    }

    // ---- node

    /** A revision's vpath is the file's vpath with this mark and the revision number after it. */
    static final String REVISION_MARK = "@rev";

    @Override
    public CSVPath getVPath() {
        return version == 0 ? vpath : new CSVPath(vpath + REVISION_MARK + version);
    }

    @Override
    public String getName() {
        return vpath.getName();
    }

    @Override
    public CSDir getParent() throws CSException {
        if (vpath.equals(vpath.getArea())) {
            return null;
        }
        CSFile parent = client.getFile(vpath.getParentPath());
        return parent instanceof CSDir ? (CSDir) parent : null;
    }

    @Override
    public CSNode[] getChildren() throws CSException {
        return new CSNode[0];
    }

    @Override
    public boolean isValid() {
        try {
            if (version != 0) {
                return new File(historyDir(), version + ".properties").isFile();
            }
            return getKind() == KIND_HOLE ? "t".equals(meta().getProperty(DELETED)) : file().exists();
        } catch (CSException e) {
            return false;
        }
    }

    public boolean isReadable() throws CSException {
        return isValid();
    }

    /** True in a workarea when no other user holds the lock. */
    public boolean isWritable() throws CSException {
        CSUser lockOwner = getLockOwner();
        return version == 0 && inWorkarea() && isValid() && (lockOwner == null || lockOwner.getName().equals(userName()));
    }

    public boolean isPermitted(CSOperation operation) throws CSException {
        return getArea().getBranch().isPermitted(operation);
    }

    @Override
    public int getAssetType() {
        return ASSET_FILE;
    }

    public CSArea getArea() throws CSException {
        return CSRoot.area(client, vpath.getArea());
    }

    // ---- people and dates

    private Date date(String key) throws CSException {
        String v = meta().getProperty(key);
        return v != null ? new Date(number(v)) : new Date(file().lastModified());
    }

    public Date getCreationDate() throws CSException {
        return date(CREATED);
    }

    public Date getContentModificationDate() throws CSException {
        return date(MODIFIED);
    }

    public Date getAttributeModificationDate() throws CSException {
        Properties m = meta();
        return date(m.getProperty(ATTR_MODIFIED) != null ? ATTR_MODIFIED : MODIFIED);
    }

    private String person(Properties m, String key) {
        String name = m.getProperty(key);
        if (name == null) {
            name = m.getProperty(OWNER, System.getProperty("wcm.user", "admin"));
        }
        return name;
    }

    public CSUser getOwner() throws CSException {
        return CSPrincipalManager.user(person(meta(), OWNER));
    }

    public CSUser getCreator() throws CSException {
        return CSPrincipalManager.user(person(meta(), CREATOR));
    }

    public CSUser getLastModifier() throws CSException {
        return CSPrincipalManager.user(person(meta(), MODIFIER));
    }

    /** The file's group, else the group of its workarea. */
    public CSGroup getGroup() throws CSException {
        String group = meta().getProperty(GROUP);
        if (group != null) {
            return CSPrincipalManager.group(group);
        }
        CSArea area = getArea();
        return area instanceof CSWorkarea ? ((CSWorkarea) area).getGroup() : null;
    }

    // ---- locks (kept per branch: relative path -> workarea, owner, date, comment)

    String[] lockEntry() throws CSException {
        if (vpath.getArea() == null) {
            return null;
        }
        String v = CSRoot.readProperties(new File(branchDir(), CSRoot.LOCKS)).getProperty(relPath());
        return v == null ? null : v.split("\t", 4);
    }

    static void setLock(File branchDir, String relPath, String[] entry) throws CSException {
        synchronized (CSRoot.LOCK) {
            File f = new File(branchDir, CSRoot.LOCKS);
            Properties locks = CSRoot.readProperties(f);
            if (entry == null) {
                locks.remove(relPath);
            } else {
                locks.setProperty(relPath, String.join("\t", entry));
            }
            CSRoot.writeProperties(f, locks);
        }
    }

    /** Locks the file in its workarea for the current user; the result is a CSPathStatus code. */
    int lockHere(String comment) throws CSException {
        synchronized (CSRoot.LOCK) {
            if (getKind() != KIND_SIMPLE_FILE || !isValid()) {
                return CSPathStatus.NOT_FOUND;
            }
            if (lockEntry() != null) {
                return CSPathStatus.LOCKED;
            }
            setLock(branchDir(), relPath(), new String[] {vpath.getArea().getName(), userName(),
                String.valueOf(System.currentTimeMillis()), comment == null ? "" : comment});
            return CSPathStatus.OK;
        }
    }

    /** Drops the lock on the path when this path's workarea holds it. */
    void releaseLock(CSVPath path) throws CSException {
        File branchDir = client.getRoot().toFile(path.getBranch());
        String rel = path.getAreaRelativePath().toString();
        synchronized (CSRoot.LOCK) {
            String v = CSRoot.readProperties(new File(branchDir, CSRoot.LOCKS)).getProperty(rel);
            if (v != null && v.split("\t", 4)[0].equals(path.getArea().getName())) {
                setLock(branchDir, rel, null);
            }
        }
    }

    public boolean isLocked() throws CSException {
        return lockEntry() != null;
    }

    public CSUser getLockOwner() throws CSException {
        String[] e = lockEntry();
        return e == null ? null : CSPrincipalManager.user(e[1]);
    }

    /** The workarea that holds the lock. */
    public CSVPath getLockAreaVPath() throws CSException {
        String[] e = lockEntry();
        return e == null ? null : vpath.getBranch().concat(CSVPath.WORKAREA).concat(e[0]);
    }

    // ---- revisions (kept per branch under .cshistory/<relative path>/<n> and <n>.properties)

    static long latestRevision(File historyDir) {
        long latest = 0;
        String[] names = historyDir.list();
        for (String n : names == null ? new String[0] : names) {
            if (n.endsWith(".properties")) {
                latest = Math.max(latest, number(n.substring(0, n.length() - ".properties".length())));
            }
        }
        return latest;
    }

    /** The submitted revision n of this file (a hole for a revision that deleted it), or null. */
    CSFile revision(long n) throws CSException {
        File meta = new File(historyDir(), n + ".properties");
        if (n <= 0 || !meta.isFile()) {
            return null;
        }
        boolean deleted = "t".equals(CSRoot.readProperties(meta).getProperty(DELETED));
        return deleted ? new CSHole(client, vpath, n) : new CSSimpleFileImpl(client, vpath, n);
    }

    public long getRevisionNumber() throws CSException {
        return version != 0 ? version : number(meta().getProperty(REVISION));
    }

    public String getRevisionString() throws CSException {
        return String.valueOf(getRevisionNumber());
    }

    private Properties revisionMeta() throws CSException {
        long n = getRevisionNumber();
        return n <= 0 ? new Properties() : CSRoot.readProperties(new File(historyDir(), n + ".properties"));
    }

    public String getRevisionComment() throws CSException {
        return revisionMeta().getProperty(COMMENT);
    }

    /** The record of the submit that made the revision this file is (or is based on); null if never submitted. */
    public CSSubmitRecord getSubmitRecord() throws CSException {
        Properties m = revisionMeta();
        if (m.getProperty(SUBMIT_DATE) == null) {
            return null;
        }
        return new CSSubmitRecord(new Date(number(m.getProperty(SUBMIT_DATE))), m.getProperty(SUBMITTER),
            m.getProperty(SUBMIT_COMMENT), m.getProperty(INFO_COMMENT));
    }

    /** The revision this one follows; for a hole, the last revision that had content. */
    public CSFileStatus[] getPredecessors() throws CSException {
        long n = version != 0 ? version - 1 : getRevisionNumber();
        CSFile previous = revision(n);
        while (getKind() == KIND_HOLE && previous instanceof CSHole) {
            previous = revision(--n);
        }
        return previous == null ? new CSFileStatus[0] : new CSFileStatus[] {new CSFileStatus(previous)};
    }

    /** The submitted revisions, latest first, at most max of them. */
    public CSFile[] getFileRevisionHistory(int max) throws CSException {
        List<CSFile> list = new ArrayList<CSFile>();
        for (long n = latestRevision(historyDir()); n > 0 && list.size() < max; n--) {
            CSFile r = revision(n);
            if (r != null) {
                list.add(r);
            }
        }
        return list.toArray(new CSFile[0]);
    }

    /** Makes this workarea file what the given revision was (content and extended attributes). */
    public void revert(CSFile revision) throws CSException {
        checkWritable();
        if (revision instanceof CSHole) {
            delete();
            return;
        }
        if (!(revision instanceof CSSimpleFile)) {
            throw new CSInvalidVPathException(3, "not a file revision: " + revision);
        }
        CSSimpleFile from = (CSSimpleFile) revision;
        CSSimpleFile.writeAll(file(), from.read(0, -1));
        Properties m = stamp(meta(), userName());
        m.remove(DELETED);
        m.stringPropertyNames().stream().filter(k -> k.startsWith(EA)).forEach(m::remove);
        Properties source = from.meta();
        for (String k : source.stringPropertyNames()) {
            if (k.startsWith(EA)) {
                m.setProperty(k, source.getProperty(k));
            }
        }
        CSRoot.writeMeta(file(), m);
    }

    // ---- workarea state

    /** A workarea file that was never submitted, or was changed since its last submit or update. */
    public boolean isModified() throws CSException {
        if (version != 0 || !inWorkarea() || getKind() == KIND_DIR) {
            return false;
        }
        Properties m = meta();
        return "t".equals(m.getProperty(CHANGED)) || number(m.getProperty(REVISION)) == 0;
    }

    public boolean isPrivateToWorkarea() throws CSException {
        return "t".equals(meta().getProperty(PRIVATE));
    }

    public void setPrivateToWorkarea(boolean value) throws CSException {
        checkWritable();
        Properties m = meta();
        m.setProperty(PRIVATE, value ? "t" : "f");
        CSRoot.writeMeta(file(), m);
    }

    /** The ids of the workflow tasks that hold this file. */
    public int[] getRelatedTaskIds() throws CSException {
        return CSWorkflowEngine.taskIdsHolding(vpath);
    }

    // ---- delete, copy, rename

    public void delete() throws CSException {
        checkWritable();
        if (vpath.equals(vpath.getArea())) {
            throw new CSInvalidVPathException(3, "the root of an area cannot be deleted: " + vpath);
        }
        if (getKind() != KIND_HOLE) {
            deleteNode(file(), vpath);
        }
    }

    /** Deletes a node; a file that was ever submitted leaves a hole. True when a hole is left. */
    boolean deleteNode(File f, CSVPath path) throws CSException {
        Properties m = CSRoot.readMeta(f);
        if (f.isDirectory()) {
            boolean holes = false;
            for (String n : CSRoot.list(f)) {
                holes |= deleteNode(new File(f, n), path.concat(n));
            }
            if (!holes) {
                CSRoot.remove(f);
                return false;
            }
        } else {
            releaseLock(path);
            if (f.exists() && !f.delete()) {
                throw new CSInvalidVPathException(1, "cannot delete " + path);
            }
            if (number(m.getProperty(REVISION)) == 0) {
                CSRoot.remove(f);
                return false;
            }
            m.stringPropertyNames().stream().filter(k -> k.startsWith(PARENT) || k.startsWith(CHILD)).forEach(m::remove);
        }
        m.setProperty(DELETED, "t");
        CSRoot.writeMeta(f, stamp(m, userName()));
        return true;
    }

    /**
     * Copies this file or directory to the vpath; into it when the vpath names a directory or area. A workarea
     * copy is a new change there; the extended attributes go along.
     */
    public CSFile copy(CSVPath dest, boolean overwrite) throws CSException {
        CSNode target = client.getRoot().lookupByVPath(dest);
        CSVPath to = target instanceof CSDir || target instanceof CSArea ? target.getVPath().concat(getName()) : dest;
        if (to.getAreaType() != 0) {
            throw new CSReadOnlyFileSystemException(4, to + " is not in a workarea and cannot be changed");
        }
        copyTo(this, client.getRoot().lookupByVPath(to.getPathNoServer()), to, overwrite);
        return client.getFile(to);
    }

    private void copyTo(CSFile from, CSNode existing, CSVPath to, boolean overwrite) throws CSException {
        File target = client.getRoot().toFile(to);
        Properties m = existing instanceof CSFile ? ((CSFile) existing).meta() : new Properties();
        if (from instanceof CSDir) {
            if (existing != null && !(existing instanceof CSDir) && !(existing instanceof CSHole)) {
                throw new CSObjectAlreadyExistsException(5, to + " exists and is not a directory");
            }
            CSRoot.mkdirs(target);
            m.remove(DELETED);
            CSRoot.writeMeta(target, stamp(m, userName()));
            for (CSNode child : from.getChildren()) {
                if (child instanceof CSFile && !(child instanceof CSHole)) {
                    CSVPath childTo = to.concat(child.getName());
                    copyTo((CSFile) child, client.getRoot().lookupByVPath(childTo), childTo, overwrite);
                }
            }
        } else if (from instanceof CSSimpleFile) {
            if (existing != null && !(existing instanceof CSHole) && !overwrite) {
                throw new CSObjectAlreadyExistsException(5, to + " already exists");
            }
            if (existing instanceof CSDir) {
                throw new CSObjectAlreadyExistsException(5, to + " is a directory");
            }
            CSSimpleFile.writeAll(target, ((CSSimpleFile) from).read(0, -1));
            m.remove(DELETED);
            m.stringPropertyNames().stream().filter(k -> k.startsWith(EA)).forEach(m::remove);
            Properties source = from.meta();
            for (String k : source.stringPropertyNames()) {
                if (k.startsWith(EA)) {
                    m.setProperty(k, source.getProperty(k));
                }
            }
            if (m.getProperty(REVISION) == null) {
                m.setProperty(REVISION, String.valueOf(latestRevision(historyDir(
                    client.getRoot().toFile(to.getBranch()), to.getAreaRelativePath().toString()))));
            }
            CSRoot.writeMeta(target, stamp(m, userName()));
        }
    }

    /** Gives the file or directory a new name in the same directory. */
    public void rename(String newName, boolean overwrite) throws CSException {
        moveTo(vpath.getParentPath().concat(newName), overwrite);
    }

    /** Moves the file or directory to the path in its area; into it when the path names a directory. */
    public void move(CSAreaRelativePath path, boolean overwrite) throws CSException {
        CSVPath to = vpath.getArea().concat(path.toString());
        CSNode target = client.getRoot().lookupByVPath(to);
        moveTo(target instanceof CSDir ? to.concat(getName()) : to, overwrite);
    }

    private void moveTo(CSVPath to, boolean overwrite) throws CSException {
        checkWritable();
        if (to.equals(vpath) || vpath.contains(to) || getKind() == KIND_HOLE) {
            throw new CSInvalidVPathException(3, "cannot move " + vpath + " to " + to);
        }
        CSNode existing = client.getRoot().lookupByVPath(to);
        if (existing != null && !(existing instanceof CSHole) && !overwrite) {
            throw new CSObjectAlreadyExistsException(5, to + " already exists");
        }
        File target = client.getRoot().toFile(to);
        if (existing != null) {
            CSRoot.remove(target);
        }
        CSRoot.copyTree(file(), target);
        restamp(target, to);
        deleteNode(file(), vpath);
    }

    /** After a move: each file is a change at its new path, based on that path's last revision. */
    private void restamp(File f, CSVPath path) throws CSException {
        Properties m = CSRoot.readMeta(f);
        if (f.isDirectory()) {
            for (String n : CSRoot.list(f)) {
                restamp(new File(f, n), path.concat(n));
            }
        } else {
            m.setProperty(REVISION, String.valueOf(latestRevision(historyDir(client.getRoot().toFile(path.getBranch()),
                path.getAreaRelativePath().toString()))));
        }
        CSRoot.writeMeta(f, stamp(m, userName()));
    }

    // ---- associations (kept on both ends: parent.<type> and child.<type>, one vpath a line)

    private static String pathOf(CSAssociatable a) {
        if (a instanceof CSFile) {
            return ((CSFile) a).vpath.getPathNoServer().toString();
        }
        return a instanceof CSAssociation.VPathAsset ? ((CSAssociation.VPathAsset) a).vpath.getPathNoServer().toString()
            : null;
    }

    private static void addLink(CSAssociatable node, String key, String path) throws CSException {
        if (node instanceof CSFile && ((CSFile) node).version == 0) {
            File f = ((CSFile) node).file();
            synchronized (CSRoot.LOCK) {
                Properties m = CSRoot.readMeta(f);
                List<String> list = CSRoot.split(m.getProperty(key));
                if (!list.contains(path)) {
                    list.add(path);
                    m.setProperty(key, String.join("\n", list));
                    CSRoot.writeMeta(f, m);
                }
            }
        }
    }

    private void removeLinks(String prefix, String otherPrefix, String type) throws CSException {
        File f = file();
        String self = vpath.getPathNoServer().toString();
        synchronized (CSRoot.LOCK) {
            Properties m = CSRoot.readMeta(f);
            for (String key : m.stringPropertyNames()) {
                if (key.startsWith(prefix) && (type == null || key.equals(prefix + type))) {
                    for (String other : CSRoot.split(m.getProperty(key))) {
                        File of = client.getRoot().toFile(new CSVPath(other));
                        Properties om = CSRoot.readMeta(of);
                        String otherKey = otherPrefix + key.substring(prefix.length());
                        List<String> list = CSRoot.split(om.getProperty(otherKey));
                        if (list.remove(self)) {
                            om.setProperty(otherKey, String.join("\n", list));
                            CSRoot.writeMeta(of, om);
                        }
                    }
                    m.remove(key);
                }
            }
            CSRoot.writeMeta(f, m);
        }
    }

    private CSAssociation[] link(CSAssociatable[] others, String type, boolean asParents, boolean replace)
        throws CSException {
        if (replace) {
            removeLinks(asParents ? PARENT : CHILD, asParents ? CHILD : PARENT, type);
        }
        List<CSAssociation> made = new ArrayList<CSAssociation>();
        String self = vpath.getPathNoServer().toString();
        for (CSAssociatable other : others) {
            String path = pathOf(other);
            if (path == null) {
                continue;
            }
            addLink(this, (asParents ? PARENT : CHILD) + type, path);
            addLink(other, (asParents ? CHILD : PARENT) + type, self);
            made.add(asParents ? new CSAssociation(other, this, type) : new CSAssociation(this, other, type));
        }
        return made.toArray(new CSAssociation[0]);
    }

    /** Makes the given nodes parents of this file under the association type (replacing that type's parents). */
    public CSAssociation[] createParentAssociations(CSAssociatable[] parents, String type, boolean replace)
        throws CSException {
        return link(parents, type, true, replace);
    }

    /** Makes the given nodes children of this file under the association type (replacing that type's children). */
    public CSAssociation[] createChildAssociations(CSAssociatable[] children, String type, boolean replace)
        throws CSException {
        return link(children, type, false, replace);
    }

    private CSAssociation[] associations(String prefix, String type) throws CSException {
        List<CSAssociation> list = new ArrayList<CSAssociation>();
        Properties m = meta();
        for (String key : m.stringPropertyNames()) {
            if (key.startsWith(prefix) && (type == null || key.equals(prefix + type))) {
                String t = key.substring(prefix.length());
                for (String path : CSRoot.split(m.getProperty(key))) {
                    CSVPath other = new CSVPath(path);
                    CSFile file = client.getFile(other);
                    CSAssociatable a = file != null ? file : CSAssociation.forVPath(client, other);
                    list.add(prefix.equals(PARENT) ? new CSAssociation(a, this, t) : new CSAssociation(this, a, t));
                }
            }
        }
        return list.toArray(new CSAssociation[0]);
    }

    public CSAssociation[] getParentAssociations(String type) throws CSException {
        return associations(PARENT, type);
    }

    public CSAssociation[] getChildAssociations(String type, boolean recursive, boolean includeBroken)
        throws CSException {
        // The recursive and includeBroken arguments are ignored in this stub: only the direct
        // child links stored on this file are returned, including those whose other end no longer
        // exists.
        return associations(CHILD, type);
    }

    public void deleteParentAssociations(String type) throws CSException {
        removeLinks(PARENT, CHILD, type);
    }

    // ---- query attributes

    /** The standard attributes and extended attributes that store queries test and sort by. */
    BiFunction<String, CSInfoType, String> attributes() {
        Properties[] cache = new Properties[1];
        return (name, infoType) -> {
            try {
                if (cache[0] == null) {
                    cache[0] = meta();
                }
                Properties m = cache[0];
                if (infoType != CSInfoType.EXTENDED) {
                    String v = standardAttribute(name, m);
                    if (v != null || infoType == CSInfoType.STANDARD) {
                        return v;
                    }
                }
                return m.getProperty(EA + name);
            } catch (CSException e) {
                throw new IllegalStateException(e);
            }
        };
    }

    private static String bool(boolean b) {
        return b ? "t" : "f";
    }

    private String standardAttribute(String name, Properties m) throws CSException {
        int kind = getKind();
        switch (name) {
            case "vpath":
                return vpath.toString();
            case "name":
                return getName();
            case "areaRelativePath":
                return relPath();
            case "kind":
                return String.valueOf(kind);
            case "size":
                return String.valueOf(this instanceof CSSimpleFile ? ((CSSimpleFile) this).getSize() : 0);
            case "contentModificationDate":
                return String.valueOf(getContentModificationDate().getTime());
            case "creationDate":
                return String.valueOf(getCreationDate().getTime());
            case "attributeModificationDate":
                return String.valueOf(getAttributeModificationDate().getTime());
            case "owner":
                return person(m, OWNER);
            case "lastModifier":
                return person(m, MODIFIER);
            case "group":
                CSGroup group = getGroup();
                return group == null ? null : group.getName();
            case "revisionNumber":
                return String.valueOf(getRevisionNumber());
            case "modified":
                return bool(isModified());
            case "privateToWorkarea":
                return bool(isPrivateToWorkarea());
            case "readable":
            case "canEdit":
                return bool(name.equals("readable") ? isReadable() : isWritable());
            case "isDeleted":
                return bool(kind == KIND_HOLE);
            case "isDeletedDir":
                return bool(kind == KIND_HOLE && file().isDirectory());
            case "isNonDeletedDir":
                return bool(kind == KIND_DIR);
            case "isDeletedOrNonDeletedDir":
                return bool(kind == KIND_DIR || (kind == KIND_HOLE && file().isDirectory()));
            case "isDeletedSymlink":
            case "isDeletedOrNonDeletedSymlink":
                return bool(false);
            case "locked":
                return bool(isLocked());
            case "lockOwner":
            case "lockAreaName":
            case "lockCreationDate":
            case "lockComment":
                String[] lock = lockEntry();
                int i = name.equals("lockAreaName") ? 0 : name.equals("lockOwner") ? 1 : name.equals("lockCreationDate") ? 2 : 3;
                return lock == null ? null : lock[i];
            default:
                return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CSFile && o.getClass() == getClass() && ((CSFile) o).vpath.equals(vpath)
            && ((CSFile) o).version == version;
    }

    @Override
    public int hashCode() {
        return vpath.hashCode() + (int) version;
    }

    @Override
    public String toString() {
        return vpath + (version == 0 ? "" : ";" + version);
    }
}
