package com.hp.wcm.wcmservice.migratesitepub;

import com.hp.wcm.wcmservice.migratesitepub.exception.MigrationJobException;
import com.hp.wcm.wcmservice.migratesitepub.model.MigrationComponent;
import com.hp.wcm.wcmservice.migratesitepub.model.MigrationPage;
import com.hp.wcm.wcmservice.migratesitepub.model.MigrationTemplate;
import com.hp.wcm.wcmservice.migratesitepub.model.SitePubMigrationReport;
import com.hp.wcm.wcmservice.request.RequestType;
import com.hp.wcm.wcmservice.service.cssdk.StoreServiceFactory;
import com.hp.wcm.wcmservice.service.cssdk.TemplateServiceImpl;
import com.hp.wcm.wcmservice.utils.EAUtil;
import com.hp.wcm.wcmservice.utils.VPathEncodeUtil;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.livesite.business.BusinessPage;
import com.melvaza.livesite.common.business.BusinessException;
import com.melvaza.livesite.file.WorkingDirectory;
import com.melvaza.livesite.iw.servlet.LiveSiteContext;
import com.melvaza.livesite.model.Site;
import com.melvaza.livesite.model.page.Page;
import com.melvaza.livesite.model.page.PageProperties;
import com.melvaza.livesite.model.page.PageTemplate;
import com.melvaza.livesite.model.rendering.PageLayoutConfigInfo;
import com.melvaza.wcm.service.asyncjob.AbstractAsyncMultiItemTask;
import com.melvaza.wcm.service.asyncjob.AsyncJobContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *  
 * Job task to migrate the SitePublisher pages
 *
 */
public class MigrateSitePubPagesTask extends AbstractAsyncMultiItemTask {

	/** Commons logging log */
	private static final Log LOGGER = LogFactory.getLog(MigrateSitePubPagesTask.class);
	
	/** Message keys */
	private static final String SITEPUB_MIGRATE_PAGE_CREATE_ERROR = "sitepub.migrate.create.pageCreateError";
	/**
	 * These keys are public so other classes can use the same messages; the report read key is
	 * thrown from preDoTask and the completion key prefixes each progress item.
	 */
	public static final String SITEPUB_MIGRATE_REPORT_READ_ERROR = "sitepub.migrate.create.reportReadError";
	public static final String SITEPUB_MIGRATE_PAGE_MIGRATE_COMPLETE = "sitepub.migrate.create.pageMigrateComplete";
	
	/** Task description*/
	private static final String DESCRIPTION = "sitepub.migrate.create.migratePagesTaskLabel";
	
	/** Additional parameters */
	public static final String SITE_LAYOUTID_PARAM = "siteLayoutId";
	/**
	 * These name the site wide layout and page type, used only for the fixup pages, unlike the per
	 * template ids taken from MigrateSitePubJob.
	 */
	public static final String SITE_PAGETYPEID_PARAM = "sitePageTypeId";
	
	/** Files that were migrated */
	private List<CSVPath> migratedfiles;

	/** SitePublisher page templates */ 
	private List<MigrationTemplate> migrationTemplates;
	
	/* Pages that could not be migrated need to for page type and layouts fixups */
	private List<MigrationPage> freestyleFixupPages;
	
	/** Number of SitePublishe pages */
	private int pagesCount = 0;
	
	/**
	 * Sorter for <code>MigrationComponent</code> based on the component's
	 * placeholder's ID.
	 */
	@SuppressWarnings("all")
	protected class ComponentPlaceholderComparator implements Comparator<MigrationComponent> {
		/**
		 * Placeholder components sort first by placeholder id and then by index inside that
		 * placeholder, so they are added in template order; a missing id sorts before any known
		 * one.
		 */
		@Override
		public int compare(MigrationComponent o1, MigrationComponent o2) {
			String placeHolderId1 = o1.getPlaceholderId();
			String placeHolderId2 = o2.getPlaceholderId();
			
			//Unknown placeholder?
			if(placeHolderId1 == null && placeHolderId2 == null){
				return 0;
			}
			if(placeHolderId1 == null || placeHolderId2==null){
				// Exactly one id is null here; the null one counts as smaller, so the ordering
				// stays consistent with the case where both are null.
				return (placeHolderId1 == null ? -1 : 1);
		    }
			
			//Sort based on placeholder Ids
			if(placeHolderId1.equals(placeHolderId2)){
				return Integer.compare(o1.getPlaceholderIndex(),o2.getPlaceholderIndex());
			}else{
				return placeHolderId1.compareTo(placeHolderId2);
			}
				
		}
	}

