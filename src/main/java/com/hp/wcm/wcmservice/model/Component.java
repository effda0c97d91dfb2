package com.hp.wcm.wcmservice.model;

/**
 * A component of the component library, as listed for adding to pages and templates: its name,
 * encoded id, dates, description and access control list, plus the path of its preview image.
 */
public class Component extends AbstractObject {

    private String previewPath;

    public String getPreviewPath() {
        return previewPath;
    }

    public void setPreviewPath(String previewPath) {
        this.previewPath = previewPath;
    }
}
