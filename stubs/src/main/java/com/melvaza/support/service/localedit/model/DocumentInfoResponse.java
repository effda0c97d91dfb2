// Stand-in for the platform type com.melvaza.support.service.localedit.model.DocumentInfoResponse: a file's details and the call's status.
package com.melvaza.support.service.localedit.model;

public class DocumentInfoResponse extends LocalEditResponse {

    private final FileInfo fileInfo;

    public DocumentInfoResponse(FileInfo fileInfo, String status) {
        super(status);
        this.fileInfo = fileInfo;
    }

    public FileInfo getFileInfo() {
        return fileInfo;
    }
}
