package com.hp.wcm.wcmservice.model;

import java.io.InputStream;

/**
 * Content of one asset file for download: its vpath, name, size and a stream over its bytes.
 * The stream is opened by the export service; whoever reads it closes it.
 */
public class AssetContent {

    private String id;

    private String name;

    private long size;

    /**
     * Replacing the stream through setInputStream does not close the previous one.
     */
    private InputStream inputStream;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    /**
     * The size is stored as given and is not checked against the bytes the stream yields.
     */
    public void setSize(long size) {
        this.size = size;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }
}
