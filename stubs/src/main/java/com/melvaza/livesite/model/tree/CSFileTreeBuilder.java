// Stand-in for the platform type com.melvaza.livesite.model.tree.CSFileTreeBuilder: lists a store folder's children as tree nodes
package com.melvaza.livesite.model.tree;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.livesite.util.CSFileQuery;
import com.melvaza.livesite.util.NodeFilter;

import java.util.ArrayList;
import java.util.List;

public class CSFileTreeBuilder {

    private CSFileQuery fileQuery = new CSFileQuery(CSFileQuery.DEFAULT);
    private NodeFilter nodeFilter = NodeFilter.NOOP_FILTER;
    private TreeNodeBuilder nodeBuilder = new ContentRulesNodeBuilder();
    private int maxDepth = 1;

    public CSFileTreeBuilder() {
    }

    public CSFileTreeBuilder(CSFileQuery fileQuery, NodeFilter nodeFilter, TreeNodeBuilder nodeBuilder) {
        this.fileQuery = fileQuery;
        this.nodeFilter = nodeFilter;
        this.nodeBuilder = nodeBuilder;
    }

    public void setFileQuery(CSFileQuery fileQuery) {
        this.fileQuery = fileQuery;
    }

    public void setNodeBuilder(TreeNodeBuilder nodeBuilder) {
        this.nodeBuilder = nodeBuilder;
    }

    /** How many folder levels get their children filled in; -1 for all. */
    public void setMaxDepth(int maxDepth) {
        this.maxDepth = maxDepth;
    }

    /** The folders and matching files directly in the folder, folders filled in down to the max depth. */
    public List<CSFileTreeNode> getChildren(CSDir dir) throws CSException {
        return children(dir, 1);
    }

    private List<CSFileTreeNode> children(CSDir dir, int depth) throws CSException {
        List<CSFileTreeNode> nodes = new ArrayList<CSFileTreeNode>();
        CSNode[] children = dir.getChildren();
        if (children == null) {
            return nodes;
        }
        for (CSNode child : children) {
            if (!nodeFilter.accept(child) || !fileQuery.matches(child)) {
                continue;
            }
            boolean isDir = child instanceof CSDir;
            CSFileTreeNode node = nodeBuilder.build(child, !isDir);
            if (isDir && (maxDepth < 0 || depth < maxDepth)) {
                node.getChildNodes().addAll(children((CSDir) child, depth + 1));
            }
            nodes.add(node);
        }
        return nodes;
    }
}
