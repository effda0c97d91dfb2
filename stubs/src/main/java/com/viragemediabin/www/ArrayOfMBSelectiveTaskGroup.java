// Stand-in for the platform type com.viragemediabin.www.ArrayOfMBSelectiveTaskGroup: a list of selective task groups.
package com.viragemediabin.www;

public class ArrayOfMBSelectiveTaskGroup {

    private final MBSelectiveTaskGroup[] groups;

    public ArrayOfMBSelectiveTaskGroup(MBSelectiveTaskGroup[] groups) {
        this.groups = groups;
    }

    public MBSelectiveTaskGroup[] getMBSelectiveTaskGroup() {
        return groups;
    }
}
