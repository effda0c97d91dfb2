package com.hp.wcm.wcmservice.request;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.melvaza.model.ObjectStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Publish statuses to be used with search and pages requests.
 */
public enum PublishStatus {
	PUBLISHED("published"), PENDING("pending"), CHANGED("changed"), NEVER("never");

	private String status;
	
	private PublishStatus(String statusText) {
		this.status = statusText;
	}

	@JsonValue
	public String getStatus() {
		return status;
	}

	/**
	 * Matches the text ignoring case, for example "Published" gives PUBLISHED. Null or unmatched
	 * text gives null.
	 */
	@JsonCreator
	public static PublishStatus fromString(String status) {
		if (status != null) {
			for (PublishStatus statusVal : PublishStatus.values()) {
				if (status.equalsIgnoreCase(statusVal.status)) {
					return statusVal;
				}
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return status;
	}

	/**
	 * Builds a new list on every call, with one entry per publish status.
	 */
	public static List<ObjectStatus> getStatuses() {
      List<ObjectStatus> statuses = new ArrayList<ObjectStatus>();
      for(PublishStatus pubStatVal : PublishStatus.values()) {
    	  statuses.add(new ObjectStatus(pubStatVal.getStatus()));
      }
		return statuses;
	}
}
