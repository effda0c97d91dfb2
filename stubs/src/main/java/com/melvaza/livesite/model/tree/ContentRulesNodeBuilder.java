// Stand-in for the platform type com.melvaza.livesite.model.tree.ContentRulesNodeBuilder: tree nodes for rule files, with a leaf icon
package com.melvaza.livesite.model.tree;

import com.melvaza.cssdk.filesys.CSNode;

public class ContentRulesNodeBuilder implements TreeNodeBuilder {

    private String leafNodeIconCls;

    public ContentRulesNodeBuilder() {
    }

    public void setLeafNodeIconCls(String leafNodeIconCls) {
        this.leafNodeIconCls = leafNodeIconCls;
    }

    public CSFileTreeNode build(CSNode node, boolean leaf) {
        String vpath = node.getVPath().toString();
        return new CSFileTreeNode(vpath, node.getName(), vpath, leaf, leaf ? leafNodeIconCls : null);
    }
}
