// Stand-in for the platform type com.melvaza.cssdk.filesys.CSWorkarea: a user's or group's area of a branch, where files
// are changed, locked, submitted to staging and updated from it.
package com.melvaza.cssdk.filesys;

import com.melvaza.cssdk.access.CSGroup;
import com.melvaza.cssdk.access.CSPrincipalManager;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSObjectNotFoundException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;

public abstract class CSWorkarea extends CSArea {

    /** Overwrite flag that lets a submit or update replace what is there. */
    static final int OVERWRITE = 3;

    private static final AtomicLong UPDATES = new AtomicLong();

    protected CSWorkarea(CSClient client, CSVPath vpath) {
        super(client, vpath);
    }

    @Override
    public int getKind() {
        return KIND_WORKAREA;
    }

    public CSUser getOwner() throws CSException {
        return CSPrincipalManager.user(areaMeta().getProperty(OWNER, System.getProperty("wcm.user", "admin")));
    }

    public CSGroup getGroup() throws CSException {
        return CSPrincipalManager.group(areaMeta().getProperty(GROUP));
    }

    public void setGroup(CSGroup group) throws CSException {
        setAreaProperty(GROUP, group == null ? "" : group.getName());
    }

    public String getDescription() throws CSException {
        return areaMeta().getProperty(DESCRIPTION, "");
    }

    public void setDescription(String description) throws CSException {
        setAreaProperty(DESCRIPTION, description == null ? "" : description);
    }

    public boolean isWritable() throws CSException {
        return isValid();
    }

    public CSDir createDirectory(CSAreaRelativePath path) throws CSException {
        return getRootDir().createChildDirectory(path.toString());
    }

    /** Creates an empty file (and the directories on the way); a hole there becomes the file again. */
    public CSSimpleFile createSimpleFile(CSAreaRelativePath path) throws CSException {
        CSVPath target = vpath.concat(path.toString());
        CSNode existing = client.getRoot().lookupByVPath(target);
        if (existing != null && !(existing instanceof CSHole)) {
            throw new CSObjectAlreadyExistsException(5, target + " already exists");
        }
        CSAreaRelativePath parent = path.getParentPath();
        if (parent != null && !parent.toString().isEmpty() && !(getFile(parent) instanceof CSDir)) {
            createDirectory(parent);
        }
        File f = client.getRoot().toFile(target);
        Properties m = CSRoot.readMeta(f);
        CSSimpleFile.writeAll(f, new byte[0]);
        m.remove(CSFile.DELETED);
        if (m.getProperty(CSFile.REVISION) == null) {
            m.setProperty(CSFile.REVISION, String.valueOf(CSFile.latestRevision(
                CSFile.historyDir(getBranch().dir(), path.toString()))));
        }
        CSSimpleFile file = (CSSimpleFile) client.getRoot().lookupByVPath(target);
        CSRoot.writeMeta(f, file.stamp(m, client.getCurrentUser().getName()));
        return file;
    }

    public void deleteFiles(CSAreaRelativePath[] paths) throws CSException {
        for (CSAreaRelativePath path : paths) {
            CSFile file = getFile(path);
            if (file != null) {
                file.delete();
            }
        }
    }

    /** Locks the files for the current user here; a status per path (0 locked, 2 no file, 7 locked already). */
    public CSPathStatus[] lockFiles(CSPathCommentPair[] pairs) throws CSException {
        CSPathStatus[] results = new CSPathStatus[pairs.length];
        for (int i = 0; i < pairs.length; i++) {
            CSFile file = getFile(pairs[i].getPath());
            int status = file == null ? CSPathStatus.NOT_FOUND : file.lockHere(pairs[i].getComment());
            results[i] = new CSPathStatus(pairs[i].getPath(), status);
        }
        return results;
    }

