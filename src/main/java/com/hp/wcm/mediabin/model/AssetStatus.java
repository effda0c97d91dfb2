/*
 * Mutable bean with one field per piece of an asset's state; every accessor only reads or writes
 * its own field, so all values are null until a caller sets them and nothing here checks them.
 */
package com.hp.wcm.mediabin.model;

/**
 * A content store file that came from MediaBin, with its MediaBin id and tag, its publish state
 * and, once checked against the server, its MediaBin status.
 */
public class AssetStatus {

    private String id;
    private String mbTag;
    private String name;
    private String vpath;
    private String publishStatus;
    /**
     * Boxed Long rather than long, so a file with no known publish date can hold null instead of a
     * zero that would look like a real date.
     */
    private Long publishDate;
    /**
     * Status and message have no rule tying them together here; either may be null while the other
     * is set.
     */
    private String status;
    private String message;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMbTag() {
        return mbTag;
    }

    public void setMbTag(String mbTag) {
        this.mbTag = mbTag;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVpath() {
        return vpath;
    }

    public void setVpath(String vpath) {
        this.vpath = vpath;
    }

    public String getPublishStatus() {
        return publishStatus;
    }

    public void setPublishStatus(String publishStatus) {
        this.publishStatus = publishStatus;
    }

    public Long getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(Long publishDate) {
        this.publishDate = publishDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
