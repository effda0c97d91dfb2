package com.hp.wcm.wcmservice.model;

import java.util.List;
import java.util.Map;

/**
 * Metadata tags of an asset: the metadata attributes by name, and the authors, each author a
 * map of its own attributes.
 */
public class AssetMetaTag {

    /**
     * No defaults: tags and authors stay null until set, so readers must allow null as well as
     * empty.
     */
    private Map<String, String> tags;

    private List<Map<String, String>> authors;

    public Map<String, String> getTags() {
        return tags;
    }

    public void setTags(Map<String, String> tags) {
        this.tags = tags;
    }

    public List<Map<String, String>> getAuthors() {
        return authors;
    }

    public void setAuthors(List<Map<String, String>> authors) {
        this.authors = authors;
    }
}
