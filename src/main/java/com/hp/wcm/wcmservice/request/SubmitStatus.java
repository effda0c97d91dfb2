/*
 * Lists the submit statuses as lowercase text. Jackson reads them through fromString and writes
 * them through getStatus. getStatuses builds one status entry for each constant.
 */
package com.hp.wcm.wcmservice.request;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.hp.wcm.wcmservice.model.ObjectStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Submit statuses.
 */
public enum SubmitStatus {
	/**
	 * Uses this package's ObjectStatus, not com.melvaza.model.
	 */
	SUBMITTED("submitted"), PENDING("pending"), CHANGED("changed"), NEVER("never");

	private String status;
	
	private SubmitStatus(String statusText) {
		this.status = statusText;
	}

	@JsonValue
	public String getStatus() {
		return status;
	}

	/**
	 * Matches case-insensitively. For example, "Submitted" returns SUBMITTED, while null or
	 * "published" returns null.
	 */
	@JsonCreator
	public static SubmitStatus fromString(String status) {
		if (status != null) {
			for (SubmitStatus statusVal : SubmitStatus.values()) {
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
	 * Builds a new list on every call, with one entry per submit status.
	 */
	public static List<ObjectStatus> getStatuses() {
      List<ObjectStatus> subStatusList = new ArrayList<ObjectStatus>();
      for(SubmitStatus subStatVal : SubmitStatus.values()) {
    	  subStatusList.add(new ObjectStatus(subStatVal.getStatus()));
      }
		return subStatusList;
	}
}
