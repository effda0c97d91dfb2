// Stand-in for the platform type com.melvaza.livesite.model.tree.RelativeVpathTreeNodeBuilder: tree nodes whose id is the vpath below a prefix
package com.melvaza.livesite.model.tree;

import com.melvaza.cssdk.filesys.CSNode;

public class RelativeVpathTreeNodeBuilder implements TreeNodeBuilder {

    private final String prefix;

    public RelativeVpathTreeNodeBuilder(String prefix) {
        this.prefix = prefix;
    }

    public CSFileTreeNode build(CSNode node, boolean leaf) {
        String vpath = node.getVPath().toString();
        String id = vpath;
        int i = prefix == null ? -1 : vpath.indexOf(stripServer(prefix));
        if (i >= 0) {
            id = vpath.substring(i + stripServer(prefix).length());
        }
        return new CSFileTreeNode(id, node.getName(), vpath, leaf, null);
    }

    /** The prefix without "//server", so it matches vpaths with or without one. */
    private static String stripServer(String path) {
        if (path.startsWith("//")) {
            int slash = path.indexOf('/', 2);
            return slash < 0 ? path : path.substring(slash);
        }
        return path;
    }
}
