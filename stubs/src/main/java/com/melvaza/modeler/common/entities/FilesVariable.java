// Stand-in for the platform type com.melvaza.modeler.common.entities.FilesVariable: a file attached to a workflow model instance, with its comment.
package com.melvaza.modeler.common.entities;

public class FilesVariable {

    private String filePath;
    private String fileComment;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileComment() {
        return fileComment;
    }

    public void setFileComment(String fileComment) {
        this.fileComment = fileComment;
    }
}
