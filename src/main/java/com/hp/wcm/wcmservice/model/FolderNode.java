package com.hp.wcm.wcmservice.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Node of a folder tree. The text is the folder name, the id its path below the tree root, the
 * folder its encoded workarea relative path and the objectId the encoded path of the store folder
 * it stands for (they differ where a tree hides a folder level). A node is a leaf until a child
 * is added or setLeaf says otherwise; a non-leaf node with null children has not been expanded.
 */
public class FolderNode {

    private String text;

    private String id;

    private String folder;

    private String objectId;

    /**
     * Starts true, so a node built with the no-argument constructor is a leaf until a child is
     * added.
     */
    private boolean leaf = true;

    private List<FolderNode> children;

    private Date lastModifiedDate;

    public FolderNode() {
    }

    /**
     * @param text folder name
     * @param id path below the tree root
     * @param folder encoded workarea relative path
     * @param children child nodes, or null when not read
     * @param leaf whether the folder has no sub-folders
     */
    public FolderNode(String text, String id, String folder, List<FolderNode> children, boolean leaf) {
        this.text = text;
        this.id = id;
        this.folder = folder;
        // objectId starts equal to folder; call setObjectId afterwards where the tree hides a
        // folder level.
        this.objectId = folder;
        // The list itself is kept, not a copy, so later changes to it show in this node.
        this.children = children;
        this.leaf = leaf;
    }

    /**
     * Copies the children and leaf state of one node onto another, so a sub-tree read on its own
     * can be hung in a larger tree.
     * 
     * @param source node whose children are copied
     * @param target node that receives them
     */
    public static void copyFolderNode(FolderNode source, FolderNode target) {
        // A null on either side makes this do nothing.
        if (source == null || target == null) {
            return;
        }
        // The target shares the source's child list rather than a copy, so changes to one show in
        // the other.
        target.setChildren(source.getChildren());
        target.setLeaf(source.isLeaf());
        // A null source date leaves the target's own date, while children and leaf are always
        // overwritten.
        if (source.getLastModifiedDate() != null) {
            target.setLastModifiedDate(source.getLastModifiedDate());
        }
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public boolean isLeaf() {
        return leaf;
    }

    public void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }

    public List<FolderNode> getChildren() {
        return children;
    }

    public void setChildren(List<FolderNode> children) {
        this.children = children;
    }

    /**
     * Adds a child, creating the child list on first use; the node is no longer a leaf.
     * 
     * @param child
     */
    public void addChild(FolderNode child) {
        if (children == null) {
            children = new ArrayList<FolderNode>();
        }
        children.add(child);
        // Set even after an earlier setLeaf(true); adding a child always makes the node a
        // non-leaf.
        leaf = false;
    }

    public Date getLastModifiedDate() {
        return lastModifiedDate;
    }

    public void setLastModifiedDate(Date lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }
}
