/*
 * Turns request objects for sites, hybrid apps and packages, templates, assets, content items,
 * pages, components, modules, forms, targeting files, work data and folder trees into CSSDK
 * queries, and workflow task requests into task query XML strings. Each query builder takes a
 * fresh selector from getStandardSelector, adds the attributes its caller reads, collects
 * constraints in a list, joins them with a CSAndConstraint, and adds an order-by built from the
 * request's sort key. Sort keys pass through queryMetadataMap to a store attribute name, and
 * typeInfoMap decides whether that attribute is standard or extended. An unknown key falls back to
 * the content modification date. Free-text searches go through getItemNameRegex, which turns '*'
 * wildcards into an escaped regex. The class keeps no instance state; the two static maps are
 * filled once when the class loads and only read afterwards.
 */
package com.hp.wcm.wcmservice.service.cssdk.util;

import com.hp.wcm.wcmservice.request.AssetRequest;
import com.hp.wcm.wcmservice.request.BaseRequest;
import com.hp.wcm.wcmservice.request.BaseTemplateRequest;
import com.hp.wcm.wcmservice.request.ComponentRequest;
import com.hp.wcm.wcmservice.request.EUFormRequest;
import com.hp.wcm.wcmservice.request.HybridAppPackageRequest;
import com.hp.wcm.wcmservice.request.HybridAppRequest;
import com.hp.wcm.wcmservice.request.ModuleRequest;
import com.hp.wcm.wcmservice.request.Order;
import com.hp.wcm.wcmservice.request.PageRequest;
import com.hp.wcm.wcmservice.request.PublishStatus;
import com.hp.wcm.wcmservice.request.RequestFilter;
import com.hp.wcm.wcmservice.request.RequestType;
import com.hp.wcm.wcmservice.request.SiteRequest;
import com.hp.wcm.wcmservice.request.TargetingRequest;
import com.hp.wcm.wcmservice.request.TemplateRequest;
import com.hp.wcm.wcmservice.request.WorkDataRequest;
import com.hp.wcm.wcmservice.request.WorkFlowTaskRequest;
import com.hp.wcm.wcmservice.service.AssetTypeService;
import com.hp.wcm.wcmservice.service.cssdk.AssetService;
import com.hp.wcm.wcmservice.service.cssdk.CommonFunctionsServiceImpl;
import com.hp.wcm.wcmservice.service.cssdk.StoreService;
import com.hp.wcm.wcmservice.service.cssdk.StoreServiceFactory;
import com.hp.wcm.wcmservice.service.cssdk.WorkDataService;
import com.hp.wcm.wcmservice.utils.VPathUtils;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.query.CSAndConstraint;
import com.melvaza.cssdk.common.query.CSAttributeCase;
import com.melvaza.cssdk.common.query.CSComparisonConstraint;
import com.melvaza.cssdk.common.query.CSConstraint;
import com.melvaza.cssdk.common.query.CSDataType;
import com.melvaza.cssdk.common.query.CSInfoType;
import com.melvaza.cssdk.common.query.CSMatchesConstraint;
import com.melvaza.cssdk.common.query.CSNotConstraint;
import com.melvaza.cssdk.common.query.CSOperator;
import com.melvaza.cssdk.common.query.CSOrConstraint;
import com.melvaza.cssdk.common.query.CSOrderAttribute;
import com.melvaza.cssdk.common.query.CSOrderBy;
import com.melvaza.cssdk.common.query.CSQuery;
import com.melvaza.cssdk.common.query.CSSelector;
import com.melvaza.cssdk.common.query.CSSelectorAttribute;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.model.SubmitStatus;
import com.melvaza.ui.teamsite.filesys.context.DirectoryContentsFilterContext;
import com.melvaza.ui.teamsite.workflow.WFQuery;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class converts request parameters to special query strings and CSSDK
 * CSQuery objects
 * 
 */
public class CSQueryBuilder {
	/**
	 * Store attribute name to attribute kind (STANDARD or EXTENDED). Selectors and order
	 * attributes look up their info type here. Every sort fallback also checks this map: a request
	 * sort key whose mapped attribute is absent here is replaced by contentModificationDate. For
	 * example, "priority" maps to "priority" in queryMetadataMap, but it is not registered here,
	 * so a CSQuery sorted by "priority" falls back to modification date.
	 */
	private static Map<String, CSInfoType> typeInfoMap = new HashMap<String, CSInfoType>();

	/**
	 * Request-facing sort and field keys to store attribute names. Keys absent from this map make
	 * the sort lookups return null, which triggers the modDate fallback. More than one key can
	 * resolve to the same attribute; siteName and appName both resolve to the same name attribute.
	 */
	private static Map<String, String> queryMetadataMap;

	public static final boolean INCLUDE = true;

	public static final boolean EXCLUDE = false;

	private static final Log LOGGER = LogFactory.getLog(CSQueryBuilder.class);

	static {
		// Standard file-system attributes. buildCSOrderBy passes no data type and no case rule for
		// these, so the store applies its own ordering for each.
		typeInfoMap.put("vpath", CSInfoType.STANDARD);
		typeInfoMap.put("name", CSInfoType.STANDARD);
		typeInfoMap.put("kind", CSInfoType.STANDARD);
		typeInfoMap.put("size", CSInfoType.STANDARD);
		typeInfoMap.put("lockOwner", CSInfoType.STANDARD);
		typeInfoMap.put("lockComment", CSInfoType.STANDARD);
		typeInfoMap.put("contentModificationDate", CSInfoType.STANDARD);
		typeInfoMap.put("creationDate", CSInfoType.STANDARD);
		typeInfoMap.put("lockCreationDate", CSInfoType.STANDARD);
		typeInfoMap.put("attributeModificationDate", CSInfoType.STANDARD);
		typeInfoMap.put("lastModifier", CSInfoType.STANDARD);
		typeInfoMap.put("owner", CSInfoType.STANDARD);
		typeInfoMap.put("group", CSInfoType.STANDARD);
		typeInfoMap.put("lockAreaName", CSInfoType.STANDARD);
		typeInfoMap.put("areaRelativePath", CSInfoType.STANDARD);
		typeInfoMap.put("canEdit", CSInfoType.STANDARD);
		typeInfoMap.put("readable", CSInfoType.STANDARD);
		typeInfoMap.put("revisionNumber", CSInfoType.STANDARD);
		typeInfoMap.put("isNonDeletedDir", CSInfoType.STANDARD);
		typeInfoMap.put("isDeleted", CSInfoType.STANDARD);
		typeInfoMap.put("locked", CSInfoType.STANDARD);
		typeInfoMap.put("modified", CSInfoType.STANDARD);
		typeInfoMap.put("privateToWorkarea", CSInfoType.STANDARD);
		typeInfoMap.put("isDeletedDir", CSInfoType.STANDARD);
		typeInfoMap.put("isDeletedOrNonDeletedDir", CSInfoType.STANDARD);
		typeInfoMap.put("isDeletedSymlink", CSInfoType.STANDARD);
		typeInfoMap.put("isDeletedOrNonDeletedSymlink", CSInfoType.STANDARD);

		// Extended attributes. buildCSOrderBy orders any attribute registered as EXTENDED as a
		// case-insensitive string, whatever its real content, so dates stored here sort as text.
		typeInfoMap.put("TeamSite/LiveSite/Name", CSInfoType.EXTENDED);
		typeInfoMap.put("TeamSite/LiveSite/Id", CSInfoType.EXTENDED);
		typeInfoMap.put("TeamSite/LiveSite/MasterSiteId", CSInfoType.EXTENDED);
		typeInfoMap.put("TeamSite/LiveSite/Description", CSInfoType.EXTENDED);
		typeInfoMap.put("TeamSite/LiveSite/Apps/CreateFromExternalURL", CSInfoType.EXTENDED);
		typeInfoMap.put("TeamSite/LiveSite/PublishDate", CSInfoType.EXTENDED);
		typeInfoMap.put("G11N/Locale", CSInfoType.EXTENDED);
		typeInfoMap.put("G11N/TranslationStatus", CSInfoType.EXTENDED);
		typeInfoMap.put("G11N/Localizable", CSInfoType.EXTENDED);

		// Registered as STANDARD, so sorting on dueDate produces an order attribute with no data
		// type or case rule.
		typeInfoMap.put("due_date", CSInfoType.STANDARD);

		typeInfoMap.put("TeamSite/LiveSite/Type", CSInfoType.EXTENDED);
		typeInfoMap.put("activationtime", CSInfoType.EXTENDED);
		
		typeInfoMap.put("TeamSite/LiveSite/Html2Template", CSInfoType.EXTENDED);
		
		typeInfoMap.put("TeamSite/LiveSite/Apps/ExternalURL", CSInfoType.EXTENDED);
		
		typeInfoMap.put("Projects", CSInfoType.EXTENDED);
		
		typeInfoMap.put("FormRootPath", CSInfoType.EXTENDED);
	}

	static {
		// Filled in a separate static block after typeInfoMap. Lookups join the two maps: a
		// request key is first translated here and the result is then checked in typeInfoMap.
		queryMetadataMap = new HashMap<String, String>();
		queryMetadataMap.put("name", "name");
		queryMetadataMap.put("modDate", "contentModificationDate");
		queryMetadataMap.put("modUser", "lastModifier");
		queryMetadataMap.put("modified", "modified");
		queryMetadataMap.put("createDate", "creationDate");
		queryMetadataMap.put("deleted", "isDeleted");
		queryMetadataMap.put("locked", "locked");
		queryMetadataMap.put("locale", "G11N/Locale");
		queryMetadataMap.put("siteName", "TeamSite/LiveSite/Name");
		queryMetadataMap.put("siteId", "TeamSite/LiveSite/Name");
		queryMetadataMap.put("appName", "TeamSite/LiveSite/Name");
		queryMetadataMap.put("liveSiteId", "TeamSite/LiveSite/Id");
		queryMetadataMap.put("masterId", "TeamSite/LiveSite/MasterSiteId");
		queryMetadataMap.put("description", "TeamSite/LiveSite/Description");
		queryMetadataMap.put("publishDate", "TeamSite/LiveSite/PublishDate");

		queryMetadataMap.put("siteType", "TeamSite/LiveSite/Type");
		queryMetadataMap.put("privateToWorkarea", "privateToWorkarea");
		queryMetadataMap.put("vpath", "vpath");
		queryMetadataMap.put("areaRelativePath", "areaRelativePath");

		queryMetadataMap.put("priority", "priority");
		queryMetadataMap.put("dueDate", "due_date");

		queryMetadataMap.put("activationTime", "activationtime");
	}

