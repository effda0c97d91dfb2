/*
 * Mutable bean holding a description and the assets and retrieval tasks it groups; it only stores
 * and returns what callers set.
 */
package com.hp.wcm.mediabin.model;

import java.util.List;

/**
 * A group of assets that share the same retrieval tasks.
 */
public class AssetRetrievalTask {

    private String description;
    /**
     * Both lists are kept by reference, not copied, so a caller's later changes show through; each
     * stays null until set.
     */
    private List<MediaBinAsset> assets;
    private List<RetrievalTasks> retrievalTasks;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<MediaBinAsset> getAssets() {
        return assets;
    }

    public void setAssets(List<MediaBinAsset> assets) {
        this.assets = assets;
    }

    public List<RetrievalTasks> getRetrievalTasks() {
        return retrievalTasks;
    }

    public void setRetrievalTasks(List<RetrievalTasks> retrievalTasks) {
        this.retrievalTasks = retrievalTasks;
    }
}
