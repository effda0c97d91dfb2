package com.hp.wcm.wcmservice.service;

import com.melvaza.model.ObjectStatus;

import java.util.List;

/**
 * Provides the object status values
 * 
 */
public interface StatusService {

	/*
	 * Gets the status of an object (page or content item).
	 * 
	 * @param statusType the status type
	 * 
	 * @return the list of statuses
	 */
	List<ObjectStatus> getObjectStatuses(String statusType, boolean deleted);

}
