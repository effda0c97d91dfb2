// Stand-in for the platform type com.melvaza.cssdk.filesys.CSBranch: a branch of a store with its staging area,
// editions, workareas and sub-branches; its permission entries are kept in its record in the store.
package com.melvaza.cssdk.filesys;

import com.melvaza.cssdk.access.CSGroup;
import com.melvaza.cssdk.access.CSOperation;
import com.melvaza.cssdk.access.CSPermissionEntry;
import com.melvaza.cssdk.access.CSPrincipal;
import com.melvaza.cssdk.access.CSPrincipalManager;
import com.melvaza.cssdk.access.CSRole;
import com.melvaza.cssdk.access.CSRoleManager;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSInvalidNameException;
import com.melvaza.cssdk.common.CSIterator;
import com.melvaza.cssdk.filesys.impl.CSStagingImpl;
import com.melvaza.cssdk.filesys.impl.CSWorkareaImpl;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public class CSBranch implements CSNode {

    /** The edition that each branch starts with. */
    static final String FIRST_EDITION = "INITIAL";

    /** The user who holds every operation. */
    private static final String DEFAULT_USER = "admin";

    /** The key of the branch's record that holds its permission entries, a line each: user|group:name:role. */
    private static final String PERMISSIONS = "permissions";

    private final CSClient client;
    private final CSVPath vpath;

    CSBranch(CSClient client, CSVPath vpath) {
        this.client = client;
        this.vpath = vpath;
    }

    File dir() throws CSException {
        return client.getRoot().toFile(vpath);
    }

    private Properties meta() throws CSException {
        return CSRoot.readMeta(dir());
    }

    public CSClient getClient() {
        return client;
    }

    @Override
    public CSVPath getVPath() {
        return vpath;
    }

    @Override
    public String getName() {
        return vpath.getName();
    }

    @Override
    public int getKind() {
        return KIND_BRANCH;
    }

    @Override
    public CSNode getParent() throws CSException {
        return client.getRoot().lookupByVPath(vpath.getParentPath());
    }

    @Override
    public CSNode[] getChildren() throws CSException {
        List<CSNode> children = new ArrayList<CSNode>(Arrays.asList(getSubBranches()));
        children.add(getStaging());
        children.addAll(Arrays.asList(getWorkareas()));
        return children.toArray(new CSNode[0]);
    }

    @Override
    public boolean isValid() throws CSException {
        return dir().isDirectory();
    }

    public String getDescription() throws CSException {
        return meta().getProperty(CSArea.DESCRIPTION, "");
    }

    /** When the branch was made. */
    public Date getCreationDate() throws CSException {
        try {
            return new Date(Files.readAttributes(dir().toPath(), BasicFileAttributes.class).creationTime().toMillis());
        } catch (IOException e) {
            throw new CSException(e);
        }
    }

    /** When the branch last changed. */
    public Date getLastModificationDate() throws CSException {
        return new Date(dir().lastModified());
    }

    public CSUser getOwner() throws CSException {
        return CSPrincipalManager.user(meta().getProperty(CSArea.OWNER, DEFAULT_USER));
    }

    public void setDescription(String description) throws CSException {
        setProperty(CSArea.DESCRIPTION, description == null ? "" : description);
    }

    public void setGroup(CSGroup group) throws CSException {
        setProperty(CSArea.GROUP, group == null ? "" : group.getName());
    }

    private void setProperty(String key, String value) throws CSException {
        synchronized (CSRoot.LOCK) {
            Properties m = meta();
            m.setProperty(key, value);
            CSRoot.writeMeta(dir(), m);
        }
    }

    public CSStaging getStaging() throws CSException {
        return new CSStagingImpl(client, vpath.concat(CSVPath.STAGING));
    }

    /** The branch's oldest edition. */
    public CSEdition getFirstEdition() throws CSException {
        File editions = new File(dir(), CSVPath.EDITION);
        CSRoot.mkdirs(new File(editions, FIRST_EDITION));
        return new CSEdition(client, vpath.concat(CSVPath.EDITION).concat(FIRST_EDITION));
    }

    public CSBranch[] getSubBranches() throws CSException {
        List<CSBranch> list = new ArrayList<CSBranch>();
        for (String name : CSRoot.list(dir())) {
            if (!CSRoot.isReserved(name) && new File(dir(), name).isDirectory()) {
                list.add(new CSBranch(client, vpath.concat(name)));
            }
        }
        return list.toArray(new CSBranch[0]);
    }

    public CSWorkarea[] getWorkareas() throws CSException {
        List<CSWorkarea> list = new ArrayList<CSWorkarea>();
        File dir = new File(dir(), CSVPath.WORKAREA);
        for (String name : CSRoot.list(dir)) {
            if (new File(dir, name).isDirectory()) {
                list.add(new CSWorkareaImpl(client, vpath.concat(CSVPath.WORKAREA).concat(name)));
            }
        }
        return list.toArray(new CSWorkarea[0]);
    }

    public int getWorkareaCount() throws CSException {
        return getWorkareas().length;
    }

    /**
     * The workareas the user can reach: all for the default user, else those he owns or whose group holds him, and
     * all when a permission entry of the branch gives him a role.
     */
    public CSWorkarea[] getWorkareasForUser(CSUser user, boolean unused) throws CSException {
        boolean all = DEFAULT_USER.equals(user.getName()) || getRoles(user).length > 0;
        List<CSWorkarea> list = new ArrayList<CSWorkarea>();
        for (CSWorkarea wa : getWorkareas()) {
            CSGroup group = wa.getGroup();
            if (all || wa.getOwner().equals(user) || (group != null && hasMember(group, user))) {
                list.add(wa);
            }
        }
        return list.toArray(new CSWorkarea[0]);
    }

    private static boolean hasMember(CSGroup group, CSUser user) throws CSException {
        CSIterator users = group.getUsers(true);
        while (users.hasNext()) {
            if (user.equals(users.next())) {
                return true;
            }
        }
        return false;
    }

    private static void checkName(String name) throws CSException {
        if (name == null || name.trim().isEmpty() || name.contains("/") || name.contains("\\")
            || CSRoot.isReserved(name) || name.equals("..")) {
            throw new CSInvalidNameException(6, "invalid name '" + name + "'");
        }
    }

    private static Properties stamp(CSUser owner, CSGroup group, String description) {
        Properties m = new Properties();
        m.setProperty(CSArea.OWNER, owner == null ? DEFAULT_USER : owner.getName());
        if (group != null) {
            m.setProperty(CSArea.GROUP, group.getName());
        }
        m.setProperty(CSArea.DESCRIPTION, description == null ? "" : description);
        m.setProperty(CSArea.CREATED, String.valueOf(System.currentTimeMillis()));
        return m;
    }

    /**
     * Creates a sub-branch whose staging area (and first edition) starts as a copy of the given edition; each file
     * so copied is the new branch's revision 1.
     */
    public CSBranch createSubBranch(String name, CSUser owner, CSGroup group, String description, CSEdition base,
        int flags) throws CSException {
        checkName(name);
        File dir = new File(dir(), name);
        synchronized (CSRoot.LOCK) {
            if (dir.exists()) {
                throw new CSObjectAlreadyExistsException(5, vpath.concat(name) + " already exists");
            }
            File staging = new File(dir, CSVPath.STAGING);
            if (base != null && base.dir().isDirectory()) {
                CSRoot.copyTree(base.dir(), staging);
            }
            CSRoot.mkdirs(staging);
            CSRoot.mkdirs(new File(dir, CSVPath.WORKAREA));
            seed(staging, "", dir);
            CSRoot.copyTree(staging, new File(dir, CSVPath.EDITION + "/" + FIRST_EDITION));
            CSRoot.writeMeta(dir, stamp(owner, group, description));
        }
        return new CSBranch(client, vpath.concat(name));
    }

    /** Makes every file of a new branch's staging area its revision 1. */
    private void seed(File dir, String rel, File branchDir) throws CSException {
        for (String name : CSRoot.list(dir)) {
            File f = new File(dir, name);
            String path = rel.isEmpty() ? name : rel + "/" + name;
            Properties m = CSRoot.readMeta(f);
            if (f.isDirectory()) {
                seed(f, path, branchDir);
                continue;
            }
            if (!f.isFile()) {
                CSRoot.remove(f);
                continue;
            }
            m.stringPropertyNames().stream().filter(k -> k.startsWith(CSFile.PARENT) || k.startsWith(CSFile.CHILD))
                .forEach(m::remove);
            m.setProperty(CSFile.REVISION, "1");
            m.setProperty(CSFile.CHANGED, "f");
            CSRoot.writeMeta(f, m);
            File history = CSFile.historyDir(branchDir, path);
            CSRoot.copyTree(f, new File(history, "1"));
            Properties record = new Properties();
            record.putAll(m);
            record.setProperty(CSFile.SUBMITTER, m.getProperty(CSFile.OWNER, DEFAULT_USER));
            record.setProperty(CSFile.SUBMIT_DATE, String.valueOf(System.currentTimeMillis()));
            CSRoot.writeProperties(new File(history, "1.properties"), record);
            CSRoot.metaFile(new File(history, "1")).delete();
        }
    }

    /** Creates a workarea whose files start as those of the given edition (or of staging). */
    public CSWorkarea createWorkarea(String name, CSUser owner, CSGroup group, String description, CSEdition base)
        throws CSException {
        checkName(name);
        File dir = new File(dir(), CSVPath.WORKAREA + "/" + name);
        synchronized (CSRoot.LOCK) {
            if (dir.exists()) {
                throw new CSObjectAlreadyExistsException(5, vpath.concat(CSVPath.WORKAREA).concat(name)
                    + " already exists");
            }
            File from = base != null ? base.dir() : getStaging().dir();
            if (from.isDirectory()) {
                CSRoot.copyTree(from, dir);
            }
            CSRoot.mkdirs(dir);
            rebase(dir, "", dir());
            CSRoot.writeMeta(dir, stamp(owner, group, description));
        }
        return new CSWorkareaImpl(client, vpath.concat(CSVPath.WORKAREA).concat(name));
    }

    /** Bases each file of a new workarea on this branch's last revision of its path (none: a new file). */
    private void rebase(File dir, String rel, File branchDir) throws CSException {
        for (String name : CSRoot.list(dir)) {
            File f = new File(dir, name);
            String path = rel.isEmpty() ? name : rel + "/" + name;
            if (f.isDirectory()) {
                rebase(f, path, branchDir);
                continue;
            }
            long latest = CSFile.latestRevision(CSFile.historyDir(branchDir, path));
            if (!f.isFile() && latest == 0) {
                CSRoot.remove(f);
                continue;
            }
            Properties m = CSRoot.readMeta(f);
            m.setProperty(CSFile.REVISION, String.valueOf(latest));
            m.setProperty(CSFile.CHANGED, latest > 0 ? "f" : "t");
            CSRoot.writeMeta(f, m);
        }
    }

    /** Deletes the branch with all its areas, history and permission entries. */
    public void delete() throws CSException {
        synchronized (CSRoot.LOCK) {
            CSRoot.remove(dir());
        }
    }

    // ---- permissions

    /** The entries of this branch and the branches above it whose principal and role are known (flags not kept). */
    private List<CSPermissionEntry> effectiveEntries() throws CSException {
        List<CSPermissionEntry> all = new ArrayList<CSPermissionEntry>();
        CSRoleManager roles = client.getRoleManager();
        for (CSVPath b = vpath; b != null && b.getPathNoServer().toString().split("/").length > 2;
            b = b.getParentPath()) {
            for (String e : CSRoot.split(CSRoot.readMeta(client.getRoot().toFile(b)).getProperty(PERMISSIONS))) {
                String name = e.substring(e.indexOf(':') + 1, e.lastIndexOf(':'));
                CSPrincipal p = e.startsWith("group:") ? CSPrincipalManager.group(name)
                    : CSPrincipalManager.knownUser(name);
                CSRole role = roles.lookupRole(e.substring(e.lastIndexOf(':') + 1));
                if (p != null && role != null) {
                    all.add(roles.createPermissionEntry(p, role, 0));
                }
            }
        }
        return all;
    }

    public void addPermissionEntry(CSPermissionEntry entry) throws CSException {
        String line = (entry.getPrincipal() instanceof CSGroup ? "group:" : "user:") + entry.getPrincipal().getName()
            + ":" + entry.getRole().getName();
        synchronized (CSRoot.LOCK) {
            List<String> lines = CSRoot.split(meta().getProperty(PERMISSIONS));
            if (lines.contains(line)) {
                throw new CSObjectAlreadyExistsException(5, "permission entry " + entry + " exists on " + vpath);
            }
            lines.add(line);
            setProperty(PERMISSIONS, String.join("\n", lines));
        }
    }

    /** The roles that the permission entries here and above give the user. */
    public CSRole[] getRoles(CSUser user) throws CSException {
        Set<CSRole> roles = new LinkedHashSet<CSRole>();
        for (CSPermissionEntry e : effectiveEntries()) {
            if (e.appliesTo(user)) {
                roles.add(e.getRole());
            }
        }
        return roles.toArray(new CSRole[0]);
    }

    /** The users that the permission entries here and above give one of the roles. */
    public CSUser[] getUsersWithAnyRoles(String[] roleNames) throws CSException {
        Set<CSUser> users = new LinkedHashSet<CSUser>();
        List<String> names = Arrays.asList(roleNames == null ? new String[0] : roleNames);
        for (CSPermissionEntry e : effectiveEntries()) {
            if (!names.contains(e.getRole().getName())) {
                continue;
            }
            CSPrincipal p = e.getPrincipal();
            if (p instanceof CSUser) {
                users.add((CSUser) p);
            } else if (p instanceof CSGroup) {
                CSIterator members = ((CSGroup) p).getUsers(true);
                while (members.hasNext()) {
                    users.add((CSUser) members.next());
                }
            }
        }
        return users.toArray(new CSUser[0]);
    }

    /** The default user may do everything; another user what a role of his here or above allows. */
    public boolean isPermitted(CSOperation operation) throws CSException {
        CSUser user = client.getCurrentUser();
        if (DEFAULT_USER.equals(user.getName())) {
            return true;
        }
        for (CSRole role : getRoles(user)) {
            if (role.allows(operation)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CSBranch && ((CSBranch) o).vpath.equals(vpath);
    }

    @Override
    public int hashCode() {
        return vpath.hashCode();
    }

    @Override
    public String toString() {
        return vpath.toString();
    }
}
