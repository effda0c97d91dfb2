/*
 * Base for services that list the reviewers of a work area, sharing the inherited StoreService
 * support.
 */
package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.model.UserList;
import com.melvaza.cssdk.common.CSClient;

public abstract class ReviewerService extends StoreService {

	protected String REVIEWERS_VIEW_ERROR = "Service.Reviewers.View.Error";
	
	public abstract UserList getReviewers(CSClient csClient, String areaVPath) throws ReviewerServiceException;
	
}
