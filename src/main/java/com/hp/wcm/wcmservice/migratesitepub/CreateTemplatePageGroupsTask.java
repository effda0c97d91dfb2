/*
 * Converts each template listed in a stored migration report into a new grid-layout template and
 * submits all of them in one workflow job. preDoTask reads the report for reportId and keeps its
 * template list and count. It then saves the site's current layout and page type into the job
 * params as siteLayoutId and sitePageTypeId, and switches the site to the requested pageTypeId and
 * layoutId. doTask builds each template in turn: it deletes any leftover from an earlier run,
 * creates a blank template, embeds the converted grid layout, copies components and placeholders
 * in, and records the template's path. postDoTask submits the recorded paths and polls the job
 * until it ends, fails or runs out of retries. The calls must run pre, then do, then post, because
 * preDoTask creates the fields the later two use.
 */
package com.hp.wcm.wcmservice.migratesitepub;

import com.hp.wcm.wcmservice.migratesitepub.exception.MigrationJobException;
import com.hp.wcm.wcmservice.migratesitepub.model.MigrationComponent;
import com.hp.wcm.wcmservice.migratesitepub.model.MigrationPlaceholder;
import com.hp.wcm.wcmservice.migratesitepub.model.MigrationTemplate;
import com.hp.wcm.wcmservice.migratesitepub.model.SitePubMigrationReport;
import com.hp.wcm.wcmservice.model.BaseJob;
import com.hp.wcm.wcmservice.model.JobStatus;
import com.hp.wcm.wcmservice.model.Template;
import com.hp.wcm.wcmservice.model.TemplateForm;
import com.hp.wcm.wcmservice.request.RequestType;
import com.hp.wcm.wcmservice.service.cssdk.StoreServiceFactory;
import com.hp.wcm.wcmservice.service.cssdk.TemplateService;
import com.hp.wcm.wcmservice.service.cssdk.TemplateServiceImpl;
import com.hp.wcm.wcmservice.service.cssdk.WorkflowService;
import com.hp.wcm.wcmservice.utils.EAUtil;
import com.hp.wcm.wcmservice.utils.VPathEncodeUtil;
import com.hp.wcm.wcmservice.utils.WorkflowUtils;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSObjectNotFoundException;
import com.melvaza.cssdk.filesys.CSExtendedAttribute;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.workflow.CSWorkflow;
import com.melvaza.livesite.business.BusinessPage;
import com.melvaza.livesite.business.BusinessSite;
import com.melvaza.livesite.common.business.BusinessException;
import com.melvaza.livesite.file.WorkingDirectory;
import com.melvaza.livesite.iw.servlet.LiveSiteContext;
import com.melvaza.livesite.model.Site;
import com.melvaza.livesite.model.page.Page;
import com.melvaza.livesite.model.page.PageComponent;
import com.melvaza.livesite.model.rendering.PageLayoutConfigInfo;
import com.melvaza.livesite.web.site.form.SiteForm;
import com.melvaza.wcm.service.asyncjob.AbstractAsyncMultiItemTask;
import com.melvaza.wcm.service.asyncjob.AsyncJobContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jsoup.nodes.Element;

/**
 *
 * Task to create the converted templates in the sandbox during sitepub migration analyzing process
 */
public class CreateTemplatePageGroupsTask extends AbstractAsyncMultiItemTask {

    private static final Log     LOGGER                                 = LogFactory
                                                                                .getLog(CreateTemplatePageGroupsTask.class);
    /**
     * Message keys for MigrationJobException; the completion key is also joined with ":" and the
     * template file name as onItemCompleted progress text.
     */
    public static final String   SITEPUB_MIGRATE_TEMPLATE_CREATE_ERROR  = "sitepub.migrate.create.templateCreateError";
    public static final String   SITEPUB_MIGRATE_REPORT_READ_ERROR      = "sitepub.migrate.create.reportReadError";
    public static final String   SITEPUB_MIGRATE_TEMPLATE_SUBMIT_ERROR  = "sitepub.migrate.create.templateSubmitError";
    public static final String   SITEPUB_MIGRATE_TIMEOUT_ERROR          = "sitepub.migrate.create.timeoutError";
    public static final String   SITEPUB_MIGRATE_TEMPLATE_CREATE_COMPLETE  = "sitepub.migrate.create.templateCreateComplete";
    public static final String   DESCRIPTION                                = "sitepub.migrate.create.createTemplatesTaskLabel";

