/*
 * Lists, reads, creates, restores, edits and exports page templates held in a versioned content
 * store, reaching the store through a CSClient and the page model through a LiveSiteContext. Most
 * methods first turn project, site and template ids into vpaths with helpers inherited from
 * BasePageService, then call the business page or updater API, and map the result to a service
 * model with beanMapper. The listing methods pick a templates directory or workarea, optionally
 * narrow results by active task files ending in .template, and pass the query to a query service
 * chosen by request mode. Creating a template copies layout CSS, framework CSS and dependencies
 * from the global project into the local workarea before it writes extended attributes and page
 * properties. Store and business failures are logged and rethrown as service exceptions that carry
 * message keys.
 */
package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.exception.PageServiceException;
import com.hp.wcm.wcmservice.exception.ProjectNotFoundException;
import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;
import com.hp.wcm.wcmservice.exception.TemplateServiceException;
import com.hp.wcm.wcmservice.model.EditorConfiguration;
import com.hp.wcm.wcmservice.model.ExportFormat;
import com.hp.wcm.wcmservice.model.LayoutAddOperation;
import com.hp.wcm.wcmservice.model.LayoutDeleteOperation;
import com.hp.wcm.wcmservice.model.LayoutMoveOperation;
import com.hp.wcm.wcmservice.model.LayoutUpdateOperation;
import com.hp.wcm.wcmservice.model.PageTemplateComponent;
import com.hp.wcm.wcmservice.model.PageTemplatePlaceHolder;
import com.hp.wcm.wcmservice.model.SitePublisherTemplate;
import com.hp.wcm.wcmservice.model.Template;
import com.hp.wcm.wcmservice.model.TemplateForm;
import com.hp.wcm.wcmservice.model.WCMPageEUForm;
import com.hp.wcm.wcmservice.model.WorkareaUpdateRecord;
import com.hp.wcm.wcmservice.request.AddComponentRequest;
import com.hp.wcm.wcmservice.request.AddEUFormRequest;
import com.hp.wcm.wcmservice.request.AddPlaceHolderRequest;
import com.hp.wcm.wcmservice.request.DuplicateComponentRequest;
import com.hp.wcm.wcmservice.request.Mode;
import com.hp.wcm.wcmservice.request.MoveComponentAdjacentToComponentRequest;
import com.hp.wcm.wcmservice.request.MoveComponentToColumnRequest;
import com.hp.wcm.wcmservice.request.MoveComponentToNewColumnRequest;
import com.hp.wcm.wcmservice.request.MoveComponentToRootLayoutRequest;
import com.hp.wcm.wcmservice.request.RequestType;
import com.hp.wcm.wcmservice.request.RestoreSitePublisherTemplateRequest;
import com.hp.wcm.wcmservice.request.SitePublisherTemplateRequest;
import com.hp.wcm.wcmservice.request.SynchronizeComponentsRequest;
import com.hp.wcm.wcmservice.request.SynchronizeEUFormRequest;
import com.hp.wcm.wcmservice.request.TemplateRequest;
import com.hp.wcm.wcmservice.request.UpdateComponentRequest;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.hp.wcm.wcmservice.response.UniqueFieldResponse;
import com.hp.wcm.wcmservice.service.QueryService;
import com.hp.wcm.wcmservice.service.lscs.LscsServiceFactory;
import com.hp.wcm.wcmservice.utils.EAUtil;
import com.hp.wcm.wcmservice.utils.ExportUtil;
import com.hp.wcm.wcmservice.utils.VPathEncodeUtil;
import com.hp.wcm.wcmservice.utils.VPathUtils;
import com.melvaza.cssdk.access.CSAuthenticationException;
import com.melvaza.cssdk.access.CSAuthorizationException;
import com.melvaza.cssdk.access.CSExpiredSessionException;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSRemoteException;
import com.melvaza.cssdk.filesys.CSArea;
import com.melvaza.cssdk.filesys.CSAreaRelativePath;
import com.melvaza.cssdk.filesys.CSAssociatable;
import com.melvaza.cssdk.filesys.CSBranch;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSExtendedAttribute;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSHole;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSStaging;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.cssdk.filesys.impl.CSStagingImpl;
import com.melvaza.cssdk.workflow.CSInvalidQueryException;
import com.melvaza.livesite.business.BusinessComponentProperties;
import com.melvaza.livesite.business.BusinessComponentUpdater;
import com.melvaza.livesite.business.BusinessPage;
import com.melvaza.livesite.business.BusinessSite;
import com.melvaza.livesite.common.business.BusinessException;
import com.melvaza.livesite.dependency.DependencyProcessor;
import com.melvaza.livesite.dependency.impl.BaseDependencyService;
import com.melvaza.livesite.file.impl.CsFileDal;
import com.melvaza.livesite.iw.servlet.LiveSiteContext;
import com.melvaza.livesite.layout.exception.NoSuchElementException;
import com.melvaza.livesite.model.Site;
import com.melvaza.livesite.model.embeddedlayout.AddComponentOperation;
import com.melvaza.livesite.model.embeddedlayout.DeleteComponentOperation;
import com.melvaza.livesite.model.embeddedlayout.MoveComponentOperation;
import com.melvaza.livesite.model.embeddedlayout.UpdateLayoutOperation;
import com.melvaza.livesite.model.metadata.PageComponentInfo;
import com.melvaza.livesite.model.metadata.PageEUFormInfo;
import com.melvaza.livesite.model.metadata.PageInfo;
import com.melvaza.livesite.model.page.Page;
import com.melvaza.livesite.model.page.PageComponent;
import com.melvaza.livesite.model.page.PageEUForm;
import com.melvaza.livesite.model.page.PageProperties;
import com.melvaza.livesite.model.page.Placeholder;
import com.melvaza.livesite.model.rendering.Layout;
import com.melvaza.livesite.model.rendering.PageLayoutConfigInfo;
import com.melvaza.livesite.util.VPathHelper;
import com.melvaza.livesite.web.site.form.ComponentPropertiesForm;
import com.melvaza.model.ObjectStatus;
import com.melvaza.model.StatusResponse;
import com.melvaza.model.StatusType;
import com.melvaza.model.SubmitStatus;
import com.melvaza.ui.teamsite.dependency.DependencyInfo;
import com.melvaza.ui.teamsite.util.DependencyUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

