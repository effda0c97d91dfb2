// Stand-in for the platform type com.melvaza.support.service.localedit.model.PrepareEditOpenResponse: whether a file may be opened for editing, and its details.
package com.melvaza.support.service.localedit.model;

public class PrepareEditOpenResponse extends LocalEditResponse {

    public static final String SUCCESS = "success";
    public static final String RESERVED_FAIL = "reserved_fail";
    public static final String DOCUMENT_NOT_FOUND = "document_not_found";
    public static final String OTHER = "other";

    private final FileInfo fileInfo;

    public PrepareEditOpenResponse(String status, FileInfo fileInfo) {
        super(status);
        this.fileInfo = fileInfo;
    }

    public FileInfo getFileInfo() {
        return fileInfo;
    }
}