	/**
	 * Task to migrate SitePublisher pages
	 * @param 	context - Job Context
	 */
	@Override
	public void doTask(AsyncJobContext context) {
		//Get the job parameters
		Map<String,Object> jobParams = context.getJobParams();
		CSClient csClient = (CSClient) jobParams.get(MigrateSitePubJob.CSCLIENT_PARAM);
		String projectId = (String) jobParams.get(MigrateSitePubJob.PROJECTID_PARAM);
		String siteId = (String) jobParams.get(MigrateSitePubJob.SITEID_PARAM);
		// The cast assumes the factory returns this implementation for TEMPLATES; any other type
		// fails with ClassCastException before any page is changed.
		TemplateServiceImpl templateService = (TemplateServiceImpl) StoreServiceFactory.getInstance().getService(RequestType.TEMPLATES);
		
		//Get the newly created layout and page type id
		String pageTypeId = (String) jobParams.get(MigrateSitePubJob.PAGETYPEID_PARAM);
		String layoutId = (String) jobParams.get(MigrateSitePubJob.LAYOUTID_PARAM);
		
		//Get the Site path, template staging and template path
		LiveSiteContext lsContext = (LiveSiteContext) jobParams.get(MigrateSitePubJob.LIVESITE_CONTEXT_PARAM);
		// These three paths depend only on the project and site, so they are worked out once and
		// reused for every template and page.
		CSVPath siteVPath = templateService.getSiteVPath(csClient, projectId, siteId);
		CSVPath templatesStagingPath = templateService.getTemplatesStagingVPath(csClient, projectId, siteId);
		CSVPath templatesPath = templateService.getTemplatesVPath(csClient, projectId, siteId);
		try {
			BusinessPage businessPage = lsContext.getBusinessPage();
			Site site = lsContext.getBusinessSite().getSite(siteVPath.toString());

			//Add the default.site to the list of migrated files
			migratedfiles.add(siteVPath.concat("default.site"));
			/*
			 * Migrate the pages of each template
			 */
			for (MigrationTemplate mTemplate : migrationTemplates) {
					// Get the template from the staging area
					CSVPath templateVPath = templatesStagingPath.concat(mTemplate.getName()
							+ ".template");
					
					//Add the migrated template to the list
					migratedfiles.add(templatesPath.concat(templateVPath.getName()));
					
					//Get the template form the LS DB and update the vpath to be area relative
					Page lsTemplate = businessPage.getPage(templateVPath.toString(), true);
					// The template is loaded by its full staging path but written into pages with
					// an area relative path, so the copied PageTemplate does not point at the
					// staging area.
					lsTemplate.setVPath(templateVPath.getAreaRelativePath().toString());

					/* Iterate over page group's page and fix up page components */
					for (MigrationPage mPage : mTemplate.getPages()) {
						String pageVPath = VPathEncodeUtil.decode(mPage.getId());
						if(LOGGER.isDebugEnabled()){
							LOGGER.debug("DoTask: Converting SitePublisher page: " + pageVPath);
						}
						
						//Get the Page from the DB
						Page lsPage = businessPage.getPage(pageVPath);
						PageProperties pageProperties = lsPage.getProperties();
						
						//Update the placeholder ids to the ones from the template
						pageProperties.setPlaceholders(lsTemplate.getProperties().getPlaceholders());
						
						//Set the layout and page type ids in the page properties
						PageLayoutConfigInfo info = pageProperties.getPageLayoutConfigInfo();
						// The fixed canvas path is cleared so the page uses the layout id and
						// embedded grid below instead of its old fixed layout.
						info.setFixedLayoutCanvasPath(null);
						info.setLayoutId(layoutId);
						info.setPageTypeId(pageTypeId);
						
						//Use the migrated eStudio template to set the embedded grid layout
						if(LOGGER.isDebugEnabled()){
							LOGGER.debug("DoTask: Updating SitePublisher page templates: " + pageVPath);
						}
						info.setEmbeddedGridLayout(lsTemplate.getProperties().getPageLayoutConfigInfo().getEmbeddedGridLayout());
						pageProperties.setPageLayoutConfigInfo(info);
						
						//Update back the page properties to an equivalent LS Page
						lsPage.setProperties(pageProperties);
						
						/* Remove stale Templates */
						for (PageTemplate pTemplate : lsPage.getPageTemplates()) {
							// Every existing template is removed before the migrated one is added,
							// so each page ends up with exactly one PageTemplate.
							lsPage.removePageTemplate(pTemplate.getId());
						}
						
						/* Update Pages with new/copied templates */
						PageTemplate pageTemplate = new PageTemplate(lsTemplate);
						lsPage.addPageTemplate(pageTemplate);
						
						//Persist the page
						businessPage.updatePage(lsPage, site, false);
						
						
						/*------- Add component and placeholder to page ---------*/
						
						/*Components needed to be added to the position in the corresponding template placeholder 
						  in an ordered manner. So sort the components based on which place holder it needs to
						  added to before processing each component */ 
						List<MigrationComponent> pageComponents = new ArrayList<MigrationComponent>();
						if(LOGGER.isDebugEnabled()){
							LOGGER.debug("DoTask: Updating SitePublisher page components and placeholders: " + pageVPath);
						}
						if (mPage.getPageComponets() != null) {
							for (List<MigrationComponent> components : mPage
									.getPageComponets().values()) {
								if(LOGGER.isDebugEnabled()){
									LOGGER.debug("DoTask: Updating EStudio page components: " + pageVPath);
								}
								pageComponents.addAll(components);
							}
							//Sort the components based on placeholder Id
							Collections.sort(pageComponents, new ComponentPlaceholderComparator());
							
							if(LOGGER.isDebugEnabled()){
								LOGGER.debug("DoTask: adding EStudio page components to placeholders: " + pageVPath);
							}
							for (MigrationComponent mComponent : pageComponents) {
								// Components outside a placeholder are skipped and keep their
								// current position.
								if (mComponent.isInPlaceholder()) {
									businessPage.addComponentToPlaceHolder(
										mComponent.getPlaceholderId(), lsPage,
											site,lsPage.getComponent(mComponent.getComponentId()), null);
								}
							}
						}
						
						//Fix up the component ids of the page after migration
						businessPage.fixupComponentIdsPostMigration(pageVPath, pageTemplate.getId());
						
						//Update the page attributes
						businessPage.updatePageAttributes(lsPage, site, (CSSimpleFile) csClient.getFile(new CSVPath(pageVPath)));
						
						//Add the migrated pages to the list
						migratedfiles.add(new CSVPath(pageVPath));
						
						//Report progress
						onItemCompleted(context, SITEPUB_MIGRATE_PAGE_MIGRATE_COMPLETE + ":" +pageVPath);
						if(LOGGER.isDebugEnabled()){
							LOGGER.debug("DoTask: Finsihed converting SitePublisher page to EStudio page: " + pageVPath);
						}
					}
				}
			
			//Now change all the page Types and Layout to the site default for pages that could not be 
			//migrated
			String sitePageTypeId = (String) jobParams.get(SITE_PAGETYPEID_PARAM);
			String siteLayoutId = (String) jobParams.get(SITE_LAYOUTID_PARAM);
			
			if(LOGGER.isDebugEnabled()){
				LOGGER.debug("Site pagetype Id: " + sitePageTypeId);
				LOGGER.debug("Site layout Id: " + siteLayoutId);
			}
			
			//Loop over all the pages and make a layout and page type change
			for(MigrationPage unMigratablePage: freestyleFixupPages){
				String pageVPathStr = VPathEncodeUtil.decode(unMigratablePage.getId());
				CSFile pageFile = csClient.getFile(new CSVPath(pageVPathStr));
				// Kind 1 is treated as a plain file; anything else is skipped, but the cast below
				// needs a simple file.
				if(pageFile.getKind()!=1){
					//Ignore links and other invalid pages
					if(LOGGER.isDebugEnabled()){
						LOGGER.debug("Skipping invalid unmigratable page file: " + pageVPathStr);
					}
					continue;
				}
				//Get the Page from the DB
				Page lsPage = businessPage.getPage(pageVPathStr);
				PageProperties pageProperties = lsPage.getProperties();
				PageLayoutConfigInfo info = pageProperties.getPageLayoutConfigInfo();
				
				//Use the EStudio site's LayoutId and PageType Id for the page if either or both are the default
				if(info.isDefaultPageType() || info.isDefaultLayout()){
					if(LOGGER.isDebugEnabled()){
						LOGGER.debug("Fixing layout and page type in un migratable page: " + pageVPathStr);
					}
					if(info.isDefaultLayout()){
						info.setLayoutId(siteLayoutId);
					}
					if(info.isDefaultPageType()){
						info.setPageTypeId(sitePageTypeId);
					}
					//Update back the page properties to an equivalent LS Page
					pageProperties.setPageLayoutConfigInfo(info);
					lsPage.setProperties(pageProperties);
					//Persist the page
					businessPage.updatePage(lsPage, site, false);
					
					//Create a dummy EA to track files that were updated
					EAUtil.addEaToFile((CSSimpleFile)pageFile, "TeamSite/LiveSite/SitePubMigration/status","MigrationLayoutFixup");
				}
				// This is reported even for pages that needed no change, so the progress count
				// matches pagesCount, but skipped non file entries are not reported.
				onItemCompleted(context, SITEPUB_MIGRATE_PAGE_MIGRATE_COMPLETE + ":" +pageVPathStr);
			}
			
		} catch (BusinessException e) {
			LOGGER.error("Error while migrating sitepub page in site: " + siteId);
			// Business and content store failures are both wrapped in the same page create error
			// key, which ends the task at the first page that fails; pages saved before that stay
			// changed.
			throw new MigrationJobException(SITEPUB_MIGRATE_PAGE_CREATE_ERROR, e);
		} catch (CSException e){
			LOGGER.error("Error while updating page attributes in SitePub migration: " + siteId);
			throw new MigrationJobException(SITEPUB_MIGRATE_PAGE_CREATE_ERROR, e);
		}

	}

