package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.model.AssetBase;
import com.hp.wcm.wcmservice.model.ContentItemCategoryType;
import com.hp.wcm.wcmservice.request.AssetRequest;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.melvaza.authentication.service.Service;
import com.melvaza.cssdk.common.CSClient;

import java.util.List;

/**
 * This is the service for content item categories, types and DCR listings.
 */
public interface ContentItemService extends Service {

    /**
     * Get Validatable category and type (OneStop Model style)
     * 
     * @param request
     *            AssetRequest calling into - for filtering on location and/or site
     * @return
     */
    PaginationResponse<ContentItemCategoryType> getCategoriesAndTypes(AssetRequest request);

    /**
     * This returns the category and type directory names found under the given folder. The vpath
     * mask is passed through to select which directories count.
     */
    List<String> getValidCategoryTypeDirs(CSClient csClient, String contentItemCategoriesFolder,
            String categoryVPathMask);

    /**
     * Get list of DCRs of given category and type (OneStop Model style)
     * 
     * @param request
     *            AssetRequest - for filtering and pagination on return
     * @param csClient
     *            Client - for calling Data Accessors
     * @return list of AssetBase records
     */
    PaginationResponse<AssetBase> getDCRs(CSClient csClient, AssetRequest request);

}
