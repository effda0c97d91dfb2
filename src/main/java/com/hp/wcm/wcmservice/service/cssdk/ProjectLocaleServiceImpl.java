/*
 * Lists a project's locales as one page. The project id is resolved to a branch, whose
 * localization configuration supplies a master locale and a set of allowed locales. These are laid
 * out as one sequence with the master at position 0 and then cut by the request's offset and
 * limit. Lookup and configuration failures are logged and rethrown as
 * ProjectLocaleServiceException, while a missing project propagates as the
 * ProjectNotFoundException from the inherited getProjectBranch.
 */
package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.exception.ProjectNotFoundException;
import com.hp.wcm.wcmservice.model.ProjectLocale;
import com.hp.wcm.wcmservice.request.ProjectLocaleRequest;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSBranch;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.wcm.service.g11n.blc.BranchConfigProviderFactory;
import com.melvaza.wcm.service.g11n.blc.BranchConfigProviderIfc;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProjectLocaleServiceImpl extends ProjectLocaleService {
	private static final Log LOGGER = LogFactory.getLog(ProjectLocaleServiceImpl.class);
	
	@Override
	public PaginationResponse<ProjectLocale> getLocales(ProjectLocaleRequest request) throws ProjectLocaleServiceException {
		String projectId = request.getProjectId();
		
		if(LOGGER.isDebugEnabled()) {
			LOGGER.debug("Get locales for project " + projectId);
		}
				
		CSClient csClient = request.getCsClient();
				
		CSVPath projectVpath = null;
		
		try {
			// The project lookup serves only to obtain the vpath. A missing project is logged and
			// rethrown unchanged rather than wrapped.
			projectVpath = getProjectBranch(csClient, projectId).getVPath();
		} catch (ProjectNotFoundException projectNotFoundExp) {
			LOGGER.error("Cannot find project ID " + projectId);
			throw projectNotFoundExp;
		}
		
		BranchConfigProviderIfc g11nBlc = BranchConfigProviderFactory.getProvider();
		
		CSBranch projectBranch = null;
		try {
			 // Fetches the branch again through the client by vpath. A null result carries the
			 // vpath in the exception, and a CSException carries the cause instead.
			 projectBranch  = csClient.getBranch(projectVpath, true);
			 if(projectBranch == null) {
				 LOGGER.error("Cannot locate project branch " + projectVpath);
				 throw new ProjectLocaleServiceException("Service.ProjectLocales.ProjectBranch.Error", projectVpath);
			 }
		} catch (CSException e) {
			LOGGER.error("Failed to get Project branch for " + projectVpath, e);
			throw new ProjectLocaleServiceException("Service.ProjectLocales.ProjectBranch.Error", e);
		}
		
		PaginationResponse<ProjectLocale> response = new PaginationResponse<ProjectLocale>();
		response.setRequest(request);
		
		List<ProjectLocale> locales = new ArrayList<ProjectLocale>();
		
		Locale masterLocale = null;
		Set<Locale> allowedLocales = null;
		
		try {
			masterLocale = g11nBlc.getMasterLocale(csClient, projectBranch);
			allowedLocales = g11nBlc.getAllowedLocales(csClient, projectBranch);
		} catch (Exception e) {
			LOGGER.error("Failed to get branch config for " + projectId, e);
			throw new ProjectLocaleServiceException("Service.ProjectLocales.ProjectBranchConfig.Error", e);
		}
		
		int localesCount = 0;
		long totalCount = 0;
		
		int offset = request.getOffset();
		long limit = request.getLimit();
		
		// With no master locale, the response has no items and counts of 0, even if allowed
		// locales exist.
		if(masterLocale != null){
			// The master counts as one extra entry ahead of the allowed locales.
			totalCount = allowedLocales.size() + 1;
			
			int i = 0;
			
			// A zero or negative limit means the whole list from offset onward is returned.
			if (limit <= 0) {
				limit = totalCount;
			}
			
			// The master is tested against offset only.
			if (i >= offset) {
				locales.add(new ProjectLocale(masterLocale,true));
			}
			i ++;
			
			for (Locale locale : allowedLocales) {
				// Example: three allowed locales, offset 1 and limit 2 give a total of 4. Position
				// 0 (the master) is skipped, positions 1 and 2 are kept and position 3 is dropped,
				// so the current count is 2. Allowed locales follow the set's iteration order.
				if (i >= offset && i < (offset + limit)) {
					locales.add(new ProjectLocale(locale, false));
				}
				i ++;
			}
			localesCount = locales.size();
		}
		
		response.setItems(locales);
		response.setCurrentCount(localesCount);
        response.setTotalCount(totalCount);
		
		return response;
	}
	
}