    /**
     * Submits the files (a directory: its modified files and holes that are not private) to the branch's staging
     * area: each becomes the branch's next revision of its path, kept in the history, and its lock here is dropped.
     * Unless overwrite is 3, a path submitted from elsewhere since this workarea's copy is a conflict.
     */
    public void submitDirect(String submitComment, String infoComment, CSPathCommentPair[] files, int overwrite)
        throws CSException {
        List<CSFile> toSubmit = new ArrayList<CSFile>();
        List<String> comments = new ArrayList<String>();
        for (CSPathCommentPair pair : files) {
            CSFile file = getFile(pair.getPath());
            if (file == null) {
                throw new CSObjectNotFoundException(2, "no file " + vpath.concat(pair.getPath().toString()));
            }
            int before = toSubmit.size();
            collect(file, toSubmit);
            while (comments.size() < toSubmit.size()) {
                comments.add(pair.getComment());
            }
            if (before == toSubmit.size() && file instanceof CSDir) {
                ensureStagingDir(file);
            }
        }
        CSBranch branch = getBranch();
        File branchDir = branch.dir();
        String user = client.getCurrentUser().getName();
        synchronized (CSRoot.LOCK) {
            for (CSFile file : toSubmit) {
                long base = CSFile.number(file.meta().getProperty(CSFile.REVISION));
                if (CSFile.latestRevision(file.historyDir()) > base && overwrite != OVERWRITE) {
                    throw new CSConflictException(9, file.getVPath() + " was submitted from another workarea since"
                        + " this copy was taken");
                }
            }
            for (int i = 0; i < toSubmit.size(); i++) {
                submit(branchDir, toSubmit.get(i), comments.get(i), submitComment, infoComment, user);
            }
        }
    }

    private void collect(CSFile file, List<CSFile> out) throws CSException {
        if (file instanceof CSDir) {
            for (CSNode child : file.getChildren()) {
                CSFile f = (CSFile) child;
                if (f instanceof CSDir) {
                    collect(f, out);
                } else if (f.isModified() && !f.isPrivateToWorkarea()) {
                    out.add(f);
                }
            }
        } else {
            out.add(file);
        }
    }

    private void ensureStagingDir(CSFile dir) throws CSException {
        File staging = new File(getBranch().dir(), CSVPath.STAGING + "/" + dir.relPath());
        CSRoot.mkdirs(staging);
    }

