/*
 * Contract for a paged search over a project's entities. It takes the caller's content store
 * client and a search request, and reports failures as TeamsiteServiceException.
 */
package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;
import com.hp.wcm.wcmservice.model.GlobalSearchEntity;
import com.hp.wcm.wcmservice.request.GlobalSearchRequest;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.melvaza.authentication.service.Service;
import com.melvaza.cssdk.common.CSClient;

public interface GlobalSearchService extends Service {

    PaginationResponse<GlobalSearchEntity> searchAllEntities(CSClient csClient, GlobalSearchRequest request)
            throws TeamsiteServiceException;
}
