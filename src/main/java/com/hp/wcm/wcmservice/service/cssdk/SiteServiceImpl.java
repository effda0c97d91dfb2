/*
 * Reads, creates and updates sites kept in a content store: it lists sites, builds Site beans from
 * each site's default.site file and its extended attributes, validates unique site fields, builds
 * folder trees, restores deleted sites and pages through stored migration and revert reports.
 * Listing runs getSites, then getNonDeletedSites or getDeletedSites, then a QueryService chosen by
 * request mode; getSite turns each hit into a bean. Property edits run through
 * getSiteFromSiteProperties and updateSiteProperties, which writes the site and a few attributes
 * and then re-reads them through getSiteProperties. The only instance state is the XMLUtil and the
 * shared page comparator, and all report paging uses one offset and limit clamping scheme.
 */
package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.exception.ProjectNotFoundException;
import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;
import com.hp.wcm.wcmservice.exception.TemplateServiceException;
import com.hp.wcm.wcmservice.migratesitepub.model.MigrationPage;
import com.hp.wcm.wcmservice.migratesitepub.model.MigrationTemplate;
import com.hp.wcm.wcmservice.migratesitepub.model.SitePubMigrationReport;
import com.hp.wcm.wcmservice.migratesitepub.model.SitePubRevertReport;
import com.hp.wcm.wcmservice.model.BaseJob;
import com.hp.wcm.wcmservice.model.ExportFormat;
import com.hp.wcm.wcmservice.model.JobStatus;
import com.hp.wcm.wcmservice.model.LayoutInfo;
import com.hp.wcm.wcmservice.model.PageTypeInfo;
import com.hp.wcm.wcmservice.model.PageUrl;
import com.hp.wcm.wcmservice.model.ProjectLocale;
import com.hp.wcm.wcmservice.model.SegmentSiteBean;
import com.hp.wcm.wcmservice.model.Site;
import com.hp.wcm.wcmservice.model.SiteForm;
import com.hp.wcm.wcmservice.model.SiteMetaTag;
import com.hp.wcm.wcmservice.model.SiteProperties;
import com.hp.wcm.wcmservice.model.SiteResource;
import com.hp.wcm.wcmservice.model.SiteRuntimeController;
import com.hp.wcm.wcmservice.model.TreeNode;
import com.hp.wcm.wcmservice.model.WorkareaUpdateRecord;
import com.hp.wcm.wcmservice.request.Mode;
import com.hp.wcm.wcmservice.request.Order;
import com.hp.wcm.wcmservice.request.PublishStatus;
import com.hp.wcm.wcmservice.request.RequestType;
import com.hp.wcm.wcmservice.request.SiteRequest;
import com.hp.wcm.wcmservice.request.builder.SiteRequestBuilder;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.hp.wcm.wcmservice.response.UniqueFieldResponse;
import com.hp.wcm.wcmservice.service.QueryService;
import com.hp.wcm.wcmservice.service.lscs.LscsServiceFactory;
import com.hp.wcm.wcmservice.utils.ExportUtil;
import com.hp.wcm.wcmservice.utils.TaxonomyUtils;
import com.hp.wcm.wcmservice.utils.VPathEncodeUtil;
import com.hp.wcm.wcmservice.utils.XMLUtil;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSObjectNotFoundException;
import com.melvaza.cssdk.filesys.CSAreaRelativePath;
import com.melvaza.cssdk.filesys.CSBranch;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSExtendedAttribute;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSFileStatus;
import com.melvaza.cssdk.filesys.CSHole;
import com.melvaza.cssdk.filesys.CSInvalidVPathException;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSObjectAlreadyExistsException;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.cssdk.workflow.CSInvalidQueryException;
import com.melvaza.livesite.business.BusinessPage;
import com.melvaza.livesite.business.BusinessSite;
import com.melvaza.livesite.business.BusinessSiteMap;
import com.melvaza.livesite.business.packer.SitePacker;
import com.melvaza.livesite.common.business.BusinessException;
import com.melvaza.livesite.common.util.EventTimer;
import com.melvaza.livesite.experiencecenter.exception.ECException;
import com.melvaza.livesite.experiencecenter.impl.ECServiceImpl;
import com.melvaza.livesite.experiencecenter.model.ECRequest;
import com.melvaza.livesite.experiencecenter.service.ECService;
import com.melvaza.livesite.experiencecenter.utils.ECUtil;
import com.melvaza.livesite.file.WorkingDirectory;
import com.melvaza.livesite.iw.servlet.LiveSiteContext;
import com.melvaza.livesite.metadata.PageMetaTag;
import com.melvaza.livesite.model.Resource;
import com.melvaza.livesite.model.SiteHost;
import com.melvaza.livesite.model.analytics.WebtrendsAnalyticsSite;
import com.melvaza.livesite.model.rendering.Layout;
import com.melvaza.livesite.model.rendering.PageLayoutConfigInfo;
import com.melvaza.livesite.model.rendering.PageType;
import com.melvaza.livesite.model.rule.SiteSegment;
import com.melvaza.livesite.runtime.ApplicationType;
import com.melvaza.livesite.runtime.controller.RuntimeController;
import com.melvaza.livesite.util.NodeHelper;
import com.melvaza.livesite.util.VPathHelper;
import com.melvaza.wcm.service.blc.BranchConfigException;
import com.melvaza.wcm.service.g11n.blc.BranchConfigProviderFactory;
import com.melvaza.wcm.service.g11n.blc.BranchConfigProviderIfc;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.LocaleUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.DocumentException;
import org.jaxen.JaxenException;
import org.springframework.stereotype.Service;
import org.xml.sax.SAXException;

/**
 *
 * Service class to handle site services.
 *
 */
@Service
public class SiteServiceImpl extends StoreService implements SiteService {

	/**
	 * Several methods create an EventTimer only when info logging is on, and every later timer.set
	 * or reset is behind the same isInfoEnabled check. Keep each use of the timer paired with that
	 * check, or a disabled info level will dereference a null timer.
	 */
	private static final Log LOGGER = LogFactory
			.getLog(SiteServiceImpl.class);

	/**
	 * Reads the Site/Description element from the site file content in getSite and getDeletedSite.
	 * One instance is built in the constructor and shared by every call on this bean.
	 */
	private XMLUtil xmlUtil;

	public SiteServiceImpl() {
		xmlUtil = new XMLUtil();
	}

	/**
	 * Routes on the request's deleted flag. When either branch decides no query can match, it
	 * still returns a page with totalCount 0, currentCount 0 and an empty item list, not null.
	 */
	@Override
	public PaginationResponse<Site> getSites(CSClient csClient,
			SiteRequest siteRequest, HttpServletRequest request)
			throws TeamsiteServiceException {

		if (!siteRequest.isDeleted()) {
			return getNonDeletedSites(csClient, siteRequest, request);
		} else {
			return getDeletedSites(csClient, siteRequest, request);
		}

	}

	/**
	 * Walks every registered page type and keeps only those that have a layout named "embedded".
	 * Each kept type is mapped to a PageTypeInfo, and its layout list is then pruned in place to
	 * the embedded grid layouts. Any BusinessException is rethrown as SiteServiceException under
	 * the create-error key.
	 */
	public List<PageTypeInfo> getAllowedPageTypes(String projectId)
			throws SiteServiceException {

		try {
			List<PageTypeInfo> pageTypes = new ArrayList<PageTypeInfo>();
			Iterator iter = PageType.getPageTypes().iterator();

			while (iter.hasNext()) {

				PageType pageType = (PageType) iter.next();
				if (pageType.containsLayout("embedded")) {

					if (LOGGER.isDebugEnabled()) {
						LOGGER.debug("The page type value is "
								+ pageType.getName());
					}

					// The mapped bean's layouts are filtered with the iterator's own remove, so
					// entries can be dropped during the walk without a
					// ConcurrentModificationException. Example: layouts A (embedded grid) and B
					// (not grid) leave a PageTypeInfo holding only A, with A's framework name and
					// paths filled in.
					PageTypeInfo pageInfo = this.beanMapper.map(pageType,
							PageTypeInfo.class);
					Iterator<LayoutInfo> layoutIt = pageInfo.getLayouts()
							.iterator();

					while (layoutIt.hasNext()) {
						LayoutInfo layoutInfo = layoutIt.next();
						// Each mapped layout id is looked up again in the source page type to read
						// its grid flag and framework data, so every mapped id has to resolve
						// there.
						Layout legacyLayout = pageType.getLayout(layoutInfo
								.getId());
						if (!legacyLayout.isEmbeddedGridLayout()) {
							layoutIt.remove();
							continue;
						}
						layoutInfo
								.setFrameWorkName(legacyLayout.getFrameworkName());
						layoutInfo
								.setFrameWorkPath(legacyLayout.getFrameworkPath());
					}

					pageTypes.add(pageInfo);
				}
			}
			return pageTypes;
		} catch (BusinessException e) {
			LOGGER.error("Exception in sitecreation call:", e);
			throw new SiteServiceException("Service.Sites.Create.Error", e);
		}
	}

	/**
	 * Lists master sites of the project workarea that carry the IsEstudio marker. For each master
	 * the site runtime returns, it opens <master vpath>/default.site. It skips masters whose
	 * marker is not "true" (any case) and those flagged as placeholder sites, and it marks legacy
	 * apps. CSException becomes SiteServiceException under the masters-error key.
	 */
	public List<Site> getMasterSites(CSClient csClient, String projectId,
			HttpServletRequest request) throws SiteServiceException {

		try {

			LiveSiteContext lsContext = getLiveSiteContext(csClient, request);
			BusinessSite businessSiteIfc = lsContext.getBusinessSite();
			CSVPath workareaVPath = getWorkAreaVPath(csClient, projectId);
			SitePacker<com.melvaza.livesite.model.Site> masterSites = businessSiteIfc
					.getMasterSites(workareaVPath.toString());
			List<Site> masters = new ArrayList<Site>();

			for (Object master : masterSites.getPackage()) {
				com.melvaza.livesite.model.Site masterSite = (com.melvaza.livesite.model.Site) master;
				CSSimpleFile simpleFile = (CSSimpleFile) csClient.getFile(new CSVPath(
						masterSite.getVPath().concat("/").concat("default.site")));
				CSExtendedAttribute estudioAttr = simpleFile
						.getExtendedAttribute("TeamSite/LiveSite/IsEstudio");
				// A null marker value, or any value other than "true" ignoring case, leaves the
				// master out entirely.
				if ((estudioAttr.getValue() != null && estudioAttr.getValue()
						.equalsIgnoreCase("true"))) {
					// The bean is mapped before the placeholder check, so a placeholder's mapped
					// bean is simply dropped by the continue.
					Site newMaster = this.beanMapper.map(masterSite,
							Site.class);

					// Skip placeholder sites
					CSExtendedAttribute eaIsPlaceHolderSite = simpleFile
							.getExtendedAttribute("TeamSite/LiveSite/Apps/PlaceHolderSite");
					if (eaIsPlaceHolderSite != null
							&& "true".equalsIgnoreCase(eaIsPlaceHolderSite
									.getValue()))
						continue;

					CSExtendedAttribute eaIsLegacyApp = simpleFile
							.getExtendedAttribute("TeamSite/LiveSite/IsEstudioApp");
					if (eaIsLegacyApp != null
							&& "true".equalsIgnoreCase(eaIsLegacyApp.getValue()))
						newMaster.setLegacyApp(true);

					masters.add(newMaster);

				}
			}
			return masters;
		} catch (CSException e) {
			LOGGER.error("Exception in getavailable master sites call:", e);
			throw new SiteServiceException("Service.Sites.Masters.Error", e);
		}

	}

	/**
	 * Returns the locales the project branch allows that no child site of the given master uses
	 * yet. Example: allowed {en_US, fr_FR, de_DE} and children using en_US and fr_FR give {de_DE}.
	 * Each result is wrapped as a ProjectLocale with the flag false.
	 */
	public Set<ProjectLocale> getUnusedLocales(CSClient csClient,
			String projectId, String siteId, HttpServletRequest request)
			throws SiteServiceException {

		try {
			BranchConfigProviderIfc g11nBlc = BranchConfigProviderFactory
					.getProvider();
			LiveSiteContext lsContext = getLiveSiteContext(csClient, request);
			BusinessSite businessSiteIfc = lsContext.getBusinessSite();
			CSVPath masterVPath = getSiteVPath(csClient, projectId, siteId);

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("The mastersitevpath " + masterVPath.toString());
			}

			SitePacker childSites = businessSiteIfc.getChildSites(masterVPath
					.toString());
			CSVPath projectVpath = getProjectBranch(csClient, projectId)
					.getVPath();

			// gettting the branch from the CS client
			CSBranch projectBranch = (CSBranch) csClient.getBranch(projectVpath,
					true);
			Set<String> allowedLoc = new HashSet<String>();
			Set<Locale> allowedLocales = g11nBlc.getAllowedLocales(csClient,
					projectBranch);

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("The allowed locales " + allowedLocales.toString());
			}

			// Locales become their toString form, such as "en_US", because child sites report
			// their locale as a plain string and the subtraction compares strings.
			for (Locale i : allowedLocales) {
				allowedLoc.add(i.toString());
			}

			List<String> usedLocales = new ArrayList<String>();

