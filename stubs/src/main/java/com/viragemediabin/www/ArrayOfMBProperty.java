// Stand-in for the platform type com.viragemediabin.www.ArrayOfMBProperty: the properties of a media server object.
package com.viragemediabin.www;

public class ArrayOfMBProperty {

    private final MBProperty[] properties;

    public ArrayOfMBProperty(MBProperty[] properties) {
        this.properties = properties;
    }

    public MBProperty[] getMBProperty() {
        return properties;
    }
}
