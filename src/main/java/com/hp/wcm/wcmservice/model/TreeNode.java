/*
 * Holds one node of a file-and-folder tree: display text, an id, a file-or-folder class and an
 * optional list of child nodes. The leaf flag follows the children. It starts true, setChildren
 * sets it from whether the list is null, and addChild creates the list on first use and clears the
 * flag.
 */
package com.hp.wcm.wcmservice.model;

import java.util.ArrayList;
import java.util.List;

public class TreeNode {

    public enum CLASSES {
        file, folder
    }

    private String text;

    private CLASSES cls;

    private String id;

    /**
     * Starts true so a new node with no children reads as a leaf. There is no setter, so only
     * setChildren and addChild change it.
     */
    private boolean leaf = true;

    private List<TreeNode> children;


    public String getText() {
        return text;
    }


    public void setText(String value) {
        this.text = value;
    }


    public CLASSES getCls() {
        return cls;
    }


    public void setCls(CLASSES value) {
        this.cls = value;
    }


    public String getId() {
        return id;
    }


    public void setId(String value) {
        this.id = value;
    }


    public boolean isLeaf() {
        return leaf;
    }


    public List<TreeNode> getChildren() {
        return children;
    }


    public void setChildren(List<TreeNode> children) {
        this.children = children;
        // An empty but non-null list still marks the node as not a leaf. Only null makes it a leaf
        // again.
        this.leaf = null == children;
    }

    public void addChild(TreeNode child) {
        if (null == child)
            throw new RuntimeException("Cannot add null child");
        if (null == children)
            children = new ArrayList<TreeNode>();
        children.add(child);
        leaf = false;
    }


    @Override
    public String toString() {
        StringBuilder sb =
            new StringBuilder(super.toString()).append("cls: ").append(this.cls).append("; id: ")
                .append(this.id).append("; text: ").append(this.text).append("; leaf: ")
                .append(this.leaf);
        return sb.toString();
    }

}
