/*
 * Pairs a folder path string with one page of associated items. The accessors spell it Vpath, so
 * bean-style tooling sees the property as selectedFolderVpath.
 */
package com.hp.wcm.wcmservice.response;

public class FolderAssociationResponse<T> {
    private String selectedFolderVPath;
    private PaginationResponse<T> associations;

    public String getSelectedFolderVpath() {
        return selectedFolderVPath;
    }

    public void setSelectedFolderVpath(String selectedFolderVpath) {
        selectedFolderVPath = selectedFolderVpath;
    }

    public PaginationResponse<T> getAssociations() {
        return associations;
    }

    public void setAssociations(PaginationResponse<T> associations) {
        this.associations = associations;
    }
}
