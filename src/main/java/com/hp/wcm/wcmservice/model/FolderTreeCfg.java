package com.hp.wcm.wcmservice.model;

import com.melvaza.cssdk.filesys.CSDir;

import java.util.List;

/**
 * Configuration of a folder tree view: the root folder (relative to the area; null or empty for
 * the area root), the store folder the tree starts from, the folder of the whole view when the
 * tree is a branch of it, and a folder list that either lists the only folders shown or the
 * folders hidden.
 */
public class FolderTreeCfg {

    private final String rootFolder;

    private final CSDir treeRootCSDir;

    private final CSDir fullTreeRootCSDir;

    private final List<String> folders;

    private final boolean foldersAllowed;

    /**
     * Base configuration of a view, before it is resolved in a workarea.
     * 
     * @param rootFolder
     * @param folders
     * @param foldersAllowed true if only the listed folders are shown, false if they are hidden
     */
    public FolderTreeCfg(String rootFolder, List<String> folders, boolean foldersAllowed) {
        // Leaves both store folders null; use this only until the view is resolved in a workarea.
        this(rootFolder, null, null, folders, foldersAllowed);
    }

    /**
     * Configuration resolved in a workarea, the tree starting from its root folder.
     */
    public FolderTreeCfg(String rootFolder, CSDir treeRootCSDir, List<String> folders, boolean foldersAllowed) {
        // Passes the same folder twice, so a tree that is the whole view is its own full tree
        // root.
        this(rootFolder, treeRootCSDir, treeRootCSDir, folders, foldersAllowed);
    }

    /**
     * Configuration resolved in a workarea for a branch of the view's tree.
     */
    public FolderTreeCfg(String rootFolder, CSDir treeRootCSDir, CSDir fullTreeRootCSDir, List<String> folders,
            boolean foldersAllowed) {
        this.rootFolder = rootFolder;
        this.treeRootCSDir = treeRootCSDir;
        // Equals treeRootCSDir unless the tree is a branch, where it is the root of the whole
        // view.
        this.fullTreeRootCSDir = fullTreeRootCSDir;
        // The list is kept as given; the field is final but the list can still be changed by
        // whoever holds it.
        this.folders = folders;
        this.foldersAllowed = foldersAllowed;
    }

    public String getRootFolder() {
        return rootFolder;
    }

    public CSDir getTreeRootCSDir() {
        return treeRootCSDir;
    }

    public CSDir getFullTreeRootCSDir() {
        return fullTreeRootCSDir;
    }

    public List<String> getFolders() {
        return folders;
    }

    /**
     * @return true if the folder list names the only folders shown, false if it names hidden ones.
     */
    public boolean areFoldersAllowed() {
        return foldersAllowed;
    }
}
