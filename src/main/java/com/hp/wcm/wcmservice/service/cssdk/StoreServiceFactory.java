/*
 * Maps each RequestType to the StoreService that handles it. The instance holds a mix of services:
 * some are injected by Spring and the rest are built directly in field initializers. getService
 * switches on the request type and returns one of three things: a held field (often cast to its
 * concrete class), a new object made on each call, or null with a warning. A static instance gives
 * a singleton that the application can supply through setInstance or that getInstance creates
 * lazily. Only instances that Spring creates get their @Autowired fields filled; an object made
 * with new keeps them null unless the setters are called.
 */
package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.request.RequestType;
import com.hp.wcm.wcmservice.service.AssetTypeService;
import com.hp.wcm.wcmservice.service.AssetTypeServiceImpl;
import com.hp.wcm.wcmservice.service.QueryService;
import com.hp.wcm.wcmservice.service.mediamanagement.MediaManagementServiceImpl;
import com.hp.wcm.wcmservice.service.pushNotification.PushNotificationServiceImpl;
import com.hp.wcm.wcmservice.service.thumbnail.ThumbnailService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class StoreServiceFactory {

    /**
     * Shared by getInstance, setInstance and clearInstance; null means no instance has been stored
     * or created yet.
     */
    private static StoreServiceFactory instance = null;

    @Autowired
    private ProjectService projectService;

    @Autowired
    private SiteService siteService;

    @Autowired
    private TemplateService templateService;

    @Autowired
    private ComponentService componentService;

    @Autowired
    private TargetingService targetingService;

    /**
     * Built directly rather than injected, so it exists even when the factory is made with new;
     * getService returns it for SEGMENTS.
     */
    private SegmentService SegmentService = new SegmentServiceImpl();

    @Autowired
    private AssetService assetService;

    @Autowired
    private AssetSuggestionService assetSuggestionService;

    @Autowired
    private PageService pageService;

    @Autowired
    private AssetImportService assetImportService;

    @Autowired
    private AssetExportService assetExportService;

    @Autowired
    private Html2TemplateService html2TemplateService;

    @Autowired
    private ModuleService moduleService;

    @Autowired
    private AppService appService;

    @Autowired
    private GlobalSearchService globalSearchService;

    @Autowired
    private SdkService sdkService;

    private ProjectLocaleService projectLocaleService = new ProjectLocaleServiceImpl();

    private ProductInfoService productInfoService = new ProductInfoServiceImpl();

    private ProjectPermissionService projectPermissionService = new ProjectPermissionServiceImpl();

    private TeamSiteStoreService teamSiteStoreService = new TeamSiteStoreServiceImpl();

    /**
     * When Spring injects this field it replaces the initial object; the directly built object
     * remains only when the factory is made with new.
     */
    @Autowired
    private CommonFunctionsService commonFunctionsService = new CommonFunctionsServiceImpl();

    /**
     * Not injected and has no setter, so it keeps this instance; getService still rebuilds it if
     * it is ever null.
     */
    private CampaignService campaignService = new CampaignServiceImpl();

    private GroupService groupService = new GroupServiceImpl();

    private WorkflowService workflowService = new WorkflowServiceImpl();

    private ReviewerService reviewerService = new ReviewerServiceImpl();

    @Autowired
    private VersionService versionService;

    private FileService fileService = new FileServiceImpl();

    @Autowired
    private ThumbnailService thumbnailService;

    private WorkFlowInfoService workFlowInfoService = new WorkFlowInfoServiceImpl();

    private GlobalProjectAssociationService globalProjectAssociationService = new GlobalProjectAssociationServiceImpl();

    private QueryService csQueryService = new CSQueryServiceImpl();

    private AssetTypeService assetTypeService = new AssetTypeServiceImpl();

    private AssociationService associationService = new AssociationServiceImpl();
    
    @Autowired
    private InsightsService insightsService;
    
    @Autowired
    private ContentItemService contentItemService;
    
    @Autowired
    private ContentTemplateService contentTemplateService;
    
    @Autowired
    private PrincipalManagerService principalManagerService;
    
    @Autowired
    private EUFormService euFormService;
    
    public void setProjectLocaleService(ProjectLocaleService aService) {
        projectLocaleService = aService;
    }

    public void setProjectService(ProjectService aService) {
        projectService = aService;
    }

    public void setAssetService(AssetService aService) {
        assetService = aService;
    }

    public void setSiteService(SiteService aService) {

        LOGGER.debug("SiteService set via setSiteService to " + aService);
        siteService = aService;
    }

    public void setAppService(AppService aService) {

        LOGGER.debug("AppService set via setAppService to " + aService);
        appService = aService;
    }

    public AppService getAppService() {
        LOGGER.debug("AppService return  via getAppService to " + appService);
        return appService;
    }

    public PageService getPageService() {
        LOGGER.debug("Page service getter via getPageService " + pageService);
        return pageService;
    }

    public void setPageService(PageService aService) {
        LOGGER.debug("Page service setter via setPageService. Setting "
                + aService);
        pageService = aService;
    }

    public void setTemplateService(TemplateService aService) {
        LOGGER.debug("Template service setter via setTemplateService. Setting "
                + aService);
        templateService = aService;
    }

    public void setTargetingService(TargetingService aService) {
        LOGGER.debug("Targeting service setter via setTargetingService. Setting "
                + aService);
        targetingService = aService;
    }

    public void setHtml2TemplateService(Html2TemplateService aService) {
        html2TemplateService = aService;
    }

    public void setModuleService(ModuleService aService) {
        moduleService = aService;
    }


	/**
	 * Replaces the directly built query implementation; getService casts it to CSQueryServiceImpl
	 * for CS_QUERY, so a different implementation makes that cast throw ClassCastException.
	 */
	public void setCSQueryService(QueryService aService) {

        LOGGER.debug("QueryService set via setCSQueryService to " + aService);
		csQueryService = aService;
	}

    public AssetTypeService getAssetTypeService() {
        return assetTypeService;
    }

    public void setAssetTypeService(AssetTypeService assetTypeService) {
        this.assetTypeService = assetTypeService;
    }

    /**
     * Does nothing but log; all setup happens in the field initializers and in Spring injection
     * that may follow.
     */
    public StoreServiceFactory() {

        LOGGER.info("instantiated");
    }

    /**
     * Returns the stored instance, or on the first call creates one with new and stores it. That
     * object is not Spring-managed, so its injected services stay null until setters run.
     */
    public static StoreServiceFactory getInstance() {

        if (instance == null) {
            LOGGER.debug("Singleton instance instantiated");
            instance = new StoreServiceFactory();
        }
        return instance;
    }

    /**
     * The first stored instance wins: once instance is non-null, later calls only log and keep the
     * old value. Passing null while nothing is stored leaves it null. A caller must call
     * clearInstance first to swap factories.
     */
    public static void setInstance(StoreServiceFactory factory) {

        if (instance != null) {
            LOGGER.info("setInstance: instance already set: " + instance);

        } else {
            LOGGER.info("setInstance: instance set to " + factory);
            instance = factory;
        }
    }

    /**
     * Resets the singleton so the next getInstance or setInstance starts fresh.
     */
    public static void clearInstance() {

        instance = null;
        LOGGER.info("clearInstance: instance cleared ");
    }

    public void setContentItemService(ContentItemService aService) {
        contentItemService = aService;
    }
    
    public void setContentTemplateService(ContentTemplateService aService) {
        contentTemplateService = aService;
    }

    public void setPrincipalManagerService(PrincipalManagerService aService) {
        principalManagerService = aService;
    }

    private static final Log LOGGER = LogFactory
            .getLog(StoreServiceFactory.class);

    /**
     * Picks the service for a request type. Several shapes of result are possible: TEMPLATES and
     * SITEPIBLISHERTEMPLATES share one field, and types such as CURRENTWORKDATA or USER return a
     * new object on every call, so nothing is kept between those calls. A type with no case logs a
     * warning and returns null, so callers must check the result. A null requestType throws
     * NullPointerException at the switch.
     */
    public StoreService getService(RequestType requestType) {

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("getting service for " + requestType);
        }

        switch (requestType) {

        case PROJECTS:
            // Each cast requires the held object to be exactly that concrete class or a subclass,
            // otherwise ClassCastException is thrown; a null field passes the cast and is returned
            // as null.
            return (ProjectServiceImpl) projectService;
        case SITES:
            return (SiteServiceImpl) siteService;

        case TEMPLATES:
        case SITEPIBLISHERTEMPLATES:
            return (TemplateServiceImpl) templateService;

        case COMPONENTS:
            return (ComponentServiceImpl) componentService;

        case ASSETS:
            return (AssetServiceImpl) assetService;
        case ASSETSUGGEST:
            return (AssetSuggestionServiceImpl) assetSuggestionService;
        case VERSION:
            return (VersionServiceImpl) versionService;

        case TARGETING:
            return (TargetingServiceImpl) targetingService;
        case ASSETEXPORT:
            return assetExportService;
        case ASSETIMPORT:
            return assetImportService;

        case PROJECT_LOCALES:
            return projectLocaleService;

        case PAGES:
            return (PageServiceImpl) pageService;
        case CONTENT_ITEM:
            return (ContentItemServiceImpl) contentItemService;

        case PROJECT_PERMISSIONS:
            return projectPermissionService;
        case CURRENTWORKDATA:
            // A fresh object per request, unlike the held services above.
            return new CurrentWorkDataServiceImpl();

        case SUBMITTEDWORKDATA:
            return new SubmittedDataServiceImpl();
        case WORKFLOWS:
    	    return workflowService;
        case REVIEWERS:
    	    return reviewerService;
        case THUMBNAILS:
    	    return thumbnailService;

        case TEAMSITESTORE:
            return (TeamSiteStoreServiceImpl) teamSiteStoreService;
        case USER:
            return new UserServiceImpl();

        case WORKFLOWTASKS:
    	    return new WorkFlowTaskServiceImpl();
        
    	case WORKFLOWLIST:
    	    return new WorkflowListServiceImpl();
    	    
    	case APPS:
    	    return (AppServiceImpl) appService;
    	
    	case GLOBAL_SEARCH:
    	    return (GlobalSearchServiceImpl) globalSearchService;
    	case GROUPS:
    	    return groupService;
    	case GLOBAL_PROJECT_ASSOCIATION:
    	    return globalProjectAssociationService;
    	case HTML2TEMPLATE:
    	    return html2TemplateService;
    	
    	case MODULE_SERVICE:
    	    return (ModuleServiceImpl) moduleService;
    	case MEDIABIN_ASSETS:
    	    return new GetLatestMBAssetServiceImpl();
    	case PNCONNECTORSERVICE:
    	    return new PushNotificationServiceImpl();
        case MMCONNECTORSERVICE:
    	    return new MediaManagementServiceImpl();
    	case SDK:
    	    return (SdkServiceImpl) sdkService;
    	case WORKFLOWINFO:
    	    return workFlowInfoService;
        case PRODUCT_INFO :
            return (ProductInfoServiceImpl) productInfoService;
        case COMMON_FUNCTIONS :
            // Rebuilds the service if it is null and stores it back, so this branch never returns
            // null and later calls reuse the rebuilt object.
            if (commonFunctionsService == null) {
                commonFunctionsService = new CommonFunctionsServiceImpl();
            }
            return (CommonFunctionsServiceImpl) commonFunctionsService;
        case CAMPAIGN :
            // Same lazy rebuild as COMMON_FUNCTIONS, keeping CAMPAIGN from returning null.
            if (campaignService == null) {
                campaignService = new CampaignServiceImpl();
            }
            return (CampaignServiceImpl) campaignService;
    	case FILE_SERVICE:
    	    return (FileServiceImpl) fileService;
    	case SEGMENTS:
    	    return (SegmentServiceImpl) SegmentService;
		case CS_QUERY:
			return (CSQueryServiceImpl) csQueryService;
        case ASSET_TYPE:
            return (AssetTypeServiceImpl) assetTypeService;
		case ASSOCIATION:
			return (AssociationServiceImpl)associationService;
		case CONTENT_TMPL_BUILDER_SRV:
			return (ContentTemplateServiceImpl) contentTemplateService;
		case PRINCIPAL_MANAGER_SRV:
			return (PrincipalManagerServiceImpl) principalManagerService;
		case EU_FORM_SRV:
			return (EUFormServiceImpl)euFormService;
		case INSIGHTS:
			return (InsightsServiceImpl) insightsService;
        }

        // Reached only for enum constants that have no case above.
        LOGGER.warn("unrecognized request type: " + requestType.toString());
        return null;
    }

}
