// Stand-in for the platform type com.melvaza.livesite.model.tree.CSFileTreeNode: one node of a store file tree shown in the UI
package com.melvaza.livesite.model.tree;

import com.melvaza.livesite.json.JsonConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CSFileTreeNode {

    private String id;
    private final String text;
    private final String vpath;
    private final boolean leaf;
    private final String iconCls;
    private final List<CSFileTreeNode> childNodes = new ArrayList<CSFileTreeNode>();

    public CSFileTreeNode(String id, String text, String vpath, boolean leaf, String iconCls) {
        this.id = id;
        this.text = text;
        this.vpath = vpath;
        this.leaf = leaf;
        this.iconCls = iconCls;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public String getVpath() {
        return vpath;
    }

    public boolean isLeaf() {
        return leaf;
    }

    public boolean isExpandable() {
        return !leaf;
    }

    public String getIconCls() {
        return iconCls;
    }

    /** The vpath as the tree client reads it. */
    public Map<String, String> getAttributes() {
        Map<String, String> attributes = new LinkedHashMap<String, String>();
        attributes.put("vpath", vpath);
        return attributes;
    }

    public List<CSFileTreeNode> getChildNodes() {
        return childNodes;
    }

    /** The properties a tree node is written with. */
    public static JsonConfig getBaseJsonConfig() {
        JsonConfig config = new JsonConfig();
        config.allow("id");
        config.allow("text");
        config.allow("leaf");
        config.allow("expandable");
        config.allow("iconCls");
        config.allow("attributes.*");
        config.allow("childNodes.*");
        return config;
    }
}
