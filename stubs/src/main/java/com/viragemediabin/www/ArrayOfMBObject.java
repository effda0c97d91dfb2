// Stand-in for the platform type com.viragemediabin.www.ArrayOfMBObject: a list of media server objects.
package com.viragemediabin.www;

public class ArrayOfMBObject {

    private final MBObject[] objects;

    public ArrayOfMBObject(MBObject[] objects) {
        this.objects = objects;
    }

    public MBObject[] getMBObject() {
        return objects;
    }
}
