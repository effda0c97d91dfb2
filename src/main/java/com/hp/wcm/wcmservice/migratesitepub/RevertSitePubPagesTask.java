/*
 * Reverts a site's migrated pages as a three-phase asynchronous job task whose phases share two
 * vpath lists. preDoTask reads a stored revert report and decodes its page ids into two lists:
 * pages to restore, with the site file appended, and pages that cannot be restored. It then locks
 * the first list in the site's workarea. doTask restores each listed file to the version named in
 * its pre-migration extended attribute, and resets layout settings on un-revertible pages flagged
 * for layout fix-up. postDoTask then clears the migration attributes and marks restored files as
 * reverted, so it must follow doTask, and both need preDoTask to have filled the lists.
 */
package com.hp.wcm.wcmservice.migratesitepub;

import com.hp.wcm.wcmservice.migratesitepub.exception.MigrationJobException;
import com.hp.wcm.wcmservice.migratesitepub.model.MigrationPage;
import com.hp.wcm.wcmservice.migratesitepub.model.SitePubRevertReport;
import com.hp.wcm.wcmservice.request.RequestType;
import com.hp.wcm.wcmservice.request.VersionRequest;
import com.hp.wcm.wcmservice.service.cssdk.SiteServiceImpl;
import com.hp.wcm.wcmservice.service.cssdk.StoreServiceFactory;
import com.hp.wcm.wcmservice.service.cssdk.VersionServiceImpl;
import com.hp.wcm.wcmservice.utils.EAUtil;
import com.hp.wcm.wcmservice.utils.VPathEncodeUtil;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSPathCommentPair;
import com.melvaza.cssdk.filesys.CSPathStatus;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.livesite.business.BusinessPage;
import com.melvaza.livesite.file.WorkingDirectory;
import com.melvaza.livesite.iw.servlet.LiveSiteContext;
import com.melvaza.livesite.model.Site;
import com.melvaza.livesite.model.page.Page;
import com.melvaza.livesite.model.page.PageProperties;
import com.melvaza.livesite.model.rendering.PageLayoutConfigInfo;
import com.melvaza.wcm.service.asyncjob.AbstractAsyncMultiItemTask;
import com.melvaza.wcm.service.asyncjob.AsyncJobContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Task to revert Sitepub pages.
 *
 */
public class RevertSitePubPagesTask extends AbstractAsyncMultiItemTask {
	private static final Log LOGGER = LogFactory.getLog(RevertSitePubPagesTask.class);

	/**
	 * Message keys passed to MigrationJobException or onItemCompleted; the completion key is sent
	 * as key + ":" + vpath, once for each processed file.
	 */
	public static final String SITEPUB_MIGRATE_REVERT_PAGE_ERROR = "sitepub.migrate.revert.pageRevertError";
	public static final String SITEPUB_MIGRATE_REVERT_WORKAREA_NOTFOUND_ERROR = "sitepub.migrate.revert.workAreaNotFoundError";
	public static final String SITEPUB_MIGRATE_REVERT_LOCK_ERROR = "sitepub.migrate.revert.lockError";
	public static final String SITEPUB_MIGRATE_REVERT_PAGE_COMPLETE = "sitepub.migrate.revert.pageRevertComplete";

	/**
	 * Label key returned by getDescription.
	 */
	private static final String DESCRIPTION = "sitepub.migrate.revert.revertPagesTaskLabel";

	/**
	 * Files to restore to their pre-migration version, built in preDoTask from the report's pages
	 * with the site file appended last; only these files are locked.
	 */
	private List<CSVPath> revertablePageFiles;
	/**
	 * Report pages that cannot be restored; doTask only fixes up their layout ids and postDoTask
	 * only clears their status attribute.
	 */
	private List<CSVPath> unRevertiblePageVPaths;

