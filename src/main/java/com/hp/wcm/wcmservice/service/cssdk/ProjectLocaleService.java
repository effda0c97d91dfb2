/*
 * Abstract base for services that return a paginated list of project locales for a
 * ProjectLocaleRequest. Failures are reported as ProjectLocaleServiceException.
 */
package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.model.ProjectLocale;
import com.hp.wcm.wcmservice.request.ProjectLocaleRequest;
import com.hp.wcm.wcmservice.response.PaginationResponse;

public abstract class ProjectLocaleService extends StoreService {
    /**
     * These message keys share the Service.ProjectLocales prefix and name the input that failed:
     * project id, branch, or branch configuration.
     */
    public static final String PROJECT_LOCALE_PROJECT_ID_ERROR = "Service.ProjectLocales.ProjectId.Error";
    public static final String PROJECT_LOCALE_PROJECT_BRANCH_ERROR = "Service.ProjectLocales.ProjectBranch.Error";
    public static final String PROJECT_LOCALE_PROJECT_BRANCH_CONFIG_ERROR = "Service.ProjectLocales.ProjectBranchConfig.Error";

    /**
     * Returns the List of ProjectLocale model objects.
     * 
     * @param projectLocaleRequest
     * @return List<ProjectLocale> , returns the Paginationresponse for
     *         ProjectLocale
     */
    public abstract PaginationResponse<ProjectLocale> getLocales(ProjectLocaleRequest projectLocaleRequest) throws ProjectLocaleServiceException;
}
