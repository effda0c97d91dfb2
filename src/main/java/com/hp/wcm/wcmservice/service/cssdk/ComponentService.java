package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;
import com.hp.wcm.wcmservice.model.Component;
import com.hp.wcm.wcmservice.request.ComponentRequest;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.melvaza.authentication.service.Service;

/**
 * This is the service that lists components, with paging handled by the request.
 */
public interface ComponentService extends Service {

    /**
     * get a collection of components
     * 
     * @param componentRequest
     * 
     * @return a collection of components
     * @throws TeamsiteServiceException
     */
    PaginationResponse<Component> getComponents(ComponentRequest componentRequest)
            throws TeamsiteServiceException;
}