	/**
	 * This handles the restoration of the pages.
	 *
	 * @param taskContext
	 */
	@Override
	public void doTask(AsyncJobContext taskContext) {

		Map<String, Object> jobParams = taskContext.getJobParams();
		CSClient csClient = (CSClient) jobParams.get("csClient");
		String projectId = (String) jobParams.get("projectId");
		String siteId = (String) jobParams.get("siteId");
		LiveSiteContext lsContext = (LiveSiteContext) jobParams.get("lsContext");
		// A null list means preDoTask has not filled it; after preDoTask the list holds at least
		// the site file.
		if (revertablePageFiles == null) {
			if (LOGGER.isDebugEnabled())
				LOGGER.debug("RevertSitePubPagesTask::doTask - no file found to revert.");
			return;
		}

		try {

			if (LOGGER.isDebugEnabled())
				LOGGER.debug("RevertSitePubPagesTask::doTask - reverting " + revertablePageFiles.size() + " files.");


			// The same version service performs the reverts and, after the loop, resolves the site
			// vpath.
			VersionServiceImpl versionService = (VersionServiceImpl)StoreServiceFactory.getInstance().getService(RequestType.VERSION);
			BusinessPage businessPage = lsContext.getBusinessPage();
			// revert sitpub pages
			for (CSVPath pageVPath : revertablePageFiles) {
				// Get the revision for the given file
				CSSimpleFile csFile = (CSSimpleFile) csClient.getFile(pageVPath);
				// A file lacking the pre-migration version attribute is left as it is but still
				// reported complete, so the progress count stays equal to getItemCount.
				String preVersion = EAUtil.getEaValue(csFile,
						"TeamSite/LiveSite/SitePubMigration/PreMigrationVersion");
				if (preVersion != null) {
					// revert the file to its pre-migration version
					String pageAreaRelativeVPath = pageVPath.getAreaRelativePath().toString();
					// The request names the file by its encoded area-relative path, and names the
					// target by the full vpath that getFileRevision returns for the stored version
					// string.
					String fileid = VPathEncodeUtil.encode(pageAreaRelativeVPath);
					VersionRequest versionRequest = new VersionRequest();
					versionRequest.setCsClient(csClient);
					versionRequest.setProjectId(projectId);
					versionRequest.setFileId(fileid);

					CSFile revisionFile = csFile.getFileRevision(preVersion);
					versionRequest.setVersionId(revisionFile.getVPath().toString());
					versionService.revert(versionRequest);
				}

				onItemCompleted(taskContext, SITEPUB_MIGRATE_REVERT_PAGE_COMPLETE + ":" + pageVPath);
			}
			// The site's page type and layout ids are read once, after the revert loop, and each
			// flagged page below is compared against them.
			Site lsSite = lsContext.getBusinessSite().getSite(versionService.getSiteVPath(csClient, projectId, siteId).toString());
			String sitePageTypeId = lsSite.getPageLayoutConfigInfo().getPageTypeId();
			String siteLayoutId = lsSite.getPageLayoutConfigInfo().getLayoutId();

			// reset the layout of un-revertible pages that use the site's layout
			for (CSVPath pageVPath : unRevertiblePageVPaths) {
				CSSimpleFile csFile = (CSSimpleFile) csClient.getFile(pageVPath);
				String layoutFixUp = EAUtil.getEaValue(csFile,
						"TeamSite/LiveSite/SitePubMigration/status");
				// Only pages whose status attribute is exactly MigrationLayoutFixup are changed;
				// any other page is just reported complete.
				if ("MigrationLayoutFixup".equals(layoutFixUp)) {
					Page lsPage = businessPage.getPage(pageVPath.toString(), true);
					PageProperties pageProperties = lsPage.getProperties();
					PageLayoutConfigInfo info = pageProperties.getPageLayoutConfigInfo();
					// Each id is replaced independently, so a page sharing the site's page type
					// but using its own layout keeps its layout id.
					if (sitePageTypeId.equals(info.getPageTypeId())) {
						info.setPageTypeId("-ls-pt-lo-def-");
					}
					if (siteLayoutId.equals(info.getLayoutId())) {
						info.setLayoutId("-ls-pt-lo-def-");
					}
					// The edited info is written back through the properties and the page before
					// updatePage saves it against the loaded site.
					pageProperties.setPageLayoutConfigInfo(info);
					lsPage.setProperties(pageProperties);
					businessPage.updatePage(lsPage, lsSite, false);
				}
				onItemCompleted(taskContext, SITEPUB_MIGRATE_REVERT_PAGE_COMPLETE + ":" + pageVPath);
			}
		} catch (CSException e) {
			// A failure stops the remaining items; files already reverted or updated stay that
			// way, and the error is rethrown under the page revert key.
			LOGGER.error("Caught exception while reverting the page.", e);
			throw new MigrationJobException(SITEPUB_MIGRATE_REVERT_PAGE_ERROR, e);
		}
	}

