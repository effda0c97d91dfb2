/*
 * Declares the operations on targeting items: a paged listing, a single lookup, a name uniqueness
 * check, loading items from paths, and exporting items as bytes in a chosen format. Most calls
 * take a CSClient for the content store; getTargetingItem takes only the request.
 */
package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;
import com.hp.wcm.wcmservice.model.ExportFormat;
import com.hp.wcm.wcmservice.model.TargetingItem;
import com.hp.wcm.wcmservice.request.TargetingRequest;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.hp.wcm.wcmservice.response.UniqueFieldResponse;
import com.melvaza.authentication.service.Service;
import com.melvaza.cssdk.common.CSClient;

import java.util.List;

public interface TargetingService extends Service {

    public PaginationResponse<TargetingItem> getTargetingItems(CSClient csClient,TargetingRequest theRequest) 
                    throws TeamsiteServiceException;
    
    public TargetingItem getTargetingItem(TargetingRequest theRequest) 
                    throws TeamsiteServiceException;
    
    /**
     * Checks the given item name under the site and path URIs and reports the outcome as a
     * UniqueFieldResponse.
     */
    public UniqueFieldResponse validateName(CSClient theClient,String theSiteUri,String thePathURI,String theItemname) 
                    throws TeamsiteServiceException;
    
    List<TargetingItem> getTargetingItemsfromVPaths(String[] targetingItemsJson, CSClient theClient,String theFilterBy);
    
    /**
     * Returns the exported items as raw bytes in the given export format, using the same filter
     * argument as getTargetingItemsfromVPaths.
     */
    public byte[] exportResults(String[] theItems, CSClient theClient,
            ExportFormat theExportFormat,String theFilterBy);
    
}
