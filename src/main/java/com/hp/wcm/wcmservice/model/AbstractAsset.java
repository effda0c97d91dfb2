package com.hp.wcm.wcmservice.model;

import com.hp.wcm.wcmservice.request.PublishStatus;
import com.melvaza.model.SubmitStatus;

import java.util.Date;

/**
 * Base of every store file shown as an asset (assets, pages, templates, modules, forms,
 * targeting files, ...): adds to the object's id, name and dates the file's type and category,
 * its workarea location, its lock, modification, deletion and privacy state, its publish and
 * submit state, and its preview.
 */
public abstract class AbstractAsset extends AbstractObject {

    /**
     * Type and category are free strings; nothing here checks them against a list.
     */
    private String type;

    private String category;

    private String workareaRelativePath;

    /**
     * Staging vpath of a deleted file, whose content is read from its staging copy.
     */
    private String stagingFileVpath;

    /**
     * The boolean states start false and the references start null until a setter runs. A fresh
     * asset therefore reads as not deleted, unlocked, unmodified and not private.
     */
    private boolean deleted;

    private boolean privateToWorkarea;

    private boolean locked;

    /**
     * This is set independently of locked; the two are not kept in step here.
     */
    private String lockOwner;

    private boolean modified;

    /**
     * This is null until set, like the submit status and submit date.
     */
    private PublishStatus publishStatus;

    /**
     * Publish date in milliseconds since the epoch; null when the file was never published.
     */
    private Long pubDate;

    private SubmitStatus submitStatus;

    /**
     * The same Date instance is kept and returned, so changing it afterwards changes this asset.
     */
    private Date submitDate;

    private String previewPath;

    /**
     * This is independent of previewPath: a path may be set while this is false, and the reverse.
     */
    private boolean previewable;

    /**
     * @return the asset type.
     */
    public String getType() {
        return type;
    }

    /**
     * @param type
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * @return the asset category.
     */
    public String getCategory() {
        return category;
    }

    /**
     * @param category
     */
    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * @return the path relative to the workarea.
     */
    public String getWorkareaRelativePath() {
        return workareaRelativePath;
    }

    /**
     * @param workareaRelativePath
     */
    public void setWorkareaRelativePath(String workareaRelativePath) {
        this.workareaRelativePath = workareaRelativePath;
    }

    /**
     * @return the staging vpath.
     */
    public String getStagingFileVpath() {
        return stagingFileVpath;
    }

    /**
     * @param stagingFileVpath
     */
    public void setStagingFileVpath(String stagingFileVpath) {
        this.stagingFileVpath = stagingFileVpath;
    }

    /**
     * @return true if the file is deleted in the workarea.
     */
    public boolean isDeleted() {
        return deleted;
    }

    /**
     * @param deleted
     */
    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    /**
     * @return true if the file is private to the workarea.
     */
    public boolean isPrivateToWorkarea() {
        return privateToWorkarea;
    }

    /**
     * @param privateToWorkarea
     */
    public void setPrivateToWorkarea(boolean privateToWorkarea) {
        this.privateToWorkarea = privateToWorkarea;
    }

    /**
     * @return true if the file is locked.
     */
    public boolean isLocked() {
        return locked;
    }

    /**
     * @param locked
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * @return the name of the user holding the lock.
     */
    public String getLockOwner() {
        return lockOwner;
    }

    /**
     * @param lockOwner
     */
    public void setLockOwner(String lockOwner) {
        this.lockOwner = lockOwner;
    }

    /**
     * @return true if the workarea copy differs from the staging one.
     */
    public boolean isModified() {
        return modified;
    }

    /**
     * @param modified
     */
    public void setModified(boolean modified) {
        this.modified = modified;
    }

    /**
     * @return the publish status.
     */
    public PublishStatus getPublishStatus() {
        return publishStatus;
    }

    /**
     * @param publishStatus
     */
    public void setPublishStatus(PublishStatus publishStatus) {
        this.publishStatus = publishStatus;
    }

    /**
     * @return the publish date in milliseconds since the epoch.
     */
    public Long getPubDate() {
        // This may be null, and unboxing it into a long without a check throws
        // NullPointerException.
        return pubDate;
    }

    /**
     * @param pubDate milliseconds since the epoch, the form kept in the file's publish date
     *            attribute
     */
    public void setPubDate(Long pubDate) {
        // Null marks a file that was never published; 0 would mean the epoch itself.
        this.pubDate = pubDate;
    }

    /**
     * @return the submit status.
     */
    public SubmitStatus getSubmitStatus() {
        return submitStatus;
    }

    /**
     * @param submitStatus
     */
    public void setSubmitStatus(SubmitStatus submitStatus) {
        this.submitStatus = submitStatus;
    }

    /**
     * @return the date of the last submit.
     */
    public Date getSubmitDate() {
        return submitDate;
    }

    /**
     * @param submitDate
     */
    public void setSubmitDate(Date submitDate) {
        this.submitDate = submitDate;
    }

    /**
     * @return the URL path of the preview.
     */
    public String getPreviewPath() {
        return previewPath;
    }

    /**
     * @param previewPath
     */
    public void setPreviewPath(String previewPath) {
        this.previewPath = previewPath;
    }

    /**
     * @return true if the file can be previewed.
     */
    public boolean isPreviewable() {
        return previewable;
    }

    /**
     * @param previewable
     */
    public void setPreviewable(boolean previewable) {
        this.previewable = previewable;
    }
}
