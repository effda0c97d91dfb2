/*
 * Describes a lookup of targeting data, built either from one absolute vpath or from a project,
 * locale, publish status and targeting kind. The full constructor passes filter keyword, sort and
 * paging to BaseRequest. Publish status text is converted through PublishStatus.fromString, and
 * the targeting kind must be one of four fixed names. lockedOrModified defaults to "allFiles"
 * unless the full constructor or its setter replaces it.
 */
package com.hp.wcm.wcmservice.request;

import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;
import com.hp.wcm.wcmservice.model.SiteSegmentBean;

import java.util.Arrays;
import java.util.List;

public class TargetingRequest extends BaseRequest {
	
	protected String vpath;
	
    protected PublishStatus publishStatus;

    protected String projectId;

    protected String targetingId;

    protected Boolean deleted;

    protected String locale;
    protected String targetingName;
    protected List<SiteSegmentBean> segmentSites;
    public List<SiteSegmentBean> getSegmentSites() {
        return segmentSites;
    }

    public void setSegmentSites(List<SiteSegmentBean> segmentSites) {
        this.segmentSites = segmentSites;
    }


    protected String lockedOrModified="allFiles";
    /**
     * The only names setTargetingName accepts; the match is exact and case-sensitive.
     */
    protected final static String[] TARGETING_NAMES = { "rules", "conditions", "segments", "actions" };
	
    public TargetingRequest() {

    }

    /**
     * Status and name go through their setters so the conversion and the name check both run; an
     * unknown name makes construction fail with TeamsiteServiceException.
     */
    public TargetingRequest(String projectId, String targetingName, String filterKeyword, String locale , String publishStatus,
    		String sort, int offset, int limit, String lockedOrModified) {
        super(filterKeyword, sort, offset, limit);
        this.projectId = projectId;
        this.locale = locale;
        this.lockedOrModified = lockedOrModified;
        setPublishStatus(publishStatus);
        setTargetingName(targetingName);
    }
    
    /**
     * construct targeting request by targetingVpath.
     * @param targetingVpath the absolute vpath of targeting file.
     */
	public TargetingRequest(String targetingVpath){
		// Only vpath is set here; projectId, targetingName and the other fields stay null, and the
		// name check never runs.
		this.vpath = targetingVpath;
	}
    
	public String getVpath() {
		return vpath;
	}

	public void setVpath(String vpath) {
		this.vpath = vpath;
	}

	public String getProjectId() {
		return projectId;
	}

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getTargetingId() {
        return targetingId;
    }

    public void setTargetingId(String targetingId) {
        this.targetingId = targetingId;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public PublishStatus getPublishStatus() {
        return publishStatus;
    }

    public void setPublishStatus(String publishStatus) {
        // What is stored for null or unknown text depends on PublishStatus.fromString.
        this.publishStatus = PublishStatus.fromString(publishStatus);
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public String getTargetingName() {
        return targetingName;
    }

    public void setTargetingName(String targetingName) {
        // contains uses equals and the list holds no null, so "Rules" and null are both rejected.
        if (Arrays.asList(TARGETING_NAMES).contains(targetingName)) {
            this.targetingName = targetingName;
        } else {
            throw new TeamsiteServiceException("Invalid targeting type");
        }
    } 

    public String getLockedOrModified() {
        return lockedOrModified;
    }

    public void setLockedOrModified(String lockedOrModified) {
        this.lockedOrModified = lockedOrModified;
    }
}