	/**
	 * Get the number of items that is to be processed in this job
	 * @param context - Job Context
	 */
	@Override
	public int getItemCount(AsyncJobContext context) {
		// Filled in by preDoTask, so this stays 0 if it is called before that method has run.
		return pagesCount;
	}

	/**
	 * Pre Do Task
	 * @param context
	 */
	@Override
	public void preDoTask(AsyncJobContext context) {
		//Get the job parameters
		Map<String,Object> jobParams =context.getJobParams();
		CSClient csClient = (CSClient) jobParams.get(MigrateSitePubJob.CSCLIENT_PARAM);
		// The report id is read as a Long and passed on as its string form; a null id becomes the
		// string "null".
		Long reportId = (Long) jobParams.get(MigrateSitePubJob.REPORTID_PARAM);
		
		//New list of migrated files
		migratedfiles = new ArrayList<CSVPath>();
		
		if(LOGGER.isDebugEnabled()){
			LOGGER.debug("PreDoTask: Converting SitePublisher pages for site: " + jobParams.get(MigrateSitePubJob.SITEID_PARAM));
		}
		
		//Load SitePubMigration report
		try {
			// The report is read with the session of the job's own client, so it depends on that
			// session being valid.
			SitePubMigrationReport report = (SitePubMigrationReport)
					WorkingDirectory.getInstance().readSitePubMigrationReport(csClient.getContext().getSessionString(), String.valueOf(reportId));
			
			//Get Migration template
			migrationTemplates = report.getTemplates();
			
			//Get unmigratable pages;
			freestyleFixupPages = report.getUnmigratableLayoutFixupPages() == null ? new ArrayList<MigrationPage>() : report.getUnmigratableLayoutFixupPages();
			
			//Get number of pages that are part of all templates
			for(MigrationTemplate template: migrationTemplates){
				// pagesCount is added to, never reset, so running this method twice on one
				// instance would count pages twice.
				pagesCount += template.getPages().size();
			}
			if(LOGGER.isDebugEnabled()){
				LOGGER.debug("PreDoTask: Total pages to be migrated for site: " + pagesCount);
			}
			
			//Add the count of unmigratable pages for layout fixup
			pagesCount+=freestyleFixupPages.size();
		} catch (IOException e) {
			LOGGER.error("Error while reading the migration report during sitepub migration: " + reportId);
			throw new MigrationJobException(SITEPUB_MIGRATE_REPORT_READ_ERROR,e);
		}
	}
	