	/**
	 * Returns the number of items to process.
	 *
	 * @param context
	 *            the job / task state.
	 * @return
	 */
	@Override
	public int getItemCount(final AsyncJobContext context) {
		// The total covers both loops of doTask, each of which reports one completion per file; it
		// relies on preDoTask having created both lists.
		return revertablePageFiles.size() + unRevertiblePageVPaths.size();
	}

	/**
	 * This method will obtain a list of pages which will be reverted.
	 *
	 * @param taskContext
	 */
	@Override
	public void preDoTask(AsyncJobContext taskContext) {
		Map<String, Object> jobParams = taskContext.getJobParams();
		CSClient csClient = (CSClient) jobParams.get("csClient");
		String projectId = (String) jobParams.get("projectId");
		String siteId = (String) jobParams.get("siteId");
		String reportId = (String) jobParams.get("reportId");

		try {

			// Find the site file.
			SiteServiceImpl siteService = (SiteServiceImpl)StoreServiceFactory.getInstance().getService(RequestType.SITES);
			CSFile siteFile = siteService.getSiteFile(projectId, siteId, csClient);
			// The site file must exist and have kind 1; otherwise the job stops before any report
			// is read or any file is locked.
			if ((siteFile == null) || (siteFile.getKind() != 1)) {
				LOGGER.error("Unable to find site: " + siteId + "under project: " + projectId);
				throw new MigrationJobException("Service.Sites.InvalidSiteFile.Error");
			}

			// The report is looked up by the session string and the reportId job parameter, then
			// cast to SitePubRevertReport.
			Object report = WorkingDirectory.getInstance().readSitePubMigrationReport(
					csClient.getContext().getSessionString(), reportId);

			//Get the reverteble pages from the report
			List<MigrationPage> pages = ((SitePubRevertReport) report).getPages();
			revertablePageFiles = new ArrayList<CSVPath>();
			for (MigrationPage mPage : pages) {
				// Report ids are encoded vpaths; decoding turns each one back into a CSVPath.
				revertablePageFiles.add(new CSVPath(VPathEncodeUtil.decode(mPage.getId())));
			}

			//add the site file as well
			revertablePageFiles.add(siteFile.getVPath());

			//Get the un-reverteble pages from the report
			List<MigrationPage> unRevertiblePages = ((SitePubRevertReport) report).getUnRevertiblePages();
			unRevertiblePageVPaths = new ArrayList<CSVPath>();
			for (MigrationPage mPage : unRevertiblePages) {
				unRevertiblePageVPaths.add(new CSVPath(VPathEncodeUtil.decode(mPage.getId())));
			}


			//lock all the files
			CSPathCommentPair[] lockPairs = new CSPathCommentPair[revertablePageFiles.size()];
			for(int i = 0 ; i < revertablePageFiles.size(); i++){
				// Locks are requested by area-relative path, so the server part is dropped first;
				// each pair carries an empty lock comment.
				CSVPath fileVPath = revertablePageFiles.get(i).getPathNoServer();
				lockPairs[i] = new CSPathCommentPair(fileVPath.getAreaRelativePath(), "");
			}

			// The workarea is taken from the site file's own area, so every listed file is locked
			// in the site's workarea.
			CSNode workarea = csClient.getRoot().lookupByVPath(siteFile.getVPath().getArea());
			if ((workarea != null) && (workarea instanceof CSWorkarea)) {
				CSPathStatus[] results = ((CSWorkarea) workarea).lockFiles(lockPairs);

				for(CSPathStatus result : results) {
					// Report the failure
					if (result.getPrimaryStatusCode() != 0) {
						// A non-zero status is tolerated only when it is 7 and the file's lock
						// area is this same workarea; any other failure aborts with the lock
						// error.
						CSFile file = ((CSWorkarea) workarea).getFile(result.getAreaRelativePath());

							// check if the locked is lock by itself then, it's ok
							if (result.getPrimaryStatusCode() != 7 || !file.getLockAreaVPath().equals(workarea.getVPath())) {
								LOGGER.error("There was an error while locking the file: " + result.getAreaRelativePath());
								throw new MigrationJobException(SITEPUB_MIGRATE_REVERT_LOCK_ERROR);
							}
						}
				}
			} else {
				LOGGER.error("Unable to find workarea: " + siteFile.getVPath().getArea());
				throw new MigrationJobException(SITEPUB_MIGRATE_REVERT_WORKAREA_NOTFOUND_ERROR);
			}

		} catch (CSException e) {
			LOGGER.error("Exception while reverting the site: " + siteId, e);
			throw new MigrationJobException(SITEPUB_MIGRATE_REVERT_PAGE_ERROR, e);
		} catch (IOException e) {
			// An IOException, such as one from reading the stored report, is wrapped in the same
			// page revert error.
			LOGGER.error("Error while storing the reverting analysis report to temporary storage for site: " + jobParams.get("siteId"), e);
			throw new MigrationJobException(SITEPUB_MIGRATE_REVERT_PAGE_ERROR, e);
		}

	}

