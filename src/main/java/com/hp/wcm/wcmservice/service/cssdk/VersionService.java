/*
 * Declares version operations driven by a VersionRequest: listing versions as a paginated
 * response, reverting, and marking private. The last two return Void, so they yield only null or
 * an exception.
 */
package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;
import com.hp.wcm.wcmservice.model.Version;
import com.hp.wcm.wcmservice.request.VersionRequest;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.melvaza.authentication.service.Service;

import javax.servlet.http.HttpServletRequest;

/**
 * Holds a list of operations that can be performed over a version.
 */
public interface VersionService extends Service {
	
  PaginationResponse<Version> getVersions(VersionRequest request, HttpServletRequest req) throws TeamsiteServiceException;

  Void revert(VersionRequest request) throws TeamsiteServiceException;
  
  Void setPrivate(VersionRequest request) throws TeamsiteServiceException;

}
