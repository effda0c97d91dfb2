package com.hp.wcm.wcmservice.service;

import com.hp.wcm.wcmservice.request.PublishStatus;
import com.hp.wcm.wcmservice.request.PublishStatusForDeletedView;
import com.melvaza.model.ObjectStatus;
import com.melvaza.model.SubmitStatus;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * StautsService is used to get the list of object statuses (for both page and
 * content item) and submit statuses (for content item only).
 * 
 */
@Service
public class StatusServiceImpl implements StatusService {

	/** The list of predefined object statuses(for page). */
	private static List<ObjectStatus> publishStatusList = PublishStatus.getStatuses();

	/** The list of predefined submit statuses(for content item). */
	private static List<ObjectStatus> submitStatusList = SubmitStatus.getStatuses();
	
	/** The list of predefined object statuses(for page) for deleted view. */
	private static List<ObjectStatus> pubSubStatusForDelViewList = PublishStatusForDeletedView.getStatuses();

	/**
	 * Gets the object statuses, depending on the statusType parameter.
	 * 
	 * @param statusType the indicator to choose the list of statuses
	 * @param deleted
	 * @return the object statuses
	 */
	@Override
	public List<ObjectStatus> getObjectStatuses(String statusType, boolean deleted) {
		// The deleted flag takes precedence, and statusType is ignored when it is true.
		if(deleted){
			return pubSubStatusForDelViewList;
		}
		else{
			// The match is case-insensitive but needs the leading slash. Any other value,
			// including null, yields the publish list. The same static list object is returned on
			// every call.
			return "/submitStatuses".equalsIgnoreCase(statusType) ? submitStatusList : publishStatusList;
		}
	}

}
