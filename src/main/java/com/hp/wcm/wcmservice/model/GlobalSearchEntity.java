package com.hp.wcm.wcmservice.model;

/**
 * One hit of the global search: the asset properties mapped from the site, page, template,
 * targeting item or asset found, plus its entity type, path, extension, owner, version and size.
 */
public class GlobalSearchEntity extends AssetBase {

    private GlobalSearchEntityType entityType;

    /**
     * Site relative path, set for pages.
     */
    private String path;

    private String extension;

    private String owner;

    /**
     * Revision number of the file.
     */
    private String version;

    /**
     * Size in bytes; not set for a deleted file.
     */
    private String size;

    public GlobalSearchEntityType getEntityType() {
        return entityType;
    }

    public void setEntityType(GlobalSearchEntityType entityType) {
        this.entityType = entityType;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    /**
     * Stored as text; callers compare or sort it as a string, not a number.
     */
    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