    /**
     * Filled from the report in preDoTask; doTask creates one template per entry, in list order.
     */
    private List<MigrationTemplate> migrationTemplates;
    /**
     * Created in preDoTask. doTask adds a template's area-relative path only after every step for
     * it succeeds, and postDoTask submits exactly this list.
     */
    private List<String>            migratedTemplateVPaths = null;
    /**
     * Increased by the report's template count in preDoTask and returned as the item count, so it
     * is zero until preDoTask runs.
     */
    private int                     templatesCount         = 0;
    /**
     * Created in preDoTask with the creator set, given the site's area in doTask and the file list
     * in postDoTask, which submits it.
     */
    private BaseJob                 templateSubmitForm     = null;

    @Override
    public void doTask(AsyncJobContext context) {
        // This method dereferences templateSubmitForm and migratedTemplateVPaths, so preDoTask
        // must have run first on the same instance.
        Map<String, Object> jobParams = context.getJobParams();
        CSClient csClient = (CSClient)jobParams.get("csClient");
        String projectId = (String)jobParams.get("projectId");
        String siteId = (String)jobParams.get("siteId");
        TemplateService templateService = (TemplateService)StoreServiceFactory.getInstance().getService(RequestType.TEMPLATES);
        String pageTypeId = (String)jobParams.get("pageTypeId");
        String layoutId = (String)jobParams.get("layoutId");
        LiveSiteContext lsContext = (LiveSiteContext)jobParams.get("lsContext");
        CSVPath siteVPath = ((TemplateServiceImpl)templateService).getSiteVPath(csClient, projectId, siteId);
        BusinessPage businessPage = lsContext.getBusinessPage();
        // The recorded template paths are area-relative, so the submit form carries the site's
        // area for them to be resolved against.
        templateSubmitForm.setAreavpath(siteVPath.getArea().toString());

        if (LOGGER.isDebugEnabled()){
            LOGGER.debug("DoTask: Creating EStudio templates for site: " + siteId);
        }

        // Loop through all templates and make a call to creating the template page (scs file) in the workarea
        Map<String, Element> fixedToGridLayouts = new HashMap<String, Element>();
        for(MigrationTemplate mTemplate : this.migrationTemplates) {
            // populate the template form with the template name
            TemplateForm templateForm = new TemplateForm();
            templateForm.setName(mTemplate.getName());

            // Get the backup pages for the templates if they were created from existing source pages
            Map<String,Page> pageTemplates = new HashMap<String, Page>();
            // Only TEMPLATES groups carry source pages. Their group id decodes to page paths
            // joined by ";", so "a.page;b.page" yields two map entries keyed "a.page" and
            // "b.page". Other group types leave the map empty.
            if (mTemplate.getGroupType()==MigrationTemplate.GroupType.TEMPLATES) {
                String[] templates = VPathEncodeUtil.decode(mTemplate.getGroupId()).split(";");
                for (int i = 0; i < templates.length; i++) {
                    String template = templates[i];
                    Page pageTemplate = businessPage.getTemplateFromPage(template, null);
                    // Keys are the decoded paths, which is the form addTemplateComponents uses for
                    // its lookups after decoding each component's page id.
                    pageTemplates.put(templates[i], pageTemplate);
                }
            }

            // The path is worked out from the template name before creation, so a leftover at the
            // same path can be found and removed first.
            CSVPath templateVPath = ((TemplateServiceImpl)templateService).getTemplateVPath(csClient, projectId, siteId, mTemplate.getName());

            if (LOGGER.isDebugEnabled()){
                LOGGER.debug("DoTask: Creating EStudio template: " + templateVPath);
            }

            try{
                // check if the template is an earlier failed migration left over, if it is then delete it since we are going to
                // start over
                checkAndDeleteMigratedTemplate(csClient, templateVPath);

                // Create blank, empty template
                templateForm.setBaseTemplateId("blank");
                // These are the same page type and layout ids that preDoTask applied to the site.
                templateForm.setPageTypeId(pageTypeId);
                templateForm.setLayoutId(layoutId);
                Template template = templateService.createTemplate(csClient, projectId, siteId, templateForm, lsContext);
                // The new file is marked InProgress at once. If a later step throws, the next
                // run's checkAndDeleteMigratedTemplate sees the mark and deletes the partial
                // template.
                CSSimpleFile templateFile = (CSSimpleFile)csClient.getFile(templateVPath);
                EAUtil.addEaToFile(templateFile, "TeamSite/LiveSite/SitePubMigration/status", "InProgress");

                String fixedLayoutCanvasPath = mTemplate.getLayoutCanvasPath();
                Element gridLayout = fixedToGridLayouts.get(fixedLayoutCanvasPath);

                // convert each canvas only once and re-use it for later templates
                if (gridLayout == null){
                    // The conversion runs with the target layout id, the template's area and the
                    // canvas path, and happens only on a cache miss.
                    gridLayout = businessPage.convertFixedLayoutToGridLayout(
                      layoutId, templateVPath.getArea().toString(), fixedLayoutCanvasPath);
                    fixedToGridLayouts.put(fixedLayoutCanvasPath, gridLayout);
                }
                // Maps fixed-layout area ids to column ids in the converted grid. Both add methods
                // look up each item's target column here, and an id missing from the map gives a
                // null column.
                Map<String,String> sitePubToGridIds = lsContext.getBusinessGridLayout().getSitePubIdToGridColIdMap(gridLayout);

                // The template is reread and saved with the converted layout before any component
                // or placeholder is added, because the column ids from the map must exist in the
                // saved layout.
                Page lsTemplate = businessPage.getPage(template.getVPath());
                PageLayoutConfigInfo configToUpdate = lsTemplate.getProperties().getPageLayoutConfigInfo();
                // children().toString() serializes only the child elements of the converted
                // layout, not the wrapping element itself.
                configToUpdate.setEmbeddedGridLayout(gridLayout.children().toString());
                lsTemplate.getProperties().setPageLayoutConfigInfo(configToUpdate);
                businessPage.updatePage(lsTemplate, lsContext.getBusinessSite().getSite(siteVPath.toString()), false);

                if (LOGGER.isDebugEnabled()){
                    LOGGER.debug("DoTask: Updating EStudio template with components and placeholders: " + mTemplate.getName());
                }

                // Add all components and placeholders
                addTemplateComponents(businessPage, mTemplate, pageTemplates, template.getVPath(), sitePubToGridIds);
                addTemplatePlaceholders(businessPage, mTemplate, template.getVPath(), sitePubToGridIds);
                // The grid layout we build the page with leaves a lot of extra, unused data around. Clean it up now.
                businessPage.fixupConvertedFixedToGridLayout(templateVPath.toString());
                // A template is recorded for submission only after its components, placeholders
                // and cleanup all succeed.
                migratedTemplateVPaths.add(templateVPath.getAreaRelativePath().toString());
                // The status changes to MigrationComplete only at the end, so a template still
                // marked InProgress did not finish.
                EAUtil.addEaToFile(templateFile, "TeamSite/LiveSite/SitePubMigration/status", "MigrationComplete");
            }catch(CSException e){
                LOGGER.error("Error while creating template during sitepub migration: "+templateVPath);
                // A CSException stops the loop, so the remaining templates are not built and no
                // progress is reported for this one.
                throw new MigrationJobException(SITEPUB_MIGRATE_TEMPLATE_CREATE_ERROR, e);
            }

            // Progress is reported once per template that succeeded, using the template's file
            // name.
            onItemCompleted(context, SITEPUB_MIGRATE_TEMPLATE_CREATE_COMPLETE+":"+templateVPath.getName());
        }
    }

