// Stand-in for the platform type com.viragemediabin.www.MBDependencyState: how an asset or task compares with the revision a copy was taken from.
package com.viragemediabin.www;

public enum MBDependencyState {
    Unchanged("The asset has not changed since it was retrieved."),
    Modified("The asset has a newer revision than the one retrieved."),
    Deleted("The asset or retrieval task no longer exists.");

    private final String value;

    MBDependencyState(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
