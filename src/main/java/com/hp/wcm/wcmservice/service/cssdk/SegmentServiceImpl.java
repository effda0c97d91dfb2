/*
 * Reads and writes which sites have a given segment rule enabled. Each method takes the segment
 * vpath and derives from it the segment's rule name and its work area vpath. It then gets
 * BusinessSite and BusinessSiteMap from a context and walks the work area's editable sites. The
 * paginated methods build that context from the servlet request through getLiveSiteContext, while
 * the form-based methods use LiveSiteContextServiceFactory with the client alone. Reads keep only
 * sites whose site map exists, and writes call enableSingleSegment once for each submitted site.
 */
package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;
import com.hp.wcm.wcmservice.model.SegmentForm;
import com.hp.wcm.wcmservice.model.SiteSegmentBean;
import com.hp.wcm.wcmservice.request.TargetingRequest;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.hp.wcm.wcmservice.utils.VPathEncodeUtil;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSExtendedAttribute;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.livesite.business.BusinessSite;
import com.melvaza.livesite.business.BusinessSiteMap;
import com.melvaza.livesite.common.business.BusinessException;
import com.melvaza.livesite.common.web.BeanList;
import com.melvaza.livesite.iw.servlet.LiveSiteContext;
import com.melvaza.livesite.json.JsonUtils;
import com.melvaza.livesite.model.Site;
import com.melvaza.livesite.model.rule.SiteSegment;
import com.melvaza.livesite.system.RulesFileType;
import com.melvaza.livesite.util.VPathHelper;
import com.melvaza.wcm.service.livesite.LiveSiteContextService;
import com.melvaza.wcm.service.livesite.LiveSiteContextServiceFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SegmentServiceImpl extends SegmentService {

	private static final Log LOGGER = LogFactory
			.getLog(SegmentServiceImpl.class);

	/** The Constant SITE_NAME. */
	private static final String SITE_NAME = "siteName";
	/**
	 * Message key that saveSegmentSite returns under "updateError" when anything in the update
	 * fails.
	 */
	private static final String MESSAGE_RESOURCE_ERROR_ENABLE_DISABLE = "Segment.Error.EnableDisable";

	/**
	 * Load all sites in which this segment is enabled or disabled
	 * 
	 * @param csClient
	 * @param projectId
	 * @param segmentId
	 * @param request 
	 * @return PaginationResponse<SiteSegmentBean>
	 * @throws TeamsiteServiceException
	 */
	@Override
	public PaginationResponse<SiteSegmentBean> loadSegmentSites(
			CSClient csClient, String projectId, String segmentId, HttpServletRequest request) {
		try {
			// The decoded segment id is appended to the project's work area vpath after a "/", so
			// an id decoding to "a/b" gives "<work area vpath>/a/b".
			final String segmentVpath = getWorkArea(csClient, projectId)
					.getVPath().toString().concat("/").concat(VPathEncodeUtil.decode(segmentId));
			String segmentRuleName = RulesFileType.SEGMENT
					.getRuleName(segmentVpath);
			// The area vpath is recovered from the segment vpath, so only sites in the segment's
			// own work area are listed.
			String workareaVpath = VPathHelper.getInstance().getAreaVPath(
					segmentVpath);
			LiveSiteContext lsContext = getLiveSiteContext(csClient, request);
			BusinessSite bizSite = lsContext.getBusinessSite();
			BusinessSiteMap bizSiteMap = lsContext.getBusinessSiteMap();
			BeanList lvBeans = bizSite.getEditableSites(workareaVpath);
			List<String> siteVPaths = lvBeans.getValues();
			PaginationResponse<SiteSegmentBean> result = new PaginationResponse<SiteSegmentBean>();
			List<SiteSegmentBean> sites = new ArrayList<SiteSegmentBean>();
			CSFile siteFile;
			for (String siteVPath : siteVPaths) {
				// Each site's "default.site" file is read only to check the placeholder extended
				// attribute, and it is cast to CSSimpleFile to reach that attribute.
				siteFile = csClient.getFile(new CSVPath(siteVPath + "/"
						+ "default.site"));
				CSExtendedAttribute placeholderSite = ((CSSimpleFile) siteFile)
						.getExtendedAttribute("TeamSite/LiveSite/Apps/PlaceHolderSite");
				String siteMapVPath = VPathHelper.getInstance()
						.getSiteMapVPath(siteVPath);
				// Placeholder sites are skipped
				if (bizSiteMap.siteMapExists(siteMapVPath)
						&& (placeholderSite == null
								|| placeholderSite.getValue() == null || "false"
								.equalsIgnoreCase(placeholderSite.getValue()))) {
					// The site is kept only when its site map exists and the placeholder attribute
					// is absent, has a null value, or equals "false" ignoring case; any other
					// value skips the site.
					Site site = bizSite.getSite(siteVPath);
					if (LOGGER.isDebugEnabled()) {
						LOGGER.debug("siteMapVPath " + siteMapVPath
								+ "  segmentRuleName:" + segmentRuleName);
					}

					SiteSegment siteSegment = bizSiteMap
							.getSiteSegmentByRuleName(siteMapVPath,
									segmentRuleName);
					SiteSegmentBean bean = new SiteSegmentBean();
					// When the site map has no SiteSegment for this rule, the segment counts as
					// disabled.
					bean.setIsEnabled(siteSegment != null?siteSegment.isEnabled():false);
					bean.setId(site.getName());
					bean.setName(site.getName());
					bean.setSiteId(site.getId());
					StringBuffer buffer = new StringBuffer();

					// The preview path is the site vpath without server, plus "/<startPage>.png",
					// or "/default.png" when the start page is empty; a start page "home" gives
					// "<path>/home.png".
					buffer.append(new CSVPath(site.getVPath())
							.getPathNoServer().toString());
					String startPage = site.getStartPage();
					if(!startPage.isEmpty()) {
					    buffer.append("/"+startPage+".png");
					} else {
					    buffer.append("/default.png");
					}
					
					bean.setPreviewPath(buffer.toString());
					sites.add(bean);
				}

			}

			// No paging is applied, so both the current and total counts equal the number of sites
			// that passed the filter.
			result.setCurrentCount(sites.size());
			result.setTotalCount(sites.size());
			result.setItems(sites);
			return result;

		} catch (BusinessException e) {
			// BusinessException and CSException are both wrapped with the same error key.
			throw new TeamsiteServiceException("Service.Targeting.EnableDisable.error",e);
		} catch (CSException e) {
			throw new TeamsiteServiceException("Service.Targeting.EnableDisable.error",e);
		}
	}

	/**
	 * Uses the same site filter as loadSegmentSites but does not exclude placeholder sites, and it
	 * takes the segment vpath from the form undecoded. Each result is a map with the keys
	 * "selected", "siteId" and SITE_NAME.
	 */
	@Override
	public List<Map<String, Object>> getSegmentSites(final CSClient csClient,
			final SegmentForm segmentForm) throws IOException, ServletException {

		final String segmentVpath = segmentForm.getVpath();
		final String segmentRuleName = RulesFileType.SEGMENT
				.getRuleName(segmentVpath);
		final String workareaVpath = VPathHelper.getInstance().getAreaVPath(
				segmentVpath);
		final LiveSiteContextService lsContext = LiveSiteContextServiceFactory
				.getInstance(csClient);
		final BusinessSite bizSite = lsContext.getBusinessSite();

		final BusinessSiteMap bizSiteMap = lsContext.getBusinessSiteMap();

		final BeanList lvBeans = bizSite.getEditableSites(workareaVpath);

		final List<String> siteVPaths = lvBeans.getValues();
		// Capacity is sized for every editable site, but the filtered list can be shorter.
		final List<Map<String, Object>> segmentSites = new ArrayList<Map<String, Object>>(
				siteVPaths.size());

		for (final String siteVPath : siteVPaths) {
			final String siteMapVPath = VPathHelper.getInstance()
					.getSiteMapVPath(siteVPath);

			if (bizSiteMap.siteMapExists(siteMapVPath)) {
				// Initial capacity 3 matches the three keys put below.
				final Map<String, Object> siteSegmentBean = new HashMap<String, Object>(
						3);
				final Site site = bizSite.getSite(siteVPath);

				final SiteSegment siteSegment = bizSiteMap
						.getSiteSegmentByRuleName(siteMapVPath, segmentRuleName);

				siteSegmentBean.put("selected", siteSegment != null?siteSegment.isEnabled():false);
				siteSegmentBean.put("siteId", site.getId());
				siteSegmentBean.put(SITE_NAME, site.getName());
				segmentSites.add(siteSegmentBean);
			}
		}
		return segmentSites;

	}

	/**
	 * Expects JSON with a "segmentSites" array whose objects carry a Boolean "selected" and a
	 * String "siteId". Each id is matched against the work area's editable sites by id, and the
	 * segment is enabled or disabled in that site's site map. Returns an empty map on success.
	 */
	@Override
	public Map<String, String> saveSegmentSite(final CSClient csClient,
			final SegmentForm segmentForm) throws IOException, ServletException {
		final Map<String, String> messages = new HashMap<String, String>();

		try {
			final String segmentVpath = segmentForm.getVpath();
			final String segmentRuleName = RulesFileType.SEGMENT
					.getRuleName(segmentVpath);
			final String workareaVpath = VPathHelper.getInstance()
					.getAreaVPath(segmentVpath);
			final Map<String, List<Map<String, Object>>> data = new HashMap<String, List<Map<String, Object>>>();
			// fromJson fills the data map in place instead of returning a new one.
			JsonUtils.fromJson(segmentForm.getJson(), data);
			final LiveSiteContextService lsContext = LiveSiteContextServiceFactory
					.getInstance(csClient);
			final BusinessSite bizSite = lsContext.getBusinessSite();
			final BusinessSiteMap bizSiteMap = lsContext.getBusinessSiteMap();

			final Map<String, Site> sites = bizSite
					.getEditableSitesById(workareaVpath);
			for (Map<String, Object> bean : data.get("segmentSites")) {
				final Boolean enabled = (Boolean) bean
						.get("selected");
				final String siteId = (String) bean.get("siteId");
				final Site site = sites.get(siteId);
				final String siteVpath = site.getVPath();
				final String siteMapVpath = VPathHelper.getInstance()
						.getSiteMapVPath(siteVpath);
				bizSiteMap.enableSingleSegment(siteMapVpath, segmentRuleName,
						enabled);
			}
		} catch (Exception e) {
			// Any exception from parsing, lookup or update stops the loop and becomes this single
			// message.
			messages.put("updateError", MESSAGE_RESOURCE_ERROR_ENABLE_DISABLE);
		}
		return messages;
	}
	
	/**
	 * Update enable/disable status for all sites for this segment
	 * 
	 * @param csClient, segmentRequest, request
	 * @throws TeamsiteServiceException
	 * @return PaginationResponse<SiteSegmentBean> 
	 */
	@Override
	public PaginationResponse<SiteSegmentBean> saveSegmentSites(CSClient csClient,
			TargetingRequest segmentRequest, HttpServletRequest request){
		// Unlike loadSegmentSites, the segment vpath is used as given, with no decoding step.
		final String segmentVpath = segmentRequest.getVpath();
		final String segmentRuleName = RulesFileType.SEGMENT
				.getRuleName(segmentVpath);
		final String workareaVpath = VPathHelper.getInstance().getAreaVPath(
				segmentVpath);
		LiveSiteContext lsContext;
		try {
			// Only the context lookup is guarded here, and its CSException is rethrown as
			// TeamsiteServiceException.
			lsContext = getLiveSiteContext(csClient, request);
		} catch (CSException e) {
			throw new TeamsiteServiceException("Service.Targeting.EnableDisable.error",e);
		}
		BusinessSite bizSite = lsContext.getBusinessSite();
		BusinessSiteMap bizSiteMap = lsContext.getBusinessSiteMap();
		
		final Map<String, Site> sites = bizSite
				.getEditableSitesById(workareaVpath);
		PaginationResponse<SiteSegmentBean> result = new PaginationResponse<SiteSegmentBean>();
		List<SiteSegmentBean> siteList = new ArrayList<SiteSegmentBean>();
		// Submitted beans are applied in request order and echoed back unchanged in the response.
		for (SiteSegmentBean siteBean : segmentRequest.getSegmentSites()) {
			final Boolean enabled = siteBean.getIsEnabled();
			final String siteId = siteBean.getSiteId();
			final Site site = sites.get(siteId);
			final String siteVpath = site.getVPath();
			final String siteMapVpath = VPathHelper.getInstance()
					.getSiteMapVPath(siteVpath);
			bizSiteMap.enableSingleSegment(siteMapVpath, segmentRuleName,
					enabled);
			siteList.add(siteBean);
		}
		
		// Only the current count is set here, and the total count is not assigned.
		result.setCurrentCount(siteList.size());
		result.setItems(siteList);
		return result;
	}

}
