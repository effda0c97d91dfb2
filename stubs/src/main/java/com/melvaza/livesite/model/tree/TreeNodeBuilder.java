// Stand-in for the platform type com.melvaza.livesite.model.tree.TreeNodeBuilder: makes the tree node shown for a store node
package com.melvaza.livesite.model.tree;

import com.melvaza.cssdk.filesys.CSNode;

public interface TreeNodeBuilder {

    CSFileTreeNode build(CSNode node, boolean leaf);
}
