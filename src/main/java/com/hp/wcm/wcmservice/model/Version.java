package com.hp.wcm.wcmservice.model;

 /**
 * This holds things such as file name, mime type, owner, last modified info etc for a version
 */
public class Version extends AbstractPageAsset{

    /**
     * Numeric version number. It is held apart from versionString, and no code here keeps the two
     * in step.
     */
    private long versionNo;
    
    private String versionString;

    private String versionBranch;

    private String comment;

    /**
     * Size as a primitive long, so a version whose size was never set reports 0.
     */
    private long size;

    /**
     * Owner names are plain strings. Nothing here checks them against each other or against
     * ownerName.
     */
    private String verModOwner;

    private String publishOwner;
    
    private String ownerName;

    private String ownerGroup;
    
    private String fileName;
    
    /**
     * Defaults to false, so a version is treated as not a DCR unless setDcr(true) is called.
     */
    private boolean isDcr = false;
    
    /**
     * Held apart from comment. Each has its own accessor pair, and neither falls back to the
     * other.
     */
    private String revisionComment;
    
    private String category;

    /**
     * @return the versionNo
     */
    public long getVersionNo() {
        return versionNo;
    }

    /**
     * @param versionNo
     *            the versionNo to set
     */
    public void setVersionNo(long versionNo) {
        this.versionNo = versionNo;
    }

    /**
     * @return the comment
     */
    public String getComment() {
        return comment;
    }

    /**
     * @param comment
     *            the comment to set
     */
    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * @return the size
     */
    public long getSize() {
        return size;
    }

    /**
     * @param size
     *            the size to set
     */
    public void setSize(long size) {
        this.size = size;
    }

    /**
     * @return the publishOwner
     */
    public String getPublishOwner() {
        return publishOwner;
    }

    /**
     * @param publishOwner
     *            the publishOwner to set
     */
    public void setPublishOwner(String publishOwner) {
        this.publishOwner = publishOwner;
    }

    /**
     * @return the ownerName
     */
    public String getOwnerName() {
        return ownerName;
    }

    /**
     * @param version
     *            the ownerName to set
     */
    public void setOwnerName(String version) {
        // Stores the given value as the owner name.
        this.ownerName = version;
    }

    /**
     * @return the ownerGroup
     */
    public String getOwnerGroup() {
        return ownerGroup;
    }

    /**
     * @param ownerGroup
     *            the ownerGroup to set
     */
    public void setOwnerGroup(String ownerGroup) {
        this.ownerGroup = ownerGroup;
    }

    /**
     * @return the fileName
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * @param fileName
     *            the fileName to set
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * @return the verModOwner
     */
    public String getVerModOwner() {
        return verModOwner;
    }

    /**
     * @param verModOwner
     *            the verModOwner to set
     */
    public void setVerModOwner(String verModOwner) {
        this.verModOwner = verModOwner;
    }

    /**
     * @return the versionString
     */
    public String getVersionString() {
        return versionString;
    }

    /**
     * @param versionString the versionString to set
     */
    public void setVersionString(String versionString) {
        this.versionString = versionString;
    }

    /**
     * @return the version branch.
     */
    public String getVersionBranch() {
        return versionBranch;
    }

    /**
     * @param versionBranch
     */
    public void setVersionBranch(String versionBranch) {
        this.versionBranch = versionBranch;
    }

    /**
     * @return the isDcr
     */
    public boolean isDcr() {
        return isDcr;
    }

    /**
     * @param isADcr the isDcr to set
     */
    public void setDcr(boolean isADcr) {
        this.isDcr = isADcr;
    }

    /**
     * 
     * @return revision comment.
     */
    public String getRevisionComment() {
		return revisionComment;
	}

    /**
     * Sets revision comment.
     * @param revisionComment
     */
	public void setRevisionComment( String revisionComment ) {
		this.revisionComment = revisionComment;
	}

	/**
	 * 
	 * @return category name.
	 */
	public String getCategory() {
		return category;
	}

	/**
	 * Sets version category.
	 * @param category
	 */
	public void setCategory(String category) {
		this.category = category;
	}


}
