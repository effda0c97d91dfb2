// Stand-in for the platform type com.viragemediabin.www.MBObject: an asset, collection, folder or retrieval task of the media server.
package com.viragemediabin.www;

public class MBObject {

    private final String identifier;
    private final String name;
    private final String description;
    private final ArrayOfMBProperty properties;

    public MBObject(String identifier, String name, String description, MBProperty[] properties) {
        this.identifier = identifier;
        this.name = name;
        this.description = description;
        this.properties = new ArrayOfMBProperty(properties);
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public ArrayOfMBProperty getProperties() {
        return properties;
    }
}
