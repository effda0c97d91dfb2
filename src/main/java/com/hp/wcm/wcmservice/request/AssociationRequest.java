package com.hp.wcm.wcmservice.request;

/**
 * 
 * Represents a basic AssociationRequest.
 * 
 * 
 */
public class AssociationRequest extends BaseRequest {

	/**
	 * Publish status.
	 */
	protected PublishStatus publishStatus;
	
	/**
	 * Submit status.
	 */
	protected com.melvaza.model.SubmitStatus submitStatus;
	
	/**
	 * Locale.
	 */
	protected String locale;
	
	/**
	 * Using submit status.
	 */
	private boolean usingSubmitted = false;
	
	/**
	 * Locked or modified objects.
	 */
	protected String lockedOrModified = DEFAILT_LOCKED_OR_MODIFIED;
	
	/**
	 * Deleted Asset flag.
	 */
	protected boolean deleted = DEFAULT_DELETED;

	public AssociationRequest() {
		super();
	}
	
	// sort, offset, limit
	public AssociationRequest(String sort, int offset, int limit) {
		// The query is always null for association requests.
		super(null, sort, offset, limit);
	}

	// publishStatus, sort, offset, limit, lockedOrModified
	public AssociationRequest(String publishStatus, String sort, int offset, int limit, String lockedOrModified) {
		super(null, sort, offset, limit);
		// An unmatched status string leaves publishStatus null.
		setPublishStatus(publishStatus);
		// Assigned directly, so a null argument replaces the default.
		this.lockedOrModified = lockedOrModified;
	}
	
	/**
	 * @return the publishStatus
	 */
	public PublishStatus getPublishStatus() {
		return publishStatus;
	}

	/**
	 * @param publishStatus
	 *            the publishStatus to set
	 */
	public void setPublishStatus(String publishStatus) {
		this.publishStatus = PublishStatus.fromString(publishStatus);
	}
	
	public String getLockedOrModified() {
		return lockedOrModified;
	}

	public void setLockedOrModified(String lockedOrModified) {
		this.lockedOrModified = lockedOrModified;
	}
    
    /**
     * @return the deleted
     */
    public boolean isDeleted() {
            // Reflects DEFAULT_DELETED (false) unless set.
            return deleted;
    }

    /**
     * @param deleted
     *            the deleted to set
     */
    public void setDeleted(boolean deleted) {
            this.deleted = deleted;
    }    
}
