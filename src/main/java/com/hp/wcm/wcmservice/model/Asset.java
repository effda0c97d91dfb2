package com.hp.wcm.wcmservice.model;

/**
 * Full details of one asset: the summary of {@link AssetBase} plus owner, group, size, revision
 * and the experience center settings of the file.
 */
public class Asset extends AssetBase {

    private String ownerName;

    private String ownerGroup;

    /**
     * 0 both for an empty file and for a partial asset whose size was never read.
     */
    private long size;

    /**
     * Revision number of the file, as its decimal string.
     */
    private String version;

    private boolean isECEnabled;

    /**
     * JSON text of the additional attributes kept on the file.
     */
    private String additionalAttributes;

    /**
     * Declared because the six-argument constructor removes the implicit no-argument one, which
     * bean-style creation by reflection needs.
     */
    public Asset() {
        super();
    }

    /**
     * Partial asset for a file that cannot be read: only what the path tells.
     * 
     * @param id encoded workarea relative path
     * @param name file name
     * @param location workarea relative path
     * @param category asset category
     * @param type asset type
     * @param deleted true for a deleted file
     */
    public Asset(String id, String name, String location, String category, String type, boolean deleted) {
        super();
        // Only the summary fields are set; owner, group, version and attributes stay null, size
        // stays 0 and isECEnabled stays false.
        setId(id);
        setName(name);
        setWorkareaRelativePath(location);
        setCategory(category);
        setType(type);
        setDeleted(deleted);
    }

    /**
     * Sets the properties read from the file itself.
     * 
     * @param ownerName
     * @param ownerGroup
     * @param size
     * @param version
     */
    public void setAssetProperties(String ownerName, String ownerGroup, long size, String version) {
        // Sets all four together; isECEnabled and additionalAttributes are left as they were.
        this.ownerName = ownerName;
        this.ownerGroup = ownerGroup;
        this.size = size;
        this.version = version;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getOwnerGroup() {
        return ownerGroup;
    }

    public void setOwnerGroup(String ownerGroup) {
        this.ownerGroup = ownerGroup;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * @return true if the asset is tracked by the experience center.
     */
    public boolean getIsECEnabled() {
        return isECEnabled;
    }

    public void setIsECEnabled(boolean isECEnabled) {
        this.isECEnabled = isECEnabled;
    }

    public String getAdditionalAttributes() {
        return additionalAttributes;
    }

    public void setAdditionalAttributes(String additionalAttributes) {
        this.additionalAttributes = additionalAttributes;
    }
}
