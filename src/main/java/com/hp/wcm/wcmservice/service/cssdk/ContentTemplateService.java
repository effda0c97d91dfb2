package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;
import com.hp.wcm.wcmservice.model.ContentTemplateData;
import com.hp.wcm.wcmservice.request.DctPathValidateRequest;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.model.StatusResponse;

/**
 * Service for creating, reading and validating Template Categories and Types.
 * 
 */
public interface ContentTemplateService {

    /** RESPONSE_STATUS_OK. */
    String RESPONSE_STATUS_OK = "OK";

    /** RESPONSE_STATUS_FAIL. */
    String RESPONSE_STATUS_FAIL = "FAIL";

    /** DCT_FILE_NAME. */
    String DCT_FILE_NAME = "datacapture.cfg";

    /** CODE. */
    Integer CODE = 1001;

    /**
     * Creates new categories and types.
     * 
     * @throws TeamsiteServiceException
     */
    StatusResponse createCategoryDataType(ContentTemplateData contentTemplateData, CSClient csClient)
            throws TeamsiteServiceException;

    /**
     * Checks whether a DCT already exists for the requested path.
     * 
     * 
     * @throws TeamsiteServiceException
     */
    String validateDctAlreadyExist(DctPathValidateRequest dctPathValidateRequest, CSClient csClient)
            throws TeamsiteServiceException;

    /**
     * Create model objects that encapsulates a category name, type name and optionally, a set of fields.
     * 
     * 
     * @throws TeamsiteServiceException
     */
    ContentTemplateData getContentTemplateDetails(String projectId, String categoryName, String typeName, CSClient csClient)
            throws TeamsiteServiceException;

    /**
     * Updates the fields which have been changed.
     * 
     * @throws TeamsiteServiceException
     */
    StatusResponse updateCategoryDataType(ContentTemplateData contentTemplateData, CSClient csClient)
            throws TeamsiteServiceException;

    /**
     * Returns the categories with their types.
     * 
     * @throws TeamsiteServiceException
     */
    String getCategoriesWithTypes(CSClient csClient) throws TeamsiteServiceException;

    /**
     * Returns the category types with their display views.
     * 
     * @throws TeamsiteServiceException
     */
    String getCategoryTypesWithDisplayViews(CSClient csClient) throws TeamsiteServiceException;
    
    /**
     * Checks whether access is allowed for the given token.
     * 
     * @throws TeamsiteServiceException
     */
    StatusResponse validateAccessAllowed(String jwtToken) throws TeamsiteServiceException;
}