	/**
	 * This method will update the extended attributes of the affected files.
	 *
	 * @param context
	 */
	@Override
	public void postDoTask(AsyncJobContext context) {
		Map<String, Object> jobParams = context.getJobParams();
		CSClient csClient = (CSClient) jobParams.get("csClient");
		String siteId = (String) jobParams.get("siteId");
		try{
			//remove the extended attributes
			for (CSVPath vpath : revertablePageFiles) {
				// Attributes change only here, after doTask has read the pre-migration version and
				// status attributes; removing them earlier would skip every revert and layout
				// fix-up.
				CSSimpleFile file = (CSSimpleFile)csClient.getFile(vpath);
				EAUtil.removeExtendedAttribute(file, "TeamSite/LiveSite/SitePubMigration/status");
				//no longer needed the extende attribute
				EAUtil.removeExtendedAttribute(file, "TeamSite/LiveSite/SitePubMigration/PreMigrationVersion");
				//add an extended attribut to mark for revert completion
				EAUtil.addEaToFile(file, "TeamSite/LiveSite/SitePubMigration/RevertStatus", "MigrationComplete");
				//removed isEstudio
				EAUtil.removeExtendedAttribute(file, "TeamSite/LiveSite/IsEstudio");
			}
			//clear the migration status of the un-revertible pages
			for (CSVPath vpath : unRevertiblePageVPaths) {
				// Un-revertible pages only lose their status attribute and get no revert-complete
				// marker.
				CSSimpleFile file = (CSSimpleFile)csClient.getFile(vpath);
				EAUtil.removeExtendedAttribute(file, "TeamSite/LiveSite/SitePubMigration/status");
			}
		} catch (CSException e) {
			LOGGER.error("Error while reverting sitepub pages in site: " + siteId, e);
			throw new MigrationJobException(SITEPUB_MIGRATE_REVERT_PAGE_ERROR, e);
		} 
	}

	/**
	 * Return the required parameters.
	 *
	 * @return
	 */
	@Override
	protected List<String> getRequiredParams() {
		// These keys are the job parameters cast in the three phases; lsContext is used only by
		// doTask.
		List<String> reqParams = new ArrayList<String>();
		reqParams.add("csClient");
		reqParams.add("projectId");
		reqParams.add("siteId");
		reqParams.add("reportId");
		reqParams.add("lsContext");
		return reqParams;
	}

	/**
	 * Return the description.
	 *
	 * @return
	 */
	@Override
	public String getDescription() {
		return DESCRIPTION;
	}
}
