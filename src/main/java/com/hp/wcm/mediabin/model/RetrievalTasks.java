/*
 * Mutable bean for one retrieval task: an identifier, name, description and property dictionary,
 * each set and read back unchanged.
 */
package com.hp.wcm.mediabin.model;

/**
 * A MediaBin retrieval task: a way of fetching an asset, such as the original file.
 */
public class RetrievalTasks {

    private String identifier;
    private String name;
    private String description;
    /**
     * Shared by reference with whoever set it and null until set, so a caller must check it before
     * reading entries.
     */
    private MBPropertyDictionary properties;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public MBPropertyDictionary getProperties() {
        return properties;
    }

    public void setProperties(MBPropertyDictionary properties) {
        this.properties = properties;
    }
}
