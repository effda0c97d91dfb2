/*
 * Holds the work data shown for an asset, on top of what AbstractObject supplies, which includes a
 * modification date. It covers publish and submit status, preview path, publish date, lock and
 * modified flags, type, category, site name, HTML file id and whether the asset can be previewed.
 * The status setters take PublishStatus and SubmitStatus values and store their toString form, so
 * the getters return strings. Two getters expose the publish and modification dates through
 * JsonDateSerializer. Two static comparators sort instances by modification date.
 */
package com.hp.wcm.wcmservice.model;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.hp.wcm.wcmservice.model.serializer.JsonDateSerializer;
import com.hp.wcm.wcmservice.request.PublishStatus;
import com.melvaza.model.SubmitStatus;

import java.util.Comparator;
import java.util.Date;

/** class for overall work data */

public class WorkData extends AbstractObject {

    private String publishStatus;

    private String submitStatus;

    private String previewPath;

    private Date pubDate;

    /**
     * Boxed, unlike isLocked, so it stays null until setModified is called. A caller that unboxes
     * the result of isModified then gets a NullPointerException.
     */
    private Boolean isModified;

    private boolean isLocked;

    private String type;

    private String category;

    private String siteName;

    private String htmlFileId;
    
    private boolean previewable;

    /**
     * @return status.
     */
    public String getSubmitStatus() {
        return submitStatus;
    }

    /**
     * @param submitStatus
     */
    public void setSubmitStatus(SubmitStatus submitStatus) {
        // Only the string form is kept, so a null submitStatus throws NullPointerException here
        // instead of storing null.
        this.submitStatus = submitStatus.toString();
    }

    /**
     * @return true if previewable.
     */
    public boolean isPreviewable() {
        return this.previewable;
    }

    /**
     * @param previewable
     */
    public void setPreviewable(boolean previewable) {
        this.previewable = previewable;
    }

    /**
     * @return site name.
     */
    public String getSiteName() {
        return siteName;
    }

    /**
     * @param siteName
     */
    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    /**
     * @return true if asset is locked.
     */
    public boolean isLocked() {
        return isLocked;
    }

    /**
     * @param islocked
     */
    public void setLocked(boolean islocked) {
        this.isLocked = islocked;
    }

    /**
     * @return publish status.
     */
    public String getPublishStatus() {
        return publishStatus;
    }

    /**
     * @param publishStatus
     */
    public void setPublishStatus(PublishStatus publishStatus) {
        // Same as the submit status: the toString form is stored, and a null argument throws
        // NullPointerException.
        this.publishStatus = publishStatus.toString();
    }

    /**
     * @return preview url.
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
     * @return publish date
     */
    public Date getPubDate() {
        return pubDate;
    }

    /**
     * @param pubDate
     */
    public void setPubDate(Date pubDate) {
        this.pubDate = pubDate;
    }

    /**
     * @return category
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
     * @return
     * type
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
     * @return the pubDateFormatted.
     */
    @JsonSerialize(using=JsonDateSerializer.class)
    public Date getPubDateFormatted() {
        // Returns the same Date as getPubDate. Only the annotation differs, so Jackson writes this
        // property through JsonDateSerializer.
        return pubDate;
    }


    /**
     * @return modified date
     */
    @JsonSerialize(using=JsonDateSerializer.class)
    public Date getModDateFormatted() {
        // Reads the modification date from the superclass, so it gets the same serializer
        // treatment as the publish date.
        return getModDate();
    }

    /**
     * @return isModified.
     */
    public Boolean isModified() {
        return isModified;
    }

    /**
     * @param isModifiedDate
     */
    public void setModified(Boolean isModifiedDate) {
        this.isModified = isModifiedDate;
    }

    /**
     * @return moddate comparator in asc order.
     */
    public static Comparator<WorkData> getModDateComparatorAsc() {
        // Returns a shared static instance. The comparator holds no state, so every caller can use
        // the same one.
        return MODDATE_COMPARATOR_ASC;
    }

    /**
     * @return moddate comparator in desc order.
     */
    public static Comparator<WorkData> getModDateComparatorDesc() {
        return MODDATE_COMPARATOR_DESC;
    }

    /**
     * @return html file id.
     */
    public String getHtmlFileId() {
        return htmlFileId;
    }

    /**
     * @param htmlFileId
     */
    public void setHtmlFileId(String htmlFileId) {
        this.htmlFileId = htmlFileId;
    }


    /**
     * Sorts oldest first by getModDate. A WorkData whose modification date is null makes compare
     * throw NullPointerException, on either side.
     */
    private static final Comparator<WorkData> MODDATE_COMPARATOR_ASC = new Comparator<WorkData>() {
        @Override
        public int compare(WorkData w1, WorkData w2) {
            return w1.getModDate().compareTo(w2.getModDate());
        }
    };

    private static final Comparator<WorkData> MODDATE_COMPARATOR_DESC = new Comparator<WorkData>() {
        @Override
        public int compare(WorkData w1, WorkData w2) {
            // Swaps the operands instead of negating the ascending result, which gives newest
            // first. For example, a date from Monday against one from Tuesday returns a positive
            // value, so Tuesday sorts first. Null dates throw as in the ascending comparator.
            return w2.getModDate().compareTo(w1.getModDate());
        }
    };
}
