// Stand-in for the platform type com.melvaza.wcm.service.vpathcollection.blc.VPathCollectionProviderImpl: keeps each collection as a file of vpaths, one a line, in the branch's workarea.
package com.melvaza.wcm.service.vpathcollection.blc;

import com.melvaza.cssdk.filesys.CSAreaRelativePath;
import com.melvaza.cssdk.filesys.CSBranch;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.CSWorkarea;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * A collection lives in the first workarea of its branch, at
 * iw/config/collections/&lt;group&gt;/&lt;name&gt;.collection, so it can carry associations.
 */
public class VPathCollectionProviderImpl implements VPathCollectionProvider {

    private static final String COLLECTIONS_FOLDER = "iw/config/collections";
    private static final String COLLECTION_EXT = ".collection";

    public static String getCollectionRelativePath(String collectionName, String collectionGroup) {
        return COLLECTIONS_FOLDER + "/" + collectionGroup + "/" + collectionName + COLLECTION_EXT;
    }

    public static void checkInputParameters(String collectionName, String collectionGroup, CSBranch branch)
            throws VPathCollectionException {
        if (branch == null || !isValidName(collectionName) || !isValidName(collectionGroup)) {
            throw new VPathCollectionException("VPathCollectionBLC.badInputParameters");
        }
    }

    private static boolean isValidName(String name) {
        return StringUtils.isNotBlank(name) && !name.contains("/") && !name.contains("\\") && !name.contains("..");
    }

    @Override
    public boolean isCollectionExisting(String collectionName, String collectionGroup, CSBranch branch)
            throws VPathCollectionException {
        return findFile(collectionName, collectionGroup, branch, "VPathCollectionBLC.fileCheckFailed") != null;
    }

    @Override
    public void createCollection(Set<CSVPath> items, String collectionName, String collectionGroup, CSBranch branch)
            throws VPathCollectionException {
        if (items == null || items.contains(null)) {
            throw new VPathCollectionException("VPathCollectionBLC.badInputParameters");
        }
        if (isCollectionExisting(collectionName, collectionGroup, branch)) {
            throw new VPathCollectionException("VPathCollectionBLC.unexpectedFileFound");
        }
        CSAreaRelativePath relPath = new CSAreaRelativePath(getCollectionRelativePath(collectionName, collectionGroup));
        CSSimpleFile file;
        try {
            CSWorkarea workarea = getWorkarea(branch);
            CSDir dir = workarea.getRootDir();
            StringBuilder dirPath = new StringBuilder();
            for (String segment : relPath.getParentPath().toString().split("/")) {
                if (segment.isEmpty()) {
                    continue;
                }
                dirPath.append(dirPath.length() == 0 ? "" : "/").append(segment);
                CSFile existing = workarea.getFile(new CSAreaRelativePath(dirPath.toString()));
                dir = existing instanceof CSDir ? (CSDir) existing : dir.createChildDirectory(segment);
            }
            file = dir.createChildSimpleFile(relPath.getName());
        } catch (VPathCollectionException e) {
            throw e;
        } catch (Exception e) {
            throw new VPathCollectionException("VPathCollectionBLC.fileWriteFailed", e);
        }
        write(file, items);
    }

    @Override
    public void removeCollection(String collectionName, String collectionGroup, CSBranch branch)
            throws VPathCollectionException {
        CSSimpleFile file = getCollectionCSSimpleFile(collectionName, collectionGroup, branch);
        try {
            file.delete();
        } catch (Exception e) {
            throw new VPathCollectionException("VPathCollectionBLC.fileDeleteFailed", e);
        }
    }

    @Override
    public boolean addItems(Set<CSVPath> items, String collectionName, String collectionGroup, CSBranch branch)
            throws VPathCollectionException {
        CSSimpleFile file = getCollectionCSSimpleFile(collectionName, collectionGroup, branch);
        Set<CSVPath> collection = read(file);
        boolean changed = collection.addAll(items);
        if (changed) {
            write(file, collection);
        }
        return changed;
    }

    @Override
    public boolean deleteItems(Set<CSVPath> items, String collectionName, String collectionGroup, CSBranch branch)
            throws VPathCollectionException {
        CSSimpleFile file = getCollectionCSSimpleFile(collectionName, collectionGroup, branch);
        Set<CSVPath> collection = read(file);
        boolean changed = collection.removeAll(items);
        if (changed) {
            write(file, collection);
        }
        return changed;
    }

    @Override
    public Set<CSVPath> getItems(String collectionName, String collectionGroup, CSBranch branch)
            throws VPathCollectionException {
        return read(getCollectionCSSimpleFile(collectionName, collectionGroup, branch));
    }

    @Override
    public boolean isInCollection(CSVPath item, String collectionName, String collectionGroup, CSBranch branch)
            throws VPathCollectionException {
        return isCollectionExisting(collectionName, collectionGroup, branch)
                && getItems(collectionName, collectionGroup, branch).contains(item);
    }

    @Override
    public CSSimpleFile getCollectionCSSimpleFile(String collectionName, String collectionGroup, CSBranch branch)
            throws VPathCollectionException {
        CSSimpleFile file = findFile(collectionName, collectionGroup, branch, "VPathCollectionBLC.fileReadFailed");
        if (file == null) {
            throw new VPathCollectionException("VPathCollectionBLC.fileNotFound");
        }
        return file;
    }

    private CSSimpleFile findFile(String collectionName, String collectionGroup, CSBranch branch, String errorKey)
            throws VPathCollectionException {
        checkInputParameters(collectionName, collectionGroup, branch);
        try {
            CSFile file = getWorkarea(branch).getFile(
                    new CSAreaRelativePath(getCollectionRelativePath(collectionName, collectionGroup)));
            if (file == null || file.getKind() != 1) {
                return null;
            }
            return (CSSimpleFile) file;
        } catch (VPathCollectionException e) {
            throw e;
        } catch (Exception e) {
            throw new VPathCollectionException(errorKey, e);
        }
    }

    private CSWorkarea getWorkarea(CSBranch branch) throws Exception {
        CSWorkarea[] workareas = branch.getWorkareas();
        if (workareas == null || workareas.length == 0) {
            throw new VPathCollectionException("VPathCollectionBLC.fileNotFound");
        }
        return workareas[0];
    }

    private Set<CSVPath> read(CSSimpleFile file) throws VPathCollectionException {
        Set<CSVPath> items = new HashSet<CSVPath>();
        String content;
        try (InputStream in = file.getInputStream(false)) {
            content = IOUtils.toString(in, StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new VPathCollectionException("VPathCollectionBLC.fileReadFailed", e);
        }
        for (String line : content.split("\r?\n")) {
            if (StringUtils.isNotBlank(line)) {
                try {
                    items.add(new CSVPath(line.trim()));
                } catch (Exception e) {
                    throw new VPathCollectionException("VPathCollectionBLC.fileWrongDataFormat", e);
                }
            }
        }
        return items;
    }

    private void write(CSSimpleFile file, Set<CSVPath> items) throws VPathCollectionException {
        Set<String> lines = new TreeSet<String>();
        for (CSVPath item : items) {
            lines.add(item.toString());
        }
        byte[] bytes = (String.join("\n", lines) + (lines.isEmpty() ? "" : "\n")).getBytes(StandardCharsets.UTF_8);
        try {
            file.write(bytes, 0, bytes.length, true);
        } catch (Exception e) {
            throw new VPathCollectionException("VPathCollectionBLC.fileWriteFailed", e);
        }
    }
}