			for (Object child : childSites.getPackage()) {
				usedLocales.add(((com.melvaza.livesite.model.Site) child)
						.getLocale());
			}

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("The used locales " + usedLocales);
			}

			// Removing a locale that is absent is a no-op, so duplicate child locales or children
			// with locales outside the allowed set do not affect the result.
			for (String i : usedLocales) {
				if (allowedLoc.contains(i)) {
					allowedLoc.remove(i);
				}
			}

			Set<ProjectLocale> siteLocales = new HashSet<ProjectLocale>();

			for (String j : allowedLoc) {
				// The string form made by Locale.toString is parsed back into a Locale for the
				// response.
				Locale allow = LocaleUtils.toLocale(j);
				ProjectLocale e = new ProjectLocale(allow, false);
				siteLocales.add(e);
			}

			return siteLocales;
		} catch (BranchConfigException e) {
			LOGGER.error("Exception in getting branch configuration:", e);
			throw new SiteServiceException("Service.Sites.Locales.Error", e);
		} catch (CSException e) {
			LOGGER.error("Exception in getavailable locaes call:", e);
			throw new SiteServiceException("Service.Sites.Locales.Error", e);

		}
	}

	/**
	 * Creates a site in this order: check the workarea taxonomy, map the form onto a runtime site
	 * model and set analytics, optimization, permalink, host, page layout and any dotnet
	 * pre-controller, insert it, stamp attributes on default.site, persist EC tracking, then
	 * optionally import templates and layout files. Known failures are mapped to
	 * SiteExistsException or SiteServiceException.
	 */
	public Site createSite(CSClient csClient, String projectId,
			HttpServletRequest request, SiteForm newSite)
			throws SiteServiceException {

		try {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("The request data" + request.toString());
                LOGGER.debug("Site Data from the parameter " + request.getParameter("siteData"));
                LOGGER.debug("The site description" + newSite.getDescription());
                LOGGER.debug("The site name" + newSite.getName());
                LOGGER.debug("The site directory" + newSite.getDirectory());
                LOGGER.debug("Site domain:" + newSite.getDomain() +"Site server name:"+ newSite.getServer());
            }

            // Check the taxonomy file of the project workarea.
            CSDir workarea = getWorkAreaDir(csClient, projectId);
            // The taxonomy check comes first, so a failure stops creation before anything is
            // inserted or written.
            TaxonomyUtils.checkTaxonomyFile(workarea, csClient);

			LiveSiteContext lsContext = getLiveSiteContext(csClient, request);
			BusinessSite businessSiteIfc = lsContext.getBusinessSite();
            ECServiceImpl impl = new ECServiceImpl(csClient);
            String curVPath = getSitesVPath(csClient, projectId).toString();
			// When this is false, insertSite is skipped but the method still goes on to stamp
			// attributes on whatever default.site sits at the site path.
			Boolean canCreateSite = businessSiteIfc.canCreateSite(curVPath);
			// An empty page array means the site is inserted with no initial pages.
			String[] pages = new String[0];
			com.melvaza.livesite.model.Site site = this.beanMapper.map(
					newSite, com.melvaza.livesite.model.Site.class);

			// One analytics object serves both branches below: either a profile id or a server URL
			// alone is enough to attach it, and when both are given the same object carries both
			// values.
			WebtrendsAnalyticsSite analytics = new WebtrendsAnalyticsSite();

			if (newSite.isLivesiteAnalytics()) {
				site.setIsTrackerEnabled(true);
			}

			if (newSite.getWebtrendsProfileId() != null) {
				analytics.setProfileId(newSite.getWebtrendsProfileId());
				site.setAnalytics(analytics);
			}
            
            if (newSite.getAnalyticsUrl() != null) {
                analytics.setServerUrl(newSite.getAnalyticsUrl());
                site.setAnalytics(analytics);
            }

            site.setIsOptimostEnabled(newSite.isOptimostEnabled());

            site.setIsOptimostSecure(newSite.isUseHttps());

            site.setIsPermalinkEnabled(newSite.getIsPermalinkEnabled());

			// The form's server and domain become the only entry of a new host list, replacing
			// whatever hosts the bean mapper set.
			SiteHost siteHost = new SiteHost(newSite.getServer(),
					newSite.getDomain());

			List<SiteHost> hosts = new ArrayList<SiteHost>();
			hosts.add(siteHost);
			site.setHosts(hosts);

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Can create site " + canCreateSite);
			}

			PageLayoutConfigInfo info = new PageLayoutConfigInfo(
					newSite.getPageTypeId(), newSite.getLayoutId());
			site.setPageLayoutConfigInfo(info);

			// The dotnet application type adds a pre-controller naming the AspController class and
			// the method injectDefaultScriptManager. The java type adds nothing.
			if (ApplicationType.dotnet == newSite.getApplicationType()) {
				RuntimeController preController = new RuntimeController(
						"com.melvaza.livesite.runtime.dotnet.controller.impl.AspController",
						"injectDefaultScriptManager");
				site.getPreControllers().add(preController);

				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug(".NET Pre controller attached to Site while creating do net site");
				}
			}

			if (canCreateSite) {
				businessSiteIfc.insertSite(site, curVPath, null, pages, false);
			}

			// The site name, the IsEstudio marker set to "true" and the permalink flag are
			// gathered here. getMasterSites and getSite read that marker to tell these sites from
			// the other type.
			CSExtendedAttribute liveSiteName = toEA(site.getName());
			CSExtendedAttribute isEstudio = getExtendedAttribute(
					"TeamSite/LiveSite/IsEstudio", "true");
			CSExtendedAttribute isPermalinkEnabled = getExtendedAttribute(
					"TeamSite/LiveSite/IsPermalinkEnabled",
					String.valueOf(site.getIsPermalinkEnabled()));

			ArrayList<CSExtendedAttribute> attrs = new ArrayList<CSExtendedAttribute>();
			attrs.add(liveSiteName);
			attrs.add(isEstudio);
			attrs.add(isPermalinkEnabled);

			// The site folder is resolved from the site name, not the directory field, and
			// default.site under it receives the attributes.
			CSVPath siteVPath = getSiteVPath(csClient, projectId, site.getName());

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Site Current V Path"
						+ siteVPath);
			}

            CSSimpleFile simpleFile = (CSSimpleFile) csClient.getFile(siteVPath.concat("default.site"));

            // Persist the EC tracking info of the new site
            ECRequest ecReq = new ECRequest();
            ecReq.setEnabled(newSite.getisECEnabled());
            ecReq.setCurrentVPath(simpleFile.getVPath().toString());
            ecReq.setFileName(newSite.getName());
            ecReq.setPathId(simpleFile.getVPath().getAreaRelativePath().toString());
            ecReq.setProjectId(projectId);
            ecReq.setSourceType("site");
            ecReq.setLocaleName(ECUtil.getLocaleNameFromEA(csClient, simpleFile.getVPath()));
            ecReq.setSourceName(newSite.getSourceName());
            
            // A tracking failure is logged and ignored, so the site is still created even if its
            // EC tracking info is not stored.
            try {
                ((ECService)impl).persistTrackingInfo(ecReq);
            } catch (ECException e) {
                LOGGER.error("Unable to persist EC Tracking data", e);
            }
            
			// The form locale is added only when default.site has no locale value yet, so a locale
			// already present on the file is kept.
			String locale = newSite.getLocale();

			// setting the G11N/Locale extened attribute from form field
			if (locale != null) {
				if (simpleFile.getExtendedAttribute("G11N/Locale").value == null) {
					CSExtendedAttribute localeEA = getExtendedAttribute(
							"G11N/Locale", locale);
					attrs.add(localeEA);
				}
			}

			// All collected attributes are written in one call after the locale decision, so the
			// locale, if any, goes out with the rest.
			simpleFile.setExtendedAttributes(attrs
					.toArray(new CSExtendedAttribute[attrs.size()]));
			// The id is set to the name before mapping, so the returned Site's id matches the name
			// used to build its vpaths.
			site.setId(site.getName());
			Site createdSite = this.beanMapper.map(site, Site.class);

            // Runs only when the form lists template paths. It creates a templates folder under
            // <area>/sites/<name>, copies the chosen templates in, submits them as a job and
            // copies their layout frameworks into the workarea. Any exception in this block
            // becomes a TeamsiteServiceException under the template-import key.
            try {
                List<String> templatesPathList = newSite.getFilePathList();
                if (templatesPathList != null && !templatesPathList.isEmpty()) {
                    CSVPath siteDirPath = new CSVPath(curVPath).getArea().concat("sites").concat(site.getName());
                    CSDir siteDir = (CSDir) csClient.getFile(siteDirPath);
                    siteDir.createChildDirectory("templates");
                    CSVPath siteTemplatespath = new CSVPath(siteDir.getVPath().concat("/").concat("templates"));
                    CSDir siteTemplateDir = (CSDir) csClient.getFile(siteTemplatespath);
                    
                    Map<String, String> frameworkMap = businessSiteIfc.copyTemplatesToSite(csClient,
                            siteTemplatespath, templatesPathList);

                    submitTemplateFiles(csClient, siteDir.getCreator().getName(), siteTemplateDir, templatesPathList);
                    
                    // Two parents up from <area>/sites/<name> is the area directory itself, which
                    // copyLayoutFiles uses as the workarea root for framework paths.
                    String siteWADirPath = siteDir.getParent().getParent().getVPath().toString();
                    copyLayoutFiles(csClient, siteWADirPath, projectId, frameworkMap);
                }
            } catch (Exception e) {
                    LOGGER.error("Failed to import selected templates to site template directory", e);
                    throw new TeamsiteServiceException("Service.Template.Import.Error");
            }

			return createdSite;
		} catch (CSObjectAlreadyExistsException e) {
			LOGGER.error("Exception in createSites call:", e);
			throw new SiteExistsException("Service.Sites.Exists.Error", e);
		} catch (BusinessException e) {
			LOGGER.error("Exception in createSites call:", e);
			throw new SiteServiceException("Service.Sites.Create.Error", e);
		} catch (CSException e) {
			LOGGER.error("Exception in createSites call:", e);
			throw new SiteServiceException("Service.Sites.Create.Error", e);
		} catch (ProjectNotFoundException e) {
			LOGGER.error("Exception in createSites call:", e);
			throw new SiteServiceException("Service.Sites.Create.Error", e);
		} catch (TeamsiteServiceException e) {
			LOGGER.error("Exception in createSites call:", e);
			throw new SiteServiceException("Service.Sites.Create.Error", e);
		}
	}

	/**
	 * Decides first whether a query can match anything: no sites folder, or a PENDING filter with
	 * no active task files, skips it. Otherwise it queries through the store query service in
	 * BROWSE mode and the LSCS query service in any other mode. It passes only task files that are
	 * site files and copies the totals into a fresh response.
	 */
	private PaginationResponse<Site> getNonDeletedSites(CSClient csClient,
			SiteRequest siteRequest, HttpServletRequest httpServletRequest)
			throws TeamsiteServiceException {

        EventTimer timer = null;
        if (LOGGER.isInfoEnabled()) {
            timer = new EventTimer("getNonDeletedSites");
        }
		List<String> taskPaths = null;
		boolean doExecuteQuery = true;

		try {
			String projectId = siteRequest.getProjectId();

			CSVPath sitesVpath = getSitesVPath(csClient, projectId);

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Get sites for project " + projectId);
				LOGGER.debug("sitesVpath=" + sitesVpath);
			}

			CSDir sitesDir = (CSDir) csClient.getRoot().lookupByVPath(sitesVpath);
			if (sitesDir == null) {
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("There is no site found for project "
							+ projectId);
				}
				doExecuteQuery = false;
			}
			else {
				// Publish status is examined only when the sites folder exists. Active task files
				// are fetched only when a status filter is present, so taskPaths stays null
				// otherwise.
				PublishStatus publishStatus = siteRequest.getPublishStatus();
				if (publishStatus != null) {
                    if (LOGGER.isInfoEnabled()) {
                        timer.set("getNonDeletedSites");
                    }
					taskPaths = getActiveTaskFilesVPath(csClient, projectId);
                    
					// With PENDING and no active task files nothing can be pending, so the query
					// is skipped and an empty page is returned.
					if (publishStatus == PublishStatus.PENDING && taskPaths.size() == 0) {
						doExecuteQuery = false;
					}
				}
			}

			PaginationResponse<Site> response = new PaginationResponse<Site>();
			response.setRequest(siteRequest);

            if (LOGGER.isInfoEnabled()) {
                timer.set("doExecuteQuery");
            }
			List<Site> sites = new ArrayList<Site>();
			long totalCount = 0;

			if (doExecuteQuery) {
				QueryService queryService = null;
				Mode mode = siteRequest.getMode();
				if (mode == Mode.BROWSE) {
					StoreServiceFactory storeServicefactory = StoreServiceFactory.getInstance();
					queryService = (QueryService)storeServicefactory.getService(RequestType.CS_QUERY);
				} else {
					LscsServiceFactory lscsServiceFactory = LscsServiceFactory.getInstance();
					queryService = (QueryService)lscsServiceFactory.getService(RequestType.LSCS_QUERY);
				}

                // Only task entries that are site files are passed on. Example:
                // ["…/s1/default.site", "…/s1/home.page", null] becomes ["…/s1/default.site"]. A
                // null or empty taskPaths yields an empty list, never null.
                List<String> filteredTaskPaths = new ArrayList<String>();
                if (taskPaths != null && taskPaths.size() > 0) {
                    for (String taskPath : taskPaths) {
                        if (taskPath == null || !taskPath.endsWith("default.site")) {
                            continue;
                        }
                        filteredTaskPaths.add(taskPath);
                    }
                }
                
                if (LOGGER.isInfoEnabled()) {
                    timer.set("queryService.querySites");
                }
				PaginationResponse<Site> queryResult = queryService.querySites(csClient, siteRequest, httpServletRequest, filteredTaskPaths);
                if (LOGGER.isInfoEnabled()) {
                    timer.set("queryService.querySites completed");
                }
                
				// A null query result leaves the totals at 0 and the item list empty.
				if (queryResult != null) {
					totalCount = queryResult.getTotalCount();
					sites = queryResult.getItems();
				}
			}
            if (LOGGER.isInfoEnabled()) {
                timer.set("doExecuteQuery completed");
            }

			response.setTotalCount(totalCount);

			response.setCurrentCount(sites.size());

			response.setItems(sites);

			return response;

		} catch (ProjectNotFoundException projectNotFound) {
			throw projectNotFound;
		} catch (CSInvalidQueryException e) {
			LOGGER.error("CSInvalidQueryException.", e);
			throw new TeamsiteServiceException("Service.Parameters.InvalidSearchTerm");
		} catch (CSException e) {
			LOGGER.error("Failed to get sites.", e);
			throw new TeamsiteServiceException("Service.Sites.Error");
		} catch (DocumentException e) {
			LOGGER.error("Failed to parse site file. ", e);
			throw new TeamsiteServiceException("Service.Sites.Error");
		} catch (SAXException e) {
			LOGGER.error("Failed to parse site file. ", e);
			throw new TeamsiteServiceException("Service.Sites.Error");
		} catch (JaxenException e) {
			LOGGER.error("Failed to parse site file. ", e);
			throw new TeamsiteServiceException("Service.Sites.Error");
		} catch (UnsupportedEncodingException e) {
			LOGGER.error("Failed to parse site file. ", e);
			throw new TeamsiteServiceException("Service.Sites.Error");
		} catch (Exception e) {
            LOGGER.error("getNonDeletedSites error", e);
			throw new TeamsiteServiceException("Service.Sites.Error");
		} finally {
            if (LOGGER.isInfoEnabled()) {
                timer.reset();
                LOGGER.info(timer);
            }
		}
	}

	/**
	 * Lists deleted sites. A NEVER or PUBLISHED filter is treated as matching nothing and skips
	 * the query. Other filters fetch active task files, and PENDING with none also skips. It picks
	 * the query service by mode and filters task files exactly as getNonDeletedSites does.
	 */
	private PaginationResponse<Site> getDeletedSites(CSClient csClient,
			SiteRequest siteRequest, HttpServletRequest httpServletRequest)
					throws TeamsiteServiceException {

		List<String> taskPaths = null;
		boolean doExecuteQuery = true;

		try {
			String projectId = siteRequest.getProjectId();
			CSVPath sitesVpath = getSitesVPath(csClient, projectId);

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Get deleted sites for project " + projectId);
				LOGGER.debug("Vpath=" + sitesVpath);
			}

			PublishStatus publishStatus = siteRequest.getPublishStatus();
			if (publishStatus != null) {
				// Unlike the non-deleted path, no sites-folder existence check is made here; the
				// decision rests only on the publish status filter.
				if (publishStatus == PublishStatus.NEVER || publishStatus == PublishStatus.PUBLISHED) {
					doExecuteQuery = false;
				} else {
					taskPaths = getActiveTaskFilesVPath(csClient, projectId);
					if (publishStatus == PublishStatus.PENDING && taskPaths.size() == 0) {
						doExecuteQuery = false;
					}
				}
			}

			PaginationResponse<Site> response = new PaginationResponse<Site>();
			response.setRequest(siteRequest);

			List<Site> deletedSites = new ArrayList<Site>();
			long totalCount = 0;

			if (doExecuteQuery) {
				QueryService queryService = null;
				Mode mode = siteRequest.getMode();
				if (mode == Mode.BROWSE) {
					StoreServiceFactory storeServicefactory = StoreServiceFactory.getInstance();
					queryService = (QueryService)storeServicefactory.getService(RequestType.CS_QUERY);
				} else {
					LscsServiceFactory lscsServiceFactory = LscsServiceFactory.getInstance();
					queryService = (QueryService)lscsServiceFactory.getService(RequestType.LSCS_QUERY);
				}

                List<String> filteredTaskPaths = new ArrayList<String>();
                if (taskPaths != null && taskPaths.size() > 0) {
                    for (String taskPath : taskPaths) {
                        if (taskPath == null || !taskPath.endsWith("default.site")) {
                            continue;
                        }
                        filteredTaskPaths.add(taskPath);
                    }
                }
                
				PaginationResponse<Site> queryResult = queryService.querySites(csClient, siteRequest, httpServletRequest, filteredTaskPaths);

				if (queryResult != null) {
					totalCount = queryResult.getTotalCount();
					deletedSites = queryResult.getItems();
				}
			}

			response.setTotalCount(totalCount);

			response.setCurrentCount(deletedSites.size());

			response.setItems(deletedSites);

			return response;

		} catch (ProjectNotFoundException projectNotFound) {
			throw projectNotFound;
		} catch (CSInvalidQueryException e) {
			LOGGER.error("CSInvalidQueryException.", e);
			throw new TeamsiteServiceException("Service.Parameters.InvalidSearchTerm");
		} catch (CSException e) {
			LOGGER.error("Failed to get sites.", e);
			throw new TeamsiteServiceException("Service.Sites.Error");
		} catch (DocumentException e) {
			LOGGER.error("Failed to parse site file. ", e);
			throw new TeamsiteServiceException("Service.Sites.Error");
		} catch (SAXException e) {
			LOGGER.error("Failed to parse site file. ", e);
			throw new TeamsiteServiceException("Service.Sites.Error");
		} catch (JaxenException e) {
			LOGGER.error("Failed to parse site file. ", e);
			throw new TeamsiteServiceException("Service.Sites.Error");
		} catch (UnsupportedEncodingException e) {
			LOGGER.error("Failed to parse site file. ", e);
			throw new TeamsiteServiceException("Service.Sites.Error");
		} catch (Exception e) {
			LOGGER.error("Failed to get deleted sites. ", e);
			throw new TeamsiteServiceException("Service.Sites.Error");
		}

	}

	/**
	 * Builds a Site bean from a node. A null node, or one that is neither a simple file nor a
	 * hole, yields null, and a hole marks the site as deleted. Basic fields come from the node,
	 * flags from its extended attributes, and preview path and domain from parsed site properties
	 * when a request is given. Locale, ids, description, publish data and migration or revert
	 * state come from the resolved site file.
	 */
	public Site getSite(CSClient csClient, CSFile file, String projectId, HttpServletRequest request) throws CSObjectNotFoundException, CSException, UnsupportedEncodingException, JaxenException, DocumentException, SAXException {

        EventTimer timer = null;
        if (LOGGER.isInfoEnabled()) {
            timer = new EventTimer("getSite");
        }
		if (file == null) {
			return null;
		}

		boolean isDeleted = false;

		if (file instanceof CSSimpleFile) {
			file = (CSSimpleFile) file;
		} else if (file instanceof CSHole) {
			file = (CSHole) file;
			isDeleted = true;
		} else {
			return null;
		}

		// The node is fetched again through the client by its vpath, and every later read uses
		// this fresh siteFile rather than the argument.
		CSFile siteFile = csClient.getFile(file.getVPath());

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("getSites: processing node list with file= "
					+ siteFile + " file.getKind()=" + siteFile.getKind());
		}

        if (LOGGER.isInfoEnabled()) {
            timer.set("populate Site object from site file attributes");
        }
		String vPath = siteFile.getVPath().toString();
		Site site = new Site();
		String siteId = getSiteId(vPath);
		site.setName(siteId);
		site.setId(siteId);
		site.setVPath(vPath);
		site.setModified(siteFile.isModified());
		site.setDeleted(isDeleted);
		site.setCreateDate(siteFile.getCreationDate());
		site.setPrivateToWorkarea(siteFile.isPrivateToWorkarea());
        SiteProperties properties = null;
        
        if (LOGGER.isInfoEnabled()) {
            timer.set("get EA's for site file");
        }
        // A deleted site has no attributes of its own, so they are read from its predecessor. When
        // no predecessor exists, the empty map makes every attribute-based flag below take its
        // default.
        CSSimpleFile eaFile = isDeleted ? getFilePredecessor(siteFile) : (CSSimpleFile) siteFile;
        Map<String, CSExtendedAttribute> eaMap = eaFile == null ? new HashMap<String, CSExtendedAttribute>()
                : getExtendedAttribbutes(eaFile);
        
        if (LOGGER.isInfoEnabled()) {
            timer.set("populate by EA from site file");
        }
        CSExtendedAttribute lsEstudio = eaMap.get("TeamSite/LiveSite/IsEstudio");
        // A missing marker, or any value but "true" ignoring case, makes the site a site-publisher
        // site. Example: missing gives "sitepublisher_site", while "TRUE" gives "estudio_site".
        boolean isSitePublisher = lsEstudio == null || !"true".equalsIgnoreCase(lsEstudio.getValue());
				
        site.setIsSitePublisher(isSitePublisher);
				site.setType(isSitePublisher ? "sitepublisher_site": "estudio_site");
				
        CSExtendedAttribute lsEstudioApp = eaMap.get("TeamSite/LiveSite/IsEstudioApp");
				if (lsEstudioApp != null && "true".equalsIgnoreCase(lsEstudioApp.getValue()))
					site.setLegacyApp(true);
				else
					site.setLegacyApp(false);

        //Check if site is revertible
        CSExtendedAttribute isMigratedEA = eaMap.get("TeamSite/LiveSite/SitePubMigration/status");
        CSExtendedAttribute isRevertibleEA = eaMap.get("TeamSite/LiveSite/SitePubMigration/Revert");
        // A site is revertible only when its migration status is exactly "MigrationComplete" or
        // "InProgress" and its Revert attribute is exactly "true". Example: status "InProgress"
        // with Revert "TRUE" is not revertible, because these comparisons are case-sensitive.
        site.setSiteRevertible(isMigratedEA != null
                && ("MigrationComplete".equals(isMigratedEA.getValue()) || "InProgress".equals(isMigratedEA.getValue()))
                && isRevertibleEA != null && "true".equals(isRevertibleEA.getValue()));
        
        String workareaRelativePath = siteFile.getVPath().getAreaRelativePath().toString();
        site.setWorkareaRelativePath(workareaRelativePath);

		// Lock fields are set only for locked files; an unlocked site keeps the bean's default
		// lock state and null owner.
		boolean isLocked = siteFile.isLocked();

		if (isLocked) {
			site.setLocked(isLocked);
			CSUser lockOwner = siteFile.getLockOwner();
			site.setLockOwner((lockOwner == null) ? null : lockOwner.getName());
		}

		// Preview path and domain are filled only when a request is given and the site is not
		// deleted. Otherwise properties stays null, and the migration flag below is then read as false.
		if (request != null && !isDeleted) {
            if (LOGGER.isInfoEnabled()) {
                timer.set("getSiteProperties");
            }
			// The cast holds because deleted sites never enter this branch. The attribute map
			// fetched above is reused instead of read again.
			properties = getSitePropertiesInternal((CSSimpleFile) siteFile, eaMap);
			if (LOGGER.isInfoEnabled()) {
			    LOGGER.info("properties.getPreviewPath()=" + properties.getPreviewPath());
			}
			site.setPreviewPath(properties.getPreviewPath());
			if (LOGGER.isInfoEnabled()) {
			    LOGGER.info("properties.getDomain()=" + properties.getDomain());
			}
			site.setDomain(properties.getDomain());
		}

		// The modification date ends up as the later of content and attribute change times.
		// Example: content at t1 and attributes at a later t2 give t2.
		Date modDate = siteFile.getContentModificationDate();
		if (modDate != null) {
			site.setModDate(modDate);
		}

		Date attrModDate = siteFile.getAttributeModificationDate();
		if (attrModDate != null && attrModDate.after(modDate)) {
			site.setModDate(attrModDate);
		}

		CSUser lastModified = siteFile.getLastModifier();
		if (lastModified != null) {
			site.setModUser(lastModified.getName());
		}

		// The site file is resolved a second time for the fields below: the live file itself, or
		// for a deleted site the first predecessor reported by the store. If there is no
		// predecessor, all of these fields stay unset.
		CSSimpleFile simpleFile = null;
        
		if (!isDeleted) {
			simpleFile = (CSSimpleFile) siteFile;
		} else {
			CSFileStatus[] preFileStatusArr = siteFile.getPredecessors();
			if (preFileStatusArr.length >= 1 ) {
				CSFileStatus preFileStatus = preFileStatusArr[0];
				CSFile preFile = preFileStatus.getFile();
				simpleFile = (preFile != null) ? (CSSimpleFile) preFile : null;
			}
		}

		if (simpleFile != null) {
            if (LOGGER.isInfoEnabled()) {
                timer.set("get EA's from resolved site file");
            }
            Map<String, CSExtendedAttribute> eaMap2 = getExtendedAttribbutes(simpleFile);
            if (LOGGER.isInfoEnabled()) {
                timer.set("populate by EA");
            }

			CSExtendedAttribute eaLocale = eaMap2.get("G11N/Locale");
			if (eaLocale != null) {
				site.setLocale(eaLocale.value);
			}
			CSExtendedAttribute eaSiteId = eaMap2.get("TeamSite/LiveSite/Id");
			if (eaSiteId != null) {
			    site.setLiveSiteId(eaSiteId.value);
			}
			CSExtendedAttribute eaMasterId = eaMap2.get("TeamSite/LiveSite/MasterSiteId");
			if (eaMasterId != null) {
			    site.setMasterId(eaMasterId.value);
			}

			site.setDescription(xmlUtil.findElementValue(simpleFile, "Site/Description"));

			site.setPublishStatus(getPublishStatus(csClient, simpleFile));

			CSExtendedAttribute pubDateAtt = eaMap2.get("TeamSite/LiveSite/PublishDate");
			String pubDateStr = (pubDateAtt == null) ? null : pubDateAtt.getValue();

			// The PublishDate attribute is parsed as a long, so a value that is not a whole number
			// throws NumberFormatException out of this method.
			if (pubDateStr != null) {
				site.setPublishDate(Long.parseLong(pubDateStr));
			}

            LOGGER.info("properties.isInSitepuMigration()=" + (properties != null && properties.isInSitepuMigration()));
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("properties.isInSitepuMigration()=" + (properties != null && properties.isInSitepuMigration()));
            }
				
            // The migration flag comes from the parsed properties, which exist only for
            // non-deleted sites with a request. In every other case the revert-in-progress flag is
            // derived instead, from a RevertStatus of "InProgress" in any case.
            if (properties != null && properties.isInSitepuMigration()) {
                site.setInSitepubMigration(true);
            }
            else {
                CSExtendedAttribute isSiteRevertInProgress = eaMap2.get("TeamSite/LiveSite/SitePubMigration/RevertStatus");
                if (LOGGER.isInfoEnabled()) {
                    LOGGER.info("getSite EA isSiteRevertInProgress=" + (isSiteRevertInProgress != null ? isSiteRevertInProgress.getValue(): null));
                }
                boolean revertInProgress = isSiteRevertInProgress != null && isSiteRevertInProgress.getValue() != null
                        && "InProgress".equalsIgnoreCase(isSiteRevertInProgress.getValue());
                site.setSiteRevertInProgress(revertInProgress);
            }
		}
        if (LOGGER.isInfoEnabled()) {
            timer.reset();
            LOGGER.info(timer);
        }
		return site;
	}

	/**
	 * Builds a Site bean for a hole, a deleted site entry. It mirrors getSite but takes the
	 * preview path from the hole's area-relative path plus "/default.png". It reads attributes
	 * straight from the predecessor found by getDeletedSitePredecessor and asks for publish status
	 * on the hole itself. A null hole yields null.
	 */
	public Site getDeletedSite(CSClient csClient, CSHole hole) throws CSObjectNotFoundException, CSException, UnsupportedEncodingException, JaxenException, DocumentException, SAXException {

		if (hole == null) {
			return null;
		}

		boolean isDeleted = true;

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("getSites: processing node list with file= "
					+ hole + " file.getKind()=" + hole.getKind());
		}

		String vPath = hole.getVPath().toString();
		Site site = new Site();
		String siteId = getSiteId(vPath);
		site.setName(siteId);
		site.setId(siteId);
		site.setVPath(vPath);
		site.setModified(hole.isModified());
		site.setDeleted(isDeleted);
		site.setCreateDate(hole.getCreationDate());
		site.setPrivateToWorkarea(hole.isPrivateToWorkarea());
		site.setPreviewPath(hole.getVPath().getAreaRelativePath().toString() + "/default.png");
        
        String workareaRelativePath = hole.getVPath().getAreaRelativePath().toString();
        site.setWorkareaRelativePath(workareaRelativePath);
        
		boolean isLocked = hole.isLocked();

		if (isLocked) {
			site.setLocked(isLocked);
			CSUser lockOwner = hole.getLockOwner();
			site.setLockOwner((lockOwner == null) ? null : lockOwner.getName());
		}

		Date modDate = hole.getContentModificationDate();
		if (modDate != null) {
			site.setModDate(modDate);
		}

		CSUser lastModified = hole.getLastModifier();
		if (lastModified != null) {
			site.setModUser(lastModified.getName());
		}

		// The predecessor may come from staging rather than from the hole's history, depending on
		// whether the hole is the site folder or its default.site; see getDeletedSitePredecessor.
		CSSimpleFile simpleFile = getDeletedSitePredecessor(csClient, hole);
		
		if (simpleFile != null) {
			
			CSExtendedAttribute eaLocale = simpleFile.getExtendedAttribute("G11N/Locale");
			if (eaLocale != null) {
				site.setLocale(eaLocale.value);
			}

			CSExtendedAttribute eaSiteId = simpleFile.getExtendedAttribute("TeamSite/LiveSite/Id");
			if (eaSiteId != null) {
				site.setLiveSiteId(eaSiteId.value);
			}
			CSExtendedAttribute eaMasterId = simpleFile.getExtendedAttribute("TeamSite/LiveSite/MasterSiteId");
			if (eaMasterId != null) {
				site.setMasterId(eaMasterId.value);
			}

			CSExtendedAttribute eaIsLegacyApp = simpleFile.getExtendedAttribute("TeamSite/LiveSite/IsEstudioApp");
			if (eaIsLegacyApp != null && "true".equalsIgnoreCase(eaIsLegacyApp.getValue())) {
				site.setLegacyApp(true);
			}

			site.setDescription(xmlUtil.findElementValue(simpleFile, "Site/Description"));

			site.setPublishStatus(getPublishStatus(csClient, hole));

			CSExtendedAttribute pubDateAtt = simpleFile.getExtendedAttribute("TeamSite/LiveSite/PublishDate");
			String pubDateStr = (pubDateAtt == null) ? null : pubDateAtt.getValue();

			if (pubDateStr != null) {
				site.setPublishDate(Long.parseLong(pubDateStr));
			}
		}
		return site;
	}

	/**
	 * Checks that a value is unused across all workarea sites for one field type: "sitename"
	 * compares names, "sitealias" compares directories and "serveraddress" compares host names.
	 * Any other type leaves the response unique. The first clash returns at once, and any failure
	 * becomes SiteServiceException.
	 */
	public UniqueFieldResponse validateForm(CSClient csClient,
			HttpServletRequest request, String projectId, String type,
			String value) throws SiteServiceException {

		UniqueFieldResponse response = new UniqueFieldResponse();
		response.setUnique(true);

		try {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Checking this " + type + " uniqueness: " + value);
			}
			LiveSiteContext lsContext = getLiveSiteContext(csClient, request);
			BusinessSite businessSiteIfc = lsContext.getBusinessSite();
			CSVPath siteVPath = getSitesVPath(csClient, projectId);

			List sites = businessSiteIfc.loadAllWorkareaSites(siteVPath.toString());

            Iterator<com.melvaza.livesite.model.Site> iter = sites.iterator();
            
            while (iter.hasNext()) {
				com.melvaza.livesite.model.Site existingSite = iter.next();
				if (type.equals("sitename")) {
					if (compareBasedOnOS(value, existingSite.getName())) {
						response.setUnique(false);
						return response;
					}
				} else if (type.equals("sitealias")) {
					if (compareBasedOnOS(value, existingSite.getDirectory())) {
						response.setUnique(false);
						return response;
					}
				} else if (type.equals("serveraddress")) {
					for (SiteHost existingHost : (List<SiteHost>) existingSite.getHosts()) {
						String hostName = existingHost.getHostName();
						hostName = this.removeProtocolFromUrl(hostName);
						value = this.removeProtocolFromUrl(value);
						if (value.equalsIgnoreCase(hostName)) {
							response.setUnique(false);
							return response;
						}
					}
				}
			}
		} catch (Exception e) {
			LOGGER.error("Exception in createSites call:", e);
			throw new SiteServiceException("Service.Sites.Create.Error", e);

		}
		return response;
	}

	private String removeProtocolFromUrl(String hostName) {
		if (hostName.contains("://")) {
			hostName = hostName.substring(hostName.indexOf("://") + 3);
		}
		return hostName;
	}

	/**
	 * Wraps a site name as the site-name extended attribute, the form createSite stamps on
	 * default.site.
	 */
	public final CSExtendedAttribute toEA(String name) {
		return getExtendedAttribute("TeamSite/LiveSite/Name", name);
	}

	/**
	 * Resolves <site>/<name>.page to its area-relative path, encodes that path as the page id and
	 * asks the page business API whether the page exists. A null or empty name returns false
	 * without touching the store.
	 */
	private Boolean checkIfPageExists(LiveSiteContext lsContext,
			CSClient csClient, String projectId, String siteId,
			String startPageName) {

		if (startPageName != null && !startPageName.isEmpty()) {

			String startPage = startPageName + ".page";
			String startPageVpath = getSiteVPath(csClient, projectId, siteId).concat(startPage).getAreaRelativePath().toString();
			String startPageId = VPathEncodeUtil.encode(startPageVpath);
			BusinessPage businessPage = lsContext.getBusinessPage();
			CSVPath pageVPath = getPageVPath(csClient, projectId, startPageId);
			if (businessPage.pageExists(pageVPath.toString())) {
				return true;
			}

		}
		return false;
	}

	/**
	 * Loads the site through the site runtime and maps it to SiteProperties. It sets the preview
	 * path to <site folder>/<start page>.png and reads the PN, placeholder, EC, permalink and
	 * source-name attributes from default.site. It takes the migration flag from the site runtime
	 * rather than from the status attribute. A missing site raises the nonexistent-site error.
	 */
	public SiteProperties getSiteProperties(CSClient csClient, String projectId, String siteId, HttpServletRequest request)
			throws SiteServiceException {

        EventTimer timer = null;
        if (LOGGER.isInfoEnabled()) {
            timer = new EventTimer("getSiteProperties: " + siteId);
        }
		try {

		    if (LOGGER.isInfoEnabled()) {
		        timer.set("getLiveSiteContext instance");
		    }
			LiveSiteContext lsContext = getLiveSiteContext(csClient, request);
			if (LOGGER.isInfoEnabled()) {
				timer.set("lsContext.getBusinessSite");
			}
			BusinessSite businessSiteIfc = lsContext.getBusinessSite();
			CSVPath siteVPath = getSiteVPath(csClient, projectId, siteId)
					.concat("default.site");
			if (LOGGER.isInfoEnabled()) {
			    timer.set("businessSiteIfc.getSite");
			}
			com.melvaza.livesite.model.Site site = businessSiteIfc
					.getSite(siteVPath.toString());
			SiteProperties siteProperties = null;
			if (site == null) {
				LOGGER.error("Site not found for project: " + projectId + " and site: " + siteId);
				throw new SiteServiceException("Service.Sites.Nonexistent.Error");
			}
            if (LOGGER.isInfoEnabled()) {
                timer.set("getSitePropertiesFromSite");
            }
			siteProperties = getSitePropertiesFromSite(site);

            // Preview thumbnail path is built from the start page name
            if (LOGGER.isInfoEnabled()) {
                timer.set("site.getStartPage");
            }
			String startPageName = site.getStartPage();
        	// The server part is dropped from the folder path, so the preview path is a
        	// store-relative path. Example: start page "home" gives "<site folder>/home.png".
        	String siteFolderVPath = getSiteVPath(csClient, projectId, siteId).getPathNoServer().toString();
        	siteProperties.setPreviewPath(siteFolderVPath + "/" + startPageName + ".png");

			CSSimpleFile simpleFile = (CSSimpleFile) csClient.getFile(siteVPath);

            if (LOGGER.isInfoEnabled()) {
                timer.set("get EA's from site file");
            }
            Map<String, CSExtendedAttribute> eaMap = getExtendedAttribbutes(simpleFile);
            if (LOGGER.isInfoEnabled()) {
                timer.set("populate properties from site file EA");
            }
            CSExtendedAttribute isPNEnabled = eaMap.get("TeamSite/LiveSite/IsPNEnabled");
			CSExtendedAttribute isPlaceHolderSite = eaMap.get("TeamSite/LiveSite/Apps/PlaceHolderSite");
            CSExtendedAttribute isECEnabled = eaMap.get("isTracked");
            // Boolean.parseBoolean turns a missing value into false and accepts "true" in any
            // case.
            siteProperties.setisECEnabled(Boolean.parseBoolean(isECEnabled != null ? isECEnabled.getValue() : null));
            CSExtendedAttribute isPermalinkEnabled = eaMap.get("TeamSite/LiveSite/IsPermalinkEnabled");
            siteProperties.setIsPermalinkEnabled(Boolean.parseBoolean(isPermalinkEnabled != null ? isPermalinkEnabled.getValue() : null));
            CSExtendedAttribute sourceName = eaMap.get("ecEAAttrs__sourceName");
            siteProperties.setSourceName(sourceName != null ? sourceName.getValue() : null);
            
			if (isPNEnabled != null && isPNEnabled.getValue() != null && isPNEnabled.getValue().equalsIgnoreCase("true")) {
				siteProperties.setIsPNEnabled(true);
			} else {
				siteProperties.setIsPNEnabled(false);
			}
			
			if (isPlaceHolderSite != null && isPlaceHolderSite.getValue() != null && isPlaceHolderSite.getValue().equalsIgnoreCase("true")) {
				siteProperties.setPlaceHolderSite(true);
			} else {
				siteProperties.setPlaceHolderSite(false);
			}

            // check live site properties if site is in-migration or not
			boolean isSiteInMigration = businessSiteIfc.isSiteInMigration(siteVPath.toString());
			siteProperties.setInSitepuMigration(isSiteInMigration);
            if (LOGGER.isInfoEnabled()) {
                timer.set("siteProperties complete");
            }
			return siteProperties;
		} catch (CSException e) {
			LOGGER.error("Exception in accessing LiveSite context for project: "
					+ projectId + " and site: " + siteId, e);
			throw new SiteServiceException("Service.Sites.LiveSite.Error", e);
		} catch (BusinessException e) {
			LOGGER.error(
					"Exception in retrieving site properties for project: "
							+ projectId + " and site: " + siteId, e);
			throw new SiteServiceException("Service.Sites.Retrieval.Error", e);
		} finally {
            if (LOGGER.isInfoEnabled()) {
                timer.reset();
                LOGGER.info(timer);
            }
        }
	}

	/**
	 * Passes an empty name array. getSite and getSiteProperties use this form and then look up
	 * several attribute names in the returned map.
	 */
	public Map<String, CSExtendedAttribute> getExtendedAttribbutes(CSSimpleFile file) throws CSException {
		return getExtendedAttribbutes(file, new String[0]);
	}
	
	/**
	 * A null or empty name list is sent as an empty array, so it behaves exactly like the
	 * one-argument form.
	 */
	public Map<String, CSExtendedAttribute> getExtendedAttribbutes(CSSimpleFile file, List<String> eaNames) throws CSException {
		String[] eaNamesArray = new String[0];
		if (eaNames != null && !eaNames.isEmpty()) {
			eaNamesArray = eaNames.toArray(new String[0]);
		}
		return getExtendedAttribbutes(file, eaNamesArray);
	}
	
	/**
	 * Returns a new map keyed by attribute name on every call. If the store reports a name twice,
	 * the later entry wins.
	 */
	public Map<String, CSExtendedAttribute> getExtendedAttribbutes(CSSimpleFile file, String[] eaNames) throws CSException {
		
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("get EAs for " + file.getVPath());
            LOGGER.info("eaNames=" + (eaNames == null ? "null" : eaNames.length));
        }
		Map<String, CSExtendedAttribute> eas = new HashMap<String, CSExtendedAttribute>();
		CSExtendedAttribute[] eaArray = file.getExtendedAttributes(eaNames);
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("EA's found " + eaArray.length);
        }
        for (CSExtendedAttribute ea : eaArray) {
            eas.put(ea.getName(), ea);
        }
		return eas;
	}

	/**
	 * Returns a SiteProperties holding only the start page and its encoded page id. An unset start
	 * page gives empty properties, a missing site raises the nonexistent-site error and a start
	 * page with no page file raises the invalid-start-page error.
	 */
	public SiteProperties getSiteHomePageId(CSClient csClient,
			String projectId, String siteId, HttpServletRequest request)
			throws SiteServiceException {

		try {
			LiveSiteContext lsContext = getLiveSiteContext(csClient, request);
			BusinessSite businessSiteIfc = lsContext.getBusinessSite();
			CSVPath siteVPath = getSiteVPath(csClient, projectId, siteId);
			CSVPath sitefullVPath = siteVPath.concat("default.site");
			com.melvaza.livesite.model.Site site = businessSiteIfc
					.getSite(sitefullVPath.toString());
			String startPageId = null;
			SiteProperties siteProperties = new SiteProperties();
			if (site == null) {
				LOGGER.error("Site not found for project: " + projectId
						+ " and site: " + siteId);
				throw new SiteServiceException(
						"Service.Sites.Nonexistent.Errorfor project "
								+ projectId + " and site" + siteId);

			}
			String startPageNoSuffix = site.getStartPage();
			if (startPageNoSuffix == null || startPageNoSuffix.isEmpty()) {
				return siteProperties;
			}

			if (!checkIfPageExists(lsContext, csClient, projectId, siteId,
					startPageNoSuffix)) {
				throw new SiteServiceException("Service.Sites.StartPage.Invalid.Error");
			}
			String startPage = startPageNoSuffix + ".page";
			// The id uses the same area-relative-path encoding as checkIfPageExists, so the page
			// found there is the one this id names.
			String startPageVpath = siteVPath.concat(startPage)
					.getAreaRelativePath().toString();
			startPageId = VPathEncodeUtil.encode(startPageVpath);
			siteProperties.setStartPage(site.getStartPage());
			siteProperties.setStartPageId(startPageId);

			return siteProperties;

		} catch (CSException e) {
			LOGGER.error(
					"Exception in accessing LiveSite context for project: "
							+ projectId + " and site: " + siteId, e);
			throw new SiteServiceException("Service.Sites.LiveSite.Error", e);
		} catch (BusinessException e) {
			LOGGER.error(
					"Exception in retrieving site properties for project: "
							+ projectId + " and site: " + siteId, e);
			throw new SiteServiceException("Service.Sites.Retrieval.Error", e);
		}
	}

    /**
     * Builds properties without the site runtime. It parses default.site into a model with
     * loadSite, maps it, sets the preview path from the file's parent folder and applies the
     * already fetched attributes. getSite calls it for every live site when a request is given.
     */
    protected SiteProperties getSitePropertiesInternal(CSSimpleFile siteFile, Map<String, CSExtendedAttribute> eaMap)
			throws SiteServiceException {

        EventTimer timer = null;
        if (LOGGER.isInfoEnabled()) {
            timer = new EventTimer("getSitePropertiesInternal");
        }
		try {
			if (LOGGER.isInfoEnabled()) {
				timer.set("parse site file to Site");
			}
			// Parse the site file directly into a Site object.
			com.melvaza.livesite.model.Site site = loadSite(siteFile);

			if (LOGGER.isInfoEnabled()) {
				timer.set("populate site properties from  Site");
			}
			SiteProperties siteProperties = getSitePropertiesFromSite(site);

			if (LOGGER.isInfoEnabled()) {
				timer.set("get preview thumbnail path");
			}
			String startPageName = site.getStartPage();
			String siteFolderVPath = siteFile.getVPath().getParentPath().getPathNoServer().toString();
			siteProperties.setPreviewPath(siteFolderVPath + "/" + startPageName + ".png");

            if (LOGGER.isInfoEnabled()) {
                timer.set("populate properties from site file EA");
            }
			populateSitePropertiesFromEA(eaMap, siteProperties);
			
            if (LOGGER.isInfoEnabled()) {
                timer.set("siteProperties complete");
            }
			return siteProperties;
		} catch (CSException e) {
			LOGGER.error(
					"Exception in accessing Site properties for project: "
							+ siteFile.getVPath(), e);
			throw new SiteServiceException("Service.Sites.LiveSite.Error", e);
		} finally {
            if (LOGGER.isInfoEnabled()) {
                timer.reset();
                LOGGER.info(timer);
            }
		}
	}

	/*
	 * Builds the Site object directly from the site file data.
	 */
	protected com.melvaza.livesite.model.Site loadSite(CSSimpleFile file)
			throws CSException {
		// The site takes its name from the parent folder name and its path from the parent vpath,
		// and its definition is built from the raw file data.
		CSVPath parent = file.getParent().getVPath();
		com.melvaza.livesite.model.Site s = new com.melvaza.livesite.model.Site(
				parent.getName(), NodeHelper.readFileData(file));
		s.setPath(parent.toString());
		return s;
	}

	/*
	 * General function to populate the site properties from site file extended attributes.
	 */
	protected SiteProperties populateSitePropertiesFromEA(Map<String, CSExtendedAttribute> eaMap, SiteProperties siteProperties)
	throws CSException {

		CSExtendedAttribute isPNEnabled = eaMap.get("TeamSite/LiveSite/IsPNEnabled");
		CSExtendedAttribute isPlaceHolderSite = eaMap.get("TeamSite/LiveSite/Apps/PlaceHolderSite");
        CSExtendedAttribute isECEnabled = eaMap.get("isTracked");
        siteProperties.setisECEnabled(Boolean.parseBoolean(isECEnabled != null ? isECEnabled.getValue() : null));
        CSExtendedAttribute isPermalinkEnabled = eaMap.get("TeamSite/LiveSite/IsPermalinkEnabled");
        siteProperties.setIsPermalinkEnabled(Boolean.parseBoolean(isPermalinkEnabled != null ? isPermalinkEnabled.getValue() : null));
        CSExtendedAttribute sourceName = eaMap.get("ecEAAttrs__sourceName");
        siteProperties.setSourceName(sourceName != null ? sourceName.getValue() : null);
		if (isPNEnabled != null && isPNEnabled.getValue() != null && isPNEnabled.getValue().equalsIgnoreCase("true")) {
			siteProperties.setIsPNEnabled(true);
		} else {
			siteProperties.setIsPNEnabled(false);
		}

		if (isPlaceHolderSite != null && isPlaceHolderSite.getValue() != null && isPlaceHolderSite.getValue().equalsIgnoreCase("true")) {
			siteProperties.setPlaceHolderSite(true);
		} else {
			siteProperties.setPlaceHolderSite(false);
		}
		
        CSExtendedAttribute isInSitepubMigration = eaMap.get("TeamSite/LiveSite/SitePubMigration/status");
		boolean isSiteInMigration = isInSitepubMigration != null && isInSitepubMigration.getValue() != null && "InProgress".equalsIgnoreCase(isInSitepubMigration.getValue());
		siteProperties.setInSitepuMigration(isSiteInMigration);

		return siteProperties;
	}

	private SiteProperties getSitePropertiesFromSite(
			com.melvaza.livesite.model.Site site) {
		SiteProperties siteProperties = new SiteProperties();
		siteProperties.setName(site.getName());
		siteProperties.setDirectory(site.getDirectory());
		siteProperties.setApplicationType(site.getApplicationType());
		siteProperties.setAnalyticsUrl(site.getAnalyticsUrl());
		siteProperties.setDeploymentNode(site.getDeploymentTargetName());
		siteProperties.setDescription(site.getDescription());
		siteProperties.setOptimizationEnabled(site.getIsOptimostEnabled());
		siteProperties.setLayoutType(site.getPageLayoutConfigInfo()
				.getLayoutId());
		siteProperties
				.setLiveSiteAnalyticsEnabled(site.getIsTrackerEnabled());
		siteProperties.setLoginAttributes(site.getSiteLogin().getAttributes());
		siteProperties.setLoginParams(site.getSiteLogin().getConfig());
		siteProperties.setPageType(site.getPageLayoutConfigInfo()
				.getPageTypeId());
		siteProperties.setRuntimeLocationOrConfiguration(site
				.getDeploymentTargetName());

		String serverName = null;
		String domainName = null;
		if (site.getHosts() != null && site.getHosts().size() > 0) {
			serverName = ((SiteHost) site.getHosts().get(0)).getServerName();
			domainName = ((SiteHost) site.getHosts().get(0)).getDomain();
		}

		// A server with a scheme is left as is, and the domain is prefixed only when the server is
		// empty, so both values are never prefixed in one call.
		if (StringUtils.isNotEmpty(serverName) && !StringUtils.contains(serverName, "://")) {
			serverName = "http://" + serverName;
		} else if (StringUtils.isEmpty(serverName) && StringUtils.isNotEmpty(domainName)
				&& !StringUtils.contains(domainName, "://")) {
			domainName = "http://" + domainName;
		}

		siteProperties.setServerName(serverName);
		siteProperties.setDomain(domainName);
		siteProperties.setSiteId(site.getMasterSiteId());
		siteProperties.setWebTrendsProfileId(site.getAnalytics().getProfileId());
        siteProperties.setIsGoogleAnalyticsEnabled(site.getIsGoogleAnalyticsEnabled());
        siteProperties.setGaPropertyId(site.getGaPropertyId());        

		// Meta tags, resources and controllers are appended to the lists the new SiteProperties
		// already holds, so those lists have to exist when it is constructed.
		List<PageMetaTag> pageMetaTags = site.getMetaTags();
		for (PageMetaTag tag : pageMetaTags) {
			siteProperties.getMetaTags().add(
					new SiteMetaTag(tag.getName(), tag.getContent(), tag
							.getMetaTagName(), tag.getMetaTagContent()));
		}

		for (Resource resource : site.getResources()) {
			SiteResource siteResource = new SiteResource(resource.getPath(),
					resource.getType(), resource.getIsEnabled(),
					resource.getIsSiteResource(), resource.getDevices());
			siteProperties.getResources().add(siteResource);
		}

		siteProperties.setOptimostSecure(site.getIsOptimostSecure());
		siteProperties.setStartPage(site.getStartPage());
		siteProperties.setErrorPage(site.getErrorPage());
		siteProperties.setLoginPage(site.getLoginPage());
		siteProperties.setLoginRequired(site.getIsPrivate());
		for (RuntimeController controller : site.getPreControllers()) {
			SiteRuntimeController preController = new SiteRuntimeController(
					controller.getName(), controller.getObject(),
					controller.getMethod(), controller.getScope(),
					controller.getParams());
			siteProperties.getPreControllers().add(preController);
		}

		for (RuntimeController controller : site.getPostControllers()) {
			SiteRuntimeController postController = new SiteRuntimeController(
					controller.getName(), controller.getObject(),
					controller.getMethod(), controller.getScope(),
					controller.getParams());
			siteProperties.getPostControllers().add(postController);
		}

		return siteProperties;
	}

	/**
	 * Folder names hidden from the asset-import tree when they sit directly under the site root;
	 * deeper folders with these names are kept.
	 */
	private static final Set<String> INVALID_DIRS_DEPTH_1 =
			new HashSet<String>(Arrays.asList("templates", "apps"));

	/**
	 * Returns the directory tree under a site folder for asset import. A missing site folder or
	 * any store error becomes SiteServiceException under the folder-retrieval key.
	 */
	public TreeNode getSiteFolderTree(CSClient csClient, String projectId,
			String siteId) {

		try {
			CSVPath siteVPath = getSiteVPath(csClient, projectId, siteId);
			CSDir rootDir = (CSDir) csClient.getRoot().lookupByVPath(siteVPath);
			if (rootDir == null) {
				LOGGER.error("Exception in retrieving site folders for project: "
						+ projectId + " and site: " + siteId);
				throw new SiteServiceException("Service.Sites.Folder.Retrieval.Error");
			}
			// Keep this depth as is, as it affects id of node and therefore the path
			// when path is generated by concatenating id's
			return recurseFolderTreeForAssetImport(rootDir, "", 0);

		} catch (CSInvalidVPathException e) {
			LOGGER.error("Exception in retrieving site folders for project: "
					+ projectId + " and site: " + siteId, e);
			throw new SiteServiceException("Service.Sites.Folder.Retrieval.Error", e);
		} catch (CSException e) {
			LOGGER.error("Exception in retrieving site folders for project: "
					+ projectId + " and site: " + siteId, e);
			throw new SiteServiceException("Service.Sites.Folder.Retrieval.Error", e);
		}
	}

	/**
	 * Builds one tree node per directory and recurses into subdirectories only, skipping files.
	 * Ids are paths: the root is "/", a depth-1 folder "images" becomes "/images", and its child
	 * "icons" becomes "/images/icons". A depth-1 folder named templates or apps returns null and
	 * is left out, and an invalid directory throws RuntimeException.
	 */
	protected TreeNode recurseFolderTreeForAssetImport(CSDir dir, String parent, int depth) throws CSException {
		TreeNode node = null;
		if (!dir.isValid()) {
			throw new RuntimeException("Invalid file " + dir.getVPath());
		}

		// skip designated directories, NOTE: only check if depth == 1
		if (1 == depth && INVALID_DIRS_DEPTH_1.contains(dir.getName())) {
			return null;
		}

		// create node
		node = new TreeNode();

		if (0 == depth) {
			node.setText("/");
			node.setId("/");
		} else {
			node.setText(dir.getName());
			if (1 == depth) {
				node.setId(parent + dir.getVPath().getName());
			} else {
				node.setId(parent + "/" + dir.getVPath().getName());
			}
		}

		node.setCls(TreeNode.CLASSES.folder);

		LOGGER.debug("Recursing into directory: " + dir.getName() + " depth: " + depth);
		CSNode[] children = dir.getChildren();
		// Depth is raised once before the loop, so every child of this directory is visited at
		// depth + 1.
		depth++;
	    for (CSNode childNode : children) {
	        if (childNode instanceof CSDir) {
	        		TreeNode childTreeNode = recurseFolderTreeForAssetImport((CSDir)childNode, node.getId(), depth);
					if (null != childTreeNode) {
						node.addChild(childTreeNode);
					}
	        }
	    }

		return node;
	}

	/**
	 * Always offers java and adds dotnet only when the service itself runs on Windows.
	 */
	public EnumSet<ApplicationType> getApplicationTypes(String projectid) {
		EnumSet<ApplicationType> appTypes = EnumSet.of(ApplicationType.java);
		if (SystemUtils.IS_OS_WINDOWS) {
            appTypes.add(ApplicationType.dotnet);
        }
		return appTypes;
	}

	/**
	 * Fetches a site bean by id, with the request passed along so preview path and domain are
	 * filled. Only a site file whose kind code is 1 is accepted; anything else, or a missing file,
	 * raises the invalid-site error. Failures inside getSite become the invalid-site-file error.
	 */
	public Site getSiteById(CSClient csClient, String projectId, String siteId, SiteRequestBuilder requestBuilder, HttpServletRequest request) throws TeamsiteServiceException {

        EventTimer timer = null;
        if (LOGGER.isInfoEnabled()) {
            timer = new EventTimer("getSiteById: " + siteId);
        }
		Site site = null;
		CSFile siteFile = null;
		try {
            if (LOGGER.isInfoEnabled()) {
                timer.set("getSiteFile");
            }
			siteFile = getSiteFile(projectId, siteId, csClient);
			if (siteFile != null && siteFile.getKind() == 1) {

					try {
                        if (LOGGER.isInfoEnabled()) {
                            timer.set("getSite from siteFile " + siteFile.getVPath());
                        }
						site = getSite(csClient, siteFile, projectId, request);
					} catch (Exception e) {
						LOGGER.error("Error in get Site", e);
						throw new TeamsiteServiceException("Service.Sites.InvalidSiteFile.Error");
					}
			} else {
				LOGGER.error("Site details not found for project: " + projectId + " and site: " + siteId);
				throw new TeamsiteServiceException("Service.Sites.Invalid.Error");
			}
		} catch (CSException e) {
			LOGGER.error("Error getting site file for projectId=" + projectId + " siteId=" + siteId, e);
			throw new TeamsiteServiceException("Service.Sites.Invalid.Error");
		} finally {
            if (LOGGER.isInfoEnabled()) {
                timer.reset();
                LOGGER.info(timer);
            }
		}
		return site;
	}

	/**
	 * Same lookup as getSiteById, but a missing file or one with another kind code returns null
	 * rather than raising an error. Failures surface as SiteServiceException.
	 */
	public Site getSite(String projectId, String siteId, CSClient csClient, HttpServletRequest request) throws SiteServiceException {
		Site site = null;
		LOGGER.debug("Get site for project " + projectId + " site " + siteId);
		try {
			CSFile siteFile = getSiteFile(projectId, siteId, csClient);
			if (siteFile != null) {
				if (siteFile.getKind() == 1) {
					try {
						LOGGER.debug("processing site file " + siteFile.getVPath());
						site = getSite(csClient, siteFile, projectId, request);
					} catch (Exception e) {
						throw new SiteServiceException("Service.Sites.InvalidSiteFile.Error", e);
					}
				}
			}
			return site;
		} catch (CSException e) {
			throw new SiteServiceException("Service.Sites.Invalid.Error", e);
		}
	}

	/**
	 * Saves edited properties. It rebuilds a runtime site model and hands it to updateSite inside
	 * a form carrying both the site folder and the default.site vpaths. It then rewrites the PN
	 * and permalink attributes, persists EC tracking (failures only logged) and returns properties
	 * re-read through getSiteProperties.
	 */
	public SiteProperties updateSiteProperties(CSClient csClient, String projectId, String siteId, 
			SiteProperties updatedSite, HttpServletRequest request) throws SiteServiceException {
		try {
			LiveSiteContext lsContext = getLiveSiteContext(csClient, request);
			BusinessSite businessSiteIfc = lsContext.getBusinessSite();
            ECServiceImpl impl = new ECServiceImpl(csClient);
			CSVPath vPath = getSiteVPath(csClient, projectId, siteId);
			CSVPath siteVPath = vPath.concat("default.site");
			com.melvaza.livesite.model.Site site = getSiteFromSiteProperties(updatedSite);
			com.melvaza.livesite.web.site.form.SiteForm siteForm = new com.melvaza.livesite.web.site.form.SiteForm();
			siteForm.setSite(site);
			siteForm.setVpath(vPath.toString());
			siteForm.setSiteVPath(siteVPath.toString());
			businessSiteIfc.updateSite(siteForm);
			ArrayList<CSExtendedAttribute> attrs = new ArrayList<CSExtendedAttribute>();
			CSExtendedAttribute isPNEnabled;

			// The PN flag is stored as the strings "true" or "false", the form
			// populateSitePropertiesFromEA and getSiteProperties read back.
			if (updatedSite.getIsPNEnabled()) {
				isPNEnabled = getExtendedAttribute(
						"TeamSite/LiveSite/IsPNEnabled", "true");
			} else {
				isPNEnabled = getExtendedAttribute(
						"TeamSite/LiveSite/IsPNEnabled", "false");
			}
			attrs = new ArrayList<CSExtendedAttribute>();
			attrs.add(isPNEnabled);
			CSExtendedAttribute isPermalinkEnabled = getExtendedAttribute(
					"TeamSite/LiveSite/IsPermalinkEnabled",
					String.valueOf(updatedSite.getIsPermalinkEnabled()));
			attrs.add(isPermalinkEnabled);
            ECRequest ecReq = new ECRequest();
            ecReq.setEnabled(updatedSite.getisECEnabled());
            ecReq.setCurrentVPath(siteVPath.toString());
            ecReq.setFileName(updatedSite.getName());
            ecReq.setPathId(siteVPath.getAreaRelativePath().toString());
            ecReq.setProjectId(projectId);
            ecReq.setSourceType("site");
            // The tracking locale comes from the rebuilt model, not from default.site.
            ecReq.setLocaleName(site.getLocale());
            ecReq.setSourceName(updatedSite.getSourceName());
            
            try {
                ((ECService)impl).persistTrackingInfo(ecReq);
            } catch (ECException e) {
                LOGGER.error("Unable to persist EC Tracking data", e);
            }
            
			CSSimpleFile simpleFile = (CSSimpleFile) csClient.getFile(siteVPath);
			simpleFile.setExtendedAttributes(attrs.toArray(new CSExtendedAttribute[attrs.size()]));

			// The result is re-read rather than echoed, so it shows what the site runtime actually
			// stored, including its migration flag.
			return getSiteProperties(csClient, projectId, siteId, request);

		} catch (CSException e) {
			LOGGER.error("Exception in accessing LiveSite context for project: " + projectId + " and site: " + siteId, e);
			throw new SiteServiceException("Service.Sites.LiveSite.Error", e);
		} catch (BusinessException e) {
			LOGGER.error("Exception in updating site properties for project: " + projectId + " and site: " + siteId, e);
			throw new SiteServiceException("Service.Sites.Update.Error", e);
		}
	}

	/**
	 * Maps properties back onto a runtime site model. Fields whose names differ between the two
	 * types, such as deployment node and master site id, along with host, login and layout data,
	 * are copied by hand after the mapper.
	 */
	private com.melvaza.livesite.model.Site getSiteFromSiteProperties(
			SiteProperties siteProperties) {
		com.melvaza.livesite.model.Site site = this.beanMapper.map(
				siteProperties, com.melvaza.livesite.model.Site.class);

		site.setDeploymentTargetName(siteProperties.getDeploymentNode());
		site.setIsOptimostSecure(siteProperties.isOptimostSecure());
		site.setIsPrivate(siteProperties.isLoginRequired());
		site.setMasterSiteId(siteProperties.getSiteId());

		// Set the hosts
		SiteHost siteHost = new SiteHost(siteProperties.getServerName(),
				siteProperties.getDomain());
		// The host is appended to whatever list the mapped model holds, and
		// getSitePropertiesFromSite later reads only the first entry.
		site.getHosts().add(siteHost);

		// Login and page layout configuration
		site.getSiteLogin().setConfig(siteProperties.getLoginParams());
		site.getPageLayoutConfigInfo().setPageTypeId(siteProperties.getPageType());
		site.getPageLayoutConfigInfo().setLayoutId(siteProperties.getLayoutType());
		site.setIsOptimostEnabled(siteProperties.isOptimizationEnabled());

		site.getSiteLogin().setAttributes(siteProperties.getLoginAttributes());

		site.setIsTrackerEnabled(siteProperties.getLiveSiteAnalyticsEnabled());
        site.getAnalytics().setProfileId(siteProperties.getWebTrendsProfileId());
        site.setIsGoogleAnalyticsEnabled(siteProperties.getIsGoogleAnalyticsEnabled());
        site.setGaPropertyId(siteProperties.getGaPropertyId());        
		return site;
	}

	/**
	 * Sets the start page from a page id and saves. It checks that the page file exists, loads the
	 * site, derives the new start page name and keeps the EC, permalink and source-name values
	 * from default.site so the save does not reset them. It then delegates to
	 * updateSiteProperties.
	 */
	public SiteProperties setStartPage(CSClient csClient, String projectId,
			String siteId, String startPageId, HttpServletRequest request)
			throws SiteServiceException {
		try {
			CSVPath pageVpath = getPageVPath(csClient, projectId, startPageId);
			if (csClient.getFile(pageVpath) == null) {
				LOGGER.error("Invalid page input parameter." + projectId
						+ " and site: " + siteId + " and page id:"
						+ pageVpath.getName());
				throw new SiteServiceException("Service.Sites.StartPage.Invalid.Error");
			}
			CSVPath siteVPath = getSiteVPath(csClient, projectId, siteId);

            LiveSiteContext lsContext = getLiveSiteContext(csClient, request);
			BusinessSite businessSite = lsContext.getBusinessSite();
			com.melvaza.livesite.model.Site site = businessSite.getSite(siteVPath.toString());
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Start page: " 
			    + FilenameUtils.removeExtension(pageVpath.getAreaRelativePath().toString().split(siteId + "/")[1]));
			}
			// The name is the area-relative path after "<siteId>/" with its extension removed.
			// Example: "sites/s1/folder/home.page" with site id s1 gives "folder/home". The split
			// treats the id as a regular expression and takes the second part, so the path has to
			// contain "<siteId>/".
			site.setStartPage(FilenameUtils.removeExtension(pageVpath.getAreaRelativePath().toString().split(siteId + "/")[1]));
			CSSimpleFile simpleFile = (CSSimpleFile) csClient.getFile(siteVPath.concat("/").concat("default.site"));
			CSExtendedAttribute isECEnabled = simpleFile.getExtendedAttribute("isTracked");
			CSExtendedAttribute isPermalinkEnabled = simpleFile.getExtendedAttribute("TeamSite/LiveSite/IsPermalinkEnabled");
            CSExtendedAttribute sourceName = simpleFile.getExtendedAttribute("ecEAAttrs__sourceName");
			SiteProperties siteProperties = getSitePropertiesFromSite(site);
			siteProperties.setisECEnabled(Boolean.parseBoolean(isECEnabled.getValue()));
			siteProperties.setIsPermalinkEnabled(Boolean.parseBoolean(isPermalinkEnabled.getValue()));
            siteProperties.setSourceName(sourceName.getValue());
			return updateSiteProperties(csClient, projectId, siteId, siteProperties, request);
		} catch (CSException e) {
			LOGGER.error("Exception in accessing LiveSite context for project: " + projectId + " and site: " + siteId, e);
			throw new SiteServiceException("Service.Sites.LiveSite.Error", e);
		} catch (BusinessException e) {
			LOGGER.error("Exception in updating site properties for project: " + projectId + " and site: " + siteId, e);
			throw new SiteServiceException("Service.Sites.Update.Error", e);
		}
	}

	/**
	 * Renames the start or error page while keeping its folder, then saves. Example: old
	 * "folder/home" and new name "welcome" give "folder/welcome", while old "home" gives
	 * "welcome". When both flags are set only the start page changes, and with neither set the
	 * site is saved unchanged.
	 */
	@Override
    public SiteProperties setErrorOrStartPage(CSClient csClient, String projectId, String siteId, String newName,
            boolean startPage, boolean errorPage, HttpServletRequest request) throws SiteServiceException {
		try {
			CSVPath siteVPath = getSiteVPath(csClient, projectId, siteId);

			LiveSiteContext lsContext = getLiveSiteContext(csClient, request);
			BusinessSite businessSite = lsContext.getBusinessSite();
			com.melvaza.livesite.model.Site site = businessSite.getSite(siteVPath.toString());

			if (startPage) {
				String oldStartPage = site.getStartPage();
				int i = oldStartPage.lastIndexOf('/');
				if (i == -1) {
					site.setStartPage(newName);
				} else {
					String newPage = oldStartPage.substring(0, i).concat("/" + newName);
					site.setStartPage(newPage);
				}
			} else if (errorPage) {
				String oldErrorPage = site.getErrorPage();
				int i = oldErrorPage.lastIndexOf('/');
				if (i == -1) {
					site.setErrorPage(newName);
				} else {
					String newPage = oldErrorPage.substring(0, i).concat("/" + newName);
					site.setErrorPage(newPage);
				}
			}

			SiteProperties siteProperties = getSitePropertiesFromSite(site);
			return updateSiteProperties(csClient, projectId, siteId, siteProperties, request);
		} catch (CSException e) {
			LOGGER.error("Exception in accessing LiveSite context for project: " + projectId + " and site: " + siteId, e);
			throw new SiteServiceException("Service.Sites.LiveSite.Error", e);
		} catch (BusinessException e) {
			LOGGER.error("Exception in updating site properties for project: " + projectId + " and site: " + siteId, e);
			throw new SiteServiceException("Service.Sites.Update.Error", e);
		}
	}

	/**
	 * Finds the live file that preceded a deleted site. For a hole on the site folder, it replaces
	 * "WORKAREA/default" with "STAGING" and appends "/default.site". Example:
	 * "…/WORKAREA/default/sites/s1" becomes "…/STAGING/sites/s1/default.site". For a hole on
	 * default.site it uses the first predecessor. A null argument or no match yields null.
	 */
	public CSSimpleFile getDeletedSitePredecessor(CSClient csClient, CSHole csHole) throws CSException {
		if (csClient == null || csHole == null) {
			return null;
		}

		String holePath = csHole.getVPath().toString();
		CSSimpleFile simpleFile = null;
		if (!holePath.endsWith("default.site")) {
			String simpleFilePath = holePath.replace("WORKAREA/default",
					"STAGING") + "/default.site";
			simpleFile = (CSSimpleFile) csClient.getFile(new CSVPath(simpleFilePath));
			if (simpleFile == null) {
				return null;
			}

		} else {
			CSHole holeFile = (CSHole) csClient.getFile(new CSVPath(holePath));

			CSFileStatus[] preFileStatusArr = holeFile.getPredecessors();
			if (preFileStatusArr == null || preFileStatusArr.length < 1) {
				return null;
			}
			CSFileStatus preFileStatus = preFileStatusArr[0];
			CSFile preFile = preFileStatus.getFile();
			simpleFile = (preFile != null) ? (CSSimpleFile) preFile : null;
		}

		return simpleFile;
	}

    /**
     * Restores deleted sites by updating their folders in the workarea from staging. A null or
     * empty id list returns null. All paths are resolved before any update, so an id without a
     * site vpath aborts the whole batch with nothing changed.
     */
    @Override
    public List<WorkareaUpdateRecord> restoreDeletedSites(CSClient csClient, String projectId, List<String> siteIds)
            throws TeamsiteServiceException {
        if (siteIds == null || siteIds.size() <= 0) {
            return null;
        }
        try {
            CSVPath projectWorkareaVpath = getWorkAreaVPath(csClient, projectId);
            CSWorkarea workarea = csClient.getWorkarea(projectWorkareaVpath, true);
            CSAreaRelativePath[] areaRelativePaths = new CSAreaRelativePath[siteIds.size()];
                        
            for (int i = 0; i < siteIds.size(); i++) {
                String siteId = siteIds.get(i);
                CSVPath siteVPath = getSiteVPath(csClient, projectId, siteId);
                if (siteVPath == null) {
                    LOGGER.error("The request site " + siteId + " does not under the given project " + projectId);
                    throw new TeamsiteServiceException("Service.Site.Restore.Error");
                }
                areaRelativePaths[i] = siteVPath.getAreaRelativePath();
            }
            return updateWorkareaFromStaging(workarea, areaRelativePaths, true);
        } catch (CSException e) {
            LOGGER.error("Exception while restore deleted sites.", e);
            throw new TeamsiteServiceException("Service.Site.Restore.Error", e);
        }
    }

	/**
	 * Lists the enabled segments of a site's site map as beans holding the segment name, enabled
	 * flag, priority and map key. A missing site map is logged as a warning and gives an empty
	 * list; runtime errors raise the segments error.
	 */
	@Override
	public List<SegmentSiteBean> getEnabledSegments(LiveSiteContext lsContext, String projectId, String siteId) throws TeamsiteServiceException {
		ArrayList<SegmentSiteBean> response = new ArrayList<SegmentSiteBean>();

		CSClient csClient = lsContext.getCSClient();

		try {
			BusinessSiteMap bizSiteMap = lsContext.getBusinessSiteMap();
			String siteVPath = this.getSiteVPath(csClient, projectId, siteId).toString();
			String siteMapVPath = VPathHelper.getInstance().getSiteMapVPath(siteVPath);

			if (bizSiteMap.siteMapExists(siteMapVPath)) {
				Map<String, SiteSegment> siteSegments = bizSiteMap.getSiteSegments(siteMapVPath);
				Iterator iterator = siteSegments.entrySet().iterator();

				while(iterator.hasNext()) {
					Map.Entry pair = (Map.Entry) iterator.next();
					SiteSegment siteSegment = (SiteSegment) pair.getValue();
					String id = (String) pair.getKey();

					if (siteSegment.isEnabled()) {
						response.add(new SegmentSiteBean(siteSegment.getSegment().getName(),
										 siteSegment.isEnabled(), siteSegment.getPriority(), id));
					}
				}
			} else {
				LOGGER.warn("site map not found for " + siteVPath);
			}
		} catch (BusinessException e) {
			throw new TeamsiteServiceException("Service.Sites.GetEnabledSegments.Error", e);
		}

		return response;
	}

    /**
     * Reads the migration report stored under this session and report id, and returns a copy
     * holding the report id, total page count and per-template summaries. Template pages are not
     * copied, so the response carries only counts. A missing report, an object of another type or
     * a read failure raises the report-not-found error.
     */
    @Override
    public SitePubMigrationReport getSitepubMigrationTemplates(String reportId, CSClient csClient) {
        try {
            Object ob = WorkingDirectory.getInstance().readSitePubMigrationReport(csClient.getContext().getSessionString(), reportId);
            if (ob == null || !(ob instanceof SitePubMigrationReport)) {
                throw new TeamsiteServiceException("Service.Sitepub.MigrationReport.NotFound.Error");
            }

            SitePubMigrationReport storedReport = (SitePubMigrationReport) ob;
            SitePubMigrationReport response = new SitePubMigrationReport();

            response.setReportId(storedReport.getReportId());
            response.setTotalMigrationPageCount(storedReport.getTotalMigrationPageCount());
            if (storedReport.getTemplates() != null) {
                List<MigrationTemplate> mTemplates = new ArrayList<>();
                for (MigrationTemplate mTemplate : storedReport.getTemplates()) {
                    MigrationTemplate responseTemplate = new MigrationTemplate(mTemplate.getGroupId(), mTemplate.getLayoutCanvasPath(), mTemplate.getLayoutId(), mTemplate.getGroupType());

                    responseTemplate.setPageCount(mTemplate.getPageCount());

                    mTemplates.add(responseTemplate);
                }
                response.setTemplates(mTemplates);
            }

            return response;
        } catch (IOException e) {
            LOGGER.error("Unable to find the temporary sitepub migration report with Id: " + reportId, e);
            throw new TeamsiteServiceException("Service.Sitepub.MigrationReport.NotFound.Error");
        }
    }

    /**
     * Orders pages by area-relative path in plain String order, so the order is case-sensitive and
     * "B/x" sorts before "a/x". A page with a null path makes the comparison throw.
     */
    private Comparator<MigrationPage> migrationPageComparator = new Comparator<MigrationPage>() {
        public int compare(MigrationPage o1, MigrationPage o2) {
            String vpath1 = o1.getAreaRelativePath();
            String vpath2 = o2.getAreaRelativePath();
            return vpath1.compareTo(vpath2);
        }
    };

    /**
     * Copies id, path, migrateable flag, error type and name into new objects, so responses never
     * hand out the report's own page objects.
     */
    private ArrayList<MigrationPage> getResponseMigrationPages(List<MigrationPage> mPages) {
        ArrayList<MigrationPage> pages = new ArrayList<>();
        for (MigrationPage mPage: mPages) {
            MigrationPage responsePage = new MigrationPage();
            responsePage.setId(mPage.getId());
            responsePage.setAreaRelativePath(mPage.getAreaRelativePath());
            responsePage.setMigrateable(mPage.isMigrateable());
            responsePage.setErrorType(mPage.getErrorType());
            responsePage.setName(mPage.getName());
            pages.add(responsePage);
        }
        return pages;
    }
        
    /**
     * Returns one page of a template group's pages from the stored migration report. Offset and
     * limit are clamped into a subList end index. Example with 10 pages: offset 3 and limit 4 give
     * items 3..6, offset 3 and limit -1 give 3..9, offset 12 gives nothing, and offset 0 with
     * limit 20 gives all 10. An unknown group id raises the group-not-found error.
     */
    @Override
    public PaginationResponse<MigrationPage> getSitepubMigrationTemplatePages(String reportId, String templateId, CSClient csClient, int offset, int limit, Order sort) {
        PaginationResponse<MigrationPage> response = new PaginationResponse<>();
        try {
            Object ob = WorkingDirectory.getInstance().readSitePubMigrationReport(csClient.getContext().getSessionString(), reportId);
            if (ob == null || !(ob instanceof SitePubMigrationReport)) {
                throw new TeamsiteServiceException("Service.Sitepub.MigrationReport.NotFound.Error");
            }

            SitePubMigrationReport storedReport = (SitePubMigrationReport) ob;

            List<MigrationTemplate> mTemplates = storedReport.getTemplates();
            MigrationTemplate mTemplate = null;
            if (mTemplates != null) {
                for (MigrationTemplate template: mTemplates) {
                    if (templateId.equals(template.getGroupId())) {
                        mTemplate = template;
                        break;
                    }
                }
            }

            if (mTemplate == null) {
                LOGGER.error("Template group Id not found in the report: " + templateId);
                throw new TeamsiteServiceException("Service.Sitepub.TemplateGroup.NotFound.Error");
            }

            int totalCount = mTemplate.getPages().size();
            
            response.setTotalCount(totalCount);
            
            if (offset > 0) {
                if (offset >= totalCount) {
                    offset = 0;
                    limit = 0;
                }
                if (limit > -1) {
                    limit = Math.min(offset + limit, totalCount);
                }
                else {
                    limit = totalCount;
                }
            }
            else if (limit > -1) {
                offset = 0;
                limit = Math.min(limit, totalCount);
            }
            else {
                offset = 0;
                limit = totalCount;
            }
            
            mTemplate.getPages().subList(offset, limit).sort(new Comparator<MigrationPage>() {
                public int compare(MigrationPage o1, MigrationPage o2) {
                    String vpath1 = o1.getAreaRelativePath();
                    String vpath2 = o2.getAreaRelativePath();
                    return vpath1.compareTo(vpath2);
                }
            });
            
            // ASC and DESC reorder the stored group's own page list before slicing; a null sort
            // slices in the stored order.
            if (sort == Order.ASC) {
                Collections.sort(mTemplate.getPages(), migrationPageComparator);
            }
            else if (sort == Order.DESC) {
                Collections.sort(mTemplate.getPages(), migrationPageComparator.reversed());
            }
            
            List<MigrationPage> pages = getResponseMigrationPages(mTemplate.getPages().subList(offset, limit));
            response.setItems(pages);
            response.setCurrentCount(pages.size());
            return response;
        }
        catch (IndexOutOfBoundsException e) {
            LOGGER.error("Invalid limit or offset: " + offset + ", " + limit, e);
        }
        catch (IOException e) {
            LOGGER.error("Unable to find the temporary sitepub migration report with Id: " + reportId, e);
            throw new TeamsiteServiceException("Service.Sitepub.MigrationReport.NotFound.Error");
        }
        return response;
    }
        
    /**
     * Pages through the report's pages that cannot be migrated, copied first, filtered by error
     * type and always sorted ascending.
     */
    @Override
    public PaginationResponse<MigrationPage> getSitepubMigrationErrorPages(String reportId, CSClient csClient, int offset, int limit, MigrationPage.MigrationErrorType type) {
        try {
            Object ob = WorkingDirectory.getInstance().readSitePubMigrationReport(csClient.getContext().getSessionString(), reportId);
            if (ob == null || !(ob instanceof SitePubMigrationReport)) {
                throw new TeamsiteServiceException("Service.Sitepub.MigrationReport.NotFound.Error");
            }

            SitePubMigrationReport storedReport = (SitePubMigrationReport) ob;

            List<MigrationPage> unmigrateAblePages = getResponseMigrationPages(storedReport.getUnmigrateAblePages());
            
            return filterMigrationPages(offset, limit, type, unmigrateAblePages, Order.ASC);
        }
        catch (IndexOutOfBoundsException e) {
            LOGGER.error("Invalid limit or offset: " + offset + ", " + limit, e);
        }
        catch (IOException e) {
            LOGGER.error("Unable to find the temporary sitepub migration report with Id: " + reportId, e);
            throw new TeamsiteServiceException("Service.Sitepub.MigrationReport.NotFound.Error");
        }
        return new PaginationResponse<MigrationPage>();
    }
    
    /**
     * Filters by error type, with null or all keeping every page, then clamps offset and limit as
     * the template paging does, sorts and slices. With no filter the caller's own list is sorted
     * in place. A null list gives an empty response.
     */
    private PaginationResponse<MigrationPage> filterMigrationPages(int offset, int limit, MigrationPage.MigrationErrorType type,
            List<MigrationPage> migrationPages, Order sort) {
        PaginationResponse<MigrationPage> response = new PaginationResponse<>();
        if (migrationPages == null) {
            return response;
        }
        
        List<MigrationPage> pages = null;
        if (type == null || MigrationPage.MigrationErrorType.all.equals(type)) {
            pages = migrationPages;
        }
        else {
            pages = new ArrayList<MigrationPage>();
            for (MigrationPage mPage: migrationPages) {
                if (mPage.getErrorType().equals(type)) {
                    pages.add(mPage);
                }
            }
        }
        int totalCount = pages.size();
        response.setTotalCount(totalCount);
        
        if (offset > 0) {
            if (offset >= totalCount) {
                offset = 0;
                limit = 0;
            }
            if (limit > -1) {
                limit = Math.min(offset + limit, totalCount);
            }
            else {
                limit = totalCount;
            }
        }
        else if (limit > -1) {
            offset = 0;
            limit = Math.min(limit, totalCount);
        }
        else {
            offset = 0;
            limit = totalCount;
        }
        
        if (sort == Order.ASC) {
            Collections.sort(pages, migrationPageComparator);
        }
        else if (sort == Order.DESC) {
            Collections.sort(pages, migrationPageComparator.reversed());
        }
        // Items are a subList view of the sorted list, not a separate copy.
        response.setItems(pages.subList(offset, limit));
        response.setCurrentCount(response.getItems().size());
        return response;
    }

    /**
     * Pages through pages that could not be reverted, read from a stored revert report, which must
     * have that type; they are filtered by error type and sorted ascending.
     */
    @Override
    public PaginationResponse<MigrationPage> getSitepubRevertErrorPages(String reportId, CSClient csClient, int offset, int limit, MigrationPage.MigrationErrorType type) {
        try {
            Object ob = WorkingDirectory.getInstance().readSitePubMigrationReport(csClient.getContext().getSessionString(), reportId);
            if (ob == null || !(ob instanceof SitePubRevertReport)) {
                throw new TeamsiteServiceException("Service.Sitepub.RevertReport.NotFound.Error");
            }

            SitePubRevertReport storedReport = (SitePubRevertReport) ob;

            List<MigrationPage> unmigrateAblePages = storedReport.getUnRevertiblePages();
            return filterMigrationPages(offset, limit, type, unmigrateAblePages, Order.ASC);
        }
        catch (IndexOutOfBoundsException e) {
            LOGGER.error("Invalid limit or offset: " + offset + ", " + limit, e);
        }
        catch (IOException e) {
            LOGGER.error("Unable to find the temporary sitepub migration report with Id: " + reportId, e);
            throw new TeamsiteServiceException("Service.Sitepub.MigrationReport.NotFound.Error");
        }
        return new PaginationResponse<MigrationPage>();
    }
    
    /**
     * Pages through all pages of a stored revert report. The stored list is first sorted
     * ascending, so a null sort still returns ascending order, while DESC re-sorts it in reverse.
     */
    @Override
    public PaginationResponse<MigrationPage> getSitepubRevertPages(String reportId, CSClient csClient, int offset, int limit, Order sort) {
        try {
            Object ob = WorkingDirectory.getInstance().readSitePubMigrationReport(csClient.getContext().getSessionString(), reportId);
            if (ob == null || !(ob instanceof SitePubRevertReport)) {
                throw new TeamsiteServiceException("Service.Sitepub.RevertReport.NotFound.Error");
            }

            SitePubRevertReport storedReport = (SitePubRevertReport) ob;

            storedReport.getPages().sort(migrationPageComparator);

            List<MigrationPage> pages = storedReport.getPages();
            return filterMigrationPages(offset, limit, null, pages, sort);
        }
        catch (IndexOutOfBoundsException e) {
            LOGGER.error("Invalid limit or offset: " + offset + ", " + limit, e);
        }
        catch (IOException e) {
            LOGGER.error("Unable to find the temporary sitepub migration report with Id: " + reportId, e);
            throw new TeamsiteServiceException("Service.Sitepub.MigrationReport.NotFound.Error");
        }
        return new PaginationResponse<MigrationPage>();
    }
    
    @Override
    public PaginationResponse<MigrationPage> getSitepubRevertErrorTemplates(String reportId, CSClient csClient, int offset, int limit, MigrationPage.MigrationErrorType type) {
        try {
            Object ob = WorkingDirectory.getInstance().readSitePubMigrationReport(csClient.getContext().getSessionString(), reportId);
            if (ob == null || !(ob instanceof SitePubRevertReport)) {
                throw new TeamsiteServiceException("Service.Sitepub.RevertReport.NotFound.Error");
            }

            SitePubRevertReport storedReport = (SitePubRevertReport) ob;

            List<MigrationPage> unmigrateAbleTemplates = storedReport.getUnRevertibleTemplates();
            return filterMigrationPages(offset, limit, type, unmigrateAbleTemplates, Order.ASC);
        }
        catch (IndexOutOfBoundsException e) {
            LOGGER.error("Invalid limit or offset: " + offset + ", " + limit, e);
        }
        catch (IOException e) {
            LOGGER.error("Unable to find the temporary sitepub migration report with Id: " + reportId, e);
            throw new TeamsiteServiceException("Service.Sitepub.MigrationReport.NotFound.Error");
        }
        return new PaginationResponse<MigrationPage>();
    }
    
    /**
     * Pages through the templates of a stored revert report with the requested order. The upfront
     * sort reorders the report's page list; templates are ordered only inside
     * filterMigrationPages.
     */
    @Override
    public PaginationResponse<MigrationPage> getSitepubRevertTemplates(String reportId, CSClient csClient, int offset, int limit, Order sort) {
        try {
            Object ob = WorkingDirectory.getInstance().readSitePubMigrationReport(csClient.getContext().getSessionString(), reportId);
            if (ob == null || !(ob instanceof SitePubRevertReport)) {
                throw new TeamsiteServiceException("Service.Sitepub.RevertReport.NotFound.Error");
            }

            SitePubRevertReport storedReport = (SitePubRevertReport) ob;

            storedReport.getPages().sort(migrationPageComparator);

            List<MigrationPage> templates = storedReport.getTemplates();
            return filterMigrationPages(offset, limit, null, templates, sort);
        }
        catch (IndexOutOfBoundsException e) {
            LOGGER.error("Invalid limit or offset: " + offset + ", " + limit, e);
        }
        catch (IOException e) {
            LOGGER.error("Unable to find the temporary sitepub migration report with Id: " + reportId, e);
            throw new TeamsiteServiceException("Service.Sitepub.MigrationReport.NotFound.Error");
        }
        return new PaginationResponse<MigrationPage>();
    }
    
    /**
     * Resolves which site a page URL belongs to. For a full URL it tries, in order, a folder named
     * by the URL's site id, a site whose SiteDirName attribute equals that id, and a site whose
     * domain or server attribute equals the URL host. It returns at the first hit. A partial URL,
     * no match or any exception leaves siteId null.
     */
    @Override
    public PageUrl getPageUrl(CSClient csClient, String projectId, String pageUrlString, HttpServletRequest request) {
        PageUrl pageUrl = new PageUrl(pageUrlString);
        try {
            if (pageUrl.isFullUrl()) {
                CSVPath sitesVpath = getSitesVPath(csClient, projectId);

                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Get sites for project " + projectId);
                    LOGGER.debug("sitesVpath=" + sitesVpath);
                }

                CSDir sitesDir = (CSDir) csClient.getRoot().lookupByVPath(sitesVpath);
                if (sitesDir == null) {
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("There is no site found for project "
                                + projectId);
                    }
                    pageUrl.setSiteId(null);
                    return pageUrl;
                }

                // The LSCS query service is used here regardless of request mode.
                LscsServiceFactory lscsServiceFactory = LscsServiceFactory.getInstance();
                QueryService queryService = (QueryService)lscsServiceFactory.getService(RequestType.LSCS_QUERY);
                
                String siteId = pageUrl.getSiteId();
                if (siteId != null) {
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("Lookup Site base on project " + projectId + " and site ID " + siteId);
                    }
                    CSVPath siteVPath = sitesVpath.concat(siteId);
                    CSDir siteDir = (CSDir) csClient.getRoot().lookupByVPath(siteVPath);
                    if (siteDir != null) {
                        if (LOGGER.isDebugEnabled()) {
                            LOGGER.debug("Found site for project " + projectId + " by site ID " + siteId);
                        }
                        return pageUrl;
                    }
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("There is no site found for project " + projectId + " and site ID " + siteId);
                    }
                    
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("Lookup Site base on project " + projectId + " and site directory " + siteId);
                    }
                    Map<String, String> eaMap = new HashMap<String, String>();
                    eaMap.put("TeamSite/LiveSite/SiteDirName", siteId);
                    Site site = queryService.querySiteBySiteEAs(csClient, projectId, eaMap, request);
                    if (site != null) {
                        if (LOGGER.isDebugEnabled()) {
                            LOGGER.debug("Found site for project " + projectId + " by site directory " + siteId);
                        }
                        pageUrl.setSiteId(site.getName());
                        return pageUrl;
                    }
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("There is no site found for project " + projectId+ " and site directory " + siteId);
                    }
                }
                
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Lookup Site base on site domain address or server address.");
                }
                // The same host value is offered under both the domain and the server attribute
                // names; how the two are combined is decided by querySiteBySiteEAs.
                Map<String, String> eaMap = new HashMap<String, String>();
                eaMap = new HashMap<String, String>();
                eaMap.put("TeamSite/LiveSite/SiteDomain", pageUrl.getHost());
                eaMap.put("TeamSite/LiveSite/SiteServer", pageUrl.getHost());
                Site site = queryService.querySiteBySiteEAs(csClient, projectId, eaMap, request);
                if (site != null) {
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("Found site for project " + projectId + " by site domain or server address " + pageUrl.getHost());
                    }
                    pageUrl.setSiteId(site.getName());
                    return pageUrl;
                }
                
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("No site found from full page URL.");
                }
            }
            else {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("No site found from partial page URL.");
                }
            }
        } catch (Exception e) {
            LOGGER.error("Exception caught in getPageUrl.", e);
        }
        pageUrl.setSiteId(null);
        return pageUrl;
    }
    
    /**
     * Builds site beans for the given vpaths in input order, skipping paths with no file. Parse
     * failures map to the generic sites error and store failures to the retrieval error.
     */
    @Override
    public List<Site> getSitesfromVPaths(String[] vPaths, CSClient csClient, String projectId, HttpServletRequest request) {

        List<Site> sites = new ArrayList<Site>();
        CSFile siteFile = null;
        int count = 0;
        
        try {
            for (String vpath : vPaths) { 

                siteFile = csClient.getFile(new CSVPath(vpath));
                if (siteFile != null) {
                    Site site = this.getSite(csClient, siteFile, projectId, request);
                    sites.add(site);
                         if (LOGGER.isDebugEnabled()) {
                                 LOGGER.debug("The site with the vpath " + site.getVPath() + "was retrieved successfully");
                         }
                }
            }
            return sites;
            
        } catch (DocumentException e) {
            LOGGER.error("Failed to parse site file. ", e);
            throw new TeamsiteServiceException("Service.Sites.Error");
        } catch (SAXException e) {
            LOGGER.error("Failed to parse site file. ", e);
            throw new TeamsiteServiceException("Service.Sites.Error");
        } catch (JaxenException e) {
            LOGGER.error("Failed to parse site file. ", e);
            throw new TeamsiteServiceException("Service.Sites.Error");
        } catch (UnsupportedEncodingException e) {
            LOGGER.error("UnsupportedEncodingException in getSitesfromVPaths call: Failed to parse site file. ", e);
            throw new TeamsiteServiceException("Service.Sites.Error");
    } catch (CSException e) {
            LOGGER.error("CSException in getSitesfromVPaths call: Unable to retrieve all sites from their respective vpaths", e);
            throw new SiteServiceException("Service.Sites.Retrieval.Error", e);
        }
    }

    /**
     * Builds the site beans first, so the export sees the same fields getSite fills for a
     * request-bearing call.
     */
    @Override
    public byte[] exportResults(String[] vPaths, CSClient csClient, ExportFormat format, String projectId, HttpServletRequest request) {

        List<Site> sites = getSitesfromVPaths(vPaths, csClient, projectId, request);
        return ExportUtil.export(format, sites);
    }

    /**
     * Submits the templates just copied into a site as one job. Each source path is reduced to the
     * part after "globalsite" and before "#" and appended to the site vpath. Example:
     * "…/globalsite/templates/a.template#x" becomes "<site>/templates/a.template". Only .template
     * files enter the job, and every failure is logged rather than thrown.
     */
    @Override
    public void submitTemplateFiles(CSClient csClient, String name, CSDir siteTemplateDir, List<String> templatesPathList) {
        CSSimpleFile siteTemplateFile = null;
        BaseJob submitForm = null;
        JobStatus jobStatus = null;
        List<String> filesList = new ArrayList<String>();
        WorkflowService workflowService = new WorkflowServiceImpl();
        try {
            // The site folder is the template folder's parent, so the copied templates are looked
            // up under the site rather than in the global source.
            String siteVPath = siteTemplateDir.getParent().getVPath().toString();
            String templatePath = "";
            if (siteTemplateDir != null) {

                for (String path : templatesPathList) {
                    templatePath = siteVPath.concat(path.split("globalsite")[1].split("#")[0]);
                    siteTemplateFile = (CSSimpleFile) csClient.getFile(new CSVPath(templatePath));
                    if (siteTemplateFile.getName().endsWith(".template")) {
                        filesList.add(siteTemplateFile.getVPath().getAreaRelativePath().toString());
                    }
                }
                
                // The job's area comes from the last file looked up in the loop, so at least one
                // template path is needed; with none, the failure is only logged.
                submitForm = new BaseJob();
                submitForm.setAreavpath(siteTemplateFile.getVPath().getArea()
                        .toString());
                submitForm.setCreator(name);
                submitForm.setFiles(filesList.toArray(new String[0]));
                submitForm.setNoDependencies(false);
                submitForm.setOverride(true);
                submitForm.setReviewer(null);
                jobStatus = workflowService.submitJob(csClient, submitForm);
            }
        } catch (Exception e) {
            LOGGER.error("Failed to submit templates imported ", e);
        }

    }

    /**
     * Returns the layouts of the allowed page type whose id matches ignoring case. The last match
     * wins, and no match gives an empty list.
     */
    private List<LayoutInfo> getLayout(String projectId, String id) {
        List<PageTypeInfo> pageTypeList = getAllowedPageTypes(projectId);
        List<LayoutInfo> layout = new ArrayList<LayoutInfo>();
        for (PageTypeInfo pageInfo :pageTypeList) {
            if (pageInfo.getId().equalsIgnoreCase(id)) {
                layout = pageInfo.getLayouts();
            }
        }
        return layout;
    }
    /**
     * Copies framework files for the imported templates into the workarea. For each html5 layout
     * whose framework name is a key of frameworkMap, it picks the framework's css path and, if
     * that file is absent, creates the folder chain and copies the framework folder from the
     * global workarea. It then copies the grid resources and, when missing, jquery.min.js. Any
     * failure raises TemplateServiceException.
     */
    @Override
    public void copyLayoutFiles(CSClient csClient, String siteWADirPath, String projectId, Map<String, String> frameworkMap) {
        try {
            String globalWAPath = VPathHelper.getInstance().getGlobalWorkarea().toString();
            CSDir globalFrameworkDir = null;
            CSDir sourceDir = null;
            CSNode layoutDir = null;
            CSSimpleFile frameworkFile = null;
            CSDir prjDir = (CSDir) getWorkAreaDir(csClient, projectId);
            List<LayoutInfo> layouts =getLayout(projectId,"html5");
            for (LayoutInfo layout : layouts) {
                String frameworkName = layout.getFrameWorkName();
                if (frameworkMap.containsKey(frameworkName)) {
                    String waPath = siteWADirPath;
                    String waDirPath = "";
                    String filePath = "";
                    // The last framework path containing "/css" is used. Example:
                    // ["/fw/x/js/app.js", "/fw/x/css/main.css"] gives "/fw/x/css/main.css". With
                    // no such path, filePath stays empty and the existence check looks up the
                    // workarea folder itself.
                    for (String path : layout.getFrameWorkPath().toArray(new String[layout.getFrameWorkPath().size()])) {
                        if (path.indexOf("/".concat("css")) != -1) {
                            filePath = path;
                        }
                    }
                    CSSimpleFile sFile = (CSSimpleFile) csClient.getFile(new CSVPath(siteWADirPath.concat(filePath)));
                    if (sFile == null) {
                        // The folder part before "/css" is created level by level under the
                        // project workarea. Example: "/fw/x" creates "/fw", then "/fw/x", when the
                        // node is missing or has kind code 3.
                        String layoutPath = filePath.split("/".concat("css"))[0];
                        
                        for (String dir : layoutPath.split("/")) {
                            if (StringUtils.isNotBlank(dir)) {
                                waDirPath = waDirPath.concat("/").concat(dir);
                                waPath = waPath.concat("/").concat(dir);
                                layoutDir = csClient.getFile(new CSVPath(waPath));
                                if (layoutDir == null || layoutDir.getKind() == 3) {
                                    prjDir.createChildDirectory(waDirPath);                                  
                                }
                            }
                        } 
                        waPath = siteWADirPath.concat(layoutPath);                  
                        layoutDir = (CSNode) csClient.getFile(new CSVPath(waPath));
                        frameworkFile = (CSSimpleFile) csClient.getFile(new CSVPath(globalWAPath.concat(filePath))); 
                        if (frameworkFile != null) {                    
                            // Two levels above the css file is the framework folder. Example:
                            // "/fw/x/css/main.css" gives the global "/fw/x".
                            globalFrameworkDir = (CSDir) frameworkFile.getParent().getParent();
                            // Stores named "default" use the store's own copy into the layout
                            // folder's parent; other stores copy into the layout folder with
                            // NodeHelper.xcopy.
                            if (layoutDir.getVPath().getStoreName().equals("default")) {
                                globalFrameworkDir.copy(layoutDir.getParent().getVPath(), true);
                                }
                                else {
                                        CSDir targetlayoutDir = (CSDir) csClient.getFile(new CSVPath(layoutDir.getVPath()));
                                        NodeHelper.xcopy(globalFrameworkDir, targetlayoutDir); 
                                }  
                        } else {
                        LOGGER.info("layout files not found for selected layout " + frameworkName);                    
                        }
                    }
                }
            }
            // The grid resources always come from "/iwov-resources/grid" in the global workarea,
            // copied with the same store-name rule as the frameworks.
            String gridPath = "/".concat("iwov-resources");
            String globalGridPath = globalWAPath.concat(gridPath.concat("/").concat("grid"));                  
            sourceDir = (CSDir) csClient.getFile(new CSVPath(globalGridPath));
            if (prjDir.getVPath().getStoreName().equals("default")) {
                sourceDir.copy(prjDir.getVPath().concat(gridPath), true);
            } else {
                CSDir targetPrjDir = (CSDir) NodeHelper.createDir(csClient, prjDir.getVPath().concat(gridPath).concat("grid"));                 
                NodeHelper.xcopy(sourceDir, targetPrjDir); 
            }
            // The scripts/jQuery target folder is created every time, but the global scripts are
            // copied only when jquery.min.js is missing, so an existing project copy is left
            // alone.
            CSDir targetDir = (CSDir) NodeHelper.createDir(csClient, prjDir.getVPath().concat(gridPath).concat("scripts").concat("jQuery"));           
            CSFile csfile = csClient.getFile(targetDir.getVPath().concat("jquery.min.js"));
            if (csfile == null) {
                String jQueryPath = globalWAPath.concat(gridPath.concat("/").concat("scripts").concat("/").concat("jQuery"));                  
                sourceDir = (CSDir) csClient.getFile(new CSVPath(jQueryPath));
                if (targetDir.getVPath().getStoreName().equals("default")) {
                    sourceDir.copy(targetDir.getVPath().getParentPath(), true);
                }
                else {                       
                    NodeHelper.xcopy(sourceDir, targetDir);	                   
                }
            }     
        } catch (Exception e) {
            LOGGER.error("Failed to import layout dependencies", e);
            throw new TemplateServiceException("Service.Template.Import.Dependent.Error");
        }
    }
}