    private void submit(File branchDir, CSFile file, String comment, String submitComment, String infoComment,
        String user) throws CSException {
        String rel = file.relPath();
        File history = CSFile.historyDir(branchDir, rel);
        long n = CSFile.latestRevision(history) + 1;
        Properties m = file.meta();
        m.stringPropertyNames().stream().filter(k -> k.startsWith(CSFile.PARENT) || k.startsWith(CSFile.CHILD))
            .forEach(m::remove);
        m.setProperty(CSFile.REVISION, String.valueOf(n));
        m.setProperty(CSFile.CHANGED, "f");
        Properties record = new Properties();
        record.putAll(m);
        record.setProperty(CSFile.SUBMITTER, user);
        record.setProperty(CSFile.SUBMIT_DATE, String.valueOf(System.currentTimeMillis()));
        record.setProperty(CSFile.COMMENT, comment == null ? "" : comment);
        record.setProperty(CSFile.SUBMIT_COMMENT, submitComment == null ? "" : submitComment);
        record.setProperty(CSFile.INFO_COMMENT, infoComment == null ? "" : infoComment);
        File staging = new File(branchDir, CSVPath.STAGING + "/" + rel);
        File source = file.file();
        CSRoot.mkdirs(history);
        try {
            if (file instanceof CSHole) {
                record.setProperty(CSFile.DELETED, "t");
                if (staging.isDirectory()) {
                    CSRoot.remove(staging);
                }
                Files.deleteIfExists(staging.toPath());
            } else {
                record.remove(CSFile.DELETED);
                CSRoot.mkdirs(staging.getParentFile());
                Files.copy(source.toPath(), new File(history, String.valueOf(n)).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
                Files.copy(source.toPath(), staging.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            throw new CSException(1, "cannot submit " + file.getVPath() + ": " + e.getMessage(), e);
        }
        CSRoot.writeProperties(new File(history, n + ".properties"), record);
        Properties stagingMeta = CSRoot.readMeta(staging);
        Properties kept = new Properties();
        for (String k : stagingMeta.stringPropertyNames()) {
            if (k.startsWith(CSFile.PARENT) || k.startsWith(CSFile.CHILD)) {
                kept.setProperty(k, stagingMeta.getProperty(k));
            }
        }
        kept.putAll(m);
        if (file instanceof CSHole) {
            kept.setProperty(CSFile.DELETED, "t");
        }
        CSRoot.writeMeta(staging, kept);
        Properties here = file.meta();
        here.setProperty(CSFile.REVISION, String.valueOf(n));
        here.setProperty(CSFile.CHANGED, "f");
        CSRoot.writeMeta(source, here);
        file.releaseLock(file.getVPath());
    }

    /**
     * Brings the files (all files for no paths) from the source area (the branch's staging area for none) into
     * this workarea. A file changed here is left alone unless flags is 3 (overwrite).
     */
    public CSUpdateResult update(CSAreaRelativePath[] paths, CSArea source, int flags) throws CSException {
        CSArea from = source == null ? getBranch().getStaging() : source;
        List<CSFileCmpResult> results = new ArrayList<CSFileCmpResult>();
        if (paths == null || paths.length == 0) {
            paths = new CSAreaRelativePath[] {new CSAreaRelativePath("")};
        }
        synchronized (CSRoot.LOCK) {
            for (CSAreaRelativePath path : paths) {
                update(from, path, flags == OVERWRITE, results);
            }
        }
        CSUpdateRecord record = new CSUpdateRecord("update-" + System.currentTimeMillis() + "-"
            + UPDATES.incrementAndGet(), results.size());
        return new CSUpdateResult(record, results.toArray(new CSFileCmpResult[0]));
    }

    private void update(CSArea from, CSAreaRelativePath path, boolean overwrite, List<CSFileCmpResult> results)
        throws CSException {
        File src = new File(from.dir(), path.toString());
        File dest = new File(dir(), path.toString());
        Properties srcMeta = CSRoot.readMeta(src);
        boolean srcHole = "t".equals(srcMeta.getProperty(CSFile.DELETED));
        if (src.isDirectory() && !srcHole) {
            CSRoot.mkdirs(dest);
            Properties destDirMeta = CSRoot.readMeta(dest);
            if (destDirMeta.remove(CSFile.DELETED) != null) { // a deleted folder comes back
                CSRoot.writeMeta(dest, destDirMeta);
            }
            for (String name : CSRoot.list(src)) {
                update(from, path.concat(name), overwrite, results);
            }
            return;
        }
        if (!src.isFile() && !srcHole) {
            results.add(new CSFileCmpResult(path, 0, 2, "not in " + from.getVPath()));
            return;
        }
        Properties destMeta = CSRoot.readMeta(dest);
        boolean destHole = !dest.exists() && "t".equals(destMeta.getProperty(CSFile.DELETED));
        boolean destExists = dest.isFile() || destHole;
        long srcRevision = CSFile.number(srcMeta.getProperty(CSFile.REVISION));
        long destRevision = CSFile.number(destMeta.getProperty(CSFile.REVISION));
        boolean changedHere = destExists && ("t".equals(destMeta.getProperty(CSFile.CHANGED)) || destRevision == 0);
        if (destExists && !changedHere && destRevision == srcRevision && srcHole == destHole) {
            results.add(new CSFileCmpResult(path, 0, 0, "up to date"));
            return;
        }
        if (changedHere && !overwrite) {
            results.add(new CSFileCmpResult(path, 2, 1, "kept the changes of this workarea"));
            return;
        }
        try {
            if (srcHole) {
                Files.deleteIfExists(dest.toPath());
            } else {
                CSRoot.mkdirs(dest.getParentFile());
                Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            throw new CSException(1, "cannot update " + dest + ": " + e.getMessage(), e);
        }
        Properties m = new Properties();
        m.putAll(srcMeta);
        if (from instanceof CSStaging) {
            m.setProperty(CSFile.CHANGED, "f");
        }
        CSRoot.writeMeta(dest, m);
        results.add(new CSFileCmpResult(path, destExists ? 1 : 3, 0, "updated"));
    }
}
