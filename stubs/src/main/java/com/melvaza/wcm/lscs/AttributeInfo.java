// Stand-in for the platform type com.melvaza.wcm.lscs.AttributeInfo: a metadata field found on the searched files, with its value type.
package com.melvaza.wcm.lscs;

public class AttributeInfo {

    public enum Type {
        STRING, INTEGER, DATE
    }

    private final String name;
    private final Type type;

    AttributeInfo(String name, Type type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    /**
     * The last part of the name, e.g. "Title" for "TeamSite/Metadata/Title".
     */
    public String getDisplayName() {
        int slash = name.lastIndexOf('/');
        return slash < 0 ? name : name.substring(slash + 1);
    }

    public Type getType() {
        return type;
    }
}
