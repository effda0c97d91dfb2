// Stand-in for the platform type com.melvaza.cssdk.filesys.CSSubmitRecord: when, by whom and why a revision was submitted.
package com.melvaza.cssdk.filesys;

import java.util.Date;

public class CSSubmitRecord {

    private final Date date;
    private final String submitter;
    private final String comment;
    private final String infoComment;

    CSSubmitRecord(Date date, String submitter, String comment, String infoComment) {
        this.date = date;
        this.submitter = submitter;
        this.comment = comment;
        this.infoComment = infoComment;
    }

    public Date getDate() {
        return date;
    }

    public String getInfoComment() {
        return infoComment;
    }

    @Override
    public String toString() {
        return date + " " + submitter + ": " + comment;
    }
}
