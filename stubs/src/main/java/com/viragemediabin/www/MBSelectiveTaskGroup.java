// Stand-in for the platform type com.viragemediabin.www.MBSelectiveTaskGroup: assets that share the same retrieval tasks.
package com.viragemediabin.www;

public class MBSelectiveTaskGroup {

    private final String description;
    private final ArrayOfMBObject assets;
    private final ArrayOfMBObject retrievalTasks;

    public MBSelectiveTaskGroup(String description, MBObject[] assets, MBObject[] retrievalTasks) {
        this.description = description;
        this.assets = new ArrayOfMBObject(assets);
        this.retrievalTasks = new ArrayOfMBObject(retrievalTasks);
    }

    public String getDescription() {
        return description;
    }

    public ArrayOfMBObject getAssets() {
        return assets;
    }

    public ArrayOfMBObject getRetrievalTasks() {
        return retrievalTasks;
    }
}