@Service
public class TemplateServiceImpl extends BasePageService implements
		TemplateService {

	/**
	 * Shared class logger. Most debug messages are built only inside isDebugEnabled checks, so
	 * their string concatenation is skipped when debug logging is off.
	 */
	private static final Log LOGGER = LogFactory
			.getLog(TemplateServiceImpl.class);

	/**
	 * Injected Spring context. copyDependenciesToLocalWA looks up the dependency service bean from
	 * it by name, so it must be set before a template is created from a base template.
	 */
	@Autowired
	private ApplicationContext applicationContext;

	public ApplicationContext getApplicationContext() {
		return applicationContext;
	}

	/**
	 * Replaces the injected context; later bean lookups use whichever context was set last. The
	 * new value is logged at debug level.
	 */
	public void setApplicationContext(ApplicationContext applicationContext) {
		LOGGER.debug("applicationContext set via setter as "
				+ applicationContext);
		this.applicationContext = applicationContext;
	}

	/**
	 * Dispatches on the request's deleted flag. Deleted templates are only looked up in a
	 * workarea, while non-deleted ones can come from a workarea or from staging.
	 */
	@Override
	public PaginationResponse<Template> getTemplates(CSClient csClient, TemplateRequest templateRequest) throws TemplateServiceException{
		if (templateRequest.isDeleted()) {
			return getDeletedTemplates(csClient, templateRequest);
		}
		return getNonDeletedTemplates(csClient, templateRequest);
	}

	/**
	 * Adds page properties to a page of template results that was already fetched. It builds a
	 * LiveSiteContext from the servlet request, resolves the site vpath from the request's project
	 * and site ids, and hands both to the inherited overload. A CSException is logged and replaced
	 * by a TemplateServiceException with the generic templates key, so callers only see service
	 * exceptions.
	 */
	@Override
	public PaginationResponse<Template> getTemplatesWithPageProperties(
			PaginationResponse<Template> items, TemplateRequest templateRequest,
			HttpServletRequest request, CSClient csClient) {
		PaginationResponse<Template> templates = null;
		try {
			LiveSiteContext lsContext = getLiveSiteContext(csClient, request);
			// getSiteVPath must return a non-null vpath here, because toString is called on its
			// result directly before the inherited overload receives the plain string.
			String siteVPath = getSiteVPath(csClient,
					templateRequest.getProjectId(), templateRequest.getSiteId()).toString();
			templates = getTemplatesWithPageProperties(lsContext, siteVPath,
					items);
		} catch (CSException e) {
			LOGGER.error("Failed to get templates with page properties.", e);
			throw new TemplateServiceException("Service.Templates.Error");
		}
		return templates;
	}

	/**
	 * Lists templates that are not deleted. It resolves a templates directory, optionally loads
	 * the project's active task files for submit-status filtering, picks a query service by mode
	 * and returns that service's page of results. When no directory is found or the query is
	 * skipped, the response still carries the request, a total of 0 and an empty item list, so
	 * callers never receive null from a normal return.
	 */
	private PaginationResponse<Template> getNonDeletedTemplates(CSClient csClient, TemplateRequest templateRequest) throws TemplateServiceException{
		String projectId = null;
		String siteId = null;
		CSVPath templatesVpath = null;
		CSDir templatesDir = null;
		List<String> taskPaths = null;
		// Cleared when the submit-status filter can already be known to match nothing; the store
		// query is then skipped.
		boolean doExecuteQuery = true;
		boolean validateCSObject = false;
		try {
			boolean isGlobalProject = templateRequest.isGlobal(); 
			// The submitted (staging) view is honoured here only for global requests. The
			// non-global branch below reads the request's own flag directly, so staging can still
			// be used for regular projects.
			boolean isUsingSubmitted = isGlobalProject ? templateRequest.isUsingSubmitted() : false;
			// if it is Global Look for the templates in the Globalsite
			if (isGlobalProject) {
				// The request is rewritten in place with the global project name and the fixed
				// site id globalsite. The query service and the response, which carries this same
				// request, therefore see the global ids instead of the ones the caller sent.
				projectId = estudioBlc.getGlobalProjectName();
				siteId = "globalsite";
				templateRequest.setSiteId(siteId);
				templateRequest.setProjectId(projectId);
				if (isUsingSubmitted) {
					   templatesVpath = getGlobalTemplatesStagingVPath();
					   // For the global staging view, the templates directory is the root
					   // directory of the staging area itself, not a lookup by vpath. The staging
					   // handle is marked known-good before getRootDir is called.
					   CSStaging csStaging = csClient.getStaging(templatesVpath,
								validateCSObject);
						((CSStagingImpl) csStaging).setKnownGood(true);
						templatesDir = csStaging.getRootDir();
				} else {
					templatesVpath = getGlobalTemplatesWorkAreaVPath();
					// lookupByVPath can yield null when the directory is absent. That case is
					// handled further down by a debug log and an empty result, not by an
					// exception.
					templatesDir = (CSDir) csClient.getRoot().lookupByVPath(
							templatesVpath);
				}
			} else {
				projectId = templateRequest.getProjectId();
				siteId = templateRequest.getSiteId();
				// Regular projects choose between staging and workarea from the request flag
				// alone.
				if (templateRequest.isUsingSubmitted()) {
					templatesVpath = getTemplatesStagingVPath(csClient, projectId,
							siteId);
				} else {
					templatesVpath = getTemplatesVPath(csClient, projectId, siteId);
				}
				templatesDir = (CSDir) csClient.getRoot().lookupByVPath(
						templatesVpath);
			}
			// Task files are not loaded for the global staging view. taskPaths stays null there,
			// and the query receives an empty filter list.
			if (!(isGlobalProject && isUsingSubmitted)) {
				SubmitStatus submitStatus = templateRequest.getSubmitStatus();
				if (submitStatus != null) {
					// Active task files are fetched for the resolved projectId. For global
					// requests this is the global project name set above, not the id the caller
					// sent.
					taskPaths = getActiveTaskFilesVPath(csClient, projectId, true);
					// Example: status PENDING with zero active task files means nothing can be
					// pending. The query is skipped and the response reports a total of 0. PENDING
					// with at least one task file, and every other non-null status, still runs the
					// query with the task paths that were found.
					if (submitStatus == SubmitStatus.PENDING && taskPaths.size() == 0) {
						doExecuteQuery = false;
					}
				}
			}

			PaginationResponse<Template> response = new PaginationResponse<Template>();
			response.setRequest(templateRequest);
			List<Template> templates = new ArrayList<Template>();
			long totalCount = 0;
			// A missing directory is not treated as an error. Only a debug message is written, and
			// the method falls through to return an empty page.
			if (templatesDir == null) {
				LOGGER.debug("Could not locate template directory. ");
			} else {
				if (doExecuteQuery) {
					if (LOGGER.isDebugEnabled()) {
						LOGGER.debug("Getting templates in templatesVpath: "
								+ templatesVpath.toString() + "; templatesDir: "
								+ templatesDir.getVPath());
					}
					QueryService queryService = null;
					// BROWSE mode queries the content store through the StoreServiceFactory
					// CS_QUERY service. Every other mode, including a null mode, uses the
					// LscsServiceFactory LSCS_QUERY service.
					Mode mode = templateRequest.getMode();
					if (mode == Mode.BROWSE) {
						StoreServiceFactory storeServicefactory = StoreServiceFactory
								.getInstance();
						queryService = (QueryService) storeServicefactory
								.getService(RequestType.CS_QUERY);
					} else {
						LscsServiceFactory lscsServiceFactory = LscsServiceFactory
								.getInstance();
						queryService = (QueryService) lscsServiceFactory
								.getService(RequestType.LSCS_QUERY);
					}
					// Only task file vpaths ending in .template are passed on, and null entries
					// are dropped. Example: [a/home.template, a/index.page, null] yields
					// [a/home.template]. The list is empty, not null, when no task paths were
					// loaded.
					List<String> filteredTaskPaths = new ArrayList<String>();
					if (taskPaths != null && taskPaths.size() > 0) {
						for (String taskPath : taskPaths) {
							if (taskPath != null && taskPath.endsWith(".template")) {
								filteredTaskPaths.add(taskPath);
							}
						}
					}
					PaginationResponse<Template> queryResult = queryService
							.queryTemplates(csClient, templateRequest,
									templatesDir, filteredTaskPaths);
					// A null query result leaves totalCount at 0 and the empty list in place, so
					// the response stays well formed.
					if (queryResult != null) {
						totalCount = queryResult.getTotalCount();
						templates = queryResult.getItems();
					}
				}
			}
			// totalCount is the overall total reported by the query, while currentCount is the
			// size of the returned list. Example: a query that reports 57 matches and returns 20
			// items gives totalCount 57 and currentCount 20.
			response.setTotalCount(totalCount);
			response.setCurrentCount(templates.size());
			response.setItems(templates);
			return response;

		} catch (ProjectNotFoundException projectNotFound) {
			throw projectNotFound;
		} catch (CSInvalidQueryException e) {
			LOGGER.error("CSInvalidQueryException.", e);
			throw new TemplateServiceException(
					"Service.Parameters.InvalidSearchTerm");
		} catch (CSException e) {
			LOGGER.error("Failed to get templates.", e);
			throw new TemplateServiceException("Service.Templates.Error");
		} catch (Exception e) {
			LOGGER.error("Failed to get templates. ", e);
			throw new TemplateServiceException("Service.Templates.Error");
		}
	}

	/**
	 * Lists deleted templates, which are only looked up in a workarea. A global request for the
	 * submitted view runs no query and returns an empty page. Otherwise the flow follows
	 * getNonDeletedTemplates, except that the NEVER and SUBMITTED statuses also skip the query.
	 */
	private PaginationResponse<Template> getDeletedTemplates(CSClient csClient, TemplateRequest templateRequest) throws TemplateServiceException{
		String projectName = null;
		String projectId = null;
		String siteId = null;
		CSVPath templatesVpath = null;
		CSDir templatesDir = null;
		List<String> taskPaths = null;
		boolean doExecuteQuery = true;
		try {
			boolean isGlobalProject = templateRequest.isGlobal(); 
			boolean isUsingSubmitted = isGlobalProject ? templateRequest.isUsingSubmitted() : false;
			// isUsingSubmitted can be true only for global requests, so this branch covers just
			// the global staging case. templatesDir stays null and an empty page is returned.
			if (isUsingSubmitted) {
				doExecuteQuery = false;
			} else {
				// Deleted templates should be always in the workarea
				if (isGlobalProject) {
					// As in the non-deleted listing, the request is rewritten to the global
					// project and the globalsite id before it reaches the query service.
					projectId = projectName = estudioBlc.getGlobalProjectName();
					siteId = "globalsite";
					templateRequest.setSiteId(siteId);
					templateRequest.setProjectId(projectId);
					templatesVpath = getGlobalTemplatesWorkAreaVPath();
					templatesDir = (CSDir) csClient.getRoot().lookupByVPath(
							templatesVpath);
				} else {
					projectId = templateRequest.getProjectId();
					projectName = projectId;
					siteId = templateRequest.getSiteId();
					templatesVpath = getTemplatesVPath(csClient, projectId, siteId);
					templatesDir = (CSDir) csClient.getRoot().lookupByVPath(
							templatesVpath);
				}
				SubmitStatus submitStatus = templateRequest.getSubmitStatus();
				if (submitStatus != null) {
					// Example: NEVER or SUBMITTED returns an empty page without loading any task
					// files. PENDING with no active task files also returns empty. PENDING with
					// task files, and any other status, queries with the .template task paths.
					if (submitStatus == SubmitStatus.NEVER
							|| submitStatus == SubmitStatus.SUBMITTED) {
						doExecuteQuery = false;
					} else {
						taskPaths = getActiveTaskFilesVPath(csClient, projectId, true);
						if (submitStatus == SubmitStatus.PENDING
								&& taskPaths.size() == 0) {
							doExecuteQuery = false;
						}
					}
				}
			}
			PaginationResponse<Template> response = new PaginationResponse<Template>();
			response.setRequest(templateRequest);
			List<Template> templates = new ArrayList<Template>();
			long totalCount = 0;
			// This debug message also covers the global submitted case, where no directory was
			// resolved at all.
			if(templatesDir == null){
				LOGGER.debug("No sites folder found for project " + projectId + " and site " + siteId);
			} else{
				if (doExecuteQuery) {
					if (LOGGER.isDebugEnabled()) {
						LOGGER.debug("Getting deleted templates for " + projectName
								+ ", site " + siteId + "; templatesVpath: "
								+ templatesVpath.toString() + "; templatesDir: "
								+ templatesDir.getVPath());
					}
					QueryService queryService = null;
					Mode mode = templateRequest.getMode();
					// Uses the same service choice as the non-deleted listing: BROWSE goes to
					// CS_QUERY, and every other mode goes to LSCS_QUERY.
					if (mode == Mode.BROWSE) {
						StoreServiceFactory storeServicefactory = StoreServiceFactory
								.getInstance();
						queryService = (QueryService) storeServicefactory
								.getService(RequestType.CS_QUERY);
					} else {
						LscsServiceFactory lscsServiceFactory = LscsServiceFactory
								.getInstance();
						queryService = (QueryService) lscsServiceFactory
								.getService(RequestType.LSCS_QUERY);
					}
					// The filter list is empty whenever submitStatus was null, because task paths
					// are loaded only for a non-null status.
					List<String> filteredTaskPaths = new ArrayList<String>();
					if (taskPaths != null && taskPaths.size() > 0) {
						for (String taskPath : taskPaths) {
							if (taskPath != null && taskPath.endsWith(".template")) {
								filteredTaskPaths.add(taskPath);
							}
						}
					}
					PaginationResponse<Template> queryResult = queryService
							.queryTemplates(csClient, templateRequest,
									templatesDir, filteredTaskPaths);
					if (queryResult != null) {
						totalCount = queryResult.getTotalCount();
						templates = queryResult.getItems();
					}
				}
			}
			response.setTotalCount(totalCount);
			response.setCurrentCount(templates.size());
			response.setItems(templates);
			return response;
		}catch (ProjectNotFoundException projectNotFound) {
			throw projectNotFound;
		} catch (CSInvalidQueryException e) {
			LOGGER.error("CSInvalidQueryException.", e);
			throw new TemplateServiceException(
					"Service.Parameters.InvalidSearchTerm");
		} catch (CSException e) {
			LOGGER.error("Failed to get deleted templates.", e);
			throw new TemplateServiceException("Service.Templates.Error");
		} catch (Exception e) {
			LOGGER.error("Failed to get deleted templates. ", e);
			throw new TemplateServiceException("Service.Templates.Error");
		}
	}

	/**
	 * Site publisher (legacy) templates live in named workareas of a separate branch. This method
	 * dispatches on the deleted flag in the same way as getTemplates.
	 */
	@Override
	public PaginationResponse<SitePublisherTemplate> getLegacyTemplates(CSClient csClient, SitePublisherTemplateRequest templateRequest) throws TemplateServiceException {
		if (templateRequest.isDeleted()) {
			return getDeletedLegacyTemplates(csClient, templateRequest);
		}
		return getNonDeletedLegacyTemplates(csClient, templateRequest);
	}

	/**
	 * Queries one workarea of the legacy template branch, named by the request. The workarea vpath
	 * is the branch vpath, then WORKAREA, then the name; for example, workarea main gives
	 * <branch>/WORKAREA/main. Unlike the page-template listings, task files are looked up by this
	 * workarea's vpath instead of a project id, and the query service receives the workarea object
	 * instead of a directory.
	 */
	private PaginationResponse<SitePublisherTemplate> getNonDeletedLegacyTemplates(CSClient csClient, SitePublisherTemplateRequest templateRequest) throws TemplateServiceException {
		List<String> taskPaths = null;
		try {
			CSVPath branchVPath = getLegacyTemplateBranchVPath();
			CSWorkarea csWorkarea = csClient.getWorkarea(branchVPath.concat(
					"WORKAREA").concat(
					templateRequest.getWorkarea()), false);
			CSDir workareaDir = csWorkarea.getRootDir();
			PaginationResponse<SitePublisherTemplate> response = new PaginationResponse<SitePublisherTemplate>();
			response.setRequest(templateRequest);
			List<SitePublisherTemplate> templates = new ArrayList<SitePublisherTemplate>();
			long totalCount = 0;
			boolean doExecuteQuery = true;
			SubmitStatus submitStatus = templateRequest.getSubmitStatus();
			// Any non-null status loads the workarea's active task files. Only PENDING with none
			// found skips the query; other statuses query with whatever .template paths exist.
			if (submitStatus != null) {
				taskPaths = getActiveTaskFilesVPath(csClient,
						csWorkarea.getVPath(), true);
				if (submitStatus == SubmitStatus.PENDING
						&& taskPaths.size() == 0) {
					doExecuteQuery = false;
				}
			}
			if (doExecuteQuery) {
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("Getting legacy templates in workarea: "
							+ workareaDir.toString());
				}
				QueryService queryService = null;
				Mode mode = templateRequest.getMode();
				if (mode == Mode.BROWSE) {
					StoreServiceFactory storeServicefactory = StoreServiceFactory
							.getInstance();
					queryService = (QueryService) storeServicefactory
							.getService(RequestType.CS_QUERY);
				} else {
					LscsServiceFactory lscsServiceFactory = LscsServiceFactory
							.getInstance();
					queryService = (QueryService) lscsServiceFactory
							.getService(RequestType.LSCS_QUERY);
				}
				List<String> filteredTaskPaths = new ArrayList<String>();
				if (taskPaths != null && taskPaths.size() > 0) {
					for (String taskPath : taskPaths) {
						if (taskPath != null
								&& taskPath.endsWith(".template")) {
							filteredTaskPaths.add(taskPath);
						}
					}
				}
				// querySitePubTemplates receives the CSWorkarea itself, together with the filtered
				// task paths, rather than a directory handle.
				PaginationResponse<SitePublisherTemplate> queryResult = queryService
						.querySitePubTemplates(csClient, templateRequest,
								csWorkarea, filteredTaskPaths);
				if (queryResult != null) {
					totalCount = queryResult.getTotalCount();
					templates = queryResult.getItems();
				}
			}
			response.setTotalCount(totalCount);
			response.setCurrentCount(templates.size());
			response.setItems(templates);
			return response;

		} catch (CSInvalidQueryException e) {
			LOGGER.error("CSInvalidQueryException.", e);
			throw new TemplateServiceException(
					"Service.Parameters.InvalidSearchTerm");
		} catch (CSException e) {
			LOGGER.error("Failed to get legacy templates.", e);
			throw new TemplateServiceException("Service.Templates.Error");
		} catch (Exception e) {
			LOGGER.error("Failed to get legacy templates. ", e);
			throw new TemplateServiceException("Service.Templates.Error");
		}

	}

	/**
	 * Uses the same workarea lookup as the non-deleted legacy listing. For deleted items, NEVER
	 * and SUBMITTED return an empty page at once, PENDING returns empty when the workarea has no
	 * active task files, and every other case runs the query with the .template task paths.
	 */
	private PaginationResponse<SitePublisherTemplate> getDeletedLegacyTemplates(
			CSClient csClient, SitePublisherTemplateRequest templateRequest)
			throws TemplateServiceException {
		List<String> taskPaths = null;
		boolean validateCSObject = false;
		try {
			CSVPath branchVPath = getLegacyTemplateBranchVPath();
			CSWorkarea csWorkarea = csClient.getWorkarea(branchVPath.concat(
					"WORKAREA").concat(
					templateRequest.getWorkarea()), validateCSObject);
			CSDir workareaDir = csWorkarea.getRootDir();
			PaginationResponse<SitePublisherTemplate> response = new PaginationResponse<SitePublisherTemplate>();
			response.setRequest(templateRequest);
			List<SitePublisherTemplate> templates = new ArrayList<SitePublisherTemplate>();
			long totalCount = 0;
			boolean doExecuteQuery = true;
			SubmitStatus submitStatus = templateRequest.getSubmitStatus();
			if (submitStatus != null) {
				if (submitStatus == SubmitStatus.NEVER
						|| submitStatus == SubmitStatus.SUBMITTED) {
					doExecuteQuery = false;
				} else {
					taskPaths = getActiveTaskFilesVPath(csClient,
							csWorkarea.getVPath(), true);
					if (submitStatus == SubmitStatus.PENDING
							&& taskPaths.size() == 0) {
						doExecuteQuery = false;
					}
				}
			}
			if (doExecuteQuery) {
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("Getting legacy templates in workarea: "
							+ workareaDir.toString());
				}
				QueryService queryService = null;
				Mode mode = templateRequest.getMode();
				if (mode == Mode.BROWSE) {
					StoreServiceFactory storeServicefactory = StoreServiceFactory
							.getInstance();
					queryService = (QueryService) storeServicefactory
							.getService(RequestType.CS_QUERY);
				} else {
					LscsServiceFactory lscsServiceFactory = LscsServiceFactory
							.getInstance();
					queryService = (QueryService) lscsServiceFactory
							.getService(RequestType.LSCS_QUERY);
				}
				List<String> filteredTaskPaths = new ArrayList<String>();
				if (taskPaths != null && taskPaths.size() > 0) {
					for (String taskPath : taskPaths) {
						if (taskPath != null
								&& taskPath.endsWith(".template")) {
							filteredTaskPaths.add(taskPath);
						}
					}
				}
				PaginationResponse<SitePublisherTemplate> queryResult = queryService
						.querySitePubTemplates(csClient, templateRequest,
								csWorkarea, filteredTaskPaths);
				if (queryResult != null) {
					totalCount = queryResult.getTotalCount();
					templates = queryResult.getItems();
				}
			}
			response.setTotalCount(totalCount);
			response.setCurrentCount(templates.size());
			response.setItems(templates);
			return response;
		} catch (CSInvalidQueryException e) {
			LOGGER.error("CSInvalidQueryException.", e);
			throw new TemplateServiceException(
					"Service.Parameters.InvalidSearchTerm");
		} catch (CSException e) {
			LOGGER.error("Failed to get deleted legacy templates.", e);
			throw new TemplateServiceException("Service.Templates.Error");
		} catch (Exception e) {
			LOGGER.error("Failed to get deleted legacy templates. ", e);
			throw new TemplateServiceException("Service.Templates.Error");
		}
	}

	/**
	 * Reads a single template. Global requests use the global templates and sites vpaths, from
	 * staging or workarea as asked. Other projects resolve both through getTemplateVPath and
	 * getSiteVPath. The template file must exist; the inherited getBasePage then fills a new
	 * Template for the site, and the Html2Template flag is set from the file's extended attribute.
	 */
	@Override
	public Template getBasePage(CSClient csClient, String projectId,
			String siteId, String templateId, boolean isGlobalProject,
			boolean isUsingSubmitted, LiveSiteContext lsContext)
			throws TemplateServiceException {
		Template template = null;
		CSVPath siteVPath = null;
		CSVPath templatesVPath = null;

		// The submitted flag is forced to false for non-global projects. The regular branch below
		// does not consult it in any case.
		isUsingSubmitted = isGlobalProject ? isUsingSubmitted : false;
		try {
			if (isGlobalProject) {
				if (isUsingSubmitted) {
					templatesVPath = getGlobalTemplatesStagingVPath();
					siteVPath = getGlobalSitesStagingVPath();
				} else {
					templatesVPath = getGlobalTemplatesWorkAreaVPath();
					siteVPath = getGlobalSitesWorkAreaVPath();
				}

				// Example: templateId home gives <global templates vpath>/home.template. An id
				// that already ends in .template would become home.template.template.
				templatesVPath = templatesVPath.concat(templateId
						+ ".template");
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("For global project: templatesVPath is: "
							+ templatesVPath.toString() + "and siteVPath is "
							+ siteVPath);
				}
			} else {
				templatesVPath = getTemplateVPath(csClient, projectId, siteId,
						templateId);
				siteVPath = getSiteVPath(csClient, projectId, siteId);
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("For regular project: templatesVPath is: "
							+ templatesVPath.toString() + "and siteVPath is "
							+ siteVPath);
				}
			}
			// A null vpath and a missing file get different message keys, so a caller can tell a
			// bad identifier from a template that is not there.
			if (templatesVPath == null) {
				LOGGER.error("getBasePage: Invalid template vpath: The template vpath is null.");
				throw new TemplateServiceException("Service.Invalid.VPath.Error");
			}
			CSFile templateCSFile = csClient.getFile(templatesVPath);
			if (templateCSFile == null) {
				LOGGER.error(
						"getBasePage: No template file found with the vpath "
								+ templatesVPath + " .");
				throw new TemplateServiceException("Service.Template.NotFound.Error");
			}
			// A missing site vpath is reported as a PageServiceException, not a
			// TemplateServiceException, although it uses the same invalid-vpath key as the
			// template check.
			if (siteVPath == null) {
				LOGGER.error("getBasePage: null site vpath for template "
						+ templatesVPath);
				throw new PageServiceException("Service.Invalid.VPath.Error");
			}
			
			// The inherited method populates the Template(siteId) it is given from the template
			// file and the site vpath. Its result is cast back to Template before the flag below
			// is set on it.
			template = (Template) getBasePage(csClient, siteVPath,
					templatesVPath, lsContext, new Template(siteId),
					templateCSFile);
			// Only simple files are checked for the Html2Template attribute. Any non-null
			// attribute with a non-null value, whatever that value is, sets the template's
			// html2Template flag.
			if (templateCSFile instanceof CSSimpleFile) {
				CSExtendedAttribute lsHtml2template = ((CSSimpleFile)templateCSFile).getExtendedAttribute("TeamSite/LiveSite/Html2Template");
				if (lsHtml2template != null && lsHtml2template.value != null) {
					template.setHtml2Template(true);
				}
			}
			return template;
		} catch (CSException e) {
			LOGGER.error("Exception in getBasePage call:", e);
			throw new TemplateServiceException("Service.Templates.Error");
		}
	}// base method for template

	/**
	 * A plain alias for getBasePage with the same arguments.
	 */
	@Override
	public Template getTemplate(CSClient csClient, String projectId,
			String siteId, String templateId, boolean isGlobal,
			boolean isUsingSubmitted, LiveSiteContext lsContext)
			throws TemplateServiceException {
		return getBasePage(csClient, projectId, siteId, templateId, isGlobal,
				isUsingSubmitted, lsContext);
	}

	// create from template and create from blank
	@Override
	public Template createTemplate(CSClient csClient, String projectId,
			String siteId, TemplateForm templateForm, LiveSiteContext lsContext)
			throws TemplateServiceException, TeamsiteServiceException {
		// Creates a template in the project site's templates folder. The base id blank, in any
		// case, builds a template from a layout; any other base id copies an existing template.
		// Steps run in this order: validate vpaths, make sure the templates folder exists, reject
		// a duplicate name, create or copy the file, tag it with extended attributes, apply
		// description and UI framework settings through the page model, reconcile global end user
		// forms, save the page, and re-read it through getBasePage so the caller gets the stored
		// state.
		try {
			CSVPath templatesVPath = getTemplatesVPath(csClient, projectId,
					siteId);// @templates
			CSVPath siteVPath = getSiteVPath(csClient, projectId, siteId);
			if (siteVPath == null) {
				LOGGER.error("Invalid site input parameter.");
				throw new TemplateServiceException("Service.Parameters.Invalid.Error");
			}

			if (templatesVPath == null) {
				LOGGER.error("Invalid templates input parameter.");
				throw new TemplateServiceException("Service.Parameters.Invalid.Error");
			}

			BusinessPage businessPage = lsContext.getBusinessPage();
			Site site = lsContext.getBusinessSite().getSite(
					siteVPath.toString());
			// A missing templates folder, or one of kind 3, leads to a new templates directory
			// under the site directory. The site vpath must point to a directory, because its file
			// is cast to CSDir.
			CSFile templatesDir = csClient.getFile(templatesVPath);
			// create a template folder under SITEID if the folder doesn't exist
			if (templatesDir == null
					|| templatesDir.getKind() == 3) {
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("templates folder not found. creating it");
				}

				CSDir sitesDir = (CSDir) csClient.getFile(siteVPath);
				sitesDir.createChildDirectory("templates");
			}

			// Duplicate check: an existing file of any kind other than 3 blocks creation, while a
			// kind-3 file with the same name does not. Example: the name about is checked at
			// <templates>/about.template.
			CSFile templateFile = csClient.getFile(templatesVPath
					.concat(templateForm.getName()
							+ ".template"));
			if (templateFile != null
					&& templateFile.getKind() != 3) {
				LOGGER.error("Cannot create template, it already exists: "
						+ templateFile.getVPath().getPathNoServer());
				throw new TemplateServiceException("Service.Template.CreateTemplate.Error");
			}

			String baseTemplate = templateForm.getBaseTemplateId();
			// For a blank base, the layout CSS is copied first. The framework CSS is also copied
			// when the form selects the UI framework and the project is not the global project
			// itself. The base id must be non-null, since equalsIgnoreCase is called on it.
			if (baseTemplate.equalsIgnoreCase("blank")) {
				copyLayoutCssFromGlobalSite(csClient, projectId, templateForm);
				if (templateForm.getIsFrameWorkPathSelected()
						&& !projectId.equals(estudioBlc.getGlobalProjectName())) {
					copyFrameworkCssFromGlobalSite(csClient, projectId, templateForm.getLayoutId());
				}
				createBlankTemplate(templateForm, templatesVPath, businessPage,
						site);

			} else {
				// Any other base id copies an existing template from global staging or from the
				// local templates folder; see createFromTemplate.
				createFromTemplate(csClient, projectId, siteId, templateForm);
			}

			// Add the IsEstudio extended attribute to the template
			CSVPath localTemplateFile = getTemplatesVPath(csClient, projectId,
					siteId).concat(
					templateForm.getName()
							+ ".template");
			// The new template is fetched again by vpath and must be a simple file.
			// createBlankTemplate returns a Page and createFromTemplate returns nothing, so
			// neither supplies a file handle.
			CSSimpleFile simpleFile = (CSSimpleFile) csClient.getFile(localTemplateFile);
			CSExtendedAttribute isEstudio = new CSExtendedAttribute(
					"TeamSite/LiveSite/IsEstudio",
					"true");
			CSExtendedAttribute isCustomTemplate = new CSExtendedAttribute(
					"TeamSite/LiveSite/isCustomTemplate", "true");
			CSExtendedAttribute notLocalizable = new CSExtendedAttribute(
					"G11N/Localizable",
					"false");
			// The three attributes are collected so that one setExtendedAttributes call writes
			// them all, after the optional Html2Template step below.
			List<CSExtendedAttribute> attrs = new ArrayList<CSExtendedAttribute>();

			attrs.add(isEstudio);
			attrs.add(notLocalizable);
			attrs.add(isCustomTemplate);
			// cf/html2template.ea
			if (templateForm.isHtml2Template()) {
				// For templates built from HTML, the Html2Template attribute is created with the
				// value [], and the source HTML page, resolved from the form's htmlFileId through
				// getPageVPath, becomes a parent association of type estudio.html2Template.
				EAUtil.createHtml2TemplateEA(simpleFile, "[]");
				CSSimpleFile htmlFile = (CSSimpleFile) csClient.getFile(getPageVPath(csClient,
						projectId,templateForm.getHtmlFileId()));
				simpleFile.createParentAssociations(new CSAssociatable[]{htmlFile}, "estudio.html2Template", false);
			}

			// Writes IsEstudio, G11N/Localizable and isCustomTemplate in one call, after the
			// Html2Template attribute has been created.
			simpleFile.setExtendedAttributes(attrs.toArray(new CSExtendedAttribute[0]));
			// create the relevant model using the utility method and save it to
			// the file system via LiveSite API

			Page lsPage = businessPage.getPage(localTemplateFile.toString(),
					getSiteVPath(csClient, projectId, siteId).toString(), true);

			// Page properties are read, changed and set back on the page object only. Nothing is
			// persisted until updatePage runs after the form handling.
			PageProperties lsPageProps = lsPage.getProperties();
			String templateDescription = templateForm.getDescription();

			// A missing description is stored as an empty string, not null.
			if (templateDescription == null) {
				templateDescription = "";
			}
			PageLayoutConfigInfo lsPageLayoutConfigInfo = lsPageProps
					.getPageLayoutConfigInfo();

			// The form's UI framework choice is copied onto the layout config whatever the base
			// template was.
			lsPageLayoutConfigInfo.setIncludeUIFramework(templateForm
					.getIsFrameWorkPathSelected());

			if (baseTemplate.equalsIgnoreCase("blank")) {
				lsPageLayoutConfigInfo.setIncludeUIFramework(templateForm
						.getIsFrameWorkPathSelected());
			}
			lsPageProps.setPageLayoutConfigInfo(lsPageLayoutConfigInfo);
			lsPage.setDescription(templateDescription);
			lsPage.setProperties(lsPageProps);

			// Handle form copy: copy CS associations for global project
			// If not copied then tag the form with an error
			Collection<PageEUForm> pageEUForms = lsPage.getEUForms();
			BusinessComponentUpdater bizUpdater = lsContext
					.getBusinessComponentUpdater();
			// Form reconciliation acts only when the template form is flagged global. Each end
			// user form on the new page is then checked against its shared copy in global staging.
			try {
				// Any failure in this block, including loading the site model, is logged and
				// reported with the create-template key. At that point the template file already
				// exists in the workarea with its extended attributes.
				com.hp.wcm.wcmservice.model.Site wcmsite = getSite(csClient,
						siteVPath, projectId, lsContext.getRequest());
				for (PageEUForm pageEUForm : pageEUForms) {
					String baseEUFormVPath = pageEUForm.getBaseEUFormVpath();
					// isGlobal reflects the form's own scope and is passed on to the dependency
					// copy. The check on the next line uses the template form's global flag
					// instead.
					boolean isGlobal = pageEUForm.getScope().name()
							.equals("global");
					if (templateForm.isGlobal()) {
						// The form's base vpath is appended to the global staging vpath to locate
						// the shared form file. That file must exist there, because its kind is
						// read directly.
						String formPath = new CSVPath(VPathHelper.getInstance()
								.getGlobalStaging()).concat(baseEUFormVPath)
								.toString();
						CSFile csFile = csClient.getFile(new CSVPath(formPath));
						// check if form is soft deleted
						if (3 != csFile.getKind()) {
							CSSimpleFile csSimpleFile = (CSSimpleFile) csFile;
							CSExtendedAttribute taggedProjectsEA = csSimpleFile
									.getExtendedAttribute("Projects");

							// When the Projects attribute is missing or empty, the form is left
							// untouched: it is neither copied nor tagged.
							if (taggedProjectsEA != null
									&& StringUtils.isNoneEmpty(taggedProjectsEA.value)) {
								// The project counts as tagged when its id is the first entry or a
								// middle entry of the Projects value, each followed by a
								// semicolon. Example with projectId p2: p2;p3 and p1;p2; match,
								// while p1;p2 does not. Matching projects get the form's dependent
								// files copied; others get the NotSharedToLocalProject error tag.
								// The project id is used as a regular expression pattern.
								String taggedProjectsValue = taggedProjectsEA.value;
								// copy any dependent files from global
								// project to this project
								// check whether global EU Form's tagged
								// projects contains local estudio project
								if (taggedProjectsValue.matches(projectId
										+ ";.*")
										|| taggedProjectsValue
												.matches(".*;" + projectId
														+ ";.*")) {
									// the line below handles following dependent
									// files need to be copied:
									// 1. associated
									// file(including assets) for form
									copyEUFormDepenedentFiles(csClient,
											projectId,
											getGlobalProjectStagingVPath()
													.concat(baseEUFormVPath)
													.toString(), isGlobal,
											wcmsite, true,
											localTemplateFile.toString(),
											lsContext);
								} else {
									// do not copy the files and tag the
									// form with local project not tagged
									// error
									bizUpdater
											.replaceFormContentWithErrorTag(
													pageEUForm,
													"Component.EUForm.NotSharedToLocalProject");
								}
							}
						} else {
							// if global EU Form is soft deleted
							// follow same phenomenon as
							// local Site referencing
							// soft deleted form
							bizUpdater
									.replaceFormContentWithErrorTag(
											pageEUForm,
											"Component.EUForm.FormDeleted");
						}
					}
				}
			} catch (Exception e) {
				LOGGER.error("Unable to create template", e);
				throw new TemplateServiceException(
						"Service.Template.CreateTemplate.Error");
			}
			// Persists every change made to lsPage above, including the description, the layout
			// config and any error-tagged forms, in one update for the site.
			businessPage.updatePage(lsPage, site, false);
			// The template is re-read with the submitted flag off, and the global flag is derived
			// from projectId, not from the form.
			return getBasePage(csClient, projectId, siteId,
					templateForm.getName(), isGlobalProject(projectId), false,
					lsContext);

		} catch (CSException e) {
			LOGGER.error("Unable to create template", e);
			throw new TemplateServiceException("Service.Template.CreateTemplate.Error");
		}
	}
    /**
     * Copies the grid layout's CSS file from the global project's default workarea to the same
     * relative path in the local workarea, creating parent directories as needed. Nothing is
     * copied when the layout id does not start with embedded, when the global branch is not valid,
     * or when the local file already exists, so an existing local copy is never overwritten.
     */
    private void copyLayoutCssFromGlobalSite(CSClient csClient, String projectId, TemplateForm templateForm) throws CSException, GlobalProjectAssociationServiceException {

	    // Allow the layout css to be copied only when layout id belongs to embedded category.
   		if (templateForm.getLayoutId().startsWith("embedded")){
   			// The CSS path is relative. It is appended both to <global branch>/WORKAREA/default
   			// and to the local workarea vpath, so source and target share the same sub-path.
   			String cssPath = Layout.getLayout(templateForm.getLayoutId()).getGridLayoutConfiguration().getCssPath();
			CSBranch globalBranch = csClient.getBranch(
				estudioBlc.getGlobalProjectVPath(), true);

			if (globalBranch.isValid()) {
				CSVPath globalProjectVPath = globalBranch.getVPath();

				CSVPath cssFullPath = globalProjectVPath
						.concat("WORKAREA")
						.concat("default").concat(cssPath);
                //Copy from Globalsite workarea (cssFullPath) to local workarea
				// if the file doesn't already exist
				CSVPath localWA = getWorkAreaVPath(csClient, projectId);
				CSVPath localCsFoundationPath = localWA.concat(cssPath);

				// Missing parent directories are created recursively before any copy is attempted.
				if (csClient.getFile(localCsFoundationPath.getParentPath()) == null) {
					if (LOGGER.isDebugEnabled()) {
						LOGGER.debug(localCsFoundationPath.getParentPath()
								+ " does not exists");
						LOGGER.debug("Creating dir(s)");
					}
					createDirRecursive(csClient,
							localCsFoundationPath.getParentPath());
					if (LOGGER.isDebugEnabled()) {
						LOGGER.debug("done");
					}
				}
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug(cssFullPath + "copying to local dir: "
							+ localCsFoundationPath.toString());
				}
				// The copy goes through the global project association service. Its last argument
				// is false here and true in the framework CSS copy.
				if (csClient.getFile(localCsFoundationPath) == null) {
					GlobalProjectAssociationService associationService = (GlobalProjectAssociationService) StoreServiceFactory
							.getInstance().getService(
									RequestType.GLOBAL_PROJECT_ASSOCIATION);
					associationService.copyGlobalProjectFile(csClient,
							cssFullPath, localCsFoundationPath, false);
				}
			}
			
   		}
	}
    /**
     * Applies the same copy-if-absent rule as the layout CSS to every framework path of an
     * embedded layout. The global branch is checked once, and each path is then handled on its
     * own. An exception on one path propagates and stops the remaining copies. The method is
     * protected, so subclasses can call it.
     */
    protected void copyFrameworkCssFromGlobalSite(CSClient csClient, String projectId, String layoutId) throws CSException, GlobalProjectAssociationServiceException {
  
        //Copy the framework css for the layoutID
    	if (layoutId.startsWith("embedded")){
    		// getFrameworkPath returns a set of relative paths; an empty set copies nothing.
    		Set<String> cssPath = Layout.getLayout(layoutId).getFrameworkPath();
	    	CSBranch globalBranch = csClient.getBranch(estudioBlc.getGlobalProjectVPath(), true);
	    	if (globalBranch.isValid()){	    		
	    		for(String path : cssPath) {
	    			CSVPath globalProjectVPath = globalBranch.getVPath();
	   					
	    			
	    			CSVPath cssFullPath = globalProjectVPath.concat(
	    			    "WORKAREA")
	    			     .concat("default").concat(path);
					
	    			
	    			//Copy from Globalsite workarea (cssFullPath) to local workarea if the file doesn't already exist
	    			CSVPath localWA = getWorkAreaVPath(csClient, projectId);
	    			CSVPath localFrameworkPath = localWA.concat(path);

	    			if (csClient.getFile(localFrameworkPath.getParentPath()) == null) {
	    				if (LOGGER.isDebugEnabled()) {
	    					LOGGER.debug(localFrameworkPath.getParentPath() + " does not exists");
	    					LOGGER.debug("Creating dir(s)");
	    				}
	    				createDirRecursive(csClient, localFrameworkPath.getParentPath());
	    				if (LOGGER.isDebugEnabled()) {
	    					LOGGER.debug("done");
	    				}
	    			}
	    			if (LOGGER.isDebugEnabled()) {
	    				LOGGER.debug(cssFullPath + "copying to local dir: " + localFrameworkPath.toString());
	    			}
	    			if (csClient.getFile(localFrameworkPath) == null){
	    				GlobalProjectAssociationService associationService = (GlobalProjectAssociationService)
	    				     StoreServiceFactory.getInstance().getService(RequestType.GLOBAL_PROJECT_ASSOCIATION);
	    				associationService.copyGlobalProjectFile(csClient, cssFullPath, localFrameworkPath,true);
	    			}
	    	   }
	    	}
       }
    }
	/**
	 * Creates the template through the page business API in the templates folder, configured only
	 * with the form's layout id and page type id. Extended attributes, description and framework
	 * settings are applied afterwards by createTemplate.
	 */
	private Page createBlankTemplate(TemplateForm templateForm,
			CSVPath templatesVPath, BusinessPage businessPage, Site site) {
		PageLayoutConfigInfo pageLayoutConfigInfo = new PageLayoutConfigInfo();
		pageLayoutConfigInfo.setLayoutId(templateForm.getLayoutId());
		pageLayoutConfigInfo.setPageTypeId(templateForm.getPageTypeId());
		// create the BusinessModel Page from the model using the Business API
		Page page = businessPage.insertPage(templateForm.getName(),
				pageLayoutConfigInfo, templatesVPath.toString(), site, true,
				false, null, false, true);
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("template created: " + page.getName());
		}
		return page;
	}

	/**
	 * Copies a base template to <local templates>/<name>.template. The source is in global staging
	 * when the form is global, and otherwise in the local templates folder. Global copies go
	 * through the association service. Local copies use a plain copy and then link the new file to
	 * its source with an estudio.local parent association. Framework CSS and the source's
	 * dependencies are then brought into the local workarea.
	 */
	private void createFromTemplate(CSClient csClient, String projectId,
			String siteId, TemplateForm templateForm) throws CSException {
		CSVPath templatesVPath = null;
		if (templateForm.isGlobal()) {
			templatesVPath = getGlobalTemplatesStagingVPath();
		} else {
			templatesVPath = getTemplatesVPath(csClient, projectId, siteId);
		}

		// Example: base id landing and name promo copy <source templates>/landing.template to
		// <local templates>/promo.template.
		CSVPath templateVPath = templatesVPath.concat(templateForm
				.getBaseTemplateId() + ".template");

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Template VPath:" + templatesVPath.toString());
		}

		CSVPath localTemplateFile = getTemplatesVPath(csClient, projectId,
				siteId).concat(
				templateForm.getName() + ".template");

		CSFile localFile = csClient.getFile(localTemplateFile);
		CSFile templateFile = csClient.getFile(templateVPath);

		// Same duplicate rule as in createTemplate: a target of kind 3 does not block the copy.
		if (localFile != null && localFile.getKind() != 3) {
			LOGGER.error("template name already exist: "
					+ localTemplateFile.toString());
			throw new TemplateServiceException("Service.Template.CreateTemplate.Error");
		} 
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Copy  from:" + templateVPath.toString() + " to: " + localTemplateFile.toString());
		}
		if (templateForm.isGlobal()) {
			GlobalProjectAssociationService associationService = (GlobalProjectAssociationService) StoreServiceFactory
					.getInstance().getService(
							RequestType.GLOBAL_PROJECT_ASSOCIATION);
			associationService.copyGlobalProjectFile(csClient,
					templateVPath, localTemplateFile, true);
		
		} else {
			// localFile is fetched again after the copy, because the handle taken before it may be
			// null for a new name.
			templateFile.copy(localTemplateFile, true);
			localFile = csClient.getFile(localTemplateFile);
			// The new local template records its source template as parent under the estudio.local
			// association type.
			localFile.createParentAssociations(new CSAssociatable[] {templateFile},"estudio.local",true);			
		}
		
		if (templateForm.getIsFrameWorkPathSelected()
				&& !(projectId.equals(estudioBlc.getGlobalProjectName()))) {
			copyFrameworkCssFromGlobalSite(csClient, projectId, templateForm.getLayoutId());
		}
		
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(templateVPath + "copied to : "
					+ localTemplateFile.toString());
			LOGGER.debug("Created association");
		}
		
		// copy dependencies to local WA if needed
		CSVPath localWA = getWorkAreaVPath(csClient, projectId);
		// Dependencies are always gathered from the source template file, whether it came from the
		// global or the local templates.
		copyDependenciesToLocalWA(csClient, templateFile, localWA);		
	}

	/**
	 * Gathers the files a template depends on and copies each one into the local workarea at its
	 * relative path. Files that already exist there are skipped. Dependencies come from every
	 * registered processor that reports it can process the file, and their results are merged
	 * without duplicates by vpath string.
	 */
	private void copyDependenciesToLocalWA(CSClient csClient,
			CSFile globalTemplateFile, CSVPath localWA) throws CSException {
		
		// The dependency service is looked up by bean name from the application context on every
		// call.
		BaseDependencyService dependencyService = (BaseDependencyService) applicationContext.getBean("teamsite.DependencyService");
		Set<DependencyProcessor> dependencyProcessors = dependencyService
				.getDependencyProcessors();
		// Add all dependencies into the list
		ArrayList<String> fileList = new ArrayList<String>();
		// Iterate dependencyProcessors to get dependencies
		for (DependencyProcessor dependencyProcessor : dependencyProcessors) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("dependencyProcessor: "
						+ dependencyProcessor.getClass());
			}
			// A processor that cannot handle the file adds nothing; the remaining processors are
			// still asked.
			if (dependencyProcessor.canProcess(globalTemplateFile, csClient)) {
				Set<CSFile> dependencies = dependencyProcessor.process(globalTemplateFile, csClient);
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("Found " + dependencies.size()
							+ " dependencies.");
				}

				// Add those dependencies into a list
				String depFileVPath = null;

				for (CSFile currentFile : dependencies) {

					depFileVPath = currentFile.getVPath().toString();

					// In case, the file is already exists in the list
					if (fileList.contains(depFileVPath)) {
						if (LOGGER.isDebugEnabled()) {
							LOGGER.debug("The dependency file list already contains this file : "
									+ depFileVPath);
						}
						continue;
					}
					// Otherwise, add the file into the list
					if (LOGGER.isDebugEnabled()) {
						LOGGER.debug("Adding file to dependency file : "
								+ depFileVPath);
					}
					fileList.add(depFileVPath);
				}
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("Final dependencies count: " + fileList.size());
				}
			} else {
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("The Dependency Processor cannot process this file : "
							+ globalTemplateFile.getVPath().toString());
				}
			}
		}
		// Copy changed global files into local workspace only if they do NOT exist
		// Remember to copy using relative VPath
		for (String file : fileList) {
			// The target is the local workarea joined with the dependency's relative vpath from
			// VPathHelper.
			CSVPath dependentFileToCopy = localWA.concat(VPathHelper.getInstance().getRelativeVPath(file));
			if ( LOGGER.isDebugEnabled()){
				LOGGER.debug("dependent file: " + file + " being copied to: " + dependentFileToCopy);
			}
			if (csClient.getFile(dependentFileToCopy.getParentPath()) == null) {
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug(dependentFileToCopy.getParentPath() + " does not exists");
					LOGGER.debug("Creating dir(s)");
				}
				createDirRecursive(csClient,
						dependentFileToCopy.getParentPath());
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("done");
				}
			}
			if (csClient.getFile(dependentFileToCopy) == null) {
				
				// Files whose branch name equals the global project branch name are copied through
				// the association service. Files from any other branch use a plain copy with its
				// second argument true.
				if (getGlobalProjectBranch(csClient).getName().equals(new CSVPath(file).getBranch().getName())){
					GlobalProjectAssociationService associationService = (GlobalProjectAssociationService) 
							StoreServiceFactory.getInstance().getService(RequestType.GLOBAL_PROJECT_ASSOCIATION);
					associationService.copyGlobalProjectFile(csClient,
							new CSVPath(file), dependentFileToCopy, false);
				}else{
					csClient.getFile(new CSVPath(file)).copy(dependentFileToCopy, true);
				}
				if (LOGGER.isDebugEnabled())
					LOGGER.debug("copy done");
			} else {
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug(dependentFileToCopy + " already exists. did not copy");
				}
			}
		}// end for
	}

	/**
	 * Checks the global templates workarea for <templateName>.template. Any file the store returns
	 * counts, whatever its kind, unlike checkIfFileExists. A CSException is logged and treated as
	 * not found.
	 */
	private boolean isTemplateExists(CSClient csClient, String templateName) {
		CSVPath templatesVPath = getGlobalTemplatesWorkAreaVPath();
		CSVPath pageVPath = templatesVPath.concat(templateName
				+ ".template");
		try {
			if (csClient.getFile(pageVPath) != null) {
				return true;
			} else {
				return false;
			}

		} catch (CSException e) {
			LOGGER.error("Exception while checking for global template", e);
		}
		return false;

	}

	/**
	 * Saves the page properties through the inherited implementation first, then returns a freshly
	 * read template. The global and submitted flags come from the isGlobal and isUsingSubmitted
	 * request parameters. A missing parameter, or any text other than true (ignoring case), yields
	 * false.
	 */
	@Override
	public Template updatePageProperties(CSClient csClient, String projectId,
			String siteId, String pageId, HttpServletRequest request,
			Template template) throws TemplateServiceException {

		super.updatePageProperties(csClient, projectId, siteId, pageId,
				request, template);
		boolean isGlobal = Boolean.valueOf(request
				.getParameter("isGlobal"));
		boolean usingSubmitted = Boolean.valueOf(request
				.getParameter("isUsingSubmitted"));
		try {
			return getTemplate(csClient, projectId, siteId, pageId, isGlobal,
					usingSubmitted, getLiveSiteContext(csClient, request));
		} catch (CSException e) {
			LOGGER.error("Error while updating the template: " + pageId);
			throw new TemplateServiceException(
					"Service.Templates.Error");
		}
	}

	/**
	 * Restores deleted templates in the project workarea from staging, together with each
	 * template's thumbnail when one exists. A null or empty id list returns null without touching
	 * the store. Example: ids [a, b] where only a has a thumbnail give three area-relative paths,
	 * restored in one updateWorkareaFromStaging call.
	 */
	@Override
	public List<WorkareaUpdateRecord> restoreDeletedTemplates(CSClient csClient, String projectId, String siteId, List<String> templateIds) throws TemplateServiceException{
		if (templateIds != null && templateIds.size() > 0) {
			try {
				CSVPath projectWorkareaVpath = getWorkAreaVPath(csClient, projectId);
				CSWorkarea workarea = csClient.getWorkarea(projectWorkareaVpath,
						true);
				List<CSAreaRelativePath> areaRelativePaths = new ArrayList<CSAreaRelativePath>();
				for (int i = 0; i < templateIds.size(); i++) {
					CSVPath templateVPath = getTemplateVPath(csClient, projectId,
							siteId, templateIds.get(i));
					CSVPath thumbnailVPath = new CSVPath(
							getThumbnailPath(templateVPath.toString()));
					// The thumbnail vpath is derived from the template vpath string by
					// getThumbnailPath. It is added only when the store returns a file for it.
					CSFile thumbnailFile = csClient.getFile(thumbnailVPath);
					areaRelativePaths.add(templateVPath.getAreaRelativePath());
					if (thumbnailFile != null) {
						areaRelativePaths.add(thumbnailVPath.getAreaRelativePath());
					}
				}
				CSAreaRelativePath[] areaRelPathArray = areaRelativePaths
						.toArray(new CSAreaRelativePath[areaRelativePaths.size()]);
				List<WorkareaUpdateRecord> results = updateWorkareaFromStaging(
						workarea, areaRelPathArray, true);
				return results;

			} catch (CSException e) {
				LOGGER.error("Exception while restore deleted templates.", e);
				throw new TemplateServiceException("Service.Template.Restore.error", e);
			}
		}
		return null;
	}
	
	/**
	 * Restores global templates in the global project workarea, without thumbnails, using one
	 * array slot per id. templateIds must be non-null. An empty list passes an empty array to
	 * updateWorkareaFromStaging.
	 */
	@Override
	public List<WorkareaUpdateRecord> restoreGlobalDeletedTemplates(CSClient csClient, List<String> templateIds) throws TemplateServiceException{
		try {
			CSVPath globalProjectWaVpath = getGlobalProjectWorkAreaVPath();
			CSWorkarea globalProjectWA = csClient.getWorkarea(globalProjectWaVpath,
					true);
			CSAreaRelativePath[] areaRelativePaths = new CSAreaRelativePath[templateIds
					.size()];

			for (int i = 0; i < templateIds.size(); i++) {
				CSVPath templateVPath = getGlobalTemplateVPath(templateIds.get(i));
				areaRelativePaths[i] = templateVPath.getAreaRelativePath();
			}
			List<WorkareaUpdateRecord> results = updateWorkareaFromStaging(
					globalProjectWA, areaRelativePaths, true);
			return results;

		} catch (CSException e) {
			LOGGER.error(
					"Exception while restore deleted global templates.", e);
			throw new TemplateServiceException(
					"Service.Template.Restore.error", e);
		}
	}
	
	/**
	 * Legacy templates can sit in different workareas, so the requests are grouped by workarea
	 * vpath and each workarea gets one updateWorkareaFromStaging call. The records from all calls
	 * are concatenated. Example: three requests, two in workarea A and one in B, give two calls
	 * with two and one paths. A null or empty array returns null.
	 */
	@Override
	public List<WorkareaUpdateRecord> restoreGlobalDeletedLegacyTemplates(
			CSClient csClient,
			RestoreSitePublisherTemplateRequest[] templateList)
			throws TemplateServiceException{
		try{
			if (LOGGER.isDebugEnabled()){
				LOGGER.debug("Restoring deleted global site publisher templates. Number of templates to restore: "
						+ (templateList == null ? 0 : templateList.length));
			}
			if (templateList == null || templateList.length == 0){
				return null;
			}
			
			Map<String, List<String>> templateMap = new HashMap<String, List<String>>();
			
			for (RestoreSitePublisherTemplateRequest template : templateList){
				String workareaVPath = template.getWorkareaVPath();
				// Template ids arrive encoded; decoding yields the area-relative path that is
				// restored.
				String templateAreaRelativePath = VPathEncodeUtil.decode(template.getTemplateId());
				List<String> templateIDList = templateMap.get(workareaVPath);
				if (templateIDList == null){
					templateIDList = new ArrayList<String>();		
					templateMap.put(workareaVPath, templateIDList);
				}
		
				templateIDList.add(templateAreaRelativePath);
					
			}
			
			List<WorkareaUpdateRecord> finalResults = new ArrayList<WorkareaUpdateRecord>();
			
			// HashMap keeps no order, so workareas may be restored in any order, and the records
			// follow that order.
			Set<Map.Entry<String, List<String>>> entrySet = templateMap.entrySet();
			if ( entrySet == null){
				return null;
			}
			Iterator<Map.Entry<String, List<String>>> iterator = entrySet.iterator();
			
			while(iterator != null && iterator.hasNext()){
				Map.Entry<String, List<String>> entry = iterator.next();
				CSWorkarea workarea = csClient.getWorkarea(new CSVPath(entry.getKey()), true);
				List<String> values = entry.getValue();
				CSAreaRelativePath[] areaRelativePaths = new CSAreaRelativePath[values
						.size()];
				for (int i = 0; i < values.size(); i++) {					
					areaRelativePaths[i] = new CSAreaRelativePath(values.get(i));
				}
				List<WorkareaUpdateRecord> currentResults = updateWorkareaFromStaging(workarea, areaRelativePaths, true);
				finalResults.addAll(currentResults);
			}
			return finalResults;
		} catch (CSException e) {
			LOGGER.error(
					"Exception while restore deleted global site publisher templates.", e);
			throw new TemplateServiceException(
					"Service.Template.Restore.error", e);
		}
	}
	
	/**
	 * Reads one component from a template and marks it out of date or needing prerender, based on
	 * the updater's report for the template page. A missing component is signalled by an empty
	 * PageTemplateComponent with a null id rather than by an exception. Every failure, including
	 * the invalid-parameter checks inside the try, reaches the caller with the GetComponent key.
	 */
	@Override
	public PageTemplateComponent getComponent(CSClient csClient, String projectId,
			String siteId, String templateId, String componentId,
			HttpServletRequest request) throws TemplateServiceException {
		try {
			CSVPath templateVPath = getTemplateVPath(csClient, projectId,
					siteId, templateId);
			CSVPath siteVPath = getSiteVPath(csClient, projectId, siteId);

			if (siteVPath == null) {
				LOGGER.error("Invalid site input parameter.");
				throw new TemplateServiceException("Service.Parameters.Invalid.Error");
			}

			if (templateVPath == null) {
				LOGGER.error("Invalid template input parameter.");
				throw new TemplateServiceException("Service.Parameters.Invalid.Error");
			}

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Get a component " + componentId + " in template "
						+ templateVPath);
			}
			
			LiveSiteContext lsContext = getLiveSiteContext(csClient, request);
			BusinessPage businessPage = lsContext.getBusinessPage();
			
			// The template model is read with true, and the component is looked up on it by id. A
			// null result leads to the empty component returned below.
			PageComponent pageComponent = businessPage
					.getTemplate(templateVPath.toString(), true).getComponent(
							componentId);
			
			if (pageComponent == null) {
				PageTemplateComponent deletedComponent = new PageTemplateComponent();
				deletedComponent.setId(null);
				return deletedComponent;
			}

			PageTemplateComponent templateComponent = new PageTemplateComponent(
					pageComponent);

			// Set isOutOfDate if the component is out of date.
			BusinessComponentUpdater componentUpdater = lsContext
					.getBusinessComponentUpdater();
			// The out-of-date report is computed for the whole page and then scanned for this
			// component's id.
			Page page = businessPage.getPage(templateVPath.toString(), true);
			PageInfo pageInfo = componentUpdater.getOutofDateInfo(page);
			if (pageInfo.isNeedingComponentUpdate()) {
				List<PageComponentInfo> updatedComponents = pageInfo
						.getComponentsForUpdate();
				if (updatedComponents != null) {
					Iterator<PageComponentInfo> iterator = updatedComponents
							.iterator();
					while (iterator != null && iterator.hasNext()) {
						PageComponentInfo pageComponentInfo = iterator.next();
						String id = pageComponentInfo.getID();
						// Ids are compared by calling equals on the reported id. A match in the
						// update list sets isOutOfDate, a match in the prerender list below sets
						// needsPrerender, and both can be set.
						if (id.equals(componentId)) {
							templateComponent.setIsOutOfDate(true);
						}
					}
				}
			}

			if (pageInfo.isNeedingComponentPrerender()) {
				List<PageComponentInfo> updatedComponents = pageInfo
						.getComponentsForPrerender();
				if (updatedComponents != null) {
					Iterator<PageComponentInfo> iterator = updatedComponents
							.iterator();
					while (iterator != null && iterator.hasNext()) {
						PageComponentInfo pageComponentInfo = iterator.next();
						String id = pageComponentInfo.getID();
						if (id.equals(componentId)) {
							templateComponent.setNeedsPrerender(true);
						}
					}
				}
			}
			return templateComponent;
		} catch (Exception e) {
			LOGGER.error("Failed to get a component in a template page.", e);
			throw new TemplateServiceException("Service.Template.GetComponent.Error");
		}
	}
	
	/**
	 * Null arguments are rejected before the try, so that error keeps its invalid-parameter key.
	 * Errors inside the try, including the vpath checks, are reported with the GetComponents key.
	 * The listing itself comes from the inherited getComponents, called with null as its third
	 * argument.
	 */
	@Override
	public List<PageTemplateComponent> getComponents(CSClient csClient, String projectId,
			String siteId, String templateId, HttpServletRequest request)
			throws TemplateServiceException {
		if (csClient == null || projectId == null || siteId == null
				|| templateId == null || request == null) {
			LOGGER.error("Invalid template input parameter.");
			throw new TemplateServiceException("Service.Parameters.Invalid.Error");
		}
		try {
			CSVPath templateVPath = getTemplateVPath(csClient, projectId,
					siteId, templateId);
			CSVPath siteVPath = getSiteVPath(csClient, projectId, siteId);

			if (siteVPath == null) {
				LOGGER.error("Invalid template input parameter.");
				throw new TemplateServiceException("Service.Parameters.Invalid.Error");
			}

			if (templateVPath == null) {
				LOGGER.error("Invalid template input parameter.");
				throw new TemplateServiceException("Service.Parameters.Invalid.Error");
			}

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Get components in template " + templateVPath);
			}

			// return type is a list of templatecomponent
			return getComponents(csClient, templateVPath, null, request);
		} catch (Exception e) {
			LOGGER.error(
					"Failed to get components in a template page.",
					e);
			throw new TemplateServiceException("Service.Template.GetComponents.Error");
		}
	}

	/**
	 * Follows getComponent for end user forms. A missing form yields an empty WCMPageEUForm with a
	 * null init component id. Only the update list is checked to set isOutOfDate; prerender is not
	 * considered.
	 */
	@Override
	public com.hp.wcm.wcmservice.model.WCMPageEUForm getEUForm(CSClient csClient, String projectId,
			String siteId, String templateId, String euFormId,
			HttpServletRequest request) throws TemplateServiceException {
		try {
			CSVPath templateVPath = getTemplateVPath(csClient, projectId,
					siteId, templateId);
			CSVPath siteVPath = getSiteVPath(csClient, projectId, siteId);

			if (siteVPath == null) {
				LOGGER.error("Invalid site input parameter.");
				throw new TemplateServiceException("Service.Parameters.Invalid.Error");
			}

			if (templateVPath == null) {
				LOGGER.error("Invalid template input parameter.");
				throw new TemplateServiceException("Service.Parameters.Invalid.Error");
			}

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Get an end user form " + euFormId + " in template "
						+ templateVPath);
			}
			
			LiveSiteContext lsContext = getLiveSiteContext(csClient, request);
			BusinessPage businessPage = lsContext.getBusinessPage();
			
			PageEUForm pageEUForm = businessPage
					.getTemplate(templateVPath.toString(), true).getEUForm(euFormId);
			
			if (pageEUForm == null) {
				com.hp.wcm.wcmservice.model.WCMPageEUForm deletedeuForm =  new com.hp.wcm.wcmservice.model.WCMPageEUForm();
				deletedeuForm.setInitComponentId(null);
				return deletedeuForm;
			}

			com.hp.wcm.wcmservice.model.WCMPageEUForm templateEUForm = new com.hp.wcm.wcmservice.model.WCMPageEUForm(
					pageEUForm);

			// Set isOutOfDate if the form is out of date.
			BusinessComponentUpdater componentUpdater = lsContext
					.getBusinessComponentUpdater();
			Page page = businessPage.getPage(templateVPath.toString(), true);
			PageInfo pageInfo = componentUpdater.getOutofDateInfo(page);
			if (pageInfo.isNeedingComponentUpdate()) {
				List<PageEUFormInfo> updatedEUForms = pageInfo
						.getEUFormsForUpdate();
				if (updatedEUForms != null) {
					Iterator<PageEUFormInfo> iterator = updatedEUForms
							.iterator();
					while (iterator != null && iterator.hasNext()) {
						PageEUFormInfo pageEUFormInfo = iterator.next();
						String id = pageEUFormInfo.getID();
						if (id.equals(euFormId)) {
							templateEUForm.setIsOutOfDate(true);
						}
					}
				}
			}

			return templateEUForm;
		} catch (Exception e) {
			LOGGER.error("Failed to get an end user form in a template page.", e);
			throw new TemplateServiceException("Service.Template.GetEUForm.Error");
		}
	}

	/**
	 * Validates like getComponents, then delegates to the inherited getEUForms, which also
	 * receives the project id.
	 */
	@Override
	public List<com.hp.wcm.wcmservice.model.WCMPageEUForm> getEUForms(CSClient csClient, String projectId,
			String siteId, String templateId, HttpServletRequest request)
			throws TemplateServiceException {
		if (csClient == null || projectId == null || siteId == null
				|| templateId == null || request == null) {
			LOGGER.error("Invalid template input parameter.");
			throw new TemplateServiceException("Service.Parameters.Invalid.Error");
		}
		try {
			CSVPath templateVPath = getTemplateVPath(csClient, projectId,
					siteId, templateId);
			CSVPath siteVPath = getSiteVPath(csClient, projectId, siteId);

			if (siteVPath == null) {
				LOGGER.error("Invalid template input parameter.");
				throw new TemplateServiceException("Service.Parameters.Invalid.Error");
			}

			if (templateVPath == null) {
				LOGGER.error("Invalid template input parameter.");
				throw new TemplateServiceException("Service.Parameters.Invalid.Error");
			}

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Get components in template " + templateVPath);
			}
			return getEUForms(csClient, templateVPath, projectId, request);
		} catch (Exception e) {
			LOGGER.error(
					"Failed to get end user forms in a template page.",
					e);
			throw new TemplateServiceException("Service.Template.GetEUForms.Error");
		}
	}
	/**
	 * Validates like getComponents, then delegates to the inherited getPlaceHolders. Its failures
	 * are reported with the GetComponents key.
	 */
	@Override
	public List<PageTemplatePlaceHolder> getPlaceHolders(CSClient csClient,String projectId, String siteId, String templateId, HttpServletRequest request)
			 throws TemplateServiceException{
		if (csClient == null || projectId == null || siteId == null
				|| templateId == null || request == null) {
			LOGGER.error("Invalid template input parameter.");
			throw new TemplateServiceException("Service.Parameters.Invalid.Error");
		}
		try {
			CSVPath templateVPath = getTemplateVPath(csClient, projectId,
					siteId, templateId);
			CSVPath siteVPath = getSiteVPath(csClient, projectId, siteId);

			if (siteVPath == null) {
				LOGGER.error("Invalid template input parameter.");
				throw new TemplateServiceException("Service.Parameters.Invalid.Error");
			}

			if (templateVPath == null) {
				LOGGER.error("Invalid template input parameter.");
				throw new TemplateServiceException("Service.Parameters.Invalid.Error");
			}

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Get place holders in template " + templateVPath);
			}
			return getPlaceHolders(csClient, templateVPath, request);
		} catch (Exception e) {
			LOGGER.error(
					"Failed to get place holders in a template page.",
					e);
			throw new TemplateServiceException("Service.Template.GetComponents.Error");
		}
	}
	
	/**
	 * Saves a component's data properties on a template. The properties form is built from the
	 * request map, and then vpath, site vpath, component id, preview, in-context and property-type
	 * values are set explicitly, so they take precedence over any the constructor took from the
	 * map. The form is marked as a template, and the save writes through a CsFileDal rooted at the
	 * project workarea using the LiveSiteContext's own client. The result is the save call's
	 * changed flag.
	 */
	@Override
	public boolean updateComponentDataDatum(CSClient csClient, String projectId, String siteId,
			String templateId, String componentId,
			UpdateComponentRequest updateComponentRequest,
			HttpServletRequest request) throws TemplateServiceException {
		try {
			CSVPath templateVPath = getTemplateVPath(csClient, projectId,
					siteId, templateId);
			CSVPath siteVPath = getSiteVPath(csClient, projectId, siteId);

			if (siteVPath == null) {
				LOGGER.error("Invalid site input parameter.");
				throw new TemplateServiceException("Service.Parameters.Invalid.Error");
			}

			if (templateVPath == null) {
				LOGGER.error("Invalid template input parameter.");
				throw new TemplateServiceException("Service.Parameters.Invalid.Error");
			}

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Update component " + componentId
						+ " data datum in template " + templateVPath);
			}

			LiveSiteContext lsContext = getLiveSiteContext(csClient, request);
			BusinessComponentProperties propertiesIfc = lsContext
					.getBusinessComponentProperties();
			ComponentPropertiesForm propertiesForm = new ComponentPropertiesForm(
					updateComponentRequest.getRequestMap());
			// propertiesForm are set explicitly from parameters
			propertiesForm.setVpath(templateVPath.toString());
			propertiesForm.setSiteVpath(siteVPath.toString());
			propertiesForm.setID(componentId);
			propertiesForm.setIsComponentPreview(updateComponentRequest
					.isComponentPreview());
			propertiesForm.setIsInContextEdit(updateComponentRequest
					.isInContextEdit());
			propertiesForm.setTypeOfProperties(updateComponentRequest
					.getTypeOfProperties());
			propertiesForm.setIsTemplate(true);
			boolean changed = propertiesIfc
					.saveDataProperties(propertiesForm, new CsFileDal(
							getWorkAreaVPath(csClient, projectId).toString(),
							lsContext.getCSClient()),true);
			return changed;
		} catch (Exception e) {
			LOGGER.error("Failed to update component in a template page.", e);
			throw new TemplateServiceException("Service.Template.UpdateComponent.Error");
		}
	}
	
	/**
	 * Updates the listed components on the template through the business component updater.
	 */
	@Override
	public void synchronizeComponents(CSClient csClient, String projectId,
			String siteId, String templateId,
			SynchronizeComponentsRequest synchronizeComponentsRequest,
			HttpServletRequest request) throws TemplateServiceException {
		try {
			CSVPath templateVPath = getTemplateVPath(csClient, projectId,
					siteId, templateId);
			CSVPath siteVPath = getSiteVPath(csClient, projectId, siteId);

			if (siteVPath == null) {
				LOGGER.error("Invalid site input parameter.");
				throw new TemplateServiceException("Service.Parameters.Invalid.Error");
			}

			if (templateVPath == null) {
				LOGGER.error("Invalid template input parameter.");
				throw new TemplateServiceException("Service.Parameters.Invalid.Error");
			}

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Synchronize components on template "
						+ templateVPath);
			}

			LiveSiteContext lsContext = getLiveSiteContext(csClient, request);
			BusinessComponentUpdater bizUpdater = lsContext
					.getBusinessComponentUpdater();

			// Action 1 is passed as true and any other action value as false; the final argument
			// is always true.
			bizUpdater.updatePageComponents(templateVPath.toString(),
					synchronizeComponentsRequest.getComponentIds(),
					synchronizeComponentsRequest.getAction() == 1, true);
		} catch (Exception e) {
			LOGGER.error(
					"Failed to synchonize components in a template.", e);
			throw new TemplateServiceException("Service.Template.SynchronizeComponent.Error");
		}
	}

	/**
	 * Synchronizes one end user form on the template with its base form, then copies the form's
	 * dependent files into the project unless it is the global project (names compared ignoring
	 * case). Failures are reported as TeamsiteServiceException, unlike the other template methods.
	 */
	@Override
	public void synchronizeEUForm(CSClient csClient, String projectId, String siteId,
			String templateId, SynchronizeEUFormRequest syncEUFormRequest, HttpServletRequest request)
            throws TeamsiteServiceException{
		Boolean.valueOf(syncEUFormRequest.getAction() == 1);
		try {
			LiveSiteContext lsContext = getLiveSiteContext(csClient, request);
			CSVPath templateVPath = getTemplateVPath(csClient, projectId, siteId, templateId);
			CSVPath siteVPath = getSiteVPath(csClient, projectId, siteId);

			if (siteVPath == null) {
				LOGGER.error("Invalid site input parameter.");
				throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
			}

			if (templateVPath == null) {
				LOGGER.error("Invalid template input parameter.");
				throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
			}

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Synchronize form on template " + templateVPath);
			}
			
	        com.hp.wcm.wcmservice.model.Site site = getSite(csClient, siteVPath, projectId,	request);
			BusinessComponentUpdater bizUpdater = lsContext.getBusinessComponentUpdater();

	        BusinessPage businessPage = lsContext.getBusinessPage();
	        // The form is read from the page by id, and its scope decides where the base form
	        // lives.
	        Page page = businessPage.getPage(templateVPath.toString(), true);
	        PageEUForm pageEUForm = page.getEUForm(syncEUFormRequest.getEUFormId());
	        boolean isGlobal = PageEUForm.FormScope.global.equals(pageEUForm.getScope());
	        // Global forms resolve to <global project staging>/<base form vpath>. Other forms
	        // resolve to the project staging vpath derived from the template vpath, plus the same
	        // relative path. isGlobal tells the dependency copy which case applied.
	        String baseEUFormVPath = isGlobal ? getGlobalProjectStagingVPath()
	                .concat(pageEUForm.getBaseEUFormVpath()).toString() :
	                new CSVPath(VPathHelper.getInstance().getProjectStaginVpath(new CSVPath(templateVPath.toString()))).concat(pageEUForm
	                        .getBaseEUFormVpath()).toString();
	        bizUpdater.updatePageEUForm(page, syncEUFormRequest.getEUFormId(), 
					syncEUFormRequest.getAction() == 1, baseEUFormVPath, projectId);
			//Copy dependent files to local only when project not GLOBAL
            if (!projectId.equalsIgnoreCase(estudioBlc.getGlobalProjectName()))
			    copyEUFormDepenedentFiles(csClient, projectId,baseEUFormVPath,
			    		isGlobal, site, false, templateVPath.toString(), lsContext);				
		} catch (Exception e) {
			LOGGER.error("Failed to synchonize EUForm in a template.", e);
			throw new TeamsiteServiceException("Service.Template.SynchronizeEUForm.Error");
		}

	}

	/**
	 * Adds a library component to a template. With no layout element id, the component goes into
	 * the root layout at index and honours fullWidth. Otherwise it goes into that element at
	 * index, and fullWidth is not used. The business result is mapped to a LayoutAddOperation, or
	 * null when the business call returns null.
	 */
	@Override
	public LayoutAddOperation addComponent(CSClient csClient, String projectId,
			String siteId, String templateId,
			AddComponentRequest addComponentRequest,
			HttpServletRequest request) throws TemplateServiceException {
		String componentId = addComponentRequest.getComponentId();
		String layoutElementId = addComponentRequest.getLayoutElementId();
		int index = addComponentRequest.getIndex();
		boolean fullWidth = addComponentRequest.isFullWidth();
		try {
			CSVPath templateVPath = getTemplateVPath(csClient, projectId,
					siteId, templateId);
			CSVPath siteVPath = getSiteVPath(csClient, projectId, siteId);
			// These checks throw inside the try, so the handlers below catch them, and the caller
			// receives the AddComponent key instead of the invalid-parameter key.
			if (siteVPath == null) {
				LOGGER.error("Invalid site input parameter.");
				throw new TemplateServiceException("Service.Parameters.Invalid.Error");
			}

			if (templateVPath == null) {
				LOGGER.error("Invalid template input parameter.");
				throw new TemplateServiceException("Service.Parameters.Invalid.Error");
			}			
			// The component id is an encoded area-relative path. Example: an id that decodes to
			// components/banner.component gives <component staging>/components/banner.component.
			String componentAreaRelativePath = VPathEncodeUtil.decode(componentId);
			String componentVPath = getComponentStagingVPath() + "/" + componentAreaRelativePath;
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Add a component " + componentVPath
						+ " into template " + templateVPath);
			}
			LiveSiteContext lsContext = getLiveSiteContext(csClient, request);
			AddComponentOperation addComponent = null;
			if (layoutElementId == null) {
				addComponent = lsContext
						.getBusinessPage()
						.addComponent(templateVPath.toString(),
							componentVPath, index, fullWidth);
			} else {
				addComponent = lsContext
						.getBusinessPage()
						.addComponent(templateVPath.toString(),
								componentVPath, layoutElementId, index);
			}
			if (LOGGER.isDebugEnabled() && addComponent != null) {
				LOGGER.debug("addComponent.getUpdatedLayout():"
						+ addComponent.getUpdatedLayout());
				LOGGER.debug("addComponent.getUpdatedFragment():"
						+ addComponent.getUpdatedFragment());
				LOGGER.debug("addComponent.getAddedComponentId():"
						+ addComponent.getComponentId());
				LOGGER.debug("addComponent.getAddedFragment():"
						+ addComponent.getFragment());
			}
			LayoutAddOperation layoutAdd = null;
			if (addComponent != null) {
				layoutAdd = (LayoutAddOperation) beanMapper.map(addComponent,
						LayoutAddOperation.class);
			}

			return layoutAdd;
		} catch (ProjectNotFoundException projectNotFound) {
			throw projectNotFound;
		} catch (BusinessException be) {
			LOGGER.error("Failed to add a component.", be);
			throw new TemplateServiceException("Service.Template.AddComponent.Error");
		} catch (NoSuchElementException nsee) {
			LOGGER.error("The layout element " + layoutElementId
					+ " does not exist.", nsee);
			throw new TemplateServiceException("Service.Template.LayoutElement.NotFound.Error");
		} catch (Exception e) {
			LOGGER.error("Failed to add a component into a template page.", e);
			throw new TemplateServiceException("Service.Template.AddComponent.Error");
		}
	}

	/**
	 * Adds an end user form to a template. The form vpath is built from the decoded id under
	 * global project staging for global scope, and under the site's project staging otherwise. The
	 * form's current revision number becomes the version stored with it, defaulting to 1 when the
	 * file is not found. After the layout change, dependent files are copied into the project
	 * unless it is the global project.
	 */
	@Override
	public LayoutAddOperation addEUForm(CSClient csClient, String projectId,
			String siteId, String templateId,
			AddEUFormRequest addEUFormRequest,
			HttpServletRequest request) throws TemplateServiceException {
		String endUserFormId = addEUFormRequest.getEndUserFormId();
		String layoutElementId = addEUFormRequest.getLayoutElementId();
		int index = addEUFormRequest.getIndex();
		boolean fullWidth = addEUFormRequest.isFullWidth();
		boolean isGlobal = PageEUForm.FormScope.global.equals(addEUFormRequest.getScope());
		
		try {
			CSVPath templateVPath = getTemplateVPath(csClient, projectId,
					siteId, templateId);
			CSVPath siteVPath = getSiteVPath(csClient, projectId, siteId);
			if (siteVPath == null) {
				LOGGER.error("Invalid site input parameter.");
				throw new TemplateServiceException("Service.Parameters.Invalid.Error");
			}

			if (templateVPath == null) {
				LOGGER.error("Invalid template input parameter.");
				throw new TemplateServiceException("Service.Parameters.Invalid.Error");
			}			
			String endUserFormAreaRelativePath = VPathEncodeUtil.decode(endUserFormId);
			String endUserFormVPath = null;
			if (isGlobal){
				endUserFormVPath = getGlobalProjectStagingVPath().concat(endUserFormAreaRelativePath).toString();
			}else {
				// The non-global path joins the two strings directly; no separator is added
				// between the staging vpath and the decoded relative path.
				endUserFormVPath = VPathHelper.getInstance().getProjectStaginVpath(siteVPath) + endUserFormAreaRelativePath;
			}
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Add a form " + endUserFormVPath
						+ " into template " + templateVPath);
			}
			LiveSiteContext lsContext = getLiveSiteContext(csClient, request);
			CSFile endUserFormFile = lsContext.getCSClient().getFile(new CSVPath(endUserFormVPath));
			// The site model is loaded before the layout change and is passed to the
			// dependent-file copy below.
			com.hp.wcm.wcmservice.model.Site site = getSite(csClient, siteVPath, projectId,	request);
			int version = 1;
			if (endUserFormVPath != null && endUserFormFile != null){
				// The revision number is narrowed from long to int.
				version = (int) endUserFormFile.getRevisionNumber();
			}			
			AddComponentOperation addComponent = null;
			if (layoutElementId == null) {
				addComponent = lsContext.getBusinessPage().addEUForm(templateVPath.toString(), endUserFormVPath, index, fullWidth, version);
			} else {
				addComponent = lsContext.getBusinessPage().addEUForm(templateVPath.toString(), endUserFormVPath, layoutElementId, index, version);
			}
			// Copy dependent files to local only when project not GLOBAL
			if (!projectId.equalsIgnoreCase(estudioBlc.getGlobalProjectName()))
			    copyEUFormDepenedentFiles(csClient, projectId, endUserFormVPath, isGlobal, site, true, templateVPath.toString(), lsContext);				
			if (LOGGER.isDebugEnabled() && addComponent != null) {
				LOGGER.debug("addComponent.getUpdatedLayout():"
						+ addComponent.getUpdatedLayout());
				LOGGER.debug("addComponent.getUpdatedFragment():"
						+ addComponent.getUpdatedFragment());
				LOGGER.debug("addComponent.getAddedComponentId():"
						+ addComponent.getComponentId());
				LOGGER.debug("addComponent.getAddedFragment():"
						+ addComponent.getFragment());
			}
			LayoutAddOperation layoutAdd = null;
			if (addComponent != null) {
				layoutAdd = (LayoutAddOperation) beanMapper.map(addComponent,
						LayoutAddOperation.class);
			}

			return layoutAdd;
		} catch (ProjectNotFoundException projectNotFound) {
			throw projectNotFound;
		} catch (BusinessException be) {
			LOGGER.error("Failed to add an end user form.", be);
			throw new TemplateServiceException("Service.Template.AddEUForm.Error");
		} catch (NoSuchElementException nsee) {
			LOGGER.error("The layout element " + layoutElementId
					+ " does not exist.", nsee);
			throw new TemplateServiceException("Service.Template.LayoutElement.NotFound.Error");
		} catch (Exception e) {
			LOGGER.error("Failed to add an end user form into a template page.", e);
			throw new TemplateServiceException("Service.Template.AddEUForm.Error");
		}
	}

	/**
	 * Adds a placeholder to a template, at root level with fullWidth or inside a layout element at
	 * index, and passes the request's placeholder action to the business page. The method declares
	 * no checked exceptions, so TemplateServiceException must be unchecked. Failures are reported
	 * with the AddComponent or LayoutElement keys.
	 */
	@Override
	public LayoutAddOperation addPlaceHolder(CSClient csClient, String projectId,
			String siteId, String templateId,
			AddPlaceHolderRequest addPlaceHolderRequest,
			HttpServletRequest request) {
		String layoutElementId = addPlaceHolderRequest.getLayoutElementId();
		int index = addPlaceHolderRequest.getIndex();
		boolean fullWidth = addPlaceHolderRequest.isFullWidth();
		try {
			CSVPath templateVPath = getTemplateVPath(csClient, projectId,
					siteId, templateId);
			CSVPath siteVPath = getSiteVPath(csClient, projectId, siteId);

			if (siteVPath == null) {
				LOGGER.error("Invalid site input parameter.");
				throw new TemplateServiceException("Service.Parameters.Invalid.Error");
			}

			if (templateVPath == null) {
				LOGGER.error("Invalid template input parameter.");
				throw new TemplateServiceException("Service.Parameters.Invalid.Error");
			}

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Add a Place holder into template " + templateVPath);
			}

			LiveSiteContext lsContext = getLiveSiteContext(csClient, request);
			AddComponentOperation addPlaceHolder = null;
			if (layoutElementId == null) {
				addPlaceHolder = lsContext
						.getBusinessPage()
						.addPlaceHolder(templateVPath.toString(),
								index, Boolean.valueOf(fullWidth), addPlaceHolderRequest.getPlaceholderAction());
			} else {
				addPlaceHolder = lsContext
						.getBusinessPage()
						.addPlaceHolder(templateVPath.toString(),
								layoutElementId, index, addPlaceHolderRequest.getPlaceholderAction());
			}
			if (LOGGER.isDebugEnabled() && addPlaceHolder != null) {
				LOGGER.debug("addComponent.getUpdatedLayout():"
						+ addPlaceHolder.getUpdatedLayout());
				LOGGER.debug("addComponent.getUpdatedFragment():"
						+ addPlaceHolder.getUpdatedFragment());
				LOGGER.debug("addComponent.getAddedComponentId():"
						+ addPlaceHolder.getComponentId());
				LOGGER.debug("addComponent.getAddedFragment():"
						+ addPlaceHolder.getFragment());
			}
			LayoutAddOperation layoutAdd = null;
			if (addPlaceHolder != null) {
				layoutAdd = (LayoutAddOperation) beanMapper.map(addPlaceHolder,LayoutAddOperation.class);
			}
			return layoutAdd;
		} catch (ProjectNotFoundException projectNotFound) {
			throw projectNotFound;
		} catch (BusinessException be) {
			LOGGER.error("Failed to add a component.", be);
			throw new TemplateServiceException("Service.Template.AddComponent.Error");
		} catch (NoSuchElementException nsee) {
			LOGGER.error("The layout element " + layoutElementId + " does not exist.",nsee);
			throw new TemplateServiceException("Service.Template.LayoutElement.NotFound.Error");
		} catch (Exception e) {
			LOGGER.error("Failed to add a component into a template page.", e);
			throw new TemplateServiceException("Service.Template.AddComponent.Error");
		}
	}
	
	/**
	 * Maps the request model to a Placeholder with beanMapper and saves its properties on the
	 * template. On success it returns the same request object it received, not a re-read
	 * placeholder.
	 */
	@Override
	public PageTemplatePlaceHolder updatePlaceHolder(CSClient csClient, String projectId,
			String siteId, String templateId,
			PageTemplatePlaceHolder updatePlaceHolderRequest,
			HttpServletRequest request){
		
		try{
			CSVPath templateVPath = getTemplateVPath(csClient, projectId,
					siteId, templateId);
			CSVPath siteVPath = getSiteVPath(csClient, projectId, siteId);
			if (siteVPath == null) {
				LOGGER.error("Invalid site input parameter.");
				throw new TemplateServiceException("Service.Parameters.Invalid.Error");
			}

			if (templateVPath == null) {
				LOGGER.error("Invalid template input parameter.");
				throw new TemplateServiceException("Service.Parameters.Invalid.Error");
			}

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Updating a placeholder on template " + templateVPath);
			}
			LiveSiteContext lsContext = getLiveSiteContext(csClient, request);
			Placeholder placeholder = (Placeholder) beanMapper.map(updatePlaceHolderRequest, Placeholder.class);
			lsContext.getBusinessComponentProperties().savePlaceholderProperties(placeholder, templateVPath.toString());
			
		}catch (ProjectNotFoundException projectNotFound) {
			throw projectNotFound;
		} catch (BusinessException be) {
			LOGGER.error("Failed to update a placeholder.", be);
			throw new TemplateServiceException("Service.Template.UpdateComponent.Error");
		} catch (Exception e) {
			LOGGER.error("Failed to update a placeholder.", e);
			throw new TemplateServiceException("Service.Template.UpdateComponent.Error");
		}		
		return updatePlaceHolderRequest;
	}	

	/**
	 * Deletes a component or a placeholder from the template; isPlaceHolder selects the business
	 * delete flag. isPlaceHolder is a Boolean unboxed in the if, so it must be non-null. Unlike
	 * the add operations, this method makes no site vpath check.
	 */
	@Override
	public LayoutDeleteOperation removeComponent(CSClient csClient, String projectId,
			String siteId, String templateId, String componentId,Boolean isPlaceHolder,
			HttpServletRequest request) throws TemplateServiceException {

		try {
			CSVPath templateVPath = getTemplateVPath(csClient, projectId,
					siteId, templateId);
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Remove a component " + componentId
						+ " from template " + templateVPath);
			}

			LiveSiteContext lsContext = getLiveSiteContext(csClient, request);
			DeleteComponentOperation deleteComponent;
			if (isPlaceHolder) { 
				deleteComponent = lsContext
								.getBusinessPage()
								.deleteComponent(templateVPath.toString(),
										componentId,true);
			}
			else{
				deleteComponent = lsContext
								.getBusinessPage()
								.deleteComponent(templateVPath.toString(),
										componentId,false);
			}

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("deleteComponent.getUpdatedLayout():"
						+ deleteComponent.getUpdatedLayout());
				LOGGER.debug("deleteComponent.getFragmentId():"
						+ deleteComponent.getFragmentId());
			}

			LayoutDeleteOperation deleteOperation = null;
			if (deleteComponent != null) {
				deleteOperation = (LayoutDeleteOperation) beanMapper.map(
						deleteComponent, LayoutDeleteOperation.class);
			}
			return deleteOperation;

		} catch (ProjectNotFoundException projectNotFound) {
			throw projectNotFound;
		} catch (BusinessException be) {
			LOGGER.error("Failed to remove a component.", be);
			throw new TemplateServiceException("Service.Template.RemoveComponent.Error");
		} catch (NoSuchElementException nsee) {
			LOGGER.error("The component to be removed does not exist.", nsee);
			throw new TemplateServiceException("Service.Template.Component.NotFound.Error");
		} catch (Exception e) {
			LOGGER.error("Failed to remove component from template.", e);
			throw new TemplateServiceException("Service.Template.RemoveComponent.Error");
		}
	}

	/**
	 * Loads the template page first and passes it, with the form's component id, to deleteEUForm.
	 * Error keys come from the end user form message group, not from the template group.
	 */
	@Override
	public LayoutDeleteOperation removeEUForm(CSClient csClient, String projectId,
			String siteId, String templateId, String euFormComponentId,
			HttpServletRequest request) throws TemplateServiceException {
		try {
			CSVPath templateVPath = getTemplateVPath(csClient, projectId,
					siteId, templateId);
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Remove a end user form " + euFormComponentId
						+ " from template " + templateVPath);
			}

			LiveSiteContext lsContext = getLiveSiteContext(csClient, request);
			BusinessPage businessPage = lsContext.getBusinessPage();
			Page page = businessPage.getPage(templateVPath.toString(), true);
			
			DeleteComponentOperation deleteEUForm = lsContext
					.getBusinessPage().deleteEUForm(page,euFormComponentId);

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("deleteEUForm.getUpdatedLayout():"
						+ deleteEUForm.getUpdatedLayout());
				LOGGER.debug("deleteEUForm.getFragmentId():"
						+ deleteEUForm.getFragmentId());
			}

			LayoutDeleteOperation deleteOperation = null;
			if (deleteEUForm != null) {
				deleteOperation = (LayoutDeleteOperation) beanMapper.map(
						deleteEUForm, LayoutDeleteOperation.class);
			}
			return deleteOperation;

		} catch (ProjectNotFoundException projectNotFound) {
			throw projectNotFound;
		} catch (BusinessException be) {
			LOGGER.error("Failed to remove end user form.", be);
			throw new TemplateServiceException(
					"Service.EuForms.Errors.RemoveEUForm");
		} catch (NoSuchElementException nsee) {
			LOGGER.error("The end user Form to be removed does not exist.", nsee);
			throw new TemplateServiceException(
					"Service.EuForms.Errors.EUFormNonExisting");
		} catch (Exception e) {
			LOGGER.error("Failed to remove end user form from template.", e);
			throw new TemplateServiceException(
					"Service.EuForms.Errors.RemoveEUForm");
		}
	}

	/**
	 * Duplicates a component that is already on the template into a layout element at index. The
	 * business call receives the component's id and the prefix "Copy of " to use for the
	 * duplicate.
	 */
	@Override
	public LayoutAddOperation duplicateComponent(CSClient csClient, String projectId,
			String siteId, String templateId, String componentId,
			DuplicateComponentRequest duplicateComponentRequest,
			HttpServletRequest request) throws TemplateServiceException {
		String layoutElementId = duplicateComponentRequest
				.getLayoutElementId();
		int index = duplicateComponentRequest.getIndex();
		try {
			CSVPath templateVPath = getTemplateVPath(csClient, projectId,
					siteId, templateId);
			CSVPath siteVPath = getSiteVPath(csClient, projectId, siteId);

			if (siteVPath == null) {
				LOGGER.error("Invalid site input parameter.");
				throw new TemplateServiceException("Service.Parameters.Invalid.Error");
			}

			if (templateVPath == null) {
				LOGGER.error("Invalid template input parameter.");
				throw new TemplateServiceException("Service.Parameters.Invalid.Error");
			}
			
			String componentAreaRelativePath = VPathEncodeUtil.decode(componentId);
			String componentVPath = getComponentStagingVPath() + "/" + componentAreaRelativePath;

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Add a component " + componentVPath
						+ " into template " + templateVPath);
			}

			LiveSiteContext lsContext = getLiveSiteContext(csClient, request);

			AddComponentOperation addComponent = lsContext
					.getBusinessPage()
					.duplicateComponent(templateVPath.toString(),
							componentId, layoutElementId, index,
							"Copy of ");

			if (LOGGER.isDebugEnabled() && addComponent != null) {
				LOGGER.debug("addComponent.getUpdatedLayout():"
						+ addComponent.getUpdatedLayout());
				LOGGER.debug("addComponent.getUpdatedFragment():"
						+ addComponent.getUpdatedFragment());
				LOGGER.debug("addComponent.getComponentId():"
						+ addComponent.getComponentId());
				LOGGER.debug("addComponent.getFragment():"
						+ addComponent.getFragment());
			}

			LayoutAddOperation addOperation = null;
			if (addComponent != null) {
				addOperation = (LayoutAddOperation) beanMapper.map(
						addComponent, LayoutAddOperation.class);
			}

			return addOperation;
		} catch (ProjectNotFoundException projectNotFound) {
			throw projectNotFound;
		} catch (BusinessException be) {
			LOGGER.error("Failed to duplicate a component.", be);
			throw new TemplateServiceException("Service.Template.DuplicateComponent.Error");
		} catch (NoSuchElementException nsee) {
			LOGGER.error("The layout element " + layoutElementId
					+ " does not exist.", nsee);
			throw new TemplateServiceException(
					"Service.Template.LayoutElement.NotFound.Error");
		} catch (Exception e) {
			LOGGER.error("Failed to add a component into a template page.", e);
			throw new TemplateServiceException("Service.Template.DuplicateComponent.Error");
		}

	}

	/**
	 * Moves a component or placeholder within the template into an existing layout element at
	 * index. No site vpath check is made. The result is mapped to a LayoutMoveOperation, or null
	 * if the business call returns null.
	 */
	@Override
	public LayoutMoveOperation moveComponentToColumn(CSClient csClient, String projectId,
			String siteId, String templateId,String componentId,
			MoveComponentToColumnRequest moveComponentToColumnRequest,
			HttpServletRequest request) 
			throws TemplateServiceException{
		String layoutElementId = moveComponentToColumnRequest
				.getLayoutElementId();
		int index = moveComponentToColumnRequest.getIndex();		
		boolean isPlaceHolder = moveComponentToColumnRequest.getIsPlaceholder();
		try {
			CSVPath templateVPath = getTemplateVPath(csClient, projectId,
					siteId, templateId);

			LiveSiteContext lsContext = getLiveSiteContext(csClient, request);
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Move a component " + componentId
						+ " within a template " + templateVPath
						+ " into an existing layout element "
						+ layoutElementId + ".");
			}

			MoveComponentOperation moveComponent = lsContext.getBusinessPage().moveComponent(templateVPath.toString(), componentId,	layoutElementId, index, isPlaceHolder);

			if (LOGGER.isDebugEnabled() && moveComponent != null) {
				LOGGER.debug("moveComponent.getUpdatedLayout():"
						+ moveComponent.getUpdatedLayout());
				LOGGER.debug("moveComponent.getDeleteInfo().getFragmentId():"
						+ moveComponent.getDeleteInfo().getFragmentId());
			}

			LayoutMoveOperation moveOperation = null;
			if (moveComponent != null) {
				moveOperation = (LayoutMoveOperation) beanMapper.map(
						moveComponent, LayoutMoveOperation.class);
			}
			return moveOperation;

		} catch (ProjectNotFoundException projectNotFound) {
				throw projectNotFound;
		} catch (BusinessException be) {
			LOGGER.error("Failed to move a component.", be);
			throw new TemplateServiceException("Service.Template.MoveComponent.Error");
		} catch (NoSuchElementException nsee) {
			LOGGER.error("The layout element " + layoutElementId
					+ " does not exist.", nsee);
			throw new TemplateServiceException("Service.Template.LayoutElement.NotFound.Error");
		} catch (Exception e) {
			LOGGER.error("Failed to add a component into a template page.", e);
			throw new TemplateServiceException("Service.Template.MoveComponent.Error");
		}

	}

	/**
	 * Moves a component or placeholder to the root of the layout at index, optionally full width.
	 * A TemplateServiceException raised inside the try has its own handler, which replaces it with
	 * one carrying the MoveComponent key.
	 */
	@Override
	public LayoutMoveOperation moveComponentToRootLayout(CSClient csClient, String projectId,
			String siteId, String templateId,String componentId,
			MoveComponentToRootLayoutRequest moveComponentToRootLayoutRequest,
			HttpServletRequest request)
			throws TemplateServiceException {
		int index = moveComponentToRootLayoutRequest.getIndex();
		boolean fullWidth = moveComponentToRootLayoutRequest.isFullWidth();
		boolean isPlaceHolder = moveComponentToRootLayoutRequest.getIsPlaceholder();
		try {
			CSVPath templateVPath = getTemplateVPath(csClient, projectId,
					siteId, templateId);

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Move a component " + componentId
						+ " within a template " + templateVPath
						+ " to the root of the layout.");
			}

			LiveSiteContext lsContext = getLiveSiteContext(csClient, request);
			MoveComponentOperation moveComponent = lsContext.getBusinessPage().moveComponent(templateVPath.toString(), componentId,	fullWidth, index, isPlaceHolder);

			if (LOGGER.isDebugEnabled() && moveComponent != null) {
				LOGGER.debug("moveComponent.getUpdatedLayout():"
						+ moveComponent.getUpdatedLayout());
				LOGGER.debug("moveComponent.getDeleteInfo().getFragmentId():"
						+ moveComponent.getDeleteInfo().getFragmentId());
			}

			LayoutMoveOperation moveOperation = null;
			if (moveComponent != null) {
				moveOperation = (LayoutMoveOperation) beanMapper.map(
						moveComponent, LayoutMoveOperation.class);
			}
			return moveOperation;

		} catch (ProjectNotFoundException projectNotFound) {
			throw projectNotFound;
		} catch (BusinessException be) {
			LOGGER.error("Failed to move a component.", be);
			throw new TemplateServiceException("Service.Template.MoveComponent.Error");
		} catch (NoSuchElementException nsee) {
			LOGGER.error("The component to be moved does not exist.", nsee);
			throw new TemplateServiceException("Service.Template.Component.NotFound.Error");
		} catch (TemplateServiceException e) {
			LOGGER.error("Failed to move a component in the template page.", e);
			throw new TemplateServiceException("Service.Template.MoveComponent.Error");
		} catch (Exception e) {
			LOGGER.error("Failed to move a component in the template page.", e);
			throw new TemplateServiceException("Service.Template.MoveComponent.Error");
		}
	}

	/**
	 * Moves a component or placeholder through moveComponentAddColumn, which receives the layout
	 * element id and columnIndex.
	 */
	@Override
	public LayoutMoveOperation moveComponentToNewColumn(CSClient csClient, String projectId,
			String siteId, String templateId,String componentId,
			MoveComponentToNewColumnRequest moveComponentToNewColumnRequest, HttpServletRequest request) throws TemplateServiceException{
		String layoutElementId = moveComponentToNewColumnRequest
				.getLayoutElementId();
		int columnIndex = moveComponentToNewColumnRequest.getColumnIndex();
		boolean isPlaceHolder = moveComponentToNewColumnRequest.getIsPlaceholder();
		try {
			CSVPath templateVPath = getTemplateVPath(csClient, projectId,
					siteId, templateId);

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Move a component " + componentId
						+ " within a template " + templateVPath
						+ " into layout element " + layoutElementId + ".");
			}

			LiveSiteContext lsContext = getLiveSiteContext(csClient, request);
			MoveComponentOperation moveComponent = lsContext.getBusinessPage().moveComponentAddColumn(templateVPath.toString(), componentId,	layoutElementId, columnIndex, isPlaceHolder);

			if (LOGGER.isDebugEnabled() && moveComponent != null) {
				LOGGER.debug("moveComponent.getUpdatedLayout():"
						+ moveComponent.getUpdatedLayout());
				LOGGER.debug("moveComponent.getDeleteInfo().getFragmentId():"
						+ moveComponent.getDeleteInfo().getFragmentId());
			}

			LayoutMoveOperation moveOperation = null;
			if (moveComponent != null) {
				moveOperation = (LayoutMoveOperation) beanMapper.map(
						moveComponent, LayoutMoveOperation.class);
			}
			return moveOperation;

		} catch (ProjectNotFoundException projectNotFound) {
			throw projectNotFound;
		} catch (BusinessException be) {
			LOGGER.error("Failed to move a component.", be);
			throw new TemplateServiceException("Service.Template.MoveComponent.Error");
		} catch (NoSuchElementException nsee) {
			LOGGER.error("The layout element " + layoutElementId
					+ " does not exist.", nsee);
			throw new TemplateServiceException("Service.Template.LayoutElement.NotFound.Error");
		} catch (Exception e) {
			LOGGER.error("Failed to add a component into a template page.", e);
			throw new TemplateServiceException("Service.Template.MoveComponent.Error");
		}
	}

	/**
	 * Moves a component next to another component through moveComponentNestColumn. Placeholder
	 * flags are passed for both the moved item and the adjacent item, so either can be a
	 * placeholder. A NoSuchElementException is reported as a missing parent layout element.
	 */
	@Override
	public LayoutMoveOperation moveComponentAdjacentToComponent(CSClient csClient,
			String projectId, String siteId, String templateId,
			String componentId,
			MoveComponentAdjacentToComponentRequest moveComponentAdjacentToComponentRequest,
			HttpServletRequest request) throws TemplateServiceException {
		String adjacentComponentId = moveComponentAdjacentToComponentRequest
				.getAdjacentComponentId();
		int columnIndex = moveComponentAdjacentToComponentRequest
				.getColumnIndex();
		
		boolean isCompPlaceHolder = moveComponentAdjacentToComponentRequest.getIsComponentPlaceholder();
		boolean isAdjacentCompPlaceHolder = moveComponentAdjacentToComponentRequest.getIsAdjacentCompPlaceholder();

		try {
			CSVPath templateVPath = getTemplateVPath(csClient, projectId,
					siteId, templateId);

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Move a component " + componentId
						+ " within a template " + templateVPath
						+ ". The component will be moved to adjacent to compoent "
						+ adjacentComponentId + ".");
			}

			LiveSiteContext lsContext = getLiveSiteContext(csClient, request);
			MoveComponentOperation moveComponent = lsContext.getBusinessPage().moveComponentNestColumn(templateVPath.toString(), componentId,
					isCompPlaceHolder ,adjacentComponentId, isAdjacentCompPlaceHolder, columnIndex);

			if (LOGGER.isDebugEnabled() && moveComponent != null) {
				LOGGER.debug("moveComponent.getUpdatedLayout():"
						+ moveComponent.getUpdatedLayout());
				LOGGER.debug("moveComponent.getDeleteInfo().getDeletedFragmentId():"
						+ moveComponent.getDeleteInfo().getFragmentId());
			}

			LayoutMoveOperation moveOperation = null;
			if (moveComponent != null) {
				moveOperation = (LayoutMoveOperation) beanMapper.map(
						moveComponent, LayoutMoveOperation.class);
			}
			return moveOperation;

		} catch (ProjectNotFoundException projectNotFound) {
			throw projectNotFound;
		} catch (BusinessException be) {
			LOGGER.error("Failed to move a component.", be);
			throw new TemplateServiceException("Service.Template.MoveComponent.Error");
		} catch (NoSuchElementException nsee) {
			LOGGER.error(
					"The parent layout element does not exist in the template page.",
					nsee);
			throw new TemplateServiceException(
					"Service.Template.LayoutElement.NotFound.Error");
		} catch (Exception e) {
			LOGGER.error("Failed to add a component into a template page.", e);
			throw new TemplateServiceException("Service.Template.MoveComponent.Error");
		}
	}

	/**
	 * Applies column widths to the template layout; the columnWidths map is passed to the business
	 * page unchanged. The template vpath is resolved outside the try, so exceptions from that
	 * lookup and from the null check reach the caller unwrapped.
	 */
	@Override
	public LayoutUpdateOperation resizeColumns(CSClient csClient, String projectId,
			String siteId, String templateId,
			Map<String, Integer> columnWidths, HttpServletRequest request)
			throws TemplateServiceException {
		CSVPath templateVpath = getTemplateVPath(csClient, projectId, siteId,
				templateId);

		if (templateVpath == null) {
			LOGGER.error("Invalid template input parameter.");
			throw new TemplateServiceException("Service.Parameters.Invalid.Error");
		}
		try {
			LiveSiteContext lsContext = getLiveSiteContext(csClient, request);
			UpdateLayoutOperation updatedLayout = lsContext
					.getBusinessPage().resizeColumns(
							templateVpath.toString(), columnWidths);
			LayoutUpdateOperation updateOperation = null;
			if (updatedLayout != null) {
				updateOperation = (LayoutUpdateOperation) beanMapper.map(
						updatedLayout, LayoutUpdateOperation.class);
			}
			return updateOperation;
		} catch (NoSuchElementException nsee) {
			LOGGER.error("Layout element does not exist.", nsee);
			throw new TemplateServiceException("Service.Template.LayoutElement.NotFound.Error");
		} catch (Exception e) {
			LOGGER.error("falsed to resize columns for a template.", e);
			throw new TemplateServiceException("Service.Template.ResizeColumns.Error");
		}
	}
	
	/**
	 * Validation runs before the try, so invalid input keeps the invalid-parameter key. Only the
	 * inherited getEditorConfiguration call is wrapped into the EditorConfiguration key.
	 */
	@Override
	public EditorConfiguration getEditorConfiguration(CSClient csClient,
			String projectId, String siteId, String templateId,
			HttpServletRequest request) throws TemplateServiceException {

		if (csClient == null || projectId == null || siteId == null
				|| templateId == null || request == null) {
			LOGGER.error("Invalid template input parameter.");
			throw new TemplateServiceException("Service.Parameters.Invalid.Error");
		}
		CSVPath siteVpath = getSiteVPath(csClient, projectId, siteId);
		CSVPath templateVpath = getTemplateVPath(csClient, projectId, siteId,
				templateId);

		if (siteVpath == null) {
			LOGGER.error("Invalid template input parameter.");
			throw new TemplateServiceException("Service.Parameters.Invalid.Error");
		}

		if (templateVpath == null) {
			LOGGER.error("Invalid template input parameter.");
			throw new TemplateServiceException("Service.Parameters.Invalid.Error");
		}

		try {
			return getEditorConfiguration(csClient, templateVpath, siteVpath,
					request);
		} catch (Exception e) {
			LOGGER.error("Failed to get editor configuration for a template.", e);
			throw new TemplateServiceException("Service.Template.EditorConfiguration.Error");
		}

	}
	
	
	/**
	 * Same as the request overload, but takes an existing LiveSiteContext and passes it to the
	 * inherited method.
	 */
	@Override
	public EditorConfiguration getEditorConfiguration(CSClient csClient,
			String projectId, String siteId, String templateId,
			LiveSiteContext lsContext) throws TemplateServiceException {

		if (csClient == null || projectId == null || siteId == null
				|| templateId == null || lsContext == null) {
			LOGGER.error("Invalid template input parameter.");
			throw new TemplateServiceException("Service.Parameters.Invalid.Error");
		}
		CSVPath siteVpath = getSiteVPath(csClient, projectId, siteId);
		CSVPath templateVpath = getTemplateVPath(csClient, projectId, siteId,
				templateId);

		if (siteVpath == null) {
			LOGGER.error("Invalid template input parameter.");
			throw new TemplateServiceException("Service.Parameters.Invalid.Error");
		}

		if (templateVpath == null) {
			LOGGER.error("Invalid template input parameter.");
			throw new TemplateServiceException("Service.Parameters.Invalid.Error");
		}

		try {
			return getEditorConfiguration(csClient, templateVpath, siteVpath,
					lsContext);
		} catch (Exception e) {
			LOGGER.error("Failed to get editor configuration for a template.", e);
			throw new TemplateServiceException("Service.Template.EditorConfiguration.Error");
		}

	}

	/**
	 * Reports whether a template name is free in the project site's templates folder by checking
	 * <templates>/<name>.template with checkIfFileExists, so a kind-3 file counts as free. Store
	 * errors become ProjectServiceException: authorization and authentication failures get the
	 * NoAuth key, while expired sessions, remote errors and other store errors get the
	 * create-template key.
	 */
	@Override
	public UniqueFieldResponse uniqueName(CSClient csClient, String projectId,
			String siteId, String name) throws TemplateServiceException{
		  UniqueFieldResponse response = new UniqueFieldResponse();
		  response.setUnique(true);
		  try {
			  if (LOGGER.isDebugEnabled()) {
	    			LOGGER.debug("Checking template name for uniqueness: " + name);
		       }

		      CSVPath localTemplateVPath = getTemplatesVPath(csClient, projectId, siteId).concat(name + ".template");
		      LOGGER.debug("localTemplateVPath: " + localTemplateVPath.toString());
		      csClient.getFile(localTemplateVPath);
		  
		      if (checkIfFileExists(csClient, localTemplateVPath)) {
		    	  response.setUnique(false);
		      }
			    return response;			  					
		} catch (CSAuthorizationException e) {
	        LOGGER.error("Exception in uniqueName call:", e);
	        throw new ProjectServiceException("Service.NoAuth.Error", e);
	    } catch (CSAuthenticationException e) {
	        LOGGER.error("Exception in uniqueName call:", e);
	        throw new ProjectServiceException("Service.NoAuth.Error", e);
	    } catch (CSExpiredSessionException e) {
	        LOGGER.error("Exception in uniqueName call:", e);
	        throw new ProjectServiceException("Service.Template.CreateTemplate.Error", e);
	    } catch (CSRemoteException e) {
	        LOGGER.error("Exception in createProjects call:", e);
	        throw new ProjectServiceException("Service.Template.CreateTemplate.Error", e);
	    } catch (CSException e) {
	        LOGGER.error("Exception in createProjects call:", e);
	        throw new ProjectServiceException("Service.Template.CreateTemplate.Error", e);
	    }
	}
	

	/**
	 * Legacy variant: the caller supplies a template vpath, which getLegacyTemplateVPath turns
	 * into the path to check. The existence rule and exception mapping match the other uniqueName.
	 */
	@Override
	public UniqueFieldResponse uniqueName(CSClient csClient, String templateVPath)
			throws TemplateServiceException {
		  UniqueFieldResponse response = new UniqueFieldResponse();
		  response.setUnique(true);
		  try {
			  if (LOGGER.isDebugEnabled()) {
	    			LOGGER.debug("Checking template name for uniqueness: " + templateVPath);
		       }

		      CSVPath localTemplateVPath = getLegacyTemplateVPath(templateVPath);
		      LOGGER.debug("localTemplateVPath: " + localTemplateVPath.toString());
		      
		      if (checkIfFileExists(csClient, localTemplateVPath)) {
		    	  response.setUnique(false);
		      }
			    return response;			  					
		} catch (CSAuthorizationException e) {
	        LOGGER.error("Exception in uniqueName call:", e);
	        throw new ProjectServiceException("Service.NoAuth.Error", e);
	    } catch (CSAuthenticationException e) {
	        LOGGER.error("Exception in uniqueName call:", e);
	        throw new ProjectServiceException("Service.NoAuth.Error", e);
	    } catch (CSExpiredSessionException e) {
	        LOGGER.error("Exception in uniqueName call:", e);
	        throw new ProjectServiceException("Service.Template.CreateTemplate.Error", e);
	    } catch (CSRemoteException e) {
	        LOGGER.error("Exception in createProjects call:", e);
	        throw new ProjectServiceException("Service.Template.CreateTemplate.Error", e);
	    } catch (CSException e) {
	        LOGGER.error("Exception in createProjects call:", e);
	        throw new ProjectServiceException("Service.Template.CreateTemplate.Error", e);
	    }
	}
	
	/**
	 * A file counts as existing only if the store returns it and its kind is not 3. A null result
	 * or kind 3 returns false. The return type is a boxed Boolean, but the value is always true or
	 * false.
	 */
	public Boolean checkIfFileExists(CSClient csClient, CSVPath localTemplateVPath) throws CSException{
		CSFile localTemplateFile = csClient.getFile(localTemplateVPath);
		if (localTemplateFile != null && localTemplateFile.getKind() != 3) {
			LOGGER.debug("localTemplateVPath " + localTemplateVPath + " exists");				
			return true;
		}
		 else{
			 LOGGER.debug("localTemplateVPath " + localTemplateVPath + " does not exist");
		     return false;
		 }
	}

	/**
	 * Lists the workarea names of the legacy template branch, each wrapped in an ObjectStatus. The
	 * branch is fetched with validation off, and any failure becomes the generic templates key.
	 */
	@Override
	public List<ObjectStatus> getLegacyTemplateWorkareas(CSClient csClient) throws TemplateServiceException {
		try {
			CSVPath branchVPath = getLegacyTemplateBranchVPath();
			boolean validateCSObject = false;
			CSBranch csBranch = csClient.getBranch(branchVPath, validateCSObject);
			CSWorkarea[] workareas = csBranch.getWorkareas();
			List<ObjectStatus> workareaNames = new ArrayList<ObjectStatus>();
			for (CSWorkarea currentWorkarea : workareas) {
				ObjectStatus objectStatus = new ObjectStatus(
						currentWorkarea.getName());
				workareaNames.add(objectStatus);
			}
			return workareaNames;
		} catch (Exception e) {
			LOGGER.error("Failed to get get workareas in legacy template branch. ",e);
			throw new TemplateServiceException("Service.Templates.Error");
		}
	}

	/**
	 * Loads templates for the given vpaths and skips any vpath the store returns nothing for. Each
	 * template's vpath is rewritten to its site-relative form; a CSHole is marked deleted, and a
	 * simple file carrying the Html2Template attribute gets that flag. A store error aborts the
	 * whole call with the retrieval key.
	 */
	@Override
	public List<Template> getTemplatesfromVPaths(String[] vPaths,
			CSClient csClient, String projectId, String siteId, boolean isGlobal) {
		List<Template> templates = new ArrayList<Template>();
		int count = 0;
		CSVPath siteVPath = null;
		Template template = null;
		CSFile templateFile = null;
		try{
			for (String vpath : vPaths){
				// The site vpath is chosen per iteration but does not depend on the vpath. A null
				// site vpath skips every entry and yields an empty list.
				if (isGlobal) {
					siteVPath = getGlobalSitesWorkAreaVPath();
				} else {
					siteVPath = getSiteVPath(csClient, projectId, siteId);
				}
				if (siteVPath != null) {
					templateFile = csClient.getFile(new CSVPath(vpath));
					if (templateFile != null) {
						template = (Template) getBasePageCSProperties(
								csClient, new Template(), templateFile);
						if (template != null) {
							// Only the site-relative form of the vpath, computed by VPathUtils
							// from the stored vpath, is kept in the returned model.
							template.setVPath(VPathUtils
									.getSiteRelativePath(new CSVPath(template
											.getVPath())));
							if (templateFile instanceof CSHole) {
								template.setDeleted(true);
							} else if (templateFile instanceof CSSimpleFile) {							
								CSExtendedAttribute lsHtml2template = ((CSSimpleFile)templateFile).getExtendedAttribute("TeamSite/LiveSite/Html2Template");
								if (lsHtml2template != null && lsHtml2template.value != null) {
									template.setHtml2Template(true);
								}
							}
							templates.add(template);
							if (LOGGER.isDebugEnabled()) {
								LOGGER.debug("The template with the vpath "
										+ template.getVPath()
										+ "was retrieved successfully");
							}
						}
					 }					
				}
			}
				return templates;
		} catch (CSException e) {
			LOGGER.error("Exception in getTemplatesfromVPaths call: Unable to retrieve all templates from their respective vpaths", e);
			throw new TemplateServiceException("Service.Templates.Retrieval.Error", e);
		}		
	}

	/**
	 * Legacy counterpart: missing files are skipped, and each found file becomes a
	 * SitePublisherTemplate with its workarea name. A file without an area is logged as an error
	 * but is still returned, without a workarea name.
	 */
	@Override
	public List<SitePublisherTemplate> getLegacyTemplatesfromVPaths(String[] vPaths, CSClient csClient){
		List<SitePublisherTemplate> templates = new ArrayList<SitePublisherTemplate>();
		CSFile templateFile = null;
		SitePublisherTemplate template = null;
		try{
			for (String vpath : vPaths){
				templateFile = csClient.getFile(new CSVPath(vpath));
				if (templateFile != null) {
					template = new SitePublisherTemplate();						
					template = (SitePublisherTemplate) getBasePageCSProperties(csClient, template, templateFile);
					CSArea workarea = templateFile.getArea();
					if (workarea != null) {
						template.setWorkareaName(workarea.getName());
						if (LOGGER.isDebugEnabled()) {
							LOGGER.debug("The template with the vpath "
								+ template.getVPath()
								+ "was retrieved successfully");
						}
					}
					else {
						LOGGER.error("Workarea for the template file " + vpath + " is null.");						
					}
					templates.add(template);
				}
			}
			return templates;
		} catch (CSException e) {
				LOGGER.error("Exception in getLegacyTemplatesfromVPaths call: Unable to retrieve all templates from their respective vpaths", e);
				throw new TemplateServiceException(e);
		}			
	}

	/**
	 * Builds the export from getTemplatesfromVPaths, so files the store does not return are left
	 * out. ExportUtil turns the list into bytes in the requested format.
	 */
	@Override
	public byte[] exportTemplateResults(String[] templateVPaths,
			CSClient csClient, ExportFormat format, String projectId, String siteId, boolean isGlobal) {
		List<Template> templates = getTemplatesfromVPaths(templateVPaths, csClient, projectId, siteId, isGlobal);
		return ExportUtil.export(format,templates);
	}

	/**
	 * Same export flow for legacy templates, using getLegacyTemplatesfromVPaths.
	 */
	@Override
	public byte[] exportSitepubTemplateResults(String[] templateVPaths, CSClient csClient, ExportFormat format) {
		List<SitePublisherTemplate> templates = getLegacyTemplatesfromVPaths(templateVPaths, csClient);
		return ExportUtil.export(format,templates);
	}
	
	/**
	 * Concatenates the page ids of each template in input order, and duplicates across templates
	 * are kept. A missing or kind-3 template makes getPagesCreatedFromTemplate throw, which aborts
	 * the whole call.
	 */
	@Override
	public List<String> getPagesCreatedFromTemplates(CSClient csClient,
			String projectId, String siteId, List<String> templateIds) {
		List<String> pageIds = new ArrayList<String>();

		for (String templateId : templateIds) {
			pageIds.addAll(getPagesCreatedFromTemplate(csClient, projectId,
					siteId, templateId));
		}

		return pageIds;
	}

	/**
	 * Finds the pages made from a template through its child associations of type
	 * Sitepub.Nondeployable. Each association's workarea vpath is reduced to its area-relative
	 * path, kept only if VPathHelper recognises it as a page, and returned encoded by
	 * VPathEncodeUtil. The template must exist and have a kind other than 3.
	 */
	@SuppressWarnings("deprecation")
	private List<String> getPagesCreatedFromTemplate(CSClient csClient,
			String projectId, String siteId, String templateId)
			throws TemplateServiceException {
		List<String> pageIds = new ArrayList<String>();

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Getting pages created by template: " + templateId);
		}
		CSVPath templateVPath = getTemplateVPath(csClient, projectId, siteId,
				templateId);
		try {
			CSFile templateFile = csClient.getFile(templateVPath);
			if (templateFile == null
					|| templateFile.getKind() == 3) {
				LOGGER.error("Template is either deleted or doesn't exist: "
						+ templateId);
				throw new TemplateServiceException("Service.Templates.Error");
			}

			List<DependencyInfo> associations = DependencyUtils
					.getChildAssociations(csClient, templateFile,
							"Sitepub.Nondeployable", true, false);
			for (DependencyInfo association : associations) {
				String pagePath = new CSVPath(association.getWorkareaVpath())
						.getAreaRelativePath().toString();
				if (VPathHelper.getInstance().isPage(pagePath)) {
					pageIds.add(VPathEncodeUtil.encode(pagePath));
				}
			}
			return pageIds;

		} catch (CSException e) {
			LOGGER.error(
					"Error while getting templates' pages for the template: "
							+ templateId);
			throw new TemplateServiceException(e);
		}

	}

	/**
	 * Imports the selected global templates into a project site. It makes sure a templates
	 * directory exists under the site directory, copies the templates through the site business
	 * API, submits them from workarea to staging, and copies the layout files named in the
	 * framework map returned by the copy. Each step uses the result of an earlier one, so the
	 * order must stay. The response is SUCCESS when every step finishes, and store errors become
	 * the import key.
	 */
	@Override
	public StatusResponse importGlobalTemplates(CSClient csClient,
			String projectId, String siteId,
			List<String> templatePathsList, LiveSiteContext lsContext) {
		StatusResponse response = null;
		try {
			response = new StatusResponse(StatusType.SUCCESS);
			BusinessSite businessSiteIfc = lsContext.getBusinessSite();
			CSDir siteDir = (CSDir) csClient.getFile(getSiteVPath(csClient,
					projectId, siteId));
			// check if a template folder is present on the
			// sites folder, if not create.
			CSNode[] nodes = siteDir.getChildren();
			boolean templateDirExists = false;
			// A child counts as the templates directory when its kind is 2 and its name is
			// templates, compared ignoring case. The loop does not stop at the first match.
			for (CSNode node : nodes) {
				if (node.getKind() == 2
						&& node.getVPath().getName()
								.equalsIgnoreCase("templates")) {
					templateDirExists = true;
				}
			}
			if (!templateDirExists) {
				siteDir.createChildDirectory("templates");
			}
			// copy the templates file using business API
			CSVPath siteTemplatespath = getTemplatesVPath(csClient, projectId,
					siteId);
			CSDir siteTemplateDir = (CSDir) csClient
					.getFile(siteTemplatespath);
			// The business copy returns a map that is passed on unchanged to copyLayoutFiles
			// below.
			Map<String, String> frameworkMap = businessSiteIfc
					.copyTemplatesToSite(csClient, siteTemplatespath,
							templatePathsList);
			StoreServiceFactory storeServicefactory = StoreServiceFactory
					.getInstance();
			// The sites service does both the submit and the layout copy. The submit receives the
			// name of the site directory's creator and the list of template paths.
			SiteService sitesService = (SiteService) storeServicefactory
					.getService(RequestType.SITES);
			// copy the templates from workarea to staging
			sitesService.submitTemplateFiles(csClient, siteDir.getCreator()
					.getName(), siteTemplateDir, templatePathsList);
			// The directory two levels above the site directory is passed as the workarea path for
			// the layout copy.
			String siteWADirPath = siteDir.getParent().getParent().getVPath()
					.toString();
			sitesService.copyLayoutFiles(csClient, siteWADirPath, projectId,
					frameworkMap);
			return response;
		} catch (CSException e) {
			LOGGER.error("Error while importing global templates", e);
			throw new TemplateServiceException(
					"Service.Template.Import.Error");

		}
	}
}
