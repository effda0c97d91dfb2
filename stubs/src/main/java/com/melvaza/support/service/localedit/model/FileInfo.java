// Stand-in for the platform type com.melvaza.support.service.localedit.model.FileInfo: a stored file's name, size, version and lock.
package com.melvaza.support.service.localedit.model;

public class FileInfo {

    private final String name;
    private final String vpath;
    private final long size;
    private final String versionId;
    private final String versionEtag;
    private final long lastModified;
    private final String lockOwner;

    public FileInfo(String name, String vpath, long size, String versionId, String versionEtag, long lastModified,
            String lockOwner) {
        this.name = name;
        this.vpath = vpath;
        this.size = size;
        this.versionId = versionId;
        this.versionEtag = versionEtag;
        this.lastModified = lastModified;
        this.lockOwner = lockOwner;
    }

    public String getName() {
        return name;
    }

    public String getVpath() {
        return vpath;
    }

    public long getSize() {
        return size;
    }

    public String getVersionId() {
        return versionId;
    }

    public String getVersionEtag() {
        return versionEtag;
    }

    public long getLastModified() {
        return lastModified;
    }

    public String getLockOwner() {
        return lockOwner;
    }
}