    /**
     * Deletes the file at the path only if it exists, has kind 1 (the kind cast to CSSimpleFile),
     * and carries the status attribute with the value MigrationComplete or InProgress in any
     * letter case. Files without the attribute, or with any other value, are left in place.
     */
    private void checkAndDeleteMigratedTemplate(CSClient csClient, CSVPath templateVPath) throws CSException {
        if (LOGGER.isDebugEnabled()){
            LOGGER.debug("DoTask: performing template clean up if needed: " + templateVPath);
        }
        CSFile existingTemplateFile = csClient.getFile(templateVPath);
        if (existingTemplateFile  != null  && existingTemplateFile.getKind() == 1) {
            CSSimpleFile simpleTemplateFile = (CSSimpleFile)existingTemplateFile;
            CSExtendedAttribute migrationStatusEA = simpleTemplateFile.getExtendedAttribute("TeamSite/LiveSite/SitePubMigration/status");
            if ((migrationStatusEA != null)
                &&
                    ((migrationStatusEA.getValue() !=null )
                     &&
                     (migrationStatusEA.getValue().equalsIgnoreCase("MigrationComplete")
                             || migrationStatusEA.getValue().equalsIgnoreCase("InProgress")))) {
                //A migration status on the file means it is left over from an earlier
                //migration run and should be deleted
                existingTemplateFile.delete();
            }
        }
    }