	/**
	 * Post Do Task
	 * @param context
	 */
	@Override
	public void postDoTask(AsyncJobContext context) {
		//Get the job parameters
		Map<String,Object> jobParams =context.getJobParams();
		CSClient csClient = (CSClient) jobParams.get(MigrateSitePubJob.CSCLIENT_PARAM);
		String siteId = (String)jobParams.get(MigrateSitePubJob.SITEID_PARAM);
		
		try{
			/* Add needed EAs to all the migrated files */
			for(CSVPath vpath: migratedfiles){
				CSFile file = csClient.getFile(new CSVPath(vpath));
				// Links and non file entries get no attributes; they are logged at error level but
				// do not stop the loop.
				if(file.getKind()!=1){
					//Ignore links and other invalid pages
					LOGGER.error("Skipped invalid file: " + vpath);
					continue;
				}
				
				//Create a dummy EA to track files that were migrated
				EAUtil.addEaToFile((CSSimpleFile)file, "TeamSite/LiveSite/SitePubMigration/status", "MigrationComplete");
				
				//Add the EA to set Estudio as the authoring mode for the file
				EAUtil.addEaToFile((CSSimpleFile)file,"TeamSite/LiveSite/IsEstudio","true");
			}
			if(LOGGER.isDebugEnabled()){
				LOGGER.debug("PostDoTask: Completed migration for SitePublisher site: " + siteId);
			}
		} catch (CSException e){
			LOGGER.error("Error while migrating sitepub page in site: " + siteId);
			throw new MigrationJobException(SITEPUB_MIGRATE_PAGE_CREATE_ERROR, e);
	}
	}

	/**
	 * Get the list of mandatory parameters for this job
	 * @return 	required parameter names
	 */
	@Override
	protected List<String> getRequiredParams() {
		List<String> reqParams = new ArrayList<String>();
		reqParams.add(MigrateSitePubJob.CSCLIENT_PARAM);
		reqParams.add(MigrateSitePubJob.LIVESITE_CONTEXT_PARAM);
		reqParams.add(MigrateSitePubJob.PROJECTID_PARAM);
		reqParams.add(MigrateSitePubJob.SITEID_PARAM);
		reqParams.add(MigrateSitePubJob.REPORTID_PARAM);
		reqParams.add(MigrateSitePubJob.PAGETYPEID_PARAM);
		reqParams.add(MigrateSitePubJob.LAYOUTID_PARAM);
		// The two site wide ids are required here even if no page ends up needing the layout
		// fixup.
		reqParams.add(SITE_LAYOUTID_PARAM);
		reqParams.add(SITE_PAGETYPEID_PARAM);
		return reqParams;
	}

	/**
	 * Get task description
	 * @return 	task description
	 */
	@Override
	public String getDescription(){
		return DESCRIPTION;
	}
	
}
