// Stand-in for the platform type com.viragemediabin.www.MBObjectPage: one page of a pager's objects and the pager's total.
package com.viragemediabin.www;

public class MBObjectPage {

    private final ArrayOfMBObject objects;
    private final int totalObjects;

    public MBObjectPage(MBObject[] objects, int totalObjects) {
        this.objects = new ArrayOfMBObject(objects);
        this.totalObjects = totalObjects;
    }

    public ArrayOfMBObject getObjects() {
        return objects;
    }

    public int getTotalObjects() {
        return totalObjects;
    }
}
