// Stand-in for the platform type com.melvaza.wcm.service.hybridappsservice.model.packager.Downloadable: a file the packager offers for download, at a URL relative to the packager's address.
package com.melvaza.wcm.service.hybridappsservice.model.packager;

public class Downloadable {

    private final String fileName;
    private final String fileExtension;
    private final String publicUrl;

    public Downloadable(String fileName, String fileExtension, String publicUrl) {
        this.fileName = fileName;
        this.fileExtension = fileExtension;
        this.publicUrl = publicUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    public String getPublicUrl() {
        return publicUrl;
    }
}
