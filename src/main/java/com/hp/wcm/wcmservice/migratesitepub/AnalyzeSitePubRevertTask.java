/*
 * Decides, for one site, which pages and templates can be reverted from a site-publishing
 * migration, and stores the result as a report. preDoTask must run first: it fetches the site's
 * templates twenty at a time and takes the page list from the "pages" job parameter, filling the
 * two fields that getItemCount and doTask read. doTask classifies every page and then every
 * template, reporting one completed item per entry. It then writes the report under the job id and
 * fails if another user holds a lock on any item.
 */
package com.hp.wcm.wcmservice.migratesitepub;

import com.hp.wcm.wcmservice.migratesitepub.exception.MigrationJobException;
import com.hp.wcm.wcmservice.migratesitepub.model.MigrationPage;
import com.hp.wcm.wcmservice.migratesitepub.model.SitePubRevertReport;
import com.hp.wcm.wcmservice.model.Page;
import com.hp.wcm.wcmservice.model.Template;
import com.hp.wcm.wcmservice.request.Mode;
import com.hp.wcm.wcmservice.request.RequestType;
import com.hp.wcm.wcmservice.request.TemplateRequest;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.hp.wcm.wcmservice.service.cssdk.SiteServiceImpl;
import com.hp.wcm.wcmservice.service.cssdk.StoreServiceFactory;
import com.hp.wcm.wcmservice.service.cssdk.TemplateService;
import com.hp.wcm.wcmservice.utils.EAUtil;
import com.hp.wcm.wcmservice.utils.VPathEncodeUtil;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.livesite.file.WorkingDirectory;
import com.melvaza.wcm.service.asyncjob.AbstractAsyncMultiItemTask;
import com.melvaza.wcm.service.asyncjob.AsyncJobContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AnalyzeSitePubRevertTask extends AbstractAsyncMultiItemTask {

	private static final Log LOGGER = LogFactory
			.getLog(AnalyzeSitePubRevertTask.class);

	public static final String FINISHED_PROCESSING = "sitepub.migrate.revert.analyze.site";

	public static final String SITEPUB_REVERT_REPORT_SAVE_ERROR = "sitepub.migrate.revert.analyze.reportSaveError";

	public static final String SITEPUB_REVERT_ANALYZE_ERROR = "sitepub.migrate.revert.analyze.error";

	public static final String SITEPUB_REVERT_ANALYZE_WORKAREA_NOTFOUND_ERROR = "sitepub.migrate.revert.analyze.workAreaNotFoundError";

	public static final String SITEPUB_REVERT_ANALYZE_SITE_PAGE_LOCK_ERROR = "sitepub.migrate.revert.analyze.sitePageError";

	private static final String DESCRIPTION = "sitepub.migrate.revert.analyze.analyzeTaskLabel";

	/**
	 * Page size for each template request, and also the step by which the request offset grows.
	 */
	private static final int LIMIT = 20;

	private static final String PAGE_OR_TEMPLATES_LOCKED = "sitepub.migrate.revert.lockTemplatePageError";

	/**
	 * Filled in preDoTask and null before that, so getItemCount and doTask depend on that call
	 * coming first.
	 */
	private List<Page> pages;

	private List<Template> templates;

	@SuppressWarnings("unchecked")
	public void doTask(AsyncJobContext taskContext) {
		Map<String, Object> jobParams = taskContext.getJobParams();
		CSClient csClient = (CSClient) jobParams.get("csClient");
		String projectId = (String) jobParams.get("projectId");
		String siteId = (String) jobParams.get("siteId");

		try {
			SitePubRevertReport report = new SitePubRevertReport();
			// The job id becomes the report id, which is also the key the report is written under
			// below.
			report.setReportId(String.valueOf(taskContext.getJob().getId()));
			SiteServiceImpl siteService = (SiteServiceImpl) StoreServiceFactory
					.getInstance().getService(RequestType.SITES);
			CSFile siteFile = siteService.getSiteFile(projectId, siteId,
					csClient);

			// A missing site, or a site file of any kind other than 1, stops the task before any
			// item is examined.
			if (siteFile == null || siteFile.getKind() != 1) {
				LOGGER.error("Unable to find site: " + siteId
						+ "under project: " + projectId);
				throw new MigrationJobException(
						"Service.Sites.InvalidSiteFile.Error");
			}

			// Both analyses always run, so the report covers every item even when pages already
			// show a lock conflict. Each returns false when it finds an item locked by another
			// user.
			boolean pagesLocked = analyzePagesForRevert(taskContext, csClient,
					siteFile, report);

			boolean templatesLocked = analyzeTemplatesForRevert(taskContext,
					csClient, siteFile, report);

			// The report is saved before the lock check, so a run that then fails still leaves its
			// classification behind. That report lacks only the revertible list of the kind that
			// had a lock.
			WorkingDirectory.getInstance().writeSitePubMigrationReport(
					csClient.getContext().getSessionString(),
					report.getReportId(), report);

			if (!pagesLocked || !templatesLocked) {
				LOGGER.error("Stopped sitepub revert analysis, "
						+ "pages/templates locked by another user. Unlock the pages/templates "
						+ "before starting analysis again");
				throw new MigrationJobException(
						PAGE_OR_TEMPLATES_LOCKED);
			}

		} catch (CSException e) {
			// SDK errors from the site lookup, file access or attribute reads end the task with
			// the general analysis error key.
			LOGGER.error("Exception while reverting the site: " + siteId);
			throw new MigrationJobException(SITEPUB_REVERT_ANALYZE_ERROR, e);
		} catch (IOException e) {
			LOGGER.error("Error while storing the revert analysis "
					+ "report to temporary storage for site: "
					+ jobParams.get("siteId"));
			throw new MigrationJobException(SITEPUB_REVERT_REPORT_SAVE_ERROR,
					e);
		}

	}

	/**
	 * A template is revertible only when both the migration status and IsEstudio attributes are
	 * set and no other user holds its lock. The unrevertible list always reaches the report. The
	 * revertible list reaches it only when no foreign lock was found, which is also the case where
	 * true is returned.
	 */
	@SuppressWarnings("unchecked")
	private boolean analyzeTemplatesForRevert(AsyncJobContext taskContext,
			CSClient csClient, CSFile siteFile, SitePubRevertReport report)
			throws CSException {
		boolean templateLocked = false;
		List<MigrationPage> unrevertibleTemplates = new ArrayList<MigrationPage>();
		List<MigrationPage> revertibleTemplates = new ArrayList<MigrationPage>();
		String currentUser = csClient.getCurrentUser().getName();
		for (Template template : templates) {
			// The server-less vpath supplies the encoded id, the area-relative path and the file
			// whose attributes are read.
			CSVPath templateVPath = new CSVPath(template.getVPath())
					.getPathNoServer();
			MigrationPage mTemplate = new MigrationPage();
			mTemplate.setId(VPathEncodeUtil.encode(templateVPath.toString()));
			mTemplate.setAreaRelativePath(templateVPath.getAreaRelativePath()
					.toString());

			String name = template.getName();
			// Drops everything from the last dot onward, so "home.tpl" becomes "home". Pages
			// follow the same rule. A name with no dot makes lastIndexOf return -1, and substring
			// then throws.
			mTemplate.setName(name.substring(0, name.lastIndexOf('.')));

			CSSimpleFile file = (CSSimpleFile) csClient
					.getFile(templateVPath);
			String migrationStatus = EAUtil
					.getEaValue(
							file,
							"TeamSite/LiveSite/SitePubMigration/status");
			String isEStudio = EAUtil.getEaValue(file,
					"TeamSite/LiveSite/IsEstudio");
			// A template missing either attribute counts as never migrated, whatever its lock
			// state.
			if (isEStudio != null && migrationStatus != null) {
				// A lock held by the current user does not block the revert.
				if (template.isLocked() && !template.getLockOwner().equals(currentUser)) {
					templateLocked = true;
					mTemplate.setMigrateable(false);
					mTemplate.setErrorType(MigrationPage.MigrationErrorType.locked);
					unrevertibleTemplates.add(mTemplate);
				} else {
					mTemplate.setMigrateable(true);
					revertibleTemplates.add(mTemplate);
				}
			} else {
				mTemplate.setMigrateable(false);
				mTemplate.setErrorType(MigrationPage.MigrationErrorType.unmigrated);
				unrevertibleTemplates.add(mTemplate);
			}

			// One progress step per template, matching the templates share of getItemCount.
			onItemCompleted(taskContext, "");
		}
		report.setUnRevertibleTemplates(unrevertibleTemplates);
		if (templateLocked) {
			return false;
		}
		report.setTemplates(revertibleTemplates);
		return true;

	}

	/**
	 * Pages follow the template rules, except that only the migration status attribute is needed,
	 * and a status of "MigrationLayoutFixup" counts as not migrated.
	 */
	@SuppressWarnings("unchecked")
	private boolean analyzePagesForRevert(AsyncJobContext taskContext,
			CSClient csClient, CSFile siteFile, SitePubRevertReport report)
			throws CSException {
		List<MigrationPage> revertiblePages = new ArrayList<MigrationPage>();
		boolean pagesLocked = false;
		List<MigrationPage> unrevertiblePages = new ArrayList<MigrationPage>();
		String currentUser = csClient.getCurrentUser().getName();
		for (Page page : pages) {
			CSVPath pageVPath = new CSVPath(page.getVPath()).getPathNoServer();
			MigrationPage mPage = new MigrationPage();
			mPage.setId(VPathEncodeUtil.encode(pageVPath.toString()));
			mPage.setAreaRelativePath(pageVPath.getAreaRelativePath()
					.toString());

			String name = page.getName();
			mPage.setName(name.substring(0, name.lastIndexOf('.')));

			CSSimpleFile file = (CSSimpleFile) csClient
					.getFile(pageVPath);
			String migrationStatus = EAUtil
					.getEaValue(
							file,
							"TeamSite/LiveSite/SitePubMigration/status");
			// Unmigrated pages are rejected before the lock test, so their locks never set the
			// conflict flag.
			if (migrationStatus == null || "MigrationLayoutFixup".equals(migrationStatus)) {
				mPage.setMigrateable(false);
				mPage.setErrorType(MigrationPage.MigrationErrorType.unmigrated);
				unrevertiblePages.add(mPage);
			} else {
				if (page.isLocked() && !page.getLockOwner().equals(currentUser)) {
					pagesLocked = true;
					mPage.setMigrateable(false);
					mPage.setErrorType(MigrationPage.MigrationErrorType.locked);
					unrevertiblePages.add(mPage);
				} else {
					mPage.setMigrateable(true);
					revertiblePages.add(mPage);
				}
			}
			onItemCompleted(taskContext, "");
		}
		report.setUnRevertiblePages(unrevertiblePages);
		if(pagesLocked) {
			return false;
		}
		report.setPages(revertiblePages);
		return true;
	}

	/**
	 * For example, 30 pages and 12 templates give 42 progress units: one for each onItemCompleted
	 * call in the two analyses.
	 */
	public int getItemCount(AsyncJobContext taskContext) {
		return pages.size() + templates.size();
	}

	public void postDoTask(AsyncJobContext context) {
		// not used
	}

	/**
	 * Loads the data that doTask works on: every site template in browse mode, fetched LIMIT at a
	 * time, and the page items from the "pages" parameter.
	 */
	@SuppressWarnings("unchecked")
	public void preDoTask(AsyncJobContext taskContext) {
		Map<String, Object> jobParams = taskContext.getJobParams();
		CSClient csClient = (CSClient) jobParams.get("csClient");
		String projectId = (String) jobParams.get("projectId");
		String siteId = (String) jobParams.get("siteId");

		TemplateRequest templateRequest = new TemplateRequest();
		templateRequest.setMode(Mode.BROWSE.toString());
		templateRequest.setProjectId(projectId);
		templateRequest.setSiteId(siteId);
		templateRequest.setLimit(LIMIT);

		TemplateService templateService = (TemplateService) StoreServiceFactory
				.getInstance().getService(RequestType.TEMPLATES);
		PaginationResponse<Template> templateResponse = templateService
				.getTemplates(csClient, templateRequest);

		templates = new ArrayList<Template>();

		// The first reply's total count decides how many templates to gather. The first request
		// sets no offset, so the next request starts at LIMIT. With a total of 45: the first reply
		// gives 20, then offsets 20 and 40 return 20 and 5, which reaches 45.
		int totalTemplateCount = (int) templateResponse.getTotalCount();
		int offset = 0;
		offset = offset + LIMIT;
		templates.addAll(templateResponse.getItems());
		// Stops once the gathered count reaches the reported total, or a request returns no items.
		while (totalTemplateCount > templates.size()) {
			templateRequest.setOffset(offset);
			templateResponse = templateService.getTemplates(csClient,
					templateRequest);
			if (templateResponse.getItems().isEmpty()) {
				break;
			}
			templates.addAll(templateResponse.getItems());
			offset = offset + LIMIT;
		}

		// A value of any other type, or a missing value, ends the task with the general analysis
		// error key.
		Object pagesResponse = jobParams.get("pages");
		if (pagesResponse instanceof PaginationResponse) {
			pages = ((PaginationResponse<Page>) pagesResponse).getItems();
		} else {
			LOGGER.error("Invalid parameter, pages");
			throw new MigrationJobException(SITEPUB_REVERT_ANALYZE_ERROR);
		}

	}

	/**
	 * Lists the four parameter keys this task reads.
	 */
	protected List<String> getRequiredParams() {
		List<String> reqParams = new ArrayList<String>();
		reqParams.add("csClient");
		reqParams.add("projectId");
		reqParams.add("siteId");
		reqParams.add("pages");
		return reqParams;
	}

	public String getDescription() {
		return DESCRIPTION;
	}

}