    /**
     * For every component in every group, finds the source page by the component's decoded page id
     * and takes the component with the given id from it. The component is then added to the
     * template in the grid column mapped from its fixed-layout area id, at its fixed-layout index.
     * A null component map adds nothing.
     */
    private void addTemplateComponents(BusinessPage businessPage, MigrationTemplate mTemplate,
            Map<String, Page> pageTemplates, String templateVPath, Map<String,String> sitePubIdToGridColIdMap) {

        if (LOGGER.isDebugEnabled()){
            LOGGER.debug("DoTask: Updating EStudio template with components: " + mTemplate.getName());
        }

        if(mTemplate.getTemplateComponents()!=null){
            // add components back to page
            for (Map.Entry<String, ArrayList<MigrationComponent>> entry: mTemplate.getTemplateComponents().entrySet()) {
                for (MigrationComponent mComponent : entry.getValue()) {
                    Page pageTemplate = pageTemplates.get(VPathEncodeUtil.decode(mComponent.getPageId()));
                    PageComponent component = pageTemplate.getComponent(mComponent.getTemplateComponentId());
                    businessPage.addComponent(sitePubIdToGridColIdMap.get(mComponent.getFixedLayoutAreaId()), mComponent.getFixedLayoutAreaIndex(), templateVPath, component);
                }
            }
        }
    }

    /**
     * Adds each placeholder in every group to the template in the grid column mapped from its
     * fixed-layout id, at its fixed-layout index. The MigrationPlaceholder itself is passed on,
     * and a null placeholder map adds nothing.
     */
    private void addTemplatePlaceholders(BusinessPage businessPage, MigrationTemplate mTemplate, String templateVPath,
            Map<String,String> sitePubToGridIds) {

        if (LOGGER.isDebugEnabled()){
            LOGGER.debug("DoTask: Updating EStudio template with placeholders: " + mTemplate.getName());
        }

        if(mTemplate.getPlaceholders() != null){
            // add placeholders to the template
            for (Map.Entry<String, ArrayList<MigrationPlaceholder>> entry: mTemplate.getPlaceholders().entrySet()) {
                for (MigrationPlaceholder mPlaceholder : entry.getValue()) {
                    businessPage.addPlaceHolder(templateVPath, sitePubToGridIds.get(mPlaceholder.getFixedLayoutId()), mPlaceholder.getFixedLayoutIndex(), mPlaceholder);
                }
            }
        }
    }

