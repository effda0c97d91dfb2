// Stand-in for the platform type com.viragemediabin.www.MBProperty: one named property value of a media server object.
package com.viragemediabin.www;

public class MBProperty {

    private final String name;
    private final Object value;

    public MBProperty(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
