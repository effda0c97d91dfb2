// Stand-in for the platform type com.melvaza.cssdk.filesys.CSExtendedAttribute: a name and value kept beside a file.
package com.melvaza.cssdk.filesys;

public class CSExtendedAttribute {

    private final String name;

    public String value;

    public CSExtendedAttribute(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