    /**
     * Sets up the shared state for doTask and postDoTask and retargets the site's layout. A
     * BusinessException or IOException is turned into a MigrationJobException with its own message
     * key.
     */
    @Override
    public void preDoTask(AsyncJobContext context) {
        Map<String, Object> jobParams = context.getJobParams();
        CSClient csClient = (CSClient)jobParams.get("csClient");
        Long reportId = (Long)jobParams.get("reportId");
        String projectId = (String)jobParams.get("projectId");
        String siteId = (String)jobParams.get("siteId");
        String pagetypeId = (String)jobParams.get("pageTypeId");
        String layoutId = (String)jobParams.get("layoutId");

        templateSubmitForm = new BaseJob();
        // clients task will be associated with user
        ((BaseJob)templateSubmitForm).setCreator(csClient.getCurrentUser().getName());
        migratedTemplateVPaths = new ArrayList<String>();

        LiveSiteContext lsContext = (LiveSiteContext)jobParams.get("lsContext");
        BusinessSite businessSite = lsContext.getBusinessSite();

        try {
            // Change the layout and page type of site
            if (LOGGER.isDebugEnabled())
            {
                LOGGER.debug("PreDoTask: Starting migration, converting Sitepublisher site layout to EStudio layout for site: " + siteId);
            }
            // The report is read by the session string and the report id as a string, then cast to
            // SitePubMigrationReport.
            Object report = WorkingDirectory.getInstance().readSitePubMigrationReport(csClient.getContext().getSessionString(), String.valueOf(reportId));
            this.migrationTemplates = ((SitePubMigrationReport)report).getTemplates();
            // The count is taken from the report here so the item count is known before doTask
            // starts.
            this.templatesCount += migrationTemplates.size();

            SiteForm siteForm = new SiteForm();
            String siteVPath = StoreServiceFactory.getInstance()
                                  .getService(RequestType.SITES).getSiteVPath(csClient, projectId, siteId).toString();
            Site site = businessSite.getSite(siteVPath);
            // The site's current layout and page type ids are saved into the job params before the
            // next lines replace them.
            jobParams.put("siteLayoutId", site.getPageLayoutConfigInfo().getLayoutId());
            jobParams.put("sitePageTypeId", site.getPageLayoutConfigInfo().getPageTypeId());
            siteForm.setVpath(siteVPath);
            // The site's layout config is replaced by the requested page type and layout, and
            // updateSite saves it through the form.
            site.setPageLayoutConfigInfo(new PageLayoutConfigInfo(pagetypeId, layoutId));
            siteForm.setSite(site);
            businessSite.updateSite(siteForm);

            if (LOGGER.isDebugEnabled())
            {
                LOGGER.debug("PreDoTask: Starting migration, finished converting Sitepublisher site layout to EStudio layout for site: " + siteId);
            }

        } catch (BusinessException e) {
            LOGGER.error("Error while updating the sitepub site during sitepub migration: "+siteId);
            throw new MigrationJobException(SITEPUB_MIGRATE_TEMPLATE_CREATE_ERROR,e);
        } catch (IOException e) {
            LOGGER.error("Error while reading the migration report during sitepub migration: "+reportId);
            throw new MigrationJobException(SITEPUB_MIGRATE_REPORT_READ_ERROR, e);
        }
    }

    /**
     * Submits every template recorded by doTask in one workflow job, then polls that job.
     */
    @Override
    public void postDoTask(AsyncJobContext context) {
        Map<String, Object> jobParams = context.getJobParams();
        CSClient csClient = (CSClient)jobParams.get("csClient");
        String siteId = (String)jobParams.get("siteId");
        this.templateSubmitForm.setFiles(this.migratedTemplateVPaths.toArray(new String[0]));

        // Submit the template pages now
        WorkflowService wfService = (WorkflowService)StoreServiceFactory.getInstance().getService(RequestType.WORKFLOWS);

        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("PostDoTask: Submitting created EStudio templates for site: " + siteId);
        }

