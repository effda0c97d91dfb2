package com.hp.wcm.wcmservice.model;

/**
 * This class is used to model targeting item
 * Used for deserialization of Optimost targeting item form request data
 * 
 * 
 * 
 */
public class TargetingItemOptimost extends TargetingItem {
	private String audienceId;
	private String auditId;
	public String getAudienceId() {
		return audienceId;
	}
	public void setAudienceId(String audienceId) {
		this.audienceId = audienceId;
	}
	public String getAuditId() {
		return auditId;
	}
	public void setAuditId(String auditId) {
		this.auditId = auditId;
	}

}
