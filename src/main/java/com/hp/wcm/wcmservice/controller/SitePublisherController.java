/*
 * Serves REST endpoints for legacy Site Publisher templates and for analyzing, migrating and
 * reverting Site Publisher sites. Template reads, restores and exports resolve a TemplateService
 * by request type and delegate to it with the caller's CSClient. The analyze, migrate and revert
 * endpoints do no work inline. Each one packs its inputs into a parameter map inside an
 * AsyncJobContext, has the AsyncJobFactory build the job class, registers the job with
 * AsyncJobService and returns the registered job. Report endpoints read stored results by report
 * id through the SiteService from StoreServiceFactory, and the migrate and revert jobs also
 * receive a report id.
 */
package com.hp.wcm.wcmservice.controller;

import com.hp.wcm.wcmservice.exception.TeamsiteControllerException;
import com.hp.wcm.wcmservice.migratesitepub.AnalyzeSitePubRevertJob;
import com.hp.wcm.wcmservice.migratesitepub.AnalyzeSitePubSiteJob;
import com.hp.wcm.wcmservice.migratesitepub.MigrateSitePubJob;
import com.hp.wcm.wcmservice.migratesitepub.RevertSitePubJob;
import com.hp.wcm.wcmservice.migratesitepub.model.MigrationPage;
import com.hp.wcm.wcmservice.migratesitepub.model.SitePubMigrationReport;
import com.hp.wcm.wcmservice.model.ExportFormat;
import com.hp.wcm.wcmservice.model.SitePublisherTemplate;
import com.hp.wcm.wcmservice.model.WorkareaUpdateRecord;
import com.hp.wcm.wcmservice.request.Order;
import com.hp.wcm.wcmservice.request.RequestType;
import com.hp.wcm.wcmservice.request.RestoreSitePublisherTemplateRequest;
import com.hp.wcm.wcmservice.request.SitePublisherTemplateRequest;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.hp.wcm.wcmservice.response.UniqueFieldResponse;
import com.hp.wcm.wcmservice.service.cssdk.SiteService;
import com.hp.wcm.wcmservice.service.cssdk.StoreServiceFactory;
import com.hp.wcm.wcmservice.service.cssdk.TemplateService;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.livesite.iw.servlet.LiveSiteContext;
import com.melvaza.model.ObjectStatus;
import com.melvaza.wcm.service.asyncjob.AbstractAsyncJob;
import com.melvaza.wcm.service.asyncjob.AsyncJobContext;
import com.melvaza.wcm.service.asyncjob.AsyncJobFactory;
import com.melvaza.wcm.service.asyncjob.AsyncJobService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class SitePublisherController extends
		AbstractWCMController implements PermissionMarker {
	
	/**
	 * Receives every job built by the create endpoints; those endpoints return whatever
	 * registerJob hands back.
	 */
	@Autowired
	private AsyncJobService asyncJobService;
	
	/**
	 * Uses POST so that the criteria arrive as a validated JSON body. The service answers with a
	 * single page of legacy templates wrapped in a PaginationResponse.
	 */
	@RequestMapping(value = "/sitepublisher_templates", method = RequestMethod.POST, consumes = "application/json", produces = "application/json")
	@ResponseBody
	public PaginationResponse<SitePublisherTemplate> getLegacyTemplates(
			@Valid @RequestBody SitePublisherTemplateRequest sitePublisherTemplateRequest) {
		
		// The service is resolved on every call through the inherited getService, and the cast
		// assumes that the service registered under this request type is a TemplateService.
		TemplateService service = (TemplateService) getService(RequestType.SITEPIBLISHERTEMPLATES);
		return service.getLegacyTemplates(getCSClient(), sitePublisherTemplateRequest);
	}
	
	/**
	 * templateVPath is required, so Spring rejects a request without it before this method runs.
	 */
	@RequestMapping(value= "/sitepublisher_templates/uniquename", method = RequestMethod.GET)
	@ResponseBody
	public UniqueFieldResponse uniqueName(@RequestParam(required = true) String templateVPath) {
		// Resolves the service under RequestType.TEMPLATES, whereas the neighbouring template
		// handlers use RequestType.SITEPIBLISHERTEMPLATES.
		TemplateService service = (TemplateService)getService(RequestType.TEMPLATES);
		return service.uniqueName(getCSClient(), templateVPath);
	}

	/**
	 * Takes no input other than the caller's CSClient and returns the service's status list
	 * unchanged.
	 */
	@RequestMapping(value = "/sitepublisher_templates/workareas", method = RequestMethod.GET, produces = "application/json")
	@ResponseBody
	public List<ObjectStatus> getLegacyTemplateWorkareas() {
		TemplateService service = (TemplateService) getService(RequestType.SITEPIBLISHERTEMPLATES);
		return service.getLegacyTemplateWorkareas(getCSClient());
	}
	
	@RequestMapping(value = "/sitepublisher_templates/restore", method = RequestMethod.POST)
	@ResponseBody
	public List<WorkareaUpdateRecord> restoreDeletedLegacyTemplates(@Valid @RequestBody RestoreSitePublisherTemplateRequest[] templateList) {
		TemplateService service = (TemplateService) getService(RequestType.SITEPIBLISHERTEMPLATES);
		return service.restoreGlobalDeletedLegacyTemplates(getCSClient(), templateList);
	}
	
	/*
	 * Site Publisher Migration
	 */
	@RequestMapping(value = "/projects/{projectId}/sitepublisher_migrate/{siteId}/create", method = RequestMethod.GET)
	@ResponseBody
	public AbstractAsyncJob createStartSitePubMigrationJob(@PathVariable("projectId") String projectId,
			@PathVariable("siteId") String siteId, @RequestParam Long reportId,
			@RequestParam String pageTypeId, @RequestParam String layoutId) {
		// The parameter map is the only input the job receives. Its string keys must match the
		// keys MigrateSitePubJob reads, so renaming a key here cuts the job off from that value.
		AsyncJobContext jobContext = new AsyncJobContext();
		Map<String, Object> params = new HashMap<String, Object>();
		// The CSClient of the current request is stored in the job parameters, so the job works
		// with the session of the caller that created it.
		params.put("csClient", getCSClient());
		params.put("projectId", projectId);
		params.put("siteId", siteId);
		// Here reportId is bound as a Long, while the revert job receives its report id as a
		// String.
		params.put("reportId", reportId);
		
		// The LiveSite context is built from the client and the inherited request field. The
		// migrate, site-analysis and revert jobs receive it; the revert-analysis job does not.
		LiveSiteContext lsContext = getLiveSiteContext(getCSClient(), request);
		params.put("lsContext", lsContext);
		
		// pageTypeId and layoutId are required query parameters and are passed through as plain
		// strings.
		params.put("pageTypeId", pageTypeId);
		params.put("layoutId", layoutId);
		
		jobContext.setJobParams(params);
		// The factory builds the job for the current servlet request, and the registered job
		// object becomes the JSON response.
		return asyncJobService.registerJob(AsyncJobFactory.getInstance(request).createJobInstance(MigrateSitePubJob.class, jobContext));
	}
	
	@RequestMapping(value = "/projects/{projectId}/sitepublisher_migrate/{siteId}/analyze", method = RequestMethod.GET)
	@ResponseBody
	public AbstractAsyncJob createAnalyzeSitePubSiteJob(@PathVariable("projectId") String projectId,	@PathVariable("siteId") String siteId) {
		AsyncJobContext jobContext = new AsyncJobContext();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("csClient", getCSClient());
		params.put("projectId", projectId);
		params.put("siteId", siteId);
		
		LiveSiteContext lsContext = getLiveSiteContext(getCSClient(), request);
		params.put("lsContext", lsContext);
		// The page type is fixed to "sitepublisher", so a caller cannot choose a different one for
		// site analysis.
		params.put("pageType", "sitepublisher");
		
		jobContext.setJobParams(params);
		return asyncJobService.registerJob(AsyncJobFactory.getInstance(request).createJobInstance(AnalyzeSitePubSiteJob.class, jobContext));
	}
	
	@RequestMapping(value = "/projects/sitepublisher_migrate/report/{reportId}/templates", method = RequestMethod.GET)
	@ResponseBody
	public SitePubMigrationReport getSitePubAnalysisMigrationTemplates(@PathVariable String reportId) {
		// Unlike the template handlers, the report handlers take SiteService directly from the
		// StoreServiceFactory singleton rather than through getService.
		SiteService siteService = (SiteService) StoreServiceFactory.getInstance().getService(RequestType.SITES);
		return siteService.getSitepubMigrationTemplates(reportId, getCSClient());
	}
	
	@RequestMapping(value = "/projects/sitepublisher_migrate/report/{reportId}/templates/{groupId}/pages", method = RequestMethod.GET)
	@ResponseBody
	public PaginationResponse<MigrationPage> getSitePubAnalysisTemplatePages(@PathVariable String reportId, @PathVariable String groupId,
		@RequestParam(defaultValue = "0") int offset, @RequestParam(defaultValue = "-1") int limit, @RequestParam(defaultValue = "ASC") Order sort) {
		// offset defaults to 0, limit to -1 and sort to ASC. All three go to the service
		// unchanged, so the service decides what a limit of -1 means. groupId picks one template
		// group within the report.
		SiteService siteService = (SiteService) StoreServiceFactory.getInstance().getService(RequestType.SITES);
		return siteService.getSitepubMigrationTemplatePages(reportId, groupId, getCSClient(), offset, limit, sort);
	}
	
	@RequestMapping(value = "/projects/sitepublisher_migrate/report/{reportId}/error_pages", method = RequestMethod.GET)
	@ResponseBody
	public PaginationResponse<MigrationPage> getSitePubAnalysisErrorPages(@PathVariable String reportId,
			@RequestParam(defaultValue = "0") int offset, @RequestParam(defaultValue = "-1") int limit, 
			@RequestParam(defaultValue = "all") MigrationPage.MigrationErrorType type) {
		// type defaults to the text "all", and Spring must convert it to a MigrationErrorType
		// before this method is called.
		SiteService siteService = (SiteService) StoreServiceFactory.getInstance().getService(RequestType.SITES);
		return siteService.getSitepubMigrationErrorPages(reportId, getCSClient(), offset, limit, type);
	}
	
	/* 
	 * Site Publisher Revert
	 */
	@RequestMapping(value = "/projects/{projectId}/sitepublisher_revert/{siteId}/analyze", method = RequestMethod.GET)
	@ResponseBody
	public AbstractAsyncJob createAnalyzeSitePubRevertJob(@PathVariable("projectId") String projectId,	@PathVariable("siteId") String siteId) {
		// Revert analysis receives only the client, project and site; it gets no LiveSite context
		// and no page type.
		AsyncJobContext jobContext = new AsyncJobContext();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("csClient", getCSClient());
		params.put("projectId", projectId);
		params.put("siteId", siteId);
		
		jobContext.setJobParams(params);
		return asyncJobService.registerJob(AsyncJobFactory.getInstance(request).createJobInstance(AnalyzeSitePubRevertJob.class, jobContext));
	}
	
	@RequestMapping(value = "/projects/sitepublisher_revert/report/{reportId}/templates", method = RequestMethod.GET)
	@ResponseBody
	public PaginationResponse<MigrationPage> getSitePubAnalysisRevertTemplates(@PathVariable String reportId,
			@RequestParam(defaultValue = "0") int offset, @RequestParam(defaultValue = "-1") int limit, @RequestParam(defaultValue = "ASC") Order sort) {
		// Lists the report's revert templates, using the same paging and sort defaults as the
		// migration report endpoints.
		SiteService siteService = (SiteService) StoreServiceFactory.getInstance().getService(RequestType.SITES);
		return siteService.getSitepubRevertTemplates(reportId, getCSClient(), offset, limit, sort);
	}
	
	@RequestMapping(value = "/projects/sitepublisher_revert/report/{reportId}/pages", method = RequestMethod.GET)
	@ResponseBody
	public PaginationResponse<MigrationPage> getSitePubAnalysisRevertPages(@PathVariable String reportId,
			@RequestParam(defaultValue = "0") int offset, @RequestParam(defaultValue = "-1") int limit, @RequestParam(defaultValue = "ASC") Order sort) {
		// Lists the pages recorded in a revert report, paged by offset and limit and ordered by
		// sort.
		SiteService siteService = (SiteService) StoreServiceFactory.getInstance().getService(RequestType.SITES);
		return siteService.getSitepubRevertPages(reportId, getCSClient(), offset, limit, sort);
	}
	
	@RequestMapping(value = "/projects/sitepublisher_revert/report/{reportId}/error_pages", method = RequestMethod.GET)
	@ResponseBody
	public PaginationResponse<MigrationPage> getSitePubRevertErrorPages(@PathVariable String reportId,
			@RequestParam(defaultValue = "0") int offset, @RequestParam(defaultValue = "-1") int limit,
			@RequestParam(defaultValue = "all") MigrationPage.MigrationErrorType type) {
		// Returns revert error pages filtered by error type, which defaults to "all".
		SiteService siteService = (SiteService) StoreServiceFactory.getInstance().getService(RequestType.SITES);
		return siteService.getSitepubRevertErrorPages(reportId, getCSClient(), offset, limit, type);
	}
	
	@RequestMapping(value = "/projects/sitepublisher_revert/report/{reportId}/error_templates", method = RequestMethod.GET)
	@ResponseBody
	public PaginationResponse<MigrationPage> getSitePubRevertErrorTemplates(@PathVariable String reportId,
			@RequestParam(defaultValue = "0") int offset, @RequestParam(defaultValue = "-1") int limit,
			@RequestParam(defaultValue = "all") MigrationPage.MigrationErrorType type) {
		// Returns the templates that failed in a revert report, filtered and paged the same way as
		// the error pages.
		SiteService siteService = (SiteService) StoreServiceFactory.getInstance().getService(RequestType.SITES);
		return siteService.getSitepubRevertErrorTemplates(reportId, getCSClient(), offset, limit, type);
	}
	
	@RequestMapping(value = "/projects/{projectId}/sitepublisher_revert/{siteId}/revert", method = RequestMethod.GET)
	@ResponseBody
	public AbstractAsyncJob createRevertSitePubSiteJob(@PathVariable("projectId") String projectId,	@PathVariable("siteId") String siteId, @RequestParam("reportid") String reportId) {
		AsyncJobContext jobContext = new AsyncJobContext();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("csClient", getCSClient());
		params.put("projectId", projectId);
		params.put("siteId", siteId);
		
		LiveSiteContext lsContext = getLiveSiteContext(getCSClient(), request);
		params.put("lsContext", lsContext);
		params.put("reportId", reportId);
		
		jobContext.setJobParams(params);
		return asyncJobService.registerJob(AsyncJobFactory.getInstance(request).createJobInstance(RevertSitePubJob.class, jobContext));
	}
	
	
	/*
	 *  Site Publisher Templates Export End-Point
	 */
	
	@RequestMapping(value = "/sitepublisher_templates/export/{format}", method = RequestMethod.POST)
	@ResponseBody
	public byte[] export(HttpServletRequest request, @PathVariable String format, @RequestBody String[] vPaths, @RequestParam(required = false, defaultValue = "false") boolean isGlobal) {
		TemplateService service = (TemplateService) getService(RequestType.SITEPIBLISHERTEMPLATES);
		CSClient csClient = getCSClient();
		// ExportFormat.getFormat yields null for a format it does not recognise. The check below
		// throws before the service is called, so nothing is exported and the exception carries a
		// message key, not text.
		ExportFormat exportFormat = ExportFormat.getFormat(format);
		if(exportFormat == null) {
			throw new TeamsiteControllerException("Service.Export.Format.Unsupported.Error");
		} 
		else return service.exportSitepubTemplateResults(vPaths, csClient, exportFormat);	
	}
	
}
