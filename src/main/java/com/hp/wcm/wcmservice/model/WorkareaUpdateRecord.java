/*
 * Holds the record of one workarea update. It carries a record id, the source area and the
 * workarea, a path relative to the area, an integer relationship kind, and a status code with its
 * message. It is a plain bean with no logic: each field is set through its setter and read back
 * unchanged.
 */
package com.hp.wcm.wcmservice.model;

/**
 * moel class for workarea update record data.
 */
public class WorkareaUpdateRecord {

    private String recordId;

    private String sourceArea;

    private String workarea;

    /**
     * Stored as given, with no check that it is relative or non-null.
     */
    private String areaRelativePath;

    /**
     * Held as a raw int. The class gives its values no meaning and does not check their range.
     */
    private int relationshipKind;

    /**
     * Status code and message are set independently, and nothing here keeps them consistent. Until
     * set, they read as 0 and null.
     */
    private int statusCode;

    private String statusMessage;

    /**
     * @return record Id
     */
    public String getRecordId() {
        return recordId;
    }

    /**
     * @param recordId
     */
    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    /**
     * @return status code.
     */
    public int getStatusCode() {
        return statusCode;
    }

    /**
     * @param statusCode
     */
    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * @return status message
     */
    public String getStatusMessage() {
        return statusMessage;
    }

    /**
     * @param statusMessage
     */
    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    /**
     * @return source area.
     */
    public String getSourceArea() {
        return sourceArea;
    }

    /**
     * @param sourceArea
     */
    public void setSourceArea(String sourceArea) {
        this.sourceArea = sourceArea;
    }

    /**
     * @return workarea
     */
    public String getWorkarea() {
        return workarea;
    }

    /**
     * @param workarea
     */
    public void setWorkarea(String workarea) {
        this.workarea = workarea;
    }

    /**
     * @return areaRelativePath
     */
    public String getAreaRelativePath() {
        return areaRelativePath;
    }

    /**
     * @param areaRelativePath
     */
    public void setAreaRelativePath(String areaRelativePath) {
        this.areaRelativePath = areaRelativePath;
    }

    /**
     * @return relationshipKind
     */
    public int getRelationshipKind() {
        return relationshipKind;
    }

    /**
     * @param relationshipKind
     */
    public void setRelationshipKind(int relationshipKind) {
        this.relationshipKind = relationshipKind;
    }



}