        try {
            // Submit the jobs
          String csvPath = "/iwadmin/main/workflowModels/WORKAREA/iw-wa/Config/EStudio Submit_config/" + WorkflowService.determineJobSpecificationName(templateSubmitForm.getReviewer(), templateSubmitForm.isNoDependencies());
          CSWorkflow workflow = wfService.submitJob(csClient, templateSubmitForm, csvPath);
          int sJobId = workflow.getId();
          JobStatus sJobStatus = null;
          int retryCount = 0;
          // Polls at most SUBMIT_STATUS_RETRY_COUNT times and sleeps SUBMIT_STATUS_RETRY_INTERVAL
          // before each check, so the first check comes one interval after submission.
          while (retryCount++ < MigrateSitePubJob.SUBMIT_STATUS_RETRY_COUNT){
              Thread.sleep(MigrateSitePubJob.SUBMIT_STATUS_RETRY_INTERVAL);

              if (LOGGER.isDebugEnabled())
              {
                  LOGGER.debug("PostDoTask: checking status of submit created EStudio templates for site: " + siteId);
              }

              try {
                  sJobStatus = WorkflowUtils.getJobStatus(csClient, sJobId);
              }catch (CSObjectNotFoundException e){
                  // if the job can no longer be found, it has completed
                  LOGGER.info("Submit of EStudio templates has completed: " + sJobId);
                  LOGGER.info("Continuing with sitepublisher migration of site pages: "+siteId);
                  sJobStatus = new JobStatus();
                  sJobStatus.setActive(false);
                  break;
              }
              // A job in error stops the migration with the submit error key.
              if (sJobStatus.isError()){
                  LOGGER.error("Error during submit of the migrated templates: "+siteId + ", "+sJobStatus.getErrorMessage());
                  throw new MigrationJobException(SITEPUB_MIGRATE_TEMPLATE_SUBMIT_ERROR);
              }
              // Polling stops when the completed tasks equal the total, or when the job is no
              // longer active or no longer valid.
              if ((sJobStatus.getCompletedTasks() == sJobStatus.getNumberOfTasks()) || !sJobStatus.isActive() || !sJobStatus.isValid()){
                  if (LOGGER.isDebugEnabled())
                  {
                      LOGGER.debug("Finished backup of sitepublisher site to staging: "+siteId);
                  }
                  break;
              }
          }
          // If polling ended with the job still active after the retries ran out, the submit is
          // treated as timed out.
          if (sJobStatus != null && retryCount++ >= MigrateSitePubJob.SUBMIT_STATUS_RETRY_COUNT && sJobStatus.isActive()){
              LOGGER.error("Time out while submitting the migrated template in site: "+siteId);
              throw new MigrationJobException(SITEPUB_MIGRATE_TIMEOUT_ERROR);
          }

          if (LOGGER.isDebugEnabled())
          {
              LOGGER.debug("PostDoTask: Finished submitting created EStudio templates for site: " + siteId);
          }
        } catch (CSException e) {
            LOGGER.error("Error during submit of the migrated templates: "+siteId);
            throw new MigrationJobException(SITEPUB_MIGRATE_TEMPLATE_SUBMIT_ERROR,e);
        } catch (InterruptedException e) {
            LOGGER.error("Error during submit of the migrated templates: "+siteId);
            throw new MigrationJobException(SITEPUB_MIGRATE_TEMPLATE_SUBMIT_ERROR,e);
        }
    }

    /**
     * reportId is read as a Long in preDoTask; pageTypeId and layoutId are needed both for the
     * site update and for each template.
     */
    @Override
    protected List<String> getRequiredParams() {
        List<String> reqParams = new ArrayList<String>();
        reqParams.add("csClient");
        reqParams.add("lsContext");
        reqParams.add("projectId");
        reqParams.add("siteId");
        reqParams.add("reportId");
        reqParams.add("pageTypeId");
        reqParams.add("layoutId");
        return reqParams;
    }

    @Override
    public int getItemCount(AsyncJobContext context) {
        return this.templatesCount;
    }

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }
}
