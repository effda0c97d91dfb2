package com.hp.wcm.wcmservice.request;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.melvaza.model.ObjectStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Enum of Campaign statuses
 */
public enum CampaignStatus {

	/**
	 * Campaign was never published
	 */
	CAMPAIGN_NEVER("ready"),

	/**
	 * Campaign is changed, unpublished
	 */
	CAMPAIGN_CHANGED("ready"),

	/**
	 * Campaign is queued
	 */
	CAMPAIGN_PENDING("queued"),

	/**
	 * Campaign is published not changed
	 */
	CAMPAIGN_PUBLISHED("published"),

	/**
	 * Campaign is deleted
	 */
	CAMPAIGN_DELETE("delete");

	private String status;

	/**
	 * Several constants share a label, so it is not unique per constant.
	 */
	private CampaignStatus(String status) {
		this.status = status;
	}

	/**
	 * Serialized as its label, so both ready constants come out as the same JSON value.
	 */
	@JsonValue
	public String getStatus() {
		return status;
	}

	/**
	 * Match CampaignStatus value to enum value without case sensitivity (upper/lower case does not
	 * matter)
	 * 
	 * @param statusText
	 * @return CampaignStatus value found for string match otherwise null
	 */
	@JsonCreator
	public static CampaignStatus fromString(String statusText) {
		if (statusText != null) {
			for (CampaignStatus current : CampaignStatus.values()) {
				// CAMPAIGN_NEVER and CAMPAIGN_CHANGED share "ready", so "ready" always returns
				// CAMPAIGN_NEVER, the first in declaration order.
				if (statusText.equalsIgnoreCase(current.status)) {
					return current;
				}
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return this.status;
	}

	/**
	 * <pre>
	 * Gets all the statuses
	 * Adds each status from Enum
	 * {@link com.hp.wcm.wcmservice.request.CampaignStatus}
	 * to statusList as a POJO
	 * {@link com.melvaza.model.ObjectStatus}
	 * to make the API output convenient
	 * 
	 * @return List<ObjectStatus> statusList
	 * 
	 * </pre>
	 */
	public static List<ObjectStatus> getStatuses() {
		// A new list is built on each call, so callers never share the same instance.
		List<ObjectStatus> statusList = new ArrayList<ObjectStatus>();
		for (CampaignStatus status : values()) {
			// One entry per constant, so "ready" appears twice.
			statusList.add(new ObjectStatus(status.getStatus()));
		}

		return statusList;
	}

}
