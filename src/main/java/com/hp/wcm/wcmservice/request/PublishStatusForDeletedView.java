/*
 * Lists the publish statuses used by the deleted project view. Each constant maps to lowercase
 * text, which Jackson reads through fromString and writes through getStatus. getStatuses turns
 * every constant into an ObjectStatus.
 */
package com.hp.wcm.wcmservice.request;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.melvaza.model.ObjectStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Publish statuses to be used with ProjectManifest data retrieval for deleted project view.
 */
public enum PublishStatusForDeletedView {
	/**
	 * Only two values; text such as "published" that the full PublishStatus accepts matches
	 * nothing here.
	 */
	PENDING("pending"), CHANGED("changed");

	private String status;

	private PublishStatusForDeletedView(String statusText) {
		this.status = statusText;
	}

	@JsonValue
	public String getStatus() {
		return status;
	}

	/**
	 * Compares case-insensitively against each constant's text. For example, "PENDING" returns
	 * PENDING, while null or "never" returns null.
	 */
	@JsonCreator
	public static PublishStatusForDeletedView fromString(String status) {
		if (status != null) {
			for (PublishStatusForDeletedView statusVal : PublishStatusForDeletedView.values()) {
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
	 * Returns a new list with two entries on each call.
	 */
	public static List<ObjectStatus> getStatuses() {
      List<ObjectStatus> pubSubStatusForDelViewList = new ArrayList<ObjectStatus>();
      for(PublishStatusForDeletedView pubSubStatVal : PublishStatusForDeletedView.values()) {
    	  // Entries follow declaration order: pending first, then changed.
    	  pubSubStatusForDelViewList.add(new ObjectStatus(pubSubStatVal.getStatus()));
      }
		return pubSubStatusForDelViewList;
	}
}