	/**
	 * Build rest sites query for Production Mgmt from Project Mgmt
	 */
	public CSQuery buildSitesQuery(SiteRequest siteRequest, List<String> taskPaths,
			boolean isFilterByMasterLocale) {

		// The site selector adds the site-specific extended attributes to the standard set, so
		// every returned row carries locale, publish date and site identifiers.
		CSSelector attrSelector = buildSiteCSSelector();

		List<CSConstraint> constraints = new ArrayList<CSConstraint>();
		// Live simple files only; everything else added below narrows this set further, because
		// all entries end up in one AND.
		constraints.add(CSQueryConstraintBuilder.SIMPLE_FILE_KIND_CONSTRAINT);
		String siteQuery = siteRequest.getQuery();
		// Anchored at the end, so "my-default.site" would also match; the name must end with
		// default.site.
		String siteRegex = "default\\.site$";
		if (StringUtils.isEmpty(siteQuery)) {

			CSConstraint nameConstraint = CSQueryConstraintBuilder.buildNameMatchConstraint(siteRegex);

			if (nameConstraint != null) {
				constraints.add(nameConstraint);
			}
		} else {
			// On Windows the separator is written as two backslash characters, which in a regex
			// matches one literal backslash; on other systems it is a plain slash.
			String pathSeparator = SystemUtils.IS_OS_WINDOWS ? "\\\\" : "/";
			String vpathRegex = getItemNameRegex("sites" + pathSeparator, siteQuery, pathSeparator + siteRegex);
			CSConstraint vpathConstraint = CSQueryConstraintBuilder.buildVPathConstraint(vpathRegex);
			if (vpathConstraint != null) {
				constraints.add(vpathConstraint);
			}
		}
		// Returns null for an empty locale, so no locale filter is added. With master-locale
		// filtering, items that have no locale at all also pass.
		CSConstraint localeConstraint = getLocaleConstraint(isFilterByMasterLocale, siteRequest.getLocale());
		if (localeConstraint != null) {
			constraints.add(localeConstraint);
		}

		// Publish filtering needs the task paths: NEVER and CHANGED also exclude files in active
		// tasks, and PENDING keeps only those files.
		PublishStatus publishStatus = siteRequest.getPublishStatus();
		if (publishStatus != null) {
			// Get constraint on publish status
			CSConstraint publishStatusConstraint = getPublishConstraint(publishStatus, taskPaths);
			if (publishStatusConstraint != null) {
				constraints.add(publishStatusConstraint);
			}
		}

		// add constraint on LS sites
		constraints.add(CSQueryConstraintBuilder.LS_SITE_CONSTRAINT);
		
		// add exclusion constraints from the request filters
		constraints.addAll(buildFilterContraints(siteRequest));
		

		// Every collected constraint must hold; an empty list cannot occur here because the kind
		// and LiveSite constraints are always added.
		CSAndConstraint constraint = new CSAndConstraint(constraints.toArray(new CSConstraint[0]));
		// Sort falls back to modification date when the request sort is missing or unknown; see
		// getSiteSortMetadata.
		CSQuery query = new CSQuery(attrSelector, constraint, buildSiteCSOrderBy(siteRequest));
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("buildSitesQuery: query = " + query.toString());
		}
		return query;
	}

	/**
	 * Lists deleted site files (holes) that are still modified, meaning the deletion has not been
	 * submitted. Each row is either a default.site hole or the sites directory itself. Publish
	 * status only matters when task paths exist: PENDING keeps holes inside task paths, any other
	 * status drops them. Unlike buildSitesQuery, it adds no locale, LiveSite or request-filter
	 * constraints.
	 */
	public CSQuery buildDeletedSitesQuery(SiteRequest siteRequest, List<String> taskPaths, List<String> areaRelativePaths) {
		CSSelector attrSelector = buildSiteCSSelector();
		List<CSConstraint> constraints = new ArrayList<CSConstraint>();
		// HOLE and MODIFIED together select deletions that have not yet been submitted.
		constraints.add(CSQueryConstraintBuilder.HOLE_CONSTRAINT); // isDeleted
		constraints.add(CSQueryConstraintBuilder.MODIFIED_CONSTRAINT); // modified

		{
			// OR group: a hole named default.site, or the sites directory hole, so a whole deleted
			// sites folder is reported too.
			List<CSConstraint> nameDirConstraints = new ArrayList<CSConstraint>();
			String siteRegex = "default\\.site$";

			// || name == 'default.site'
			CSMatchesConstraint nameConstraint = new CSMatchesConstraint("name", siteRegex, CSAttributeCase.DEFAULT);
			nameDirConstraints.add(nameConstraint);

			nameDirConstraints.add(CSQueryConstraintBuilder.SITES_DIR_CONSTRAINT);

			CSOrConstraint nameDirConstraint = new CSOrConstraint(nameDirConstraints.toArray(new CSConstraint[0]));

			constraints.add(nameDirConstraint);
		}
		{
			// Skipped when there are no task paths or no publish status; in that case all matching
			// holes are returned regardless of task membership.
			if (taskPaths != null && taskPaths.size() > 0) {
				// Apply filter constraint basing on publish status
				// argument
				CSConstraint areaRelativePathsConstraint = null;

				PublishStatus publishStatus = siteRequest.getPublishStatus();

				if (publishStatus != null) {
					if (publishStatus == PublishStatus.PENDING) {
						// INCLUDE REVISIONS
						areaRelativePathsConstraint = CSQueryConstraintBuilder
								.buildAreaRelativePathConstraint(taskPaths);
					} else {
						// EXCLUDE REVISIONS
						areaRelativePathsConstraint = CSQueryConstraintBuilder
								.buildExcludeAreaRelativePathConstraint(taskPaths);
					}
					constraints.add(areaRelativePathsConstraint);
				}
			}
		}
		{
			// Independent of the task-path filter above; when both are present, a row must satisfy
			// both.
			if (areaRelativePaths != null && areaRelativePaths.size() > 0) {
				// Apply filter constraint on area relative paths
				CSConstraint areaRelativePathsConstraint = CSQueryConstraintBuilder
						.buildAreaRelativePathConstraint(areaRelativePaths);
				constraints.add(areaRelativePathsConstraint);
			}
		}
		{
			String siteQuery = siteRequest.getQuery();
			// Empty or null search text adds no path restriction.
			if (StringUtils.isNotEmpty(siteQuery)) {
				String pathSeparator = SystemUtils.IS_OS_WINDOWS ? "\\\\" : "/";
				String siteRegex = "default\\.site$";
				String vpathRegex = getItemNameRegex("sites" + pathSeparator, siteQuery, pathSeparator + siteRegex);
				CSConstraint vpathConstraint = CSQueryConstraintBuilder.buildVPathConstraint(vpathRegex);
				if (vpathConstraint != null) {
					constraints.add(vpathConstraint);
				}
			}
		}

		CSAndConstraint constraint = new CSAndConstraint(constraints.toArray(new CSConstraint[0]));
		CSQuery query = new CSQuery(attrSelector, constraint, buildSiteCSOrderBy(siteRequest));
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("buildDeletedSitesQuery: query = " + query.toString());
		}
		return query;
	}

	/**
	 * Query for the staging service to get all related sites.
	 * 
	 * Matches files named default.site, restricted either to the given area
	 * relative paths or, when none are given, to the site query, and
	 * optionally to the requested locale.
	 * 
	 * @param siteRequest
	 * @param areaRelativePaths
	 * @return the staging sites query
	 */
	public CSQuery buildSitesQueryForStaging(SiteRequest siteRequest, List<String> areaRelativePaths) {
		// select all attributes from the query
		CSSelector attrSelector = buildSiteCSSelector();
		// Unlike the other site queries, no kind constraint is added, so holes and live files
		// named default.site can both match.
		List<CSConstraint> constraints = new ArrayList<CSConstraint>();
		// name == 'default.site'
		String siteRegex = "default\\.site$";
		// CSAttributeCase.DEFAULT leaves the case rule to the store.
		CSMatchesConstraint nameConstraint = new CSMatchesConstraint("name", siteRegex, CSAttributeCase.DEFAULT);
		constraints.add(nameConstraint);
		// areaRelativePath == ''
		if (areaRelativePaths != null && areaRelativePaths.size() > 0) {
			// One exact comparison per path, joined with OR, so the query returns sites whose area
			// relative path equals any listed path.
			List<CSConstraint> areaRelativePathConstraints = new ArrayList<CSConstraint>();
			for (String areaRelativePath : areaRelativePaths) {
				// Required for proper computation of the query on windows.
				// teamsite does not accept more than one separator \\\\ on
				// windows
				if (File.separator.equals("\\")) {
					// Exact EQUALS comparisons need a single backslash, unlike the doubled
					// backslashes used in regex constraints.
					areaRelativePath = areaRelativePath.replace('/', '\\');
				}
				// The value is XML-escaped because the constraint is serialised into a query
				// document; a path containing & or < would otherwise break it.
				CSConstraint cst = new CSComparisonConstraint("areaRelativePath", CSInfoType.STANDARD, null, null, null,
						CSOperator.EQUALS, VPathUtils.escapeXml(areaRelativePath));
				areaRelativePathConstraints.add(cst);

			}
			CSOrConstraint areaRelativePathConstraint = new CSOrConstraint(areaRelativePathConstraints
					.toArray(new CSConstraint[0]));
			constraints.add(areaRelativePathConstraint);
		} else {
			// The site search text is used only when no area relative paths are given; a non-empty
			// path list overrides it.
			String siteQuery = siteRequest.getQuery();
			if (StringUtils.isNotEmpty(siteQuery)) {
				String pathSeparator = SystemUtils.IS_OS_WINDOWS ? "\\\\" : "/";
				String vpathRegex = getItemNameRegex("sites" + pathSeparator, siteQuery, pathSeparator + siteRegex);
				CSMatchesConstraint vpathConstraint = new CSMatchesConstraint("vpath", vpathRegex,
						CSAttributeCase.INSENSITIVE);
				if (vpathConstraint != null) {
					constraints.add(vpathConstraint);
				}
			}
		}
		// Uses buildLocaleConstrain, not getLocaleConstraint, so the literal locale "null" means
		// "items without a locale" here.
		CSConstraint localeConstraint = buildLocaleConstrain(siteRequest.getLocale());
		if (localeConstraint != null) {
			constraints.add(localeConstraint);
		}
		CSAndConstraint constraint = new CSAndConstraint(constraints.toArray(new CSConstraint[0]));
		CSQuery query = new CSQuery(attrSelector, constraint, buildSiteCSOrderBy(siteRequest));
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("buildSitesQueryForStaging: query = " + query.toString());
		}
		return query;
	}

	/**
	 * Builds a new selector on each call, so adding attributes never leaks between queries. It has
	 * the twelve standard attributes plus publish date, locale, translation status, LiveSite name,
	 * id, master site id and site type.
	 */
	private CSSelector buildSiteCSSelector() {
		CSSelector attrSelector = getStandardSelector();

		// Info types come from typeInfoMap; each key used here is registered there as EXTENDED.
		CSSelectorAttribute attrPublishDate = new CSSelectorAttribute("TeamSite/LiveSite/PublishDate", typeInfoMap
				.get("TeamSite/LiveSite/PublishDate"), null, -1);
		CSSelectorAttribute attrLocale = new CSSelectorAttribute("G11N/Locale", typeInfoMap.get("G11N/Locale"), null,
				-1);

		CSSelectorAttribute attrTranslationStatus = new CSSelectorAttribute("G11N/TranslationStatus", typeInfoMap
				.get("G11N/TranslationStatus"), null, -1);

		CSSelectorAttribute attrLsName = new CSSelectorAttribute("TeamSite/LiveSite/Name", typeInfoMap
				.get("TeamSite/LiveSite/Name"), null, -1);
		CSSelectorAttribute attrLsId = new CSSelectorAttribute("TeamSite/LiveSite/Id", typeInfoMap
				.get("TeamSite/LiveSite/Id"), null, -1);

		CSSelectorAttribute attrMasterid = new CSSelectorAttribute("TeamSite/LiveSite/MasterSiteId", typeInfoMap
				.get("TeamSite/LiveSite/MasterSiteId"), null, -1);
		CSSelectorAttribute attrSiteType = new CSSelectorAttribute("TeamSite/LiveSite/Type", typeInfoMap
				.get("TeamSite/LiveSite/Type"), null, -1);

		attrSelector.addAttribute(attrPublishDate);
		attrSelector.addAttribute(attrLocale);
		attrSelector.addAttribute(attrTranslationStatus);
		attrSelector.addAttribute(attrLsName);
		attrSelector.addAttribute(attrLsId);

		attrSelector.addAttribute(attrMasterid);
		attrSelector.addAttribute(attrSiteType);
		return attrSelector;
	}

	/**
	 * Resolves the site sort key in two steps. "name" becomes "areaRelativePath", because a site's
	 * name comes from its folder. "id" becomes "siteId". The result is then looked up in
	 * queryMetadataMap. For example, sort "name" gives areaRelativePath, and sort "publishDate"
	 * gives the publish-date extended attribute. A null sort, or a key such as "size" that has no
	 * mapping, gives contentModificationDate.
	 */
	private String getSiteSortMetadata(SiteRequest siteRequest) {
		String sort = siteRequest.getSort();
		String sortMetadata = null;

		if (sort != null) {
			if (sort.equals("name")) { // Site name is determined by
									// vpath, so sort by vpath
				sort = "areaRelativePath";
			} else if (sort.equals("id")) {
				sort = "siteId";
			}
			sortMetadata = queryMetadataMap.get(sort);

		}

		// Also rejects mapped names that typeInfoMap does not know, because buildCSOrderBy needs
		// their info type.
		if (sortMetadata == null || typeInfoMap.get(sortMetadata) == null) {
			sortMetadata = queryMetadataMap.get("modDate");
		}
		return sortMetadata;
	}

	/**
	 * Sorts ascending only for Order.ASC; a null or DESC order sorts descending.
	 */
	private CSOrderBy buildSiteCSOrderBy(SiteRequest siteRequest) {

		String sortMetadata = getSiteSortMetadata(siteRequest);

		return buildCSOrderBy(sortMetadata, siteRequest.getOrder() == Order.ASC);
	}

	/**
	 * Builds a primary order attribute and, unless it already is contentModificationDate, a
	 * secondary one on contentModificationDate in the same direction as a tie-breaker. Example:
	 * "name" ascending gives [name asc, contentModificationDate asc]; "contentModificationDate"
	 * descending gives that single attribute. sortMetadata must not be null, because of the equals
	 * call; every caller applies the modDate fallback first.
	 */
	private CSOrderBy buildCSOrderBy(String sortMetadata, boolean ascending) {
		CSOrderBy orderBy = null;

		// For a name missing from typeInfoMap this is null, and the order attribute is then built
		// with no info type.
		CSInfoType infoType = typeInfoMap.get(sortMetadata);
		CSDataType dataType = null;
		CSAttributeCase attCase = null;
		// Standard attributes keep null data type and case so the store applies its own
		// comparison.
		if (infoType == CSInfoType.EXTENDED) {
			// For all EAs assume string attribute treated case-insensitively
			dataType = CSDataType.STRING;
			attCase = CSAttributeCase.INSENSITIVE;
		}
		CSOrderAttribute orderAttr = new CSOrderAttribute(sortMetadata, infoType, dataType, null, attCase, ascending);
		CSOrderAttribute orderAttr2 = null;
		if (!sortMetadata.equals("contentModificationDate")) {
			orderAttr2 = new CSOrderAttribute("contentModificationDate", typeInfoMap.get("contentModificationDate"),
					null, null, null, ascending);
		}
		if (orderAttr2 != null) {
			orderBy = new CSOrderBy(new CSOrderAttribute[] { orderAttr, orderAttr2 });
		} else {
			orderBy = new CSOrderBy(new CSOrderAttribute[] { orderAttr });
		}
		return orderBy;
	}

	/**
	 * Three outcomes. A null or empty locale gives null, meaning no filter. The text "null" in any
	 * case gives NOT(locale != null), which matches items with no locale. Any other value gives a
	 * case-insensitive equality, so "en_US" also matches "EN_us".
	 */
	private CSConstraint buildLocaleConstrain(String locale) {
		CSConstraint localeConstraint = null;
		if (locale != null) {
			// Lets a client ask for unlocalised items without sending an actual null.
			if (locale.equalsIgnoreCase("null")) {
				CSConstraint localeNotNullConstraint = new CSComparisonConstraint("G11N/Locale", CSInfoType.EXTENDED,
						CSDataType.STRING, null, null, CSOperator.NOT_EQUALS, null);
				localeConstraint = new CSNotConstraint(localeNotNullConstraint);
			} else if (locale.length() > 0) {
				localeConstraint = new CSComparisonConstraint("G11N/Locale", CSInfoType.EXTENDED, CSDataType.STRING,
						null, CSAttributeCase.INSENSITIVE, CSOperator.EQUALS, locale);
			}
		}
		return localeConstraint;
	}

	/**
	 * Build rest sites query for fetching mobile apps from Production Mgmt
	 * 
	 * @param appRequest
	 * @param taskPaths
	 * @return the hybrid apps query
	 */
	public CSQuery buildHybridAppsQuery(HybridAppRequest appRequest, List<String> taskPaths) {

		// Selector adds publish date, the LiveSite name and the create-from-external-URL flag to
		// the standard set.
		CSSelector attrSelector = getStandardSelector();
		CSSelectorAttribute attrPublishDate = new CSSelectorAttribute("TeamSite/LiveSite/PublishDate", typeInfoMap
				.get("TeamSite/LiveSite/PublishDate"), null, -1);
		attrSelector.addAttribute(attrPublishDate);

		CSSelectorAttribute attrLsName = new CSSelectorAttribute("TeamSite/LiveSite/Name", typeInfoMap
				.get("TeamSite/LiveSite/Name"), null, -1);
		attrSelector.addAttribute(attrLsName);

		// Read by callers to tell apps created from an external URL apart from others.
		CSSelectorAttribute createFromExternalUrl = new CSSelectorAttribute(
				"TeamSite/LiveSite/Apps/CreateFromExternalURL", typeInfoMap
						.get("TeamSite/LiveSite/Apps/CreateFromExternalURL"), null, -1);
		attrSelector.addAttribute(createFromExternalUrl);

		List<CSConstraint> constraints = new ArrayList<CSConstraint>();

		// simple files named default.app
		constraints.add(CSQueryConstraintBuilder.SIMPLE_FILE_KIND_CONSTRAINT);
		String appQuery = appRequest.getQuery();
		// Without search text, any live default.app file matches; with text, the vpath regex below
		// replaces this name filter.
		String appRegex = "default\\.app$";
		if (StringUtils.isEmpty(appQuery)) {
			CSConstraint nameConstraint = CSQueryConstraintBuilder.buildNameMatchConstraint(appRegex);
			if (nameConstraint != null) {
				constraints.add(nameConstraint);
			}
		} else {
			String pathSeparator = SystemUtils.IS_OS_WINDOWS ? "\\\\" : "/";
			// Matches sites/<site folder>/apps/ with any site folder name, so apps of every site
			// are searched. On Windows the separators become escaped backslashes.
			String prefix = "sites" + pathSeparator + "([^/]*)" + pathSeparator + "apps" + pathSeparator;
			String vpathRegex = getItemNameRegex(prefix, appQuery, pathSeparator + appRegex);
			CSConstraint vpathConstraint = CSQueryConstraintBuilder.buildVPathConstraint(vpathRegex);
			if (vpathConstraint != null) {
				constraints.add(vpathConstraint);
			}
		}
		// Submit, not publish, status filters apps; NEVER and CHANGED also exclude files in active
		// tasks.
		SubmitStatus submitStatus = appRequest.getSubmitStatus();
		if (submitStatus != null) {
			// Get constraint on submit status
			CSConstraint submitStatusConstraint = getSubmitConstraint(submitStatus, taskPaths);
			if (submitStatusConstraint != null) {
				constraints.add(submitStatusConstraint);
			}
		}

		// query on StudioSite
		constraints.add(CSQueryConstraintBuilder.LS_ESTUDIO_CONSTRAINT);

		// build and-constraint
		CSAndConstraint constraint = new CSAndConstraint(constraints.toArray(new CSConstraint[0]));

		// sort parameter
		String sort = appRequest.getSort();
		String sortMetadata = null;
		if (sort != null) {
			// "name" sorts by the app's name attribute rather than the file name, since every app
			// file is called default.app.
			if (sort.equals("name")) {
				sort = "appName";
			}
			sortMetadata = queryMetadataMap.get(sort);
		}

		// An unknown or unmapped key falls back to modification date.
		if (sortMetadata == null || typeInfoMap.get(sortMetadata) == null) {
			sortMetadata = queryMetadataMap.get("modDate");
		}
		CSOrderBy orderBy = buildCSOrderBy(sortMetadata, appRequest.getOrder() == Order.ASC);

		CSQuery query = new CSQuery(attrSelector, constraint, orderBy);
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("buildHybridAppsQuery: query = " + query.toString());
		}
		return query;
	}

	/**
	 * Query to get deleted files, holes
	 * 
	 * @param appRequest
	 * @param taskPaths
	 * @param areaRelativePaths
	 * 
	 * @return query
	 */
	public CSQuery buildDeletedHybridAppsQuery(HybridAppRequest appRequest, List<String> taskPaths,
			List<String> areaRelativePaths) {
		// Deleted-app listing selects only the standard attributes; extended attributes are not
		// read for holes.
		CSSelector attrSelector = getStandardSelector();

		List<CSConstraint> constraints = new ArrayList<CSConstraint>();
		{
			constraints.add(CSQueryConstraintBuilder.HOLE_CONSTRAINT); // isDeleted
			constraints.add(CSQueryConstraintBuilder.MODIFIED_CONSTRAINT); // modified
		}
		{
			// A hole named default.app, or the apps directory hole, so deleting a whole apps
			// folder is reported.
			List<CSConstraint> nameDirConstraints = new ArrayList<CSConstraint>();
			String appRegex = "default\\.app$";

			// || name == 'default.app'
			CSMatchesConstraint nameConstraint = new CSMatchesConstraint("name", appRegex, CSAttributeCase.DEFAULT);
			nameDirConstraints.add(nameConstraint);

			// || apps directory
			nameDirConstraints.add(CSQueryConstraintBuilder.APPS_DIR_CONSTRAINT);

			CSOrConstraint nameDirConstraint = new CSOrConstraint(nameDirConstraints.toArray(new CSConstraint[0]));

			constraints.add(nameDirConstraint);
		}
		{
			// PENDING keeps holes inside the task paths and every other status excludes them;
			// without task paths or status, no task filter applies.
			if (taskPaths != null && taskPaths.size() > 0) {
				// Apply filter constraint basing on submit status
				// argument
				CSConstraint areaRelativePathsConstraint = null;

				SubmitStatus submitStatus = appRequest.getSubmitStatus();

				if (submitStatus != null) {
					if (submitStatus == SubmitStatus.PENDING) {
						// INCLUDE REVISIONS
						areaRelativePathsConstraint = CSQueryConstraintBuilder
								.buildAreaRelativePathConstraint(taskPaths);
					} else {
						// EXCLUDE REVISIONS
						areaRelativePathsConstraint = CSQueryConstraintBuilder
								.buildExcludeAreaRelativePathConstraint(taskPaths);
					}
					constraints.add(areaRelativePathsConstraint);
				}
			}
		}
		{
			if (areaRelativePaths != null && areaRelativePaths.size() > 0) {
				// Apply filter constraint on area relative paths
				CSConstraint areaRelativePathsConstraint = CSQueryConstraintBuilder
						.buildAreaRelativePathConstraint(areaRelativePaths);
				constraints.add(areaRelativePathsConstraint);
			}
		}

		{
			String appQuery = appRequest.getQuery();
			if (StringUtils.isNotEmpty(appQuery)) {
				String pathSeparator = SystemUtils.IS_OS_WINDOWS ? "\\\\" : "/";

				String prefix = "sites" + pathSeparator + "([^/]*)" + pathSeparator + "apps" + pathSeparator;
				// Empty suffix: unlike the live query, the search does not require default.app, so
				// directory holes on the path also match.
				String vpathRegex = getItemNameRegex(prefix, appQuery, "");
				CSConstraint vpathConstraint = CSQueryConstraintBuilder.buildVPathConstraint(vpathRegex);
				if (vpathConstraint != null) {
					constraints.add(vpathConstraint);
				}
			}
		}

		CSAndConstraint constraint = new CSAndConstraint(constraints.toArray(new CSConstraint[0]));

		// sort parameter
		String sort = appRequest.getSort();
		String sortMetadata = null;
		if (sort != null) {
			if (sort.equals("name")) {
				sort = "appName";
			}
			sortMetadata = queryMetadataMap.get(sort);
		}

		if (sortMetadata == null || typeInfoMap.get(sortMetadata) == null) {
			sortMetadata = queryMetadataMap.get("modDate");
		}
		CSOrderBy orderBy = buildCSOrderBy(sortMetadata, appRequest.getOrder() == Order.ASC);

		CSQuery query = new CSQuery(attrSelector, constraint, orderBy);
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("buildDeletedHybridAppsQuery: query = " + query.toString());
		}
		return query;
	}

	/**
	 * Build Query for mobile app packages request from Production Mgmt
	 * 
	 * @param appPackagesRequest
	 * @param taskPaths
	 * @param currentUser
	 * @return the app packages query
	 */
	public CSQuery buildHybridAppPackagesQuery(HybridAppPackageRequest appPackagesRequest,
			List<String> taskPaths, String currentUser) {
		// Package query for iOS and Android binaries, with publish date and external URL read
		// back.
		CSSelector attrSelector = getStandardSelector();

		CSSelectorAttribute attrPublishDate = new CSSelectorAttribute("TeamSite/LiveSite/PublishDate", typeInfoMap
				.get("TeamSite/LiveSite/PublishDate"), null, -1);
		attrSelector.addAttribute(attrPublishDate);

		CSSelectorAttribute attrExternalUrl = new CSSelectorAttribute("TeamSite/LiveSite/Apps/ExternalURL", typeInfoMap
				.get("TeamSite/LiveSite/Apps/ExternalURL"), null, -1);
		attrSelector.addAttribute(attrExternalUrl);

		List<CSConstraint> constraints = new ArrayList<CSConstraint>();

		// CSOrConstraint(name ~ regex_name_part || name ~ regex_name_part)
		String ipaRegex = ".*\\.ipa$";
		String apkRegex = ".*\\.apk$";
		// Two name regexes ORed so that either .ipa or .apk files match, case handling left to
		// buildNameMatchConstraint.
		CSConstraint ipaConstraint = //
		CSQueryConstraintBuilder.buildNameMatchConstraint(ipaRegex);
		CSConstraint apkConstraint = //
		CSQueryConstraintBuilder.buildNameMatchConstraint(apkRegex);
		CSOrConstraint nameConstraints = new CSOrConstraint(new CSConstraint[] { ipaConstraint, apkConstraint });
		constraints.add(nameConstraints);

		// (Simple file && Alive)
		constraints.add(CSQueryConstraintBuilder.SIMPLE_FILE_KIND_CONSTRAINT);

		// External URL is not null
		CSComparisonConstraint externalUrlConstraint = new CSComparisonConstraint(
				"TeamSite/LiveSite/Apps/ExternalURL", CSInfoType.EXTENDED, null, null, null, CSOperator.NOT_EQUALS,
				"null");

		// The comparison is against the four-letter text "null", not a missing value, so only
		// packages whose external URL attribute differs from that text pass.
		constraints.add(externalUrlConstraint);

		// filter by publish status
		PublishStatus publishStatus = appPackagesRequest.getPublishStatus();
		if (publishStatus != null) {
			CSConstraint publishStatusConstraint = getPublishConstraint(publishStatus, taskPaths);
			if (publishStatusConstraint != null) {
				constraints.add(publishStatusConstraint);
			}
		}

		// match regex name
		String nameRegex = appPackagesRequest.getQuery();
		// Search text is converted with no prefix or suffix, so it is anchored only where the user
		// omitted a '*'.
		if (StringUtils.isNotEmpty(nameRegex)) {
			// Example: "app*" has no leading star, so it is anchored at the start and yields
			// ^app.* before XML escaping.
			String pageRegex = getItemNameRegex(null, nameRegex, "");
			CSConstraint nameConstraint = CSQueryConstraintBuilder.buildNameMatchConstraint(pageRegex);
			if (nameConstraint != null) {
				constraints.add(nameConstraint);
			}
		}

		// locked or modified
		String lockedOrModified = appPackagesRequest.getLockedOrModified();
		// Returns the same list it was given, with the lock or modification filter added if the
		// request asked for one.
		constraints = addLockedOrModifiedConstraint(constraints, lockedOrModified, currentUser, attrSelector);

		// sort parameter
		String sort = appPackagesRequest.getSort();
		String sortMetadata = null;

		if (sort != null) {
			sortMetadata = queryMetadataMap.get(sort);
		}

		if (sortMetadata == null || typeInfoMap.get(sortMetadata) == null) {
			sortMetadata = queryMetadataMap.get("modDate");
		}
		CSOrderBy orderBy = buildCSOrderBy(sortMetadata, appPackagesRequest.getOrder() == Order.ASC);

		// build and-constraint
		CSAndConstraint constraint = new CSAndConstraint(constraints.toArray(new CSConstraint[0]));
		CSQuery query = new CSQuery(attrSelector, constraint, orderBy);
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("buildHybridAppsQuery: query = " + query.toString());
		}
		return query;
	}

	/**
	 * Build Query for mobile app packages (ipa, apk) - deleted
	 * 
	 * @param appPackagesRequest
	 * @param taskPaths
	 * @param areaRelativePaths
	 * @param currentUser
	 * @return the deleted app packages query
	 */
	public CSQuery buildDeletedHybridAppPackagesQuery(HybridAppPackageRequest appPackagesRequest,
			List<String> taskPaths, List<String> areaRelativePaths, String currentUser) {
		// Same selector and package-name filter as buildHybridAppPackagesQuery, but over
		// unsubmitted deletions.
		CSSelector attrSelector = getStandardSelector();

		CSSelectorAttribute attrPublishDate = new CSSelectorAttribute("TeamSite/LiveSite/PublishDate", typeInfoMap
				.get("TeamSite/LiveSite/PublishDate"), null, -1);
		attrSelector.addAttribute(attrPublishDate);

		CSSelectorAttribute attrExternalUrl = new CSSelectorAttribute("TeamSite/LiveSite/Apps/ExternalURL", typeInfoMap
				.get("TeamSite/LiveSite/Apps/ExternalURL"), null, -1);
		attrSelector.addAttribute(attrExternalUrl);

		List<CSConstraint> constraints = new ArrayList<CSConstraint>();

		// CSOrConstraint(name ~ regex_name_part || name ~ regex_name_part)
		String ipaRegex = ".*\\.ipa$";
		String apkRegex = ".*\\.apk$";
		CSConstraint ipaConstraint = //
		CSQueryConstraintBuilder.buildNameMatchConstraint(ipaRegex);
		CSConstraint apkConstraint = //
		CSQueryConstraintBuilder.buildNameMatchConstraint(apkRegex);
		// The ipa/apk OR group, ANDed with the hole and modified constraints added next.
		CSOrConstraint nameConstraint = new CSOrConstraint(new CSConstraint[] { ipaConstraint, apkConstraint });
		constraints.add(nameConstraint);

		// isDeleted
		constraints.add(CSQueryConstraintBuilder.HOLE_CONSTRAINT);

		// isModified
		constraints.add(CSQueryConstraintBuilder.MODIFIED_CONSTRAINT);

		// filter by pending tasks
		if (taskPaths != null && taskPaths.size() > 0) {
			// Apply filter constraint basing on publish status
			// argument
			CSConstraint areaRelativePathsConstraint = null;

			PublishStatus publishStatus = appPackagesRequest.getPublishStatus();

			if (publishStatus != null) {
				if (publishStatus == PublishStatus.PENDING) {
					// INCLUDE REVISIONS
					areaRelativePathsConstraint = CSQueryConstraintBuilder
							.buildAreaRelativePathConstraint(taskPaths);
				} else {
					// EXCLUDE REVISIONS
					areaRelativePathsConstraint = CSQueryConstraintBuilder
							.buildExcludeAreaRelativePathConstraint(taskPaths);
				}
				constraints.add(areaRelativePathsConstraint);
			}
		}

		if (areaRelativePaths != null && areaRelativePaths.size() > 0) {
			// Apply filter constraint on area relative paths
			CSConstraint areaRelativePathsConstraint = CSQueryConstraintBuilder
					.buildAreaRelativePathConstraint(areaRelativePaths);
			constraints.add(areaRelativePathsConstraint);
		}

		String lockedOrModified = appPackagesRequest.getLockedOrModified();
		// Uses addLockedOrModifiedConstraint, so "myModified" adds MODIFIED_CONSTRAINT a second
		// time; the AND result is unchanged.
		constraints = addLockedOrModifiedConstraint(constraints, lockedOrModified, currentUser, attrSelector);

		String sort = appPackagesRequest.getSort();
		String sortMetadata = null;

		if (sort != null) {
			sortMetadata = queryMetadataMap.get(sort);
		}
		if (sortMetadata == null || typeInfoMap.get(sortMetadata) == null) {
			sortMetadata = queryMetadataMap.get("modDate");
		}
		CSOrderBy orderBy = buildCSOrderBy(sortMetadata, appPackagesRequest.getOrder() == Order.ASC);

		CSAndConstraint constraint = new CSAndConstraint(constraints.toArray(new CSConstraint[0]));
		CSQuery query = new CSQuery(attrSelector, constraint, orderBy);
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("buildDeletedHybridAppsQuery: query = " + query.toString());
		}
		return query;
	}

	/**
	 * Unfiltered list of every live .ipa and .apk file, with no sort. The store's own order
	 * applies because the CSOrderBy is null.
	 */
	public CSQuery buildIpaApkQuery() {
		CSSelector attrSelector = getStandardSelector();
		List<CSConstraint> constraints = new ArrayList<CSConstraint>();

		// (Simple file && Alive)
		constraints.add(CSQueryConstraintBuilder.SIMPLE_FILE_KIND_CONSTRAINT);

		String ipaRegex = ".*\\.ipa$";
		String apkRegex = ".*\\.apk$";
		CSConstraint ipaConstraint = //
		CSQueryConstraintBuilder.buildNameMatchConstraint(ipaRegex);
		CSConstraint apkConstraint = //
		CSQueryConstraintBuilder.buildNameMatchConstraint(apkRegex);
		CSConstraint[] ipaApkConstraint = new CSConstraint[] { ipaConstraint, apkConstraint };
		CSOrConstraint orConstraint = new CSOrConstraint(ipaApkConstraint);
		constraints.add(orConstraint);

		// build and-constraint
		CSAndConstraint constraint = new CSAndConstraint(constraints.toArray(new CSConstraint[0]));

		// build query
		CSQuery query = new CSQuery(attrSelector, constraint, null);
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("buildIpaApkQuery: query = " + query.toString());
		}
		return query;
	}

	/**
	 * Template listing. When the request is a TemplateRequest, results are limited to studio
	 * templates, optionally split on the html-to-template attribute. Any other BaseTemplateRequest
	 * gets only templates without the studio binding. areaRelativePaths is passed to
	 * getSubmitConstraint as its task path list.
	 */
	public CSQuery buildTemplatesQuery(BaseTemplateRequest templateRequest, List<String> areaRelativePaths,String currentUser) {
		CSSelector attrSelector = getStandardSelector();
		List<CSConstraint> constraints = new ArrayList<CSConstraint>();

		constraints.add(CSQueryConstraintBuilder.SIMPLE_FILE_KIND_CONSTRAINT);

		{ // name ~ '*.template'
			// Case-insensitive, so NAME.TEMPLATE also qualifies.
			String templateExtRegex = ".*\\.template$";
			CSMatchesConstraint extConstraint = //
			new CSMatchesConstraint("name", templateExtRegex, CSAttributeCase.INSENSITIVE);
			if (extConstraint != null) {
				constraints.add(extConstraint);
			}
		}

		String nameRegex = templateRequest.getQuery();
		if (StringUtils.isNotEmpty(nameRegex)) {
			String templateRegex = getItemNameRegex(nameRegex);
			CSConstraint nameConstraint = //
			CSQueryConstraintBuilder.buildNameMatchConstraint(templateRegex);
			if (nameConstraint != null) {
				constraints.add(nameConstraint);
			}
		}

		// The runtime type of the request, not a flag, chooses between studio and non-studio
		// templates.
		if (templateRequest instanceof TemplateRequest) {
			// studiosite && studiosite binding is true
			constraints.add(CSQueryConstraintBuilder.LS_ESTUDIO_CONSTRAINT);
			// html2template
			if (!//
			((TemplateRequest) templateRequest).isAll()) {
				// Ignored when isAll is true, so both kinds of studio template are returned.
				if (((TemplateRequest) templateRequest).isHtml2Template()) {
					constraints.add(//
							CSQueryConstraintBuilder.EA_HTML2TEMPLATE_NOT_NULL_CONSTRAINT);
				} else {
					constraints.add(//
							CSQueryConstraintBuilder.EA_HTML2TEMPLATE_NULL_CONSTRAINT);
				}
			}
		} else {
			constraints.add(CSQueryConstraintBuilder.LS_ESTUDIO_NULL_CONSTRAINT);
		}

		{ // submitted
			SubmitStatus statusQuery = templateRequest.getSubmitStatus();
			if (statusQuery != null) {
				// NEVER and CHANGED also exclude files under the given paths; PENDING keeps only
				// those files.
				CSConstraint statusConstraint = getSubmitConstraint(statusQuery, areaRelativePaths);
				if (statusConstraint != null) {
					constraints.add(statusConstraint);
				}
			}
		}
		
		// locked or modified
		constraints = addLockedOrModifiedConstraint(constraints, templateRequest.getLockedOrModified(), currentUser, attrSelector);

		// build and-constraint
		CSAndConstraint constraint = new CSAndConstraint(constraints.toArray(new CSConstraint[0]));

		String sort = templateRequest.getSort();
		// Same modDate fallback as the other builders.
		String sortMetadata = sort == null ? null : queryMetadataMap.get(sort);
		if (sortMetadata == null || typeInfoMap.get(sortMetadata) == null) {
			sortMetadata = queryMetadataMap.get("modDate");
		}
		CSOrderBy orderBy = //
		buildCSOrderBy(sortMetadata, templateRequest.getOrder() == Order.ASC);

		CSQuery query = new CSQuery(attrSelector, constraint, orderBy);
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("buildTemplatesQuery: query = " + query.toString());
		}
		return query;
	}

	/**
	 * OR of "locked by this user" and "unlocked", so the user sees files they can edit. A null
	 * user, or a null constraint from the builder, reduces it to unlocked files only.
	 */
	private CSConstraint getMyLockedOrUnlockedConstraint(String currentUser) {
		CSConstraint lockedByUser = null;
		if (currentUser != null) {
			lockedByUser = CSQueryConstraintBuilder.buildLockedByUserConstraint(currentUser);
		}
		CSConstraint unlockedConstraint = CSQueryConstraintBuilder.UNLOCKED_CONSTRAINT;

		// Both branches return a non-null constraint, so callers can add the result without a null
		// check.
		if (lockedByUser != null) {
			CSOrConstraint lockedByUserOrUnlocked = new CSOrConstraint(
					new CSConstraint[] { lockedByUser, unlockedConstraint });
			return lockedByUserOrUnlocked;
		} else {
			return unlockedConstraint;
		}

	}

	/**
	 * template deleted
	 * 
	 * @param templateRequest
	 * @param taskPaths
	 *            filter criteria basing on submit status argument
	 * @param areaRelativePaths
	 * @param currentUser
	 * @return the deleted templates query
	 */
	public CSQuery buildDeletedTemplatesQuery(BaseTemplateRequest templateRequest, List<String> taskPaths,
			List<String> areaRelativePaths, String currentUser) {
		// Deleted-template query; unlike buildTemplatesQuery it applies no studio or
		// html-to-template filter.
		CSSelector attrSelector = getStandardSelector();
		List<CSConstraint> constraints = new ArrayList<CSConstraint>();

		constraints.add(CSQueryConstraintBuilder.HOLE_CONSTRAINT); // isDeleted
		constraints.add(CSQueryConstraintBuilder.MODIFIED_CONSTRAINT); // modified

		{ // name ~ '*.template'
			String templateExtRegex = ".*\\.template$";
			CSMatchesConstraint extConstraint = //
			new CSMatchesConstraint("name", templateExtRegex, CSAttributeCase.INSENSITIVE);
			if (extConstraint != null) {
				constraints.add(extConstraint);
			}
		}

		String nameRegex = templateRequest.getQuery();
		if (StringUtils.isNotEmpty(nameRegex)) {
			String templateRegex = getItemNameRegex(nameRegex);
			CSConstraint nameConstraint = //
			CSQueryConstraintBuilder.buildNameMatchConstraint(templateRegex);
			if (nameConstraint != null) {
				constraints.add(nameConstraint);
			}
		}

		// PENDING passes true, so holes inside active task files are kept; any other submit status
		// passes false.
		if (taskPaths != null && taskPaths.size() > 0) {
			// Apply filter constraint basing on submit status
			// argument
			SubmitStatus submitStatus = //
			templateRequest.getSubmitStatus();

			if (submitStatus != null) {
				constraints.add(//
						CSQueryConstraintBuilder.getActiveTaskFilesVPathConstraint(taskPaths,
								submitStatus == SubmitStatus.PENDING));
			}

		}

		if (areaRelativePaths != null && areaRelativePaths.size() > 0) {
			// Apply filter constraint on area relative paths
			CSConstraint areaRelativePathsConstraint = //
			CSQueryConstraintBuilder.buildAreaRelativePathConstraint(areaRelativePaths);
			constraints.add(areaRelativePathsConstraint);
		}

		String lockedOrModified = templateRequest.getLockedOrModified();

		// Called directly instead of addLockedOrModifiedConstraint, because MODIFIED_CONSTRAINT is
		// already in the list.
		CSConstraint lockedOrModifiedConstraint = //
		getLockedModifiedConstraint(lockedOrModified, attrSelector, currentUser);

		if (lockedOrModifiedConstraint != null) {
			constraints.add(lockedOrModifiedConstraint);
		}

		CSAndConstraint constraint = new CSAndConstraint(constraints.toArray(new CSConstraint[0]));

		String sort = templateRequest.getSort();
		String sortMetadata = sort == null ? null : queryMetadataMap.get(sort);
		if (sortMetadata == null || typeInfoMap.get(sortMetadata) == null) {
			sortMetadata = queryMetadataMap.get("modDate");
		}
		CSOrderBy orderBy = //
		buildCSOrderBy(sortMetadata, templateRequest.getOrder() == Order.ASC);

		CSQuery query = new CSQuery(attrSelector, constraint, orderBy);
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("buildDeletedTemplatesQuery: query = " + query.toString());
		}
		return query;
	}

	/**
	 * query for getting assets
	 * 
	 * @param assetRequest
	 * @param assetTypeService
	 * @param taskPaths
	 * @param isFilterByMasterLocale
	 * @param currentUser
	 * @param isGlobalProject
	 * @return the assets query, or null if no asset type service is given
	 */
	public CSQuery buildAssetsQuery(AssetRequest assetRequest, AssetTypeService assetTypeService,
			List<String> taskPaths, boolean isFilterByMasterLocale, String currentUser, boolean isGlobalProject) {
		// Returns null when there is no asset type service, so callers must handle a null query.
		if (assetTypeService == null) {
			LOGGER.error("assetTypeService passed to the method is NULL");
			return null;
		}
		CSSelector attrSelector = getStandardSelector();

		CSSelectorAttribute attrLocale = new CSSelectorAttribute("G11N/Locale", typeInfoMap.get("G11N/Locale"), null,
				-1);

		CSSelectorAttribute attrTranslationStatus = new CSSelectorAttribute("G11N/TranslationStatus", typeInfoMap
				.get("G11N/TranslationStatus"), null, -1);
		CSSelectorAttribute attrLocalizable = new CSSelectorAttribute("G11N/Localizable", typeInfoMap
				.get("G11N/Localizable"), null, -1);
		CSSelectorAttribute attrPublishDate = new CSSelectorAttribute("TeamSite/LiveSite/PublishDate", typeInfoMap
				.get("TeamSite/LiveSite/PublishDate"), null, -1);
		attrSelector.addAttribute(attrLocale);
		attrSelector.addAttribute(attrTranslationStatus);
		attrSelector.addAttribute(attrLocalizable);
		attrSelector.addAttribute(attrPublishDate);

		// The asset service is fetched from the factory singleton and adds its content-source
		// extended attributes to this selector before any constraint is built.
		AssetService service = (AssetService) StoreServiceFactory.getInstance().getService(RequestType.ASSETS);
		// Changes attrSelector in place; it must run before the CSQuery is built, or those
		// attributes are not returned.
		service.queryContentSourceEAs(attrSelector);

		List<CSConstraint> constraints = new ArrayList<CSConstraint>();
		constraints.add(CSQueryConstraintBuilder.SIMPLE_FILE_KIND_CONSTRAINT); // simplefiles
		constraints.add(CSQueryConstraintBuilder.NOT_IW_CONFIG_FOLDER_CONSTRAINT);

		constraints.addAll(buildFilterContraints(assetRequest));

		// file extension constraint
		CSConstraint fileExtensionConstraint = //
		CSQueryConstraintBuilder.buildFileExtensionConstraint(//
				assetTypeService, assetRequest.getCategories());

		// Asking for the "contentitems" category widens the result: an item passes if it has a
		// matching extension OR is a data content record. Otherwise data content records are
		// excluded.
		if ((assetRequest.getCategories() != null) && (assetRequest.getCategories().containsKey("contentitems"))) {
			List<CSConstraint> fieldOrDCRConstraintsList = new ArrayList<CSConstraint>();
			fieldOrDCRConstraintsList.add(fileExtensionConstraint);
			fieldOrDCRConstraintsList.add(//
					CSQueryConstraintBuilder.IS_DCR_CONSTRAINT);
			CSConstraint fieldOrDCRConstraints = //
			new CSOrConstraint(fieldOrDCRConstraintsList.toArray(new CSConstraint[0]));
			constraints.add(fieldOrDCRConstraints);
		} else {
			// A null extension constraint means no extension filter, not "no match".
			if (fileExtensionConstraint != null) {
				constraints.add(fileExtensionConstraint);
			}
			constraints.add(//
					CSQueryConstraintBuilder.NOT_DCR_CONSTRAINT);
		}

		String assetQuery = assetRequest.getQuery();
		if (StringUtils.isNotEmpty(assetQuery)) {
			constraints.add(getAssetNameConstraint(assetQuery));
		}
		String localeQuery = assetRequest.getLocale();

		CSConstraint localeConstraint = getLocaleConstraint(isFilterByMasterLocale, localeQuery);
		if (localeConstraint != null) {
			constraints.add(localeConstraint);
		}
		// Global projects filter on submit status; other projects filter on publish status, both
		// using the same task paths.
		if (isGlobalProject) {
			SubmitStatus submitStatus = assetRequest.getSubmitStatus();
			if (submitStatus != null) {
				CSConstraint submitStatusConstraint = getSubmitConstraint(submitStatus, taskPaths);
				if (submitStatusConstraint != null) {
					constraints.add(submitStatusConstraint);
				}
			}
		} else {
			PublishStatus publishStatus = assetRequest.getPublishStatus();
			if (publishStatus != null) {
				// Get constraint on publish status
				CSConstraint publishStatusConstraint = getPublishConstraint(publishStatus, taskPaths);
				if (publishStatusConstraint != null) {
					constraints.add(publishStatusConstraint);
				}
			}
		}
		// The asset service appends its own constraints to this list; it runs before the lock
		// filter and before the AND is built, so its entries are included.
		service.queryContentSourceConstraints(constraints, assetRequest);

		// locked or modified
		constraints = addLockedOrModifiedConstraint(constraints, assetRequest.getLockedOrModified(), currentUser,
				attrSelector);

		CSConstraint constraint = new CSAndConstraint(constraints.toArray(new CSConstraint[0]));

		String sort = assetRequest.getSort();
		String sortMetadata = sort == null ? null : queryMetadataMap.get(sort);
		if (sortMetadata == null || typeInfoMap.get(sortMetadata) == null) {
			// default sort order is by modification date
			sortMetadata = queryMetadataMap.get("modDate");
		}

		CSOrderBy orderBy = buildCSOrderBy(sortMetadata, assetRequest.getOrder() == Order.ASC);

		CSQuery query = new CSQuery(attrSelector, constraint, orderBy);
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("buildAssetsQuery: query = " + query.toString());
		}
		return query;

	}

	/**
	 * query for getting deleted assets
	 * 
	 * @param assetRequest
	 * @param assetTypeService
	 * @param taskPaths
	 * @param areaRelativePaths
	 * @param currentUser
	 * @param isGlobalProject
	 * @return the deleted assets query, or null if no asset type service is given
	 */
	public CSQuery buildDeletedAssetsQuery(AssetRequest assetRequest,
			AssetTypeService assetTypeService, List<String> taskPaths,
			List<String> areaRelativePaths, String currentUser, boolean isGlobalProject) {
		// Returns null without a service, matching buildAssetsQuery.
		if (assetTypeService == null) {
			LOGGER.error("assetTypeService passed to the method is NULL");
			return null;
		}
		CSSelector attrSelector = getStandardSelector();
		List<CSConstraint> constraints = new ArrayList<CSConstraint>();
		constraints.add(CSQueryConstraintBuilder.HOLE_CONSTRAINT); // isDeleted
		// Request filter exclusions come right after the hole constraint; their order in the AND
		// has no effect.
		constraints.addAll(buildFilterContraints(assetRequest));

		constraints.add(CSQueryConstraintBuilder.NOT_IW_CONFIG_FOLDER_CONSTRAINT);

		constraints.add(CSQueryConstraintBuilder.MODIFIED_CONSTRAINT); // isModified
		String assetQuery = assetRequest.getQuery();
		if (StringUtils.isNotEmpty(assetQuery)) {
			constraints.add(getAssetNameConstraint(assetQuery));
		}
		// This overload takes a single category and type rather than the category map used by the
		// live asset query.
		CSConstraint fileExtensionConstraint = //
		CSQueryConstraintBuilder.buildFileExtensionConstraint(assetTypeService,
				assetRequest.getCategory(), assetRequest.getType());
		if (fileExtensionConstraint != null) {
			constraints.add(fileExtensionConstraint);
		}
		//Apply locked or modified filter
		String lockedOrModified = assetRequest.getLockedOrModified();
		CSConstraint lockedOrModifiedConstraint = getLockedModifiedConstraint(lockedOrModified, attrSelector,
				currentUser);
		if (lockedOrModifiedConstraint != null) {
			constraints.add(lockedOrModifiedConstraint);
		}
		
		if (areaRelativePaths != null && areaRelativePaths.size() > 0) {
			CSConstraint areaRelativePathsConstraint = //
			CSQueryConstraintBuilder.buildAreaRelativePathConstraint(areaRelativePaths);
			constraints.add(areaRelativePathsConstraint);
		}

		// Content-source constraints are added before the task-path filter, so both end up in the
		// same AND.
		AssetService service = (AssetService) StoreServiceFactory.getInstance().getService(RequestType.ASSETS);
		service.queryContentSourceConstraints(constraints, assetRequest);
		// Global projects use the active-task vpath constraint, with true for PENDING. Other
		// projects include or exclude the task area paths by publish status.
		if (taskPaths != null && taskPaths.size() > 0) {

			// Apply filter constraint basing on submit status
			if (isGlobalProject) {
				SubmitStatus submitStatus = assetRequest.getSubmitStatus();
				if (submitStatus != null) {
					constraints.add(//
							CSQueryConstraintBuilder.getActiveTaskFilesVPathConstraint(taskPaths,
									submitStatus == SubmitStatus.PENDING));
				}
			} else {
				// Apply filter constraint basing on publish status
				// argument
				CSConstraint areaRelativePathsConstraint = null;
				PublishStatus publishStatus = assetRequest.getPublishStatus();
				if (publishStatus != null) {
					if (publishStatus == //
							PublishStatus.PENDING) {
						// INCLUDE REVISIONS
						areaRelativePathsConstraint = //
						CSQueryConstraintBuilder.buildAreaRelativePathConstraint(taskPaths);
					} else {
						// EXCLUDE REVISIONS
						areaRelativePathsConstraint = //
						CSQueryConstraintBuilder.buildExcludeAreaRelativePathConstraint(taskPaths);
					}
					constraints.add(areaRelativePathsConstraint);
				}
			}

		}

		CSAndConstraint constraint = new CSAndConstraint(constraints.toArray(new CSConstraint[0]));

		String sort = assetRequest.getSort();
		String sortMetadata = sort == null ? null : queryMetadataMap.get(sort);
		if (sortMetadata == null || typeInfoMap.get(sortMetadata) == null) {
			// default sort order is by modification date
			sortMetadata = queryMetadataMap.get("modDate");
		}

		CSOrderBy orderBy = buildCSOrderBy(sortMetadata, assetRequest.getOrder() == Order.ASC);

		CSQuery query = new CSQuery(attrSelector, constraint, orderBy);
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("buildDeletedAssetsQuery: query = " + query.toString());
		}
		return query;
	}

	/**
	 * query for getting the work data last modified by the given user
	 * 
	 * @param workDataRequest
	 * @param taskPaths
	 * @param assetTypeService
	 * @param userName
	 * @param type
	 * @param global
	 * @return the work data query
	 */
	public CSQuery buildDataQuery(WorkDataRequest workDataRequest, List<String> taskPaths,
			AssetTypeService assetTypeService, String userName, WorkDataService.QueryType type, boolean global) {
		// Lists simple files last modified by userName, with one extra filter chosen by type. The
		// request's exclusion filters are applied and the request sort is used.
		CSSelector attrSelector = getStandardSelector();

		CSSelectorAttribute attrPublishDate = new CSSelectorAttribute("TeamSite/LiveSite/PublishDate", typeInfoMap
				.get("TeamSite/LiveSite/PublishDate"), null, -1);
		attrSelector.addAttribute(attrPublishDate);
		// The html-to-template attribute is read back so callers can tell converted templates
		// apart.
		CSSelectorAttribute html2template =  new CSSelectorAttribute("TeamSite/LiveSite/Html2Template", typeInfoMap.get("TeamSite/LiveSite/Html2Template"), null, -1);
		attrSelector.addAttribute(html2template);
		List<CSConstraint> constraints = new ArrayList<CSConstraint>();

		// Only the two listed query types add a constraint; any other type adds only the kind,
		// owner and request filters below.
		switch (type) {
		case SUBMITTED_DATA_QUERY: {

			CSOrConstraint finalSubmittedDataQueryConstraint = null;
			
			// Submitted-data filters compare modified with "f", the store's false value.
			CSConstraint modifiedConstraint = new CSComparisonConstraint("modified", CSInfoType.STANDARD, null, null,
					null, CSOperator.EQUALS, "f");

			// Publish date not null AND not modified is ANDed into one group, meaning "published
			// and unchanged since".
			CSConstraint pubDateConstraint = new CSComparisonConstraint("TeamSite/LiveSite/PublishDate", typeInfoMap
					.get("TeamSite/LiveSite/PublishDate"), null, null, null, CSOperator.NOT_EQUALS, null);
			
			CSConstraint[] pubDateAndModified = new CSConstraint[] { pubDateConstraint, modifiedConstraint };
			CSAndConstraint pubDateAndModifiedConstraint = new CSAndConstraint(pubDateAndModified);
			

			// For non-global requests taskPaths must not be null, because its size is read without
			// a null check.
			if (!global) {
				if (taskPaths.size() > 0) {
					List<CSConstraint> areaRelativePathConstraints = new ArrayList<CSConstraint>();

					for (String areaRelativePath : taskPaths) {
						// Required for proper computation of the query on
						// windows.
						// teamsite does not accept more than one separator \\\\
						// on windows
						if (File.separator.equals("\\")) {
							areaRelativePath = areaRelativePath.replace('/', '\\');
						}
						CSConstraint cst = new CSComparisonConstraint("areaRelativePath", CSInfoType.STANDARD, null,
								null, null, CSOperator.EQUALS, VPathUtils.escapeXml(areaRelativePath));
						areaRelativePathConstraints.add(cst);

					}
					// An exact match on any task area path, joined with OR, each path converted on
					// Windows and XML-escaped as in the staging site query.
					CSOrConstraint areaRelativePathOrConstraint = new CSOrConstraint(areaRelativePathConstraints
							.toArray(new CSConstraint[0]));

					// A file counts as submitted if it sits in an active task path OR has been
					// published and is unchanged.
					CSConstraint[] finalSubmittedDataQuery = new CSConstraint[] {areaRelativePathOrConstraint, pubDateAndModifiedConstraint };

					finalSubmittedDataQueryConstraint = new CSOrConstraint(finalSubmittedDataQuery);
					
					constraints.add(finalSubmittedDataQueryConstraint);
				} else {
					
					// With no task paths, only published-and-unchanged files count.
					constraints.add(pubDateAndModifiedConstraint);
					
				}
			} else {
				// Global requests only require the file to be unmodified; publish date is not
				// checked.
				constraints.add(modifiedConstraint);
			}
			
			
			break;
		}
		case CURRENT_DATA_QUERY: {

			// The name regex comes from the UI filter context, and the constraint is built with a
			// null case rule, so the store default applies.
			DirectoryContentsFilterContext dcfc = new DirectoryContentsFilterContext();

			String filter = dcfc.getFilterRegex();

			CSConstraint nameFilterConstraint = new CSMatchesConstraint("name", filter, null);
			constraints.add(nameFilterConstraint);
			break;
		}
		default:
			break;
		}

		// Kind 1 is the value this class uses for simple files, and the same test appears in other
		// builders.
		CSConstraint fileTypeConstraint = new CSComparisonConstraint("kind", CSInfoType.STANDARD, null, null, null,
				CSOperator.EQUALS, String.valueOf(1));// simplefiles

		constraints.add(fileTypeConstraint);

		// ownBy - user's work

		CSConstraint ownerConstraint = new CSComparisonConstraint("lastModifier", CSInfoType.STANDARD, null, null,
				null, CSOperator.EQUALS, userName);

		// Required for every query type, so work data is always limited to files this user touched
		// last.
		constraints.add(ownerConstraint);

		// Exclusion filters from the request; a null filter list would fail inside
		// buildFilterContraints.
		constraints.addAll(buildFilterContraints(workDataRequest));
		CSConstraint constraint = new CSAndConstraint(constraints.toArray(new CSConstraint[0]));

		// sort
		CSOrderBy orderBy = getSorting(workDataRequest);
		CSQuery query = new CSQuery(attrSelector, constraint, orderBy);
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("buildWorkDataQuery: " + "query = " + query.toString());
		}
		return query;
	}

	/**
	 * @param workflWorkDataRequest
	 * @param user
	 * @param wa
	 * @return String constructed workflow Task Query
	 */
	public String buildWorkFlowTasksQuery(WorkFlowTaskRequest workflWorkDataRequest, CSUser user, CSWorkarea wa) {

		// The CSUser object is used for the Owner or SharedBy variable,
		// the CSWorkarea object for the Area variable if the
		// request is workarea specific

		// Convert the sort parameters to match Workflow Types
		WFQuery workFlowQuery = new WFQuery();

		// Data variables requested for each task; the WFQuery object is only used by the grouptask
		// and usertask branches.
		workFlowQuery.addGetDataVar("description"); // WorkItem Title
		workFlowQuery.addGetDataVar("wfownedby");
		workFlowQuery.addGetDataVar("ownedby");
		workFlowQuery.addGetDataVar("type");
		workFlowQuery.addGetDataVar("wfdesc");
		workFlowQuery.addGetDataVar("needsattention");
		workFlowQuery.addGetDataVar("activationtime");
		workFlowQuery.addGetDataVar("name");
		workFlowQuery.addGetDataVar("areavpath");

		// Custom variables to query against
		Set<String> vars = new HashSet<String>();
		// Custom task variables returned with each task and usable for custom sorting.
		vars.add("IW-ProcessModel");
		vars.add("priority");
		vars.add("due_date");

		workFlowQuery.setCustomAttrs(vars); // set of Custom Vars (String
		// values)
		workFlowQuery.setActive(new Boolean(true));

		Set<String> types = new HashSet<String>();

		// The request type picks the query. "grouptask": unowned tasks shared with the user.
		// "usertask": tasks owned by the user, of all three task types. "user-grouptask": a
		// hand-built XML string. Anything else: the fixed all-tasks string. A null type throws
		// NullPointerException.
		if (workflWorkDataRequest.getType().equals("grouptask")) { // Group
			// Tasks
			// Query
			workFlowQuery.setOwner("<no user>");
			// The user name is XML-escaped because it ends up inside an attribute of the task
			// query document.
			workFlowQuery.setSharedby(VPathUtils.escapeXml(user.getName()));
			types.add("grouptask");
			workFlowQuery.setTaskTypes(types);
		} else if (workflWorkDataRequest.getType().equals("usertask")) { // User
			// Tasks
			// Query
			workFlowQuery.setOwner(VPathUtils.escapeXml(user.getName()));
			// User tasks cover the three task types, but only those owned by this user.
			types.add("usertask");
			types.add("grouptask");
			types.add("cgitask");
			workFlowQuery.setTaskTypes(types);
		} else if (workflWorkDataRequest.getType().equals("user-grouptask")) { // User
			// and
			// Group
			// Tasks
			// Query

			String sort = workflWorkDataRequest.getSort();
			// Sort key to task field, e.g. "dueDate" becomes "due_date" and "priority" stays
			// "priority".
			String sortMetadata = queryMetadataMap.get(sort);

			// Only Order.ASC sorts ascending; null or DESC sorts descending.
			String sortOrder = workflWorkDataRequest.getOrder() == Order.ASC ? "ascending" : "descending";

			String sortType = (sortMetadata == "priority") ? "custom" : "standard";

			StringBuffer buffer = new StringBuffer();
			// Active tasks of any of the three types, either owned by the user, or unowned (the
			// escaped "<no user>" owner) and shared with the user. The area restriction, when
			// used, is appended inside the same top-level AND before it is closed.
			buffer
					.append("<taskquery "
							+ "getdata=\"owner,wfownedby,name,type,areavpath,activationtime,needsattention,desc,wfdesc\" "
							+ "vars=\"due_date,priority,IW-ProcessModel\"><and><active/><or>"
							+ "<type v=\"cgitask\" /><type v=\"usertask\" /><type v=\"grouptask\" /></or>"
							+ "<or><ownedby v=\"" + VPathUtils.escapeXml(user.getName()) + "\"/>"
							+ "<and><ownedby v=\"&lt;no user&gt;\"/>"
							+ "<sharedby v=\"" + VPathUtils.escapeXml(user.getName()) + "\"/></and></or>");

			// Add in the workarea restriction if specified
			if (workflWorkDataRequest.isWaSpecific()) {
				// Added only for workarea-specific requests; wa must then be non-null, since its
				// vpath is read.
				buffer.append("<areavpath v=\"" + VPathUtils.escapeXml(wa.getVPath().toString()) + "\"/>");
			}
			buffer.append("</and>" + "<sortby>" + "<field name=\"" + sortMetadata + "\" order=\"" + sortOrder
					+ "\" casesensitive=\"f\" type=\"" + sortType + "\" /></sortby></taskquery>");

			String query = buffer.toString();
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("buildWorkflowTaskQuery: = " + query);
			}
			return query;
		} else { // All Workflow Tasks Query
			// Same ownership rule as user-grouptask but with no task-type or area filter, always
			// sorted by the custom priority variable ascending.
			String query = "<taskquery "
					+ "getdata=\"owner,wfownedby,name,type,areavpath,activationtime,needsattention,desc,wfdesc\" "
					+ "vars=\"due_date,priority,IW-ProcessModel\"><and><active/><or>"
					+ "<ownedby v=\""
					+ VPathUtils.escapeXml(user.getName())
					+ "\"/><and><ownedby v=\"&lt;no user&gt;\"/>"
					+ "<sharedby v=\""
					+ VPathUtils.escapeXml(user.getName())
					+ "\"/></and></or>"
					+ "</and><sortby><field name=\"priority\" order=\"ascending\" casesensitive=\"f\" type=\"custom\" /></sortby></taskquery>";
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("buildWorkflowTaskQuery: = " + query);
			}
			return query;
		}

		// Constraint on Workareas
		if (workflWorkDataRequest.isWaSpecific()) {
			// Reached by the grouptask and usertask branches; limits tasks to the request's
			// workarea.
			workFlowQuery.setArea(VPathUtils.escapeXml(wa.getVPath().toString()));
		}

		// Sorting
		if (workflWorkDataRequest.getSort() != null) {
			// Without a sort key, WFQuery keeps its own sort defaults.
			String sort = workflWorkDataRequest.getSort();
			String sortMetadata = queryMetadataMap.get(sort);
			workFlowQuery.setSortby(sortMetadata);
			workFlowQuery
					.setSortOrder(workflWorkDataRequest.getOrder() == Order.ASC ? "ascending" : "descending");
		}

		String query = workFlowQuery.buildTaskQuery().toString();
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("buildWorkflowTaskQuery: = " + query);
		}
		// Return the constructed task query
		return query;

	}

	/**
	 * Generic sort for any request: key to attribute via queryMetadataMap, falling back to
	 * modification date when the key or its attribute is unknown, with contentModificationDate as
	 * tie-breaker.
	 */
	public CSOrderBy getSorting(BaseRequest request) {
		String sort = request.getSort();
		String sortMetadata = null;

		if (sort != null) {
			sortMetadata = queryMetadataMap.get(sort);
		}

		if (sortMetadata == null || typeInfoMap.get(sortMetadata) == null) {
			sortMetadata = queryMetadataMap.get("modDate");
		}
		return buildCSOrderBy(sortMetadata, request.getOrder() == Order.ASC);
	}

	/**
	 * query for getting components
	 * 
	 * @param componentRequest
	 * @param basicComponents
	 * @return the components query
	 */
	public CSQuery buildComponentsQuery(ComponentRequest componentRequest, String[] basicComponents) {
		// Component listing with the description attribute read back. Results are either a fixed
		// set of basic components or all components matching the search text.
		CSSelector attrSelector = getStandardSelector();

		CSSelectorAttribute attrDescription = new CSSelectorAttribute("TeamSite/LiveSite/Description", typeInfoMap
				.get("TeamSite/LiveSite/Description"), null, -1);
		attrSelector.addAttribute(attrDescription);

		List<CSConstraint> constraints = new ArrayList<CSConstraint>();

		String componentRegex = ".*\\.component$";

		// The basic list is used only when the request asks for basics and the array is non-empty;
		// otherwise the search text, if any, applies.
		if (componentRequest.isBasic() && basicComponents != null && basicComponents.length > 0) {
			StringBuilder builder = new StringBuilder();
			builder.append("^(");
			for (String basic : basicComponents) {
				builder.append(basic);
				builder.append("|");
			}
			// Removes the trailing '|' added by the loop; the length check above guarantees at
			// least one entry. Example: {"Text","Image"} gives ^(Text|Image).component$. Names go
			// into the regex as given, without escaping.
			builder.deleteCharAt(builder.length() - 1);
			builder.append(").component$");
			componentRegex = builder.toString();
		} else {
			String component = componentRequest.getQuery();
			if (StringUtils.isNotEmpty(component)) {
				// Suffix-only conversion. For example, "btn" becomes .*btn.*.*\.component$ once
				// escaped.
				componentRegex = getItemNameRegex(component, componentRegex);
			}
		}
		CSMatchesConstraint nameConstraint = new CSMatchesConstraint("name", componentRegex,
				CSAttributeCase.INSENSITIVE);
		constraints.add(nameConstraint);

		// Kind 1 and isDeleted "f" together select live simple files, the same condition
		// SIMPLE_FILE_KIND_CONSTRAINT expresses elsewhere.
		CSConstraint kindConstraint = new CSComparisonConstraint("kind", CSInfoType.STANDARD, null, null, null,
				CSOperator.EQUALS, String.valueOf(1));

		constraints.add(kindConstraint);
		CSConstraint nonDeletedConstraint = new CSComparisonConstraint("isDeleted", CSInfoType.STANDARD, null, null,
				null, CSOperator.EQUALS, "f");
		constraints.add(nonDeletedConstraint);
		CSAndConstraint constraint = new CSAndConstraint(constraints.toArray(new CSConstraint[0]));

		String sort = componentRequest.getSort();
		String sortMetadata = null;
		if (sort != null) {
			sortMetadata = queryMetadataMap.get(sort);
		}
		if (sortMetadata == null || typeInfoMap.get(sortMetadata) == null) {
			sortMetadata = queryMetadataMap.get("modDate");
		}
		CSOrderBy orderBy = buildCSOrderBy(sortMetadata, componentRequest.getOrder() == Order.ASC);

		CSQuery query = new CSQuery(attrSelector, constraint, orderBy);
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("buildComponentsQuery: query = " + query.toString());
		}
		return query;
	}

	/**
	 * query for getting pages
	 * 
	 * @param pageRequest
	 * @param taskPaths
	 * @param currentUser
	 * @return the pages query
	 */
	public CSQuery buildPagesQuery(PageRequest pageRequest, List<String> taskPaths, String currentUser) {
		// Page listing with locale, translation status and publish date read back, filtered by
		// page type, name, publish status and lock state.
		CSSelector attrSelector = getStandardSelector();

		CSSelectorAttribute attrLocale = new CSSelectorAttribute("G11N/Locale", typeInfoMap.get("G11N/Locale"), null,
				-1);
		CSSelectorAttribute attrTranslationStatus = new CSSelectorAttribute("G11N/TranslationStatus", typeInfoMap
				.get("G11N/TranslationStatus"), null, -1);
		CSSelectorAttribute attrPublishDate = new CSSelectorAttribute("TeamSite/LiveSite/PublishDate", typeInfoMap
				.get("TeamSite/LiveSite/PublishDate"), null, -1);
		attrSelector.addAttribute(attrLocale);
		attrSelector.addAttribute(attrTranslationStatus);
		attrSelector.addAttribute(attrPublishDate);

		List<CSConstraint> constraints = new ArrayList<CSConstraint>();
		constraints.add(CSQueryConstraintBuilder.SIMPLE_FILE_KIND_CONSTRAINT); // simplefiles

		// Add constraint on type of page (estudio or sitepublisher)
		String pageType = pageRequest.getPageType();
		// "estudio" keeps studio pages and "sitepublisher" keeps pages without the studio binding;
		// any other value, or null, applies neither filter.
		if (pageType != null && pageType.equals("estudio")) {
			constraints.add(CSQueryConstraintBuilder.LS_ESTUDIO_CONSTRAINT);
		} else if (pageType != null && pageType.equals("sitepublisher")) {
			constraints.add(CSQueryConstraintBuilder.LS_ESTUDIO_NULL_CONSTRAINT);
		}

		// Added alongside the search name constraint; both must hold, so search results are still
		// limited to .page files.
		String pageExtRegex = ".*\\.page$";
		CSConstraint extConstraint = CSQueryConstraintBuilder.buildNameMatchConstraint(pageExtRegex);
		if (extConstraint != null) {
			constraints.add(extConstraint);
		}
		String nameRegex = pageRequest.getQuery();
		if (StringUtils.isNotEmpty(nameRegex)) {
			String pageRegex = getItemNameRegex(nameRegex);
			CSConstraint nameConstraint = CSQueryConstraintBuilder.buildNameMatchConstraint(pageRegex);
			if (nameConstraint != null) {
				constraints.add(nameConstraint);
			}
		}

		PublishStatus publishStatus = pageRequest.getPublishStatus();
		if (publishStatus != null) {
			// Get constraint on publish status
			CSConstraint publishStatusConstraint = getPublishConstraint(publishStatus, taskPaths);
			if (publishStatusConstraint != null) {
				constraints.add(publishStatusConstraint);
			}
		}
		
		//locked and modified filter
		String lockedOrModified = pageRequest.getLockedOrModified();
		constraints = addLockedOrModifiedConstraint(constraints, lockedOrModified, currentUser, attrSelector);
		
		
		CSAndConstraint constraint = new CSAndConstraint(constraints.toArray(new CSConstraint[0]));
		String sort = pageRequest.getSort();
		String sortMetadata = null;
		if (sort != null) {
			sortMetadata = queryMetadataMap.get(sort);
		}
		if (sortMetadata == null || typeInfoMap.get(sortMetadata) == null) {
			sortMetadata = queryMetadataMap.get("modDate");
		}
		CSOrderBy orderBy = buildCSOrderBy(sortMetadata, pageRequest.getOrder() == Order.ASC);

		CSQuery query = new CSQuery(attrSelector, constraint, orderBy);
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("buildPagesQuery: query = " + query.toString());
		}
		return query;
	}

	/**
	 * query for getting pages which have been deleted
	 * 
	 * @param pageRequest
	 * @param taskPaths
	 * @param areaRelativePaths
	 * @param lockedOrModified
	 * @param currentUser
	 * @return the deleted pages query
	 */
	public CSQuery buildDeletedPagesQuery(PageRequest pageRequest, List<String> taskPaths,
			List<String> areaRelativePaths, String lockedOrModified, String currentUser) {
		// lockedOrModified comes in as a separate argument rather than from the request, unlike
		// the live page query.
		CSSelector attrSelector = getStandardSelector();
		List<CSConstraint> constraints = new ArrayList<CSConstraint>();
		constraints.add(CSQueryConstraintBuilder.HOLE_CONSTRAINT); // isDeleted
		constraints.add(CSQueryConstraintBuilder.MODIFIED_CONSTRAINT); // isModified
		CSConstraint extConstraint = CSQueryConstraintBuilder.buildNameMatchConstraint(".*\\.page$");
		if (extConstraint != null) {
			constraints.add(extConstraint);
		}
		String nameRegex = pageRequest.getQuery();
		if (StringUtils.isNotEmpty(nameRegex)) {
			String pageRegex = getItemNameRegex(nameRegex);
			CSConstraint nameConstraint = CSQueryConstraintBuilder.buildNameMatchConstraint(pageRegex);
			if (nameConstraint != null) {
				constraints.add(nameConstraint);
			}
		}
		
		if (taskPaths != null && taskPaths.size() > 0) {
			// USE TASK PATHS TO FILTER THE RESULT
			CSConstraint areaRelativePathsConstraint = null;

			PublishStatus publishStatus = pageRequest.getPublishStatus();

			if (publishStatus != null) {
				if (publishStatus == PublishStatus.PENDING) {
					// INCLUDE REVISIONS
					areaRelativePathsConstraint = CSQueryConstraintBuilder.buildAreaRelativePathConstraint(taskPaths);
				} else {
					// EXCLUDE REVISIONS
					areaRelativePathsConstraint = CSQueryConstraintBuilder
							.buildExcludeAreaRelativePathConstraint(taskPaths);
				}
				constraints.add(areaRelativePathsConstraint);
			}
		}
		
		if (areaRelativePaths != null && areaRelativePaths.size() > 0) {
			// Apply filter constraint on area relative paths
			CSConstraint areaRelativePathsConstraint = //
			CSQueryConstraintBuilder.buildAreaRelativePathConstraint(areaRelativePaths);
			constraints.add(areaRelativePathsConstraint);
		}
		
		// Direct call rather than addLockedOrModifiedConstraint, since MODIFIED_CONSTRAINT is
		// already present.
		CSConstraint lockedOrModifiedConstraint = getLockedModifiedConstraint(lockedOrModified, attrSelector,
				currentUser);
		if (lockedOrModifiedConstraint != null) {
			constraints.add(lockedOrModifiedConstraint);
		}

		CSAndConstraint constraint = new CSAndConstraint(constraints.toArray(new CSConstraint[0]));
		String sort = pageRequest.getSort();
		String sortMetadata = null;
		if (sort != null) {
			sortMetadata = queryMetadataMap.get(sort);
		}
		if (sortMetadata == null || typeInfoMap.get(sortMetadata) == null) {
			sortMetadata = queryMetadataMap.get("modDate");
		}
		CSOrderBy orderBy = buildCSOrderBy(sortMetadata, pageRequest.getOrder() == Order.ASC);

		CSQuery query = new CSQuery(attrSelector, constraint, orderBy);
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("buildDeletedPagesQuery: query = " + query.toString());
		}
		return query;
	}

	

	/**
	 * Get query for deleted targeting targets. Can search for rules, conditions,
	 * segments and actions
	 * @return the deleted targeting query
	 */
	public CSQuery buildDeletedTargetingQuery(TargetingRequest targetingRequest, List<String> taskPaths,
			String currentUser) {
		// Deleted targeting files of one kind, chosen by the request's targeting name, with
		// publish status deciding whether task paths are kept or excluded.
		CSSelector selector = buildTargetingCSSelector();

		List<CSConstraint> constraints = new ArrayList<CSConstraint>();
		constraints.add(CSQueryConstraintBuilder.HOLE_CONSTRAINT); // isDeleted
		constraints.add(CSQueryConstraintBuilder.MODIFIED_CONSTRAINT); // modified
		
		// SORTING
		String sort = targetingRequest.getSort();
		// Sort is resolved before the constraints; the order has no effect on the result.
		String sortMetadata = null;
		if (sort != null) {
			sortMetadata = queryMetadataMap.get(sort);
		}
		if (sortMetadata == null || typeInfoMap.get(sortMetadata) == null) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("SortMetaData not provided or invalid - using default sort criteria modDate");
			}
			sortMetadata = queryMetadataMap.get("modDate");
		}
		
		
		// Filter by query
		String targetingQuery = targetingRequest.getQuery();
		
		if (StringUtils.isNotEmpty(targetingQuery)) {
			// The targeting extension is the suffix, so search text "vip" for segments gives
			// .*vip.*.segment once escaped; the suffix's dot is not escaped.
			String nameRegex = getItemNameRegex(targetingQuery,//
					getTargetingExtension(targetingRequest.getTargetingName()));
			CSMatchesConstraint nameConstraint = //
			new CSMatchesConstraint("name", nameRegex, CSAttributeCase.INSENSITIVE);
			if (nameConstraint != null) {
				constraints.add(nameConstraint);
			}
		} else {
			// Without search text, restrict the names to the targeting extension.
			String extRegex = ".*\\" + getTargetingExtension(targetingRequest.getTargetingName()) + "$";
			// Example: targeting name "segments" with no search text gives .*\.segment$.
			constraints.add(new CSMatchesConstraint("name", extRegex, CSAttributeCase.INSENSITIVE));
		}
		if (taskPaths != null && taskPaths.size() > 0) {
			// USE TASK PATHS TO FILTER THE RESULT
			CSConstraint areaRelativePathsConstraint = null;
			PublishStatus publishStatus = targetingRequest.getPublishStatus();
			if (publishStatus != null) {
				if (publishStatus == PublishStatus.PENDING) {
					// INCLUDE REVISIONS
					areaRelativePathsConstraint = CSQueryConstraintBuilder.buildAreaRelativePathConstraint(taskPaths);
				} else {
					// EXCLUDE REVISIONS
					areaRelativePathsConstraint = //
					CSQueryConstraintBuilder.buildExcludeAreaRelativePathConstraint(taskPaths);
				}
				constraints.add(areaRelativePathsConstraint);
			}
		}

		CSAndConstraint constraint = new CSAndConstraint(constraints.toArray(new CSConstraint[0]));

		
		CSOrderBy orderBy = buildCSOrderBy(sortMetadata, targetingRequest.getOrder() == Order.ASC);

		CSQuery query = new CSQuery(selector, constraint, orderBy);
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(targetingRequest.getTargetingName() + " targeting query: " + query.toString());
		}
		return query;
	}

	private CSSelector getStandardSelector() {
		CSSelector attrSelector = new CSSelector(null);
		CSSelectorAttribute attrVpath = new CSSelectorAttribute("vpath", typeInfoMap.get("vpath"), null, -1);
		CSSelectorAttribute attrName = new CSSelectorAttribute("name", typeInfoMap.get("name"), null, -1);
		CSSelectorAttribute attrLocked = new CSSelectorAttribute("locked", typeInfoMap.get("locked"), null, -1);
		CSSelectorAttribute attrModified = new CSSelectorAttribute("modified", typeInfoMap.get("modified"), null, -1);
		CSSelectorAttribute attrModDate = new CSSelectorAttribute("contentModificationDate", typeInfoMap
				.get("contentModificationDate"), null, -1);
		CSSelectorAttribute attrModUser = new CSSelectorAttribute("lastModifier", typeInfoMap.get("lastModifier"),
				null, -1);
		CSSelectorAttribute attrDeleted = new CSSelectorAttribute("isDeleted", typeInfoMap.get("isDeleted"), null, -1);
		// different from workarea (private only vs. private + shared)
		CSSelectorAttribute attrPrivate = //
		new CSSelectorAttribute("privateToWorkarea", typeInfoMap.get("privateToWorkarea"), null, -1);
		CSSelectorAttribute attrCreateDate = new CSSelectorAttribute("creationDate", typeInfoMap.get("creationDate"),
				null, -1);

		CSSelectorAttribute attrKind = new CSSelectorAttribute("kind", typeInfoMap.get("kind"), null, -1);

		CSSelectorAttribute attrAttrModDate = new CSSelectorAttribute("attributeModificationDate", typeInfoMap
				.get("attributeModificationDate"), null, -1);
		CSSelectorAttribute attrLockOwner = new CSSelectorAttribute("lockOwner", typeInfoMap.get("lockOwner"), null,
				-1);
		attrSelector.addAttribute(attrVpath);
		attrSelector.addAttribute(attrName);
		attrSelector.addAttribute(attrLocked);
		attrSelector.addAttribute(attrModified);
		attrSelector.addAttribute(attrModDate);
		attrSelector.addAttribute(attrModUser);
		attrSelector.addAttribute(attrDeleted);
		attrSelector.addAttribute(attrPrivate);
		attrSelector.addAttribute(attrCreateDate);
		attrSelector.addAttribute(attrKind);
		attrSelector.addAttribute(attrAttrModDate);
		attrSelector.addAttribute(attrLockOwner);
		return attrSelector;
	}

	/**
	 * Get query for targeting targets. Can search for rules, conditions,
	 * segments and actions
	 * @return the targeting query
	 */
	public CSQuery buildTargetingQuery(TargetingRequest targetingRequest, List<String> taskPaths, String currentUser) {
		// Live targeting files. The name filter applies only when there is search text; with no
		// text, files of every extension pass the name check.
		CSSelector selector = buildTargetingCSSelector();

		List<CSConstraint> constraints = new ArrayList<CSConstraint>();
		constraints.add(CSQueryConstraintBuilder.SIMPLE_FILE_KIND_CONSTRAINT); // (Simple file && Alive)
		// Adds a second kind check next to SIMPLE_FILE_KIND_CONSTRAINT; both are part of the AND.
		CSConstraint kindConstraint = new CSComparisonConstraint("kind", CSInfoType.STANDARD, null, null, null,
				CSOperator.EQUALS, String.valueOf(1));
		constraints.add(kindConstraint);
		
		// filter by publish status
		PublishStatus publishStatus = targetingRequest.getPublishStatus();
		if (publishStatus != null) {
			CSConstraint publishStatusConstraint = getPublishConstraint(publishStatus, taskPaths);
			if (publishStatusConstraint != null) {
				constraints.add(publishStatusConstraint);
			}
		}

		// SORTING
		String sort = targetingRequest.getSort();
		String sortMetadata = null;
		if (sort != null) {
			sortMetadata = queryMetadataMap.get(sort);
		}
		if (sortMetadata == null || typeInfoMap.get(sortMetadata) == null) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("SortMetaData not provided or invalid - using default sort criteria modDate");
			}
			sortMetadata = queryMetadataMap.get("modDate");
		}
		
		
		// Filter by query
		String targetingQuery = targetingRequest.getQuery();
		
		if (StringUtils.isNotEmpty(targetingQuery)) {
			String nameRegex = 
				getItemNameRegex(targetingQuery, getTargetingExtension(targetingRequest.getTargetingName()));
			CSMatchesConstraint nameConstraint = //
			new CSMatchesConstraint("name", nameRegex, CSAttributeCase.INSENSITIVE);
			if (nameConstraint != null) {
				constraints.add(nameConstraint);
			}
		}

		// filter by locked or modified
		String lockedOrModified = targetingRequest.getLockedOrModified();
		constraints = addLockedOrModifiedConstraint(constraints, lockedOrModified,//
                        currentUser, selector);
		
		// Add constraint to filter by metadata
		constraints = CSQueryConstraintBuilder.buildMetadataFilterConstraint(constraints, targetingRequest);
		
		// The metadata filter builder returns the list to use, so it must run before the array is
		// taken.
		CSAndConstraint constraint = new CSAndConstraint(constraints.toArray(new CSConstraint[0]));
		
		CSOrderBy orderBy = buildCSOrderBy(sortMetadata, targetingRequest.getOrder() == Order.ASC);

		CSQuery query = new CSQuery(selector, constraint, orderBy);
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(targetingRequest.getTargetingName() + " targeting query: " + query.toString());
		}
		return query;
	}

	/**
	 * Standard attributes plus publish date, size and owner; size and owner are given a null info
	 * type here rather than their typeInfoMap entry.
	 */
	public CSSelector buildTargetingCSSelector() {
		CSSelector selector = getStandardSelector();

		CSSelectorAttribute attrPublishDate = 
			new CSSelectorAttribute("TeamSite/LiveSite/PublishDate", typeInfoMap.get("TeamSite/LiveSite/PublishDate"), null, -1);
		selector.addAttribute(attrPublishDate);
		// Public, so callers outside the builders can reuse the same column set.
		CSSelectorAttribute attrSize = new 
			CSSelectorAttribute("size", null, null, -1);
		selector.addAttribute(attrSize);
		CSSelectorAttribute attrOwner = new CSSelectorAttribute("owner", null, null, -1);
		selector.addAttribute(attrOwner);
		
		return selector;
	}

	/**
	 * Dealing with publish status
	 * 
	 * @param publishStatus
	 * @param taskPaths
	 * @return the publish status constraint, or null
	 */
	private CSConstraint getPublishConstraint(PublishStatus publishStatus, List<String> taskPaths) {
		// Maps a publish status to one constraint, using task paths when any are given. Returns
		// null when the status is null or has no case below, and callers then add nothing.
		CSConstraint publishStatusConstraint = null;
		boolean hasTasks = (taskPaths != null && taskPaths.size() > 0);
		if (publishStatus != null) {
			switch (publishStatus) {
			// Never published: no publish date. With tasks, files in active tasks are also
			// excluded (the task constraint built with false).
			case NEVER:
				if (hasTasks) {
					CSConstraint[] neverPublishedConstraints = new CSConstraint[] {
							CSQueryConstraintBuilder.PUBLISH_DATE_NULL_CONSTRAINT,
							CSQueryConstraintBuilder.getActiveTaskFilesVPathConstraint(taskPaths, false) };
					publishStatusConstraint = new CSAndConstraint(neverPublishedConstraints);
				} else {
					publishStatusConstraint = CSQueryConstraintBuilder.PUBLISH_DATE_NULL_CONSTRAINT;
				}
				break;
			// Published and unchanged; task paths are ignored for this status.
			case PUBLISHED:
				publishStatusConstraint = CSQueryConstraintBuilder.NOT_MODIFIED_AND_PUBLISH_DATE_NOT_NULL_CONSTRAINT;
				break;
			case CHANGED:
				if (hasTasks) {
					CSConstraint[] changedConstraints = new CSConstraint[] {
							CSQueryConstraintBuilder.MODIFIED_AND_PUBLISH_DATE_NOT_NULL_CONSTRAINT,
							CSQueryConstraintBuilder.getActiveTaskFilesVPathConstraint(taskPaths, false) };
					publishStatusConstraint = new CSAndConstraint(changedConstraints);
				} else {
					publishStatusConstraint = CSQueryConstraintBuilder.MODIFIED_AND_PUBLISH_DATE_NOT_NULL_CONSTRAINT;
				}

				break;
			// With tasks, only files in active tasks (built with true). Without tasks,
			// EA_DUMMY_CONSTRAINT is used instead of null, so the query is still narrowed.
			case PENDING:
				if (hasTasks) {
					publishStatusConstraint = CSQueryConstraintBuilder.getActiveTaskFilesVPathConstraint(taskPaths,
							true);
				} else {
					publishStatusConstraint = CSQueryConstraintBuilder.EA_DUMMY_CONSTRAINT;
				}
				break;
			default:
				break;
			}
		}

		return publishStatusConstraint;
	}

	/**
	 * Submit-status version of getPublishConstraint: revision numbers replace publish dates. NEVER
	 * means revision 0; SUBMITTED means unmodified; CHANGED means modified with revision above 0;
	 * PENDING means in active tasks. Returns null for a null status.
	 */
	private CSConstraint getSubmitConstraint(SubmitStatus submitStatus, List<String> taskPaths) {
		CSConstraint submitStatusConstraint = null;
		if (submitStatus != null) {
			boolean hasTasks = taskPaths != null && taskPaths.size() > 0;
			switch (submitStatus) {
			// With tasks, NEVER and CHANGED also drop files held in active tasks, as with publish
			// status.
			case NEVER:
				if (hasTasks) {
					CSConstraint[] statusConstraints = new CSConstraint[] {
							CSQueryConstraintBuilder.REVISION_0_CONSTRAINT,
							CSQueryConstraintBuilder.getActiveTaskFilesVPathConstraint(taskPaths, false) };
					submitStatusConstraint = new CSAndConstraint(statusConstraints);
				} else {
					submitStatusConstraint = CSQueryConstraintBuilder.REVISION_0_CONSTRAINT;
				}
				break;
			// Any unmodified file counts as submitted; revision and tasks are not checked.
			case SUBMITTED:
				submitStatusConstraint = CSQueryConstraintBuilder.NOT_MODIFIED_CONSTRAINT;
				break;
			case CHANGED:
				if (hasTasks) {
					CSConstraint[] statusConstraints = new CSConstraint[] {
							CSQueryConstraintBuilder.MODIFIED_AND_REVISION_GREATER_THAN_0_CONSTRAIN,
							CSQueryConstraintBuilder.getActiveTaskFilesVPathConstraint(taskPaths, false) };
					submitStatusConstraint = new CSAndConstraint(statusConstraints);
				} else {
					submitStatusConstraint = CSQueryConstraintBuilder.MODIFIED_AND_REVISION_GREATER_THAN_0_CONSTRAIN;
				}
				break;
			case PENDING:
				if (hasTasks) {
					submitStatusConstraint = CSQueryConstraintBuilder.getActiveTaskFilesVPathConstraint(taskPaths, true);
				} else {
					submitStatusConstraint = CSQueryConstraintBuilder.EA_DUMMY_CONSTRAINT;
				}
				break;
			default:
				break;
			}
		}

		return submitStatusConstraint;
	}

	/**
	 * Query on dcr content items
	 * 
	 * @param assetRequest
	 * @param assetTypeService
	 * @param taskPaths
	 * @param allValidCategoryTypeDirs
	 * @param workAreaName
	 * @param isFilterByMasterLocale
	 * @param lockedOrModified
	 * @param currentUser
	 * @return the DCR query
	 */
	public CSQuery buildDCRQuery(AssetRequest assetRequest, AssetTypeService assetTypeService,
			List<String> taskPaths, List<String> allValidCategoryTypeDirs, //
			String workAreaName, boolean isFilterByMasterLocale, String lockedOrModified, String currentUser) {
		// Data content record query: live simple files whose record type attribute is set,
		// filtered by name, locale, publish status and lock state.
		final String modificationDateSortOption = "modDate";

		CSSelector attrSelector = getStandardSelector();
		CSSelectorAttribute attrLocale = new CSSelectorAttribute("G11N/Locale", typeInfoMap.get("G11N/Locale"), null,
				-1);
		CSSelectorAttribute attrTranslationStatus = new CSSelectorAttribute("G11N/TranslationStatus", typeInfoMap
				.get("G11N/TranslationStatus"), null, -1);
		CSSelectorAttribute attrPublishDate = new CSSelectorAttribute("TeamSite/LiveSite/PublishDate", typeInfoMap
				.get("TeamSite/LiveSite/PublishDate"), null, -1);
		attrSelector.addAttribute(attrLocale);
		attrSelector.addAttribute(attrTranslationStatus);
		attrSelector.addAttribute(attrPublishDate);

		List<CSConstraint> constraints = new ArrayList<CSConstraint>();
		constraints.add(CSQueryConstraintBuilder.SIMPLE_FILE_KIND_CONSTRAINT); // simplefiles

		String templatedataPath = StoreService.wrapInSlashes(workAreaName, "templatedata");

		if (SystemUtils.IS_OS_WINDOWS) {
			// Windows vpaths use backslashes
			templatedataPath = templatedataPath.replace("/", "\\\\");
		}

		// DCR type is set
		CSConstraint dcrConstraint = //
		new CSComparisonConstraint("TeamSite/Templating/DCR/Type", CSInfoType.EXTENDED, CSDataType.STRING, null,
				CSAttributeCase.SENSITIVE, CSOperator.NOT_EQUALS, null);
		// NOT_EQUALS null on the record type attribute keeps only files that carry a record type.
		constraints.add(dcrConstraint);
		String nameQuery = assetRequest.getQuery();
		if (StringUtils.isNotEmpty(nameQuery)) {
			constraints.add(getAssetNameConstraint(nameQuery));
		}
		String localeQuery = assetRequest.getLocale();
		CSConstraint localeConstraint = getLocaleConstraint(isFilterByMasterLocale, localeQuery);
		if (localeConstraint != null) {
			constraints.add(localeConstraint);
		}
		PublishStatus publishStatus = assetRequest.getPublishStatus();
		if (publishStatus != null) {
			// Get constraint on publish status
			CSConstraint publishStatusConstraint = getPublishConstraint(publishStatus, taskPaths);
			if (publishStatusConstraint != null) {
				constraints.add(publishStatusConstraint);
			}
		}

		// lockedOrModified is an argument here, not read from the request.
		constraints = addLockedOrModifiedConstraint(constraints, lockedOrModified, currentUser, attrSelector);

		CSAndConstraint constraint = new CSAndConstraint(constraints.toArray(new CSConstraint[0]));
		String sort = assetRequest.getSort();
		String sortMetadata = sort == null ? null : queryMetadataMap.get(sort);
		if (sortMetadata == null || typeInfoMap.get(sortMetadata) == null) {
			// default sort order is by modification date
			sortMetadata = queryMetadataMap.get(modificationDateSortOption);
		}
		CSOrderBy orderBy = buildCSOrderBy(sortMetadata, assetRequest.getOrder() == Order.ASC);
		CSQuery query = new CSQuery(attrSelector, constraint, orderBy);
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("buildDCRQuery: query = " + query.toString());
		}
		return query;
	}

	/**
	 * dcr deleted
	 * 
	 * @param assetRequest
	 * @param assetTypeService
	 * @param taskPaths
	 * @param areaRelativePaths
	 * @param allValidCategoryTypeDirs
	 * @param workAreaName
	 * @param lockedOrModified
	 * @param currentUser
	 * @return the deleted DCR query
	 */
	public CSQuery buildDeletedDCRQuery(AssetRequest assetRequest,
			AssetTypeService assetTypeService, List<String> taskPaths,//
			List<String> areaRelativePaths, List<String> allValidCategoryTypeDirs,//
			String workAreaName ,String lockedOrModified, String currentUser) {
		final String modificationDateSortOption = "modDate";
		CSSelector attrSelector = getStandardSelector();
		List<CSConstraint> constraints = new ArrayList<CSConstraint>();
		// Unsubmitted deletions, limited below to vpaths under the workarea's templatedata folder.
		constraints.add(CSQueryConstraintBuilder.HOLE_CONSTRAINT); // deleted
		constraints.add(CSQueryConstraintBuilder.MODIFIED_CONSTRAINT); // modified

		String templatedataPath = StoreService.wrapInSlashes(workAreaName, "templatedata");

		String path = null;
		if (SystemUtils.IS_OS_WINDOWS) {
			// Windows vpaths use backslashes
			templatedataPath = templatedataPath.replace("/", "\\\\");
		}
		// Only files under the templatedata folder are content items.
		constraints.add(CSQueryConstraintBuilder.buildVPathConstraint(".*" + templatedataPath + ".*"));

		// Name search covers both the bare name and the name with an extension, through
		// getAssetNameConstraint.
		String nameQuery = assetRequest.getQuery();
		if (StringUtils.isNotEmpty(nameQuery)) {
			constraints.add(getAssetNameConstraint(nameQuery));
		}

		// filter by pending tasks
		if (taskPaths != null && taskPaths.size() > 0) {
			// Apply filter constraint basing on publish status
			// argument
			CSConstraint areaRelativePathsConstraint = null;

			PublishStatus publishStatus = assetRequest.getPublishStatus();

			if (publishStatus != null) {
				if (publishStatus == PublishStatus.PENDING) {
					// INCLUDE REVISIONS
					areaRelativePathsConstraint = CSQueryConstraintBuilder
							.buildAreaRelativePathConstraint(taskPaths);
				} else {
					// EXCLUDE REVISIONS
					areaRelativePathsConstraint = CSQueryConstraintBuilder
							.buildExcludeAreaRelativePathConstraint(taskPaths);
				}
				constraints.add(areaRelativePathsConstraint);
			}
		}

		if (areaRelativePaths != null && areaRelativePaths.size() > 0) {
			// Filter on area relative paths
			CSConstraint areaRelativePathsConstraint = //
			CSQueryConstraintBuilder.buildAreaRelativePathConstraint(areaRelativePaths);
			constraints.add(areaRelativePathsConstraint);
		}

		// Direct call, since MODIFIED_CONSTRAINT is already in the list.
		CSConstraint lockedOrModifiedConstraint = getLockedModifiedConstraint(lockedOrModified, attrSelector,
				currentUser);
		if (lockedOrModifiedConstraint != null) {
			constraints.add(lockedOrModifiedConstraint);
		}

		CSAndConstraint constraint = new CSAndConstraint(constraints.toArray(new CSConstraint[0]));

		String sort = assetRequest.getSort();
		String sortMetadata = sort == null ? null : queryMetadataMap.get(sort);
		if (sortMetadata == null || typeInfoMap.get(sortMetadata) == null) {
			// default sort order is by modification date
			sortMetadata = queryMetadataMap.get(modificationDateSortOption);
		}
		CSOrderBy orderBy = buildCSOrderBy(sortMetadata, assetRequest.getOrder() == Order.ASC);
		CSQuery query = new CSQuery(attrSelector, constraint, orderBy);
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("buildDeletedDCRQuery: query = " + query.toString());
		}
		return query;
	}

	/**
	 * Returns null for empty or null text, so callers skip it. With master-locale filtering the
	 * result is OR(no locale, requested locale), so items without a locale are still returned.
	 */
	private CSConstraint getLocaleConstraint(boolean isFilterByMasterLocale, String localeQuery) {
		if (StringUtils.isNotEmpty(localeQuery)) {
			CSConstraint localeAvailableConstraint = CSQueryConstraintBuilder.buildLocaleConstraint(localeQuery);
			// Unlike buildLocaleConstrain, the text "null" is not special here and is passed on as
			// a locale value.
			if (isFilterByMasterLocale) {
				CSConstraint[] localeOrConstraints = new CSConstraint[] {
						CSQueryConstraintBuilder.LOCALE_NULL_CONSTRAINT, localeAvailableConstraint };
				return new CSOrConstraint(localeOrConstraints);
			} else {
				return localeAvailableConstraint;
			}
		} else {
			return null;
		}
	}


	/**
	 * Builds the constraint for the locked or modified filter.
	 * 
	 * @param lockedOrModified
	 * @param attrSelector
	 * @param currentUser
	 * @return the constraint, or null if none applies
	 */
	private CSConstraint getLockedModifiedConstraint(String lockedOrModified, CSSelector attrSelector, String currentUser) {
		// Recognises "myLocked", "myModified" and "myLockedOrUnlocked"; every other value, a null
		// value, or a null user gives null. "myLocked" with a null user adds lock comment and lock
		// date to the caller's selector and still returns null, so the selector change is the only
		// effect.
		if (lockedOrModified != null) {
			if (lockedOrModified.equals("myLocked")) {
				if(currentUser!=null){
					LOGGER.debug("Current user not null..adding current user constraint");
					return CSQueryConstraintBuilder.buildLockedByUserConstraint(currentUser);
				}
				else{
					LOGGER.debug("current user value is null");
					// This changes the selector passed in, so the caller's query returns these
					// lock columns.
					CSSelectorAttribute attrLockComment = new CSSelectorAttribute("lockComment",
							typeInfoMap.get("lockComment"), null, -1);
					CSSelectorAttribute attrLockCreationDate = new CSSelectorAttribute("lockCreationDate",
							typeInfoMap.get("lockCreationDate"), null, -1);
					attrSelector.addAttribute(attrLockComment);
					attrSelector.addAttribute(attrLockCreationDate);
				}
			}
			// Separate if statements, but a value equals at most one key, so at most one branch
			// returns.
			if (lockedOrModified.equals("myModified")) {				
				if(currentUser!=null){
					LOGGER.debug("Current user not null..adding current user constraint");
					return CSQueryConstraintBuilder.buildModifiedConstraint(currentUser);
				}
				else{
					LOGGER.debug("current user value is null");
				}
			}
			if (lockedOrModified.equals("myLockedOrUnlocked")) {
				if(currentUser!=null){
					if (LOGGER.isDebugEnabled()) {
						LOGGER.debug("Current user not null..adding locked by current user constraint");
					}
					return getMyLockedOrUnlockedConstraint(currentUser);
				}
				else{
					if (LOGGER.isDebugEnabled()) {
						LOGGER.debug("current user value is null");
					}
				}	
			}
		}
		// Null means "no lock filter"; every caller checks for it before adding.
		return null;
	}

	/**
	 * The regex for any text followed by a dot.
	 */
	private String searchRegexWithoutExtension() {
		return ".*\\.";
	}

	/**
	 * HTML files to import as templates: live simple files named .htm or .html in any case,
	 * optionally narrowed by search text.
	 */
	public CSQuery buildImport2TemplateHtmlFileListQuery(AssetRequest htmlFileListRequest) {
		CSSelector selector = getStandardSelector(); 

		List<CSConstraint> constraints = new ArrayList<CSConstraint>();
		CSConstraint simplefileKindConstraint = new CSComparisonConstraint("kind", CSInfoType.STANDARD, null, null,
				null, CSOperator.EQUALS, String.valueOf(1));
		constraints.add(simplefileKindConstraint);

		// The group keeps the extension alternatives together before the end anchor.
		String htmlRegex = ".*\\.(htm|html)$";
		CSMatchesConstraint htmlConstraint = new CSMatchesConstraint("name", htmlRegex, CSAttributeCase.INSENSITIVE);
		constraints.add(htmlConstraint);
		String nameQuery = htmlFileListRequest.getQuery();
		if (StringUtils.isNotEmpty(nameQuery)) {
			String nameRegex = getItemNameRegex(nameQuery);
			CSConstraint nameConstraint = CSQueryConstraintBuilder.buildNameMatchConstraint(nameRegex);
			if (nameConstraint != null) {
				constraints.add(nameConstraint);
			}
		}
		CSAndConstraint constraint = new CSAndConstraint(constraints.toArray(new CSConstraint[0]));

		String sort = htmlFileListRequest.getSort();
		String sortMetadata = sort == null ? null : queryMetadataMap.get(sort);
		if (sortMetadata == null || typeInfoMap.get(sortMetadata) == null) {
			sortMetadata = queryMetadataMap.get("modDate");
		}
		CSOrderBy orderBy = buildCSOrderBy(sortMetadata, htmlFileListRequest.getOrder() == Order.ASC);

		CSQuery query = new CSQuery(selector, constraint, orderBy);
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("BuildImport2TemplateHtmlFileListQuery: " + query.toString());
		}

		return query;
	}

	/**
	 * Turns request filters into exclusion constraints: NAME filters drop temporary files matching
	 * the value, EXTENDED filters drop items whose attribute matches the value case-insensitively.
	 * Any other filter type is ignored. getFilters() must not return null, because the loop reads
	 * it directly.
	 */
	private List<CSConstraint> buildFilterContraints(BaseRequest request) {
		List<CSConstraint> constraints = new ArrayList<CSConstraint>();
		for (RequestFilter filter : request.getFilters()) {
			switch (filter.getType()) {
			case NAME:
				// filter by excluding temporary files
				constraints.add(CSQueryConstraintBuilder.buildExcludeTempFileConstraint(filter.getValue()));
				continue;
			case EXTENDED:
				// filter by excluding values using case insensitive regex
				constraints.add(CSQueryConstraintBuilder.buildEaNotMatchConstraint(//
						filter.getField(), filter.getValue(), //
						null, CSAttributeCase.INSENSITIVE, filter.getDataType()));
				continue;
			// Unknown filter types add nothing, so new types have no effect until a case is added.
			default:
				continue;
			}

		}
		return constraints;
	}

	/**
	 * Folder listing for a tree view: selects only area relative path and modification date and
	 * returns no sort. Special folders are allowed or excluded depending on areAllowed, and a
	 * partial folder name limits the result to that level.
	 */
	public CSQuery buildFolderTreeQuery(List<String> specialFolders, boolean areAllowed, String partialFolderName) {

		CSSelector attrSelector = //
		new CSSelector(null);
		// The variable is named vpath but selects areaRelativePath.
		CSSelectorAttribute attrVpath = new CSSelectorAttribute("areaRelativePath",  //
		typeInfoMap.get("areaRelativePath"), null, -1);
		CSSelectorAttribute attrContentModificationDate = new CSSelectorAttribute("contentModificationDate",
				typeInfoMap.get("contentModificationDate"), null, -1);
		attrSelector.addAttribute(attrVpath);
		attrSelector.addAttribute(attrContentModificationDate);

		CSConstraint folderTreeConstraint = null;
		boolean gotPartialFolderName = StringUtils.isNotEmpty(partialFolderName);
		// With no special folders, only the folder-kind constraint and the optional name
		// constraint apply.
		if (CommonFunctionsServiceImpl.isEmptyList(specialFolders)) {
			if (gotPartialFolderName) {
				CSConstraint[] twoConstraints = new CSConstraint[] { //
				CSQueryConstraintBuilder.FOLDERS_ONLY_CONSTRAINT,
						CSQueryConstraintBuilder.buildVPathNoSubFoldersConstraint(partialFolderName) };
				folderTreeConstraint = new CSAndConstraint(twoConstraints);
			} else {
				folderTreeConstraint = //
				CSQueryConstraintBuilder.FOLDERS_ONLY_CONSTRAINT;
			}
		} else {
			// use Windows path separators in the special folders
			if (SystemUtils.IS_OS_WINDOWS) { //
				// Replaces each slash with two backslash characters, the escaped form used in this
				// class's vpath regexes. Only the local reference changes; the caller's list is
				// not altered.
				List<String> specialFoldersOnWindows = new ArrayList<String>();
				for (String folder : specialFolders) {
					specialFoldersOnWindows.add(folder.replace("/", "\\\\"));
				}
				specialFolders = specialFoldersOnWindows;
			}

			// Three constraints when a partial name is given, two otherwise; all are ANDed.
			if (gotPartialFolderName) {
				CSConstraint[] threeConstraints = new CSConstraint[] { //
				CSQueryConstraintBuilder.FOLDERS_ONLY_CONSTRAINT,
						CSQueryConstraintBuilder.buildVPathNoSubFoldersConstraint(partialFolderName),
						CSQueryConstraintBuilder.getSpecialFoldersConstraint(specialFolders, areAllowed) };
				folderTreeConstraint = new CSAndConstraint(threeConstraints);
			} else {
				CSConstraint[] twoConstraints = new CSConstraint[] { //
				CSQueryConstraintBuilder.FOLDERS_ONLY_CONSTRAINT,
						CSQueryConstraintBuilder.getSpecialFoldersConstraint(specialFolders, areAllowed) };
				folderTreeConstraint = new CSAndConstraint(twoConstraints);
			}
		}

		return new CSQuery(attrSelector, folderTreeConstraint, null);
	}

	/**
	 * Converts a partial name, where '*' is a wildcard, into a regex. Other
	 * regex characters are escaped so they match literally, and the result is
	 * wrapped in the given prefix and suffix.
	 * 
	 * @param prefix
	 * @param partialName
	 * @param suffix
	 * @param isUsedInXML
	 * @return the regex
	 */
	public String getItemNameRegex(String prefix, String partialName, String suffix, boolean isUsedInXML) {
		// Worked cases with isUsedInXML false. "*" or empty gives "", or prefix + ".*" + suffix
		// when either exists. "report" gives .*report.*. "*log*" gives .*log.*. "app*" gives
		// ^app.*. "*foo" gives .*foo$. "a.b" gives .*a\.b.*. With suffix ".*\.component$", "foo*"
		// gives ^foo.*.*\.component$. With isUsedInXML true, VPathUtils.escapeXml replaces the
		// final quoting step.
		String pattern = "";
		// Drops trailing ".*" runs from the prefix, e.g. "sites/.*" becomes "sites/", since the
		// pattern adds its own wildcards.
		String start = prefix == null ? "" : prefix.replaceAll("(\\.\\*){1,}$", "");
		String end = suffix == null ? "" : suffix;
		// These flags choose the wrapping below: prefix and suffix, suffix only, or neither. A
		// prefix with no suffix uses the last branch.
		boolean usePrefixOrSuffix = StringUtils.isNotEmpty(start) || StringUtils.isNotEmpty(end);
		boolean usePrefixAndSuffix = (StringUtils.isNotEmpty(start) && StringUtils.isNotEmpty(end));
		boolean useOnlySuffix = (StringUtils.isEmpty(start) && StringUtils.isNotEmpty(end));
		boolean starInTheMiddle = false;
		// starInTheMiddle is always false, so both wrap flags start true and are cleared only by
		// the anchoring checks below.
		boolean leadingStarRequired = !starInTheMiddle;
		boolean trailingStarRequired = !starInTheMiddle;

		// An empty search matches everything within the prefix and suffix, or returns "" when
		// there are none.
		if (StringUtils.isEmpty(partialName)) {

			pattern = ((usePrefixOrSuffix) ? (start + ".*" + end) : "");
		} else {
			// Collapses runs of stars, so "a**b" is handled as "a*b".
			pattern = partialName.replaceAll("\\*{2,}", "\\*");

			Pattern leadingStarfinder = Pattern.compile("^\\*{1,}");
			Matcher leadingStarMatcher = leadingStarfinder.matcher(pattern);

			Pattern trailingStarFinder = Pattern.compile("\\*{1,}$");
			Matcher trailingStarMAtcher = trailingStarFinder.matcher(pattern);

			Pattern leadingAndTrailingStarFinder = Pattern.compile("^\\*{1,}.*\\*{1,}$");
			Matcher leadingAndTrailingStarMatcher = leadingAndTrailingStarFinder.matcher(pattern);

			// A lone star behaves like an empty search.
			if (pattern.equals("*")) {
				pattern = ((usePrefixOrSuffix) ? (start + ".*" + end) : "");
			} else {
				// Text with no star, or with stars at both ends, is treated as "contains": both
				// wildcards stay and no anchors are added.
				if (!pattern.contains("*") || leadingAndTrailingStarMatcher.find()) {
				} else {

					// No trailing star: the end is fixed. Without prefix or suffix, '$' anchors
					// it; otherwise the suffix follows directly. In both cases no ".*" is
					// appended.
					if (!trailingStarMAtcher.find()) {
						if (!usePrefixOrSuffix) {
							pattern = pattern + "$";
						}
						trailingStarRequired = false;
					}

					// No leading star: '^' anchors the start unless both prefix and suffix are
					// present, where the prefix follows directly instead.
					if (!leadingStarMatcher.find()) {
						if (useOnlySuffix || !usePrefixAndSuffix) {
							pattern = "^" + pattern;
						}
						leadingStarRequired = false;
					}
				}

				// get rid of the leading/trailing '*'s around the edges
				pattern = pattern.replaceAll("^\\**", "").replaceAll("\\**$", "");

				// almost everything is escaped to ensure literal
				// interpretation

				pattern = pattern.replaceAll("\\\\", Matcher.quoteReplacement("\\\\"));// escape
				// Backslashes are doubled first, so the escape backslashes added here are not
				// doubled again. Then | . ? } { + - are escaped so they match literally.
				pattern = pattern.replaceAll("([|.?}{+-])", "\\\\$1");

				// Runs after the dot escaping, so the dot in each new ".*" stays a wildcard.
				pattern = pattern.replaceAll("\\*", ".*"); // make more regex
															// flexible

				pattern = pattern.replaceAll("\\(", Matcher.quoteReplacement("\\("));// escape
				// Parentheses and brackets are escaped after the wildcard step; none of them are
				// added by it.
				pattern = pattern.replaceAll("\\)", Matcher.quoteReplacement("\\)"));// escape

				pattern = pattern.replaceAll("\\[", Matcher.quoteReplacement("\\["));// escape
				pattern = pattern.replaceAll("\\]", Matcher.quoteReplacement("\\]"));// escape

				// The three-argument overloads pass true, for regexes that end up inside XML query
				// text.
				if (isUsedInXML) {
					// first, convert illegal xml chars and the ampersand
					pattern = VPathUtils.escapeXml(pattern);
				} else {
					// Without XML escaping, the XML-special characters get a regex backslash
					// instead.
					pattern = pattern.replaceAll("&", Matcher.quoteReplacement("\\&")).replaceAll("<",
							Matcher.quoteReplacement("\\<")).replaceAll(">", Matcher.quoteReplacement("\\>")).replaceAll(
							"\"", Matcher.quoteReplacement("\\\"")).replaceAll("'", Matcher.quoteReplacement("\\'"));
				}

				// User '$' is escaped here, while a '^' added by the anchoring step stays an
				// anchor.
				if (useOnlySuffix) {
					pattern = pattern.replaceAll("([$])", "\\\\$1");
					pattern = start + (leadingStarRequired ? ".*" : "") + pattern
							+ (trailingStarRequired ? ".*" : "") + end;
				} else if (usePrefixAndSuffix) {
					// With prefix and suffix, both '$' and '^' from the user text become literals,
					// because no anchor was added in this case.
					pattern = pattern.replaceAll("([$])", "\\\\$1").replaceAll("\\^",
							Matcher.quoteReplacement("\\^"));
					pattern = start + (leadingStarRequired ? ".*" : "") + pattern
							+ (trailingStarRequired ? ".*" : "") + end;
				} else {
					// A prefix with no suffix, or neither; any '^' or '$' added above stays an
					// anchor.
					pattern = start + (leadingStarRequired ? ".*" : "") + pattern
							+ (trailingStarRequired ? ".*" : "") + end;
				}
			}
		}
		return pattern;
	}

	/**
	 * Defaults to XML escaping.
	 */
	public String getItemNameRegex(String prefix, String partialName, String suffix) {
		return getItemNameRegex(prefix, partialName, suffix, true);
	}

	/**
	 * Suffix only, XML-escaped.
	 */
	public String getItemNameRegex(String partialName, String suffix) {
		return getItemNameRegex(null, partialName, suffix);
	}

	/**
	 * No prefix or suffix, XML-escaped; most name searches in this class use this form.
	 */
	public String getItemNameRegex(String partialName) {
		return getItemNameRegex(null, partialName, null);
	}

	/**
	 * No prefix or suffix, with the caller choosing whether to XML-escape.
	 */
	public String getItemNameRegex(String partialName, boolean isUsedInXML) {
		return getItemNameRegex(null, partialName, null, isUsedInXML);
	}

	/**
	 * OR of two name matches: the search text followed by an extension, or the text alone. For
	 * "nile" without stars the patterns are .*nile.*\..* and .*nile.* once escaped, so a file
	 * matches either with or without an extension.
	 */
	public CSConstraint getAssetNameConstraint(String assetQuery) {
		List<CSConstraint> nameConstraints = new ArrayList<CSConstraint>();
		// The "\..*" suffix follows the converted text directly, so an unstarred query still ends
		// up followed by ".*" and then the extension part.
		String regex = getItemNameRegex(null, assetQuery, "\\..*");
		String regexWOExtension = getItemNameRegex(assetQuery);
		CSConstraint nameWithExtensionConstraint = CSQueryConstraintBuilder.buildNameMatchConstraint(regex);
		CSConstraint nameWOExtensionConstraint = CSQueryConstraintBuilder.buildNameMatchConstraint(regexWOExtension);
		if (nameWithExtensionConstraint != null) {
			nameConstraints.add(nameWithExtensionConstraint);
		}
		if (nameWOExtensionConstraint != null) {
			nameConstraints.add(nameWOExtensionConstraint);
		}
		// name ~ '^nilefiles\..*' || name ~ '^nilefiles'
		return new CSOrConstraint(nameConstraints.toArray(new CSConstraint[0]));
	}

	/*
	 * Adds the locked or modified constraint to the given constraints; for
	 * "myModified" the modified constraint is added as well.
	 */
	public List<CSConstraint> addLockedOrModifiedConstraint(List<CSConstraint> constraints, String lockedOrModified,
			String currentUser, CSSelector attributeSelector) {
		// Adds to the caller's list and returns that same list, so reassigning the result does not
		// copy it. A null constraint leaves the list unchanged.
		CSConstraint lockedOrModifiedConstraint = getLockedModifiedConstraint(lockedOrModified, attributeSelector,
				currentUser);

		if (lockedOrModifiedConstraint != null) {
			constraints.add(lockedOrModifiedConstraint);
			// Runs only when a constraint was produced, so "myModified" with a null user adds
			// neither constraint.
			if("myModified".equals(lockedOrModified)){
				constraints.add(CSQueryConstraintBuilder.MODIFIED_CONSTRAINT);
			}
		}

		return constraints;
	}

	/*
	 * Maps a targeting name to the file extension of its targets
	 */
	public static String getTargetingExtension(String targetingName) {
		// "segments" gives ".segment". "actions" and "conditions" keep their own name, giving
		// ".actions" and ".conditions". Any other name, including "rules", gives ".rule". A null
		// name throws NullPointerException at the first equals call.
		String extension = "";
		if (targetingName.equals("segments")) {
			extension = ".".concat("segment");
		} else if (targetingName.equals("actions")) {
			extension = ".".concat(targetingName);			
		} else if(targetingName.equals("conditions")){
			extension = ".".concat(targetingName);
		}
		else {
			extension = ".".concat("rule");
		}
		return extension;
	}

	/**
	 * Module listing with descriptions: live .module files, optionally narrowed by search text,
	 * submit status and lock state. areaRelativePaths is given to getSubmitConstraint as its task
	 * path list.
	 */
	public CSQuery buildModulesQuery(ModuleRequest moduleRequest,
			List<String> areaRelativePaths, String currentUser) {
		CSSelector attrSelector = getStandardSelector();
		List<CSConstraint> constraints = new ArrayList<CSConstraint>();
		constraints.add(CSQueryConstraintBuilder.SIMPLE_FILE_KIND_CONSTRAINT); // (Simple file && Alive)
		
		// add description attr
		CSSelectorAttribute attrDescription = new CSSelectorAttribute("TeamSite/LiveSite/Description", typeInfoMap
				.get("TeamSite/LiveSite/Description"), null, -1);
		attrSelector.addAttribute(attrDescription);
		
		{ //  name = '*.module'
			String moduleExtRegex = ".*\\.module$";
			CSMatchesConstraint extConstraint = //
			new CSMatchesConstraint("name", moduleExtRegex, CSAttributeCase.INSENSITIVE);
			if (extConstraint != null) {
				constraints.add(extConstraint);
			}
			
			String nameRegex = moduleRequest.getQuery();
			if (StringUtils.isNotEmpty(nameRegex)) {
				// The extension regex is the suffix, so "nav" becomes .*nav.*.*\.module$ once
				// escaped; it is also ANDed with the extension constraint above.
				String moduleRegex = getItemNameRegex(null, nameRegex, moduleExtRegex);
				CSConstraint nameConstraint = //
				CSQueryConstraintBuilder.buildNameMatchConstraint(moduleRegex);
				if (nameConstraint != null) {
					constraints.add(nameConstraint);
				}
			}
			
		}
		{ // submitted
			SubmitStatus statusQuery = moduleRequest.getSubmitStatus();
			if (statusQuery != null) {
				// NEVER and CHANGED exclude files under these paths; PENDING keeps only those
				// files.
				CSConstraint statusConstraint = getSubmitConstraint(statusQuery, areaRelativePaths);
				if (statusConstraint != null) {
					constraints.add(statusConstraint);
				}
			}
		}
		
		// locked or modified
		constraints = addLockedOrModifiedConstraint(constraints, moduleRequest.getLockedOrModified(), currentUser, attrSelector);

		
		// build and-constraint
		CSAndConstraint constraint = new CSAndConstraint(constraints.toArray(new CSConstraint[0]));
		
		String sort = moduleRequest.getSort();
		String sortMetadata = sort == null ? null : queryMetadataMap.get(sort);
		if (sortMetadata == null || typeInfoMap.get(sortMetadata) == null) {
			sortMetadata = queryMetadataMap.get("modDate");
		}
		CSOrderBy orderBy = //
		buildCSOrderBy(sortMetadata, moduleRequest.getOrder() == Order.ASC);
		
		CSQuery query = new CSQuery(attrSelector, constraint, orderBy);
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("buildModulesQuery: query = " + query.toString());
		}
		return query;
	}

	/**
	 * Unsubmitted module deletions; the search text is converted without the .module suffix and
	 * checked as a separate name constraint.
	 */
	public CSQuery buildDeletedModulesQuery(ModuleRequest moduleRequest,
			List<String> taskPaths, List<String> areaRelativePaths, String currentUser) {
		CSSelector attrSelector = getStandardSelector();
		List<CSConstraint> constraints = new ArrayList<CSConstraint>();
		constraints.add(CSQueryConstraintBuilder.HOLE_CONSTRAINT); // isDeleted
		constraints.add(CSQueryConstraintBuilder.MODIFIED_CONSTRAINT); // isModified
		{ // name ~ '*.module'
			CSMatchesConstraint extConstraint = //
			new CSMatchesConstraint("name", ".*\\.module", CSAttributeCase.INSENSITIVE);
			if (extConstraint != null) {
				constraints.add(extConstraint);
			}
		}

		String nameRegex = moduleRequest.getQuery();
		if (StringUtils.isNotEmpty(nameRegex)) {
			// ANDed with the extension match above, so both must hold.
			String moduleRegex = getItemNameRegex(nameRegex);
			CSConstraint nameConstraint = //
			CSQueryConstraintBuilder.buildNameMatchConstraint(moduleRegex);
			if (nameConstraint != null) {
				constraints.add(nameConstraint);
			}
		}

		// pending task filter
		if (taskPaths != null && taskPaths.size() > 0) {
			// Apply filter constraint basing on submit status
			// argument
			SubmitStatus submitStatus = moduleRequest.getSubmitStatus();

			// PENDING keeps holes in active task files and every other status drops them, through
			// the boolean argument.
			if (submitStatus != null) {
				constraints.add(//
						CSQueryConstraintBuilder.getActiveTaskFilesVPathConstraint(taskPaths,
								submitStatus == //
								SubmitStatus.PENDING));
			}
		}

		if (areaRelativePaths != null && areaRelativePaths.size() > 0) {
			// Apply filter constraint on area relative paths
			CSConstraint areaRelativePathsConstraint = //
			CSQueryConstraintBuilder.buildAreaRelativePathConstraint(areaRelativePaths);
			constraints.add(areaRelativePathsConstraint);
		}

		String lockedOrModified = moduleRequest.getLockedOrModified();
		// Called directly since MODIFIED_CONSTRAINT is already present.
		CSConstraint lockedOrModifiedConstraint = //
		getLockedModifiedConstraint(lockedOrModified, attrSelector,
				currentUser);

		if (lockedOrModifiedConstraint != null) {
			constraints.add(lockedOrModifiedConstraint);
		}

		CSAndConstraint constraint = new CSAndConstraint(constraints.toArray(new CSConstraint[0]));
		String sort = moduleRequest.getSort();
		String sortMetadata = sort == null ? null : queryMetadataMap.get(sort);
		if (sortMetadata == null || typeInfoMap.get(sortMetadata) == null) {
			sortMetadata = queryMetadataMap.get("modDate");
		}
		CSOrderBy orderBy = //
		buildCSOrderBy(sortMetadata, moduleRequest.getOrder() == Order.ASC);

		CSQuery query = new CSQuery(attrSelector, constraint, orderBy);
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("buildDeletedModulesQuery: query = " + query.toString());
		}
		return query;
	}

	/**
	 * Form listing. It reads description, locale, translation status and form root path back, plus
	 * the projects attribute for global requests that name a project.
	 */
	public CSQuery buildEndUserFormsQuery(EUFormRequest formRequest,
			List<String> areaRelativePaths, String currentUser) {
		CSSelector attrSelector = getStandardSelector();
		List<CSConstraint> constraints = new ArrayList<CSConstraint>();
		constraints.add(CSQueryConstraintBuilder.SIMPLE_FILE_KIND_CONSTRAINT); // (Simple file && Alive)
		CSSelectorAttribute attrDescription = 
			new CSSelectorAttribute("TeamSite/LiveSite/Description", typeInfoMap
				.get("TeamSite/LiveSite/Description"), null, -1);
		attrSelector.addAttribute(attrDescription);
		// The projects column is requested only when both conditions hold; it is a column here,
		// not a filter.
		if(formRequest.getIsGlobal() && StringUtils.isNotEmpty(formRequest.getProjectName())){
			attrSelector.addAttribute(new CSSelectorAttribute("Projects",
					typeInfoMap.get("Projects"),
					CSDataType.STRING, -1));
		}
		CSSelectorAttribute attrLocale = 
			new CSSelectorAttribute("G11N/Locale", typeInfoMap.get("G11N/Locale"), null, -1);
		CSSelectorAttribute attrTranslationStatus = new CSSelectorAttribute("G11N/TranslationStatus", typeInfoMap
				.get("G11N/TranslationStatus"), null, -1);
		
		attrSelector.addAttribute(attrLocale);
		attrSelector.addAttribute(attrTranslationStatus);
		
		// The form root path is read back as a string column on every form query.
		attrSelector.addAttribute(new CSSelectorAttribute("FormRootPath",//
				typeInfoMap.get("FormRootPath"),CSDataType.STRING, -1));
		
		{ //  name = '*.form'
			String formExtRegex = ".*\\.form$";
			CSMatchesConstraint extConstraint = //
			new CSMatchesConstraint("name", formExtRegex, CSAttributeCase.INSENSITIVE);
			if (extConstraint != null) {
				constraints.add(extConstraint);
			}
			
			String nameRegex = formRequest.getQuery();
			if (StringUtils.isNotEmpty(nameRegex)) {
				// Same suffix conversion as modules, with the .form extension regex as suffix.
				String formRegex = getItemNameRegex(null, nameRegex, formExtRegex);
				CSConstraint nameConstraint = //
				CSQueryConstraintBuilder.buildNameMatchConstraint(formRegex);
				if (nameConstraint != null) {
					constraints.add(nameConstraint);
				}
			}
			
		}
		{ // submitted
			SubmitStatus statusQuery = formRequest.getSubmitStatus();
			if (statusQuery != null) {
				CSConstraint statusConstraint = getSubmitConstraint(statusQuery, areaRelativePaths);
				if (statusConstraint != null) {
					constraints.add(statusConstraint);
				}
			}
		}
		
		// locked or modified
		constraints = addLockedOrModifiedConstraint(constraints, formRequest.getLockedOrModified(), currentUser, attrSelector);

		
		// build and-constraint
		CSAndConstraint constraint = new CSAndConstraint(constraints.toArray(new CSConstraint[0]));
		
		String sort = formRequest.getSort();
		String sortMetadata = sort == null ? null : queryMetadataMap.get(sort);
		if (sortMetadata == null || typeInfoMap.get(sortMetadata) == null) {
			sortMetadata = queryMetadataMap.get("modDate");
		}
		CSOrderBy orderBy = //
		buildCSOrderBy(sortMetadata, formRequest.getOrder() == Order.ASC);
		
		CSQuery query = new CSQuery(attrSelector, constraint, orderBy);
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("buildEndUserFormsQuery: query = " + query.toString());
		}
		return query;
	}


	/**
	 * Unsubmitted form deletions, with the same task-path, area-path and lock rules as
	 * buildDeletedModulesQuery.
	 */
	public CSQuery buildDeletedEndUserFormsQuery(EUFormRequest formRequest,
			List<String> taskPaths, List<String> areaRelativePaths, String currentUser) {
		CSSelector attrSelector = getStandardSelector();
		List<CSConstraint> constraints = new ArrayList<CSConstraint>();
		constraints.add(CSQueryConstraintBuilder.HOLE_CONSTRAINT); // isDeleted
		constraints.add(CSQueryConstraintBuilder.MODIFIED_CONSTRAINT); // isModified
		{ // name ~ '*.form'
			CSMatchesConstraint extConstraint = //
			new CSMatchesConstraint("name", ".*\\.form", CSAttributeCase.INSENSITIVE);
			if (extConstraint != null) {
				constraints.add(extConstraint);
			}
		}

		String nameRegex = formRequest.getQuery();
		if (StringUtils.isNotEmpty(nameRegex)) {
			// Converted without the .form suffix; the separate extension constraint still requires
			// the form extension.
			String formRegex = getItemNameRegex(nameRegex);
			CSConstraint nameConstraint = //
			CSQueryConstraintBuilder.buildNameMatchConstraint(formRegex);
			if (nameConstraint != null) {
				constraints.add(nameConstraint);
			}
		}

		// pending task filter
		if (taskPaths != null && taskPaths.size() > 0) {
			// Apply filter constraint basing on submit status
			// argument
			SubmitStatus submitStatus = formRequest.getSubmitStatus();

			if (submitStatus != null) {
				constraints.add(//
						CSQueryConstraintBuilder.getActiveTaskFilesVPathConstraint(taskPaths,
								submitStatus == //
								SubmitStatus.PENDING));
			}
		}

		if (areaRelativePaths != null && areaRelativePaths.size() > 0) {
			// Apply filter constraint on area relative paths
			CSConstraint areaRelativePathsConstraint = //
			CSQueryConstraintBuilder.buildAreaRelativePathConstraint(areaRelativePaths);
			constraints.add(areaRelativePathsConstraint);
		}

		String lockedOrModified = formRequest.getLockedOrModified();
		// Called directly since MODIFIED_CONSTRAINT is already present.
		CSConstraint lockedOrModifiedConstraint = //
		getLockedModifiedConstraint(lockedOrModified, attrSelector,
				currentUser);

		if (lockedOrModifiedConstraint != null) {
			constraints.add(lockedOrModifiedConstraint);
		}

		CSAndConstraint constraint = new CSAndConstraint(constraints.toArray(new CSConstraint[0]));
		String sort = formRequest.getSort();
		String sortMetadata = sort == null ? null : queryMetadataMap.get(sort);
		if (sortMetadata == null || typeInfoMap.get(sortMetadata) == null) {
			sortMetadata = queryMetadataMap.get("modDate");
		}
		CSOrderBy orderBy = //
		buildCSOrderBy(sortMetadata, formRequest.getOrder() == Order.ASC);

		CSQuery query = new CSQuery(attrSelector, constraint, orderBy);
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("buildDeletedEndUserFormsQuery: query = " + query.toString());
		}
		return query;
	}
}
