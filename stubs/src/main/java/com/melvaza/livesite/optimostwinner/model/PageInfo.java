// Stand-in for the platform type com.melvaza.livesite.optimostwinner.model.PageInfo: a page taking part in an optimisation experiment (id, version, vpath).
package com.melvaza.livesite.optimostwinner.model;

import java.util.Objects;

public class PageInfo {

    private final String pageId;
    private final int version;
    private final String vPath;

    public PageInfo(String pageId, int version, String vPath) {
        this.pageId = pageId;
        this.version = version;
        this.vPath = vPath;
    }

    public String getPageId() {
        return pageId;
    }

    public int getVersion() {
        return version;
    }

    public String getvPath() {
        return vPath;
    }

    /** The same page whatever its version. */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PageInfo)) {
            return false;
        }
        PageInfo other = (PageInfo) o;
        return Objects.equals(pageId, other.pageId) && Objects.equals(vPath, other.vPath);
    }

    @Override
    public int hashCode() {
        return Objects.hash(pageId, vPath);
    }
}
