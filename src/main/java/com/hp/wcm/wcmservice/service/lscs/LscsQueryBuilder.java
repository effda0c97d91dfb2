/*
 * Builds search queries for a content store: each public method turns one kind of request (assets,
 * content items, pages, templates, targeting files, sites, hybrid apps, modules, end-user forms,
 * global search) into a Query made of a free-text constraint, a field constraint and sort fields.
 * The methods collect field constraints into a list and AND them together. Shared private helpers
 * supply the status, locale, lock/modification, request-filter and name-or-content pieces. The
 * static flag substrQuerySearch is shared by every instance and by the static pattern converters.
 * It picks between wildcard substring matching and exact matching with an extension appended, so
 * changing it changes the output of every builder.
 */
package com.hp.wcm.wcmservice.service.lscs;

import com.hp.wcm.wcmservice.model.GlobalSearchEntityType;
import com.hp.wcm.wcmservice.request.AssetRequest;
import com.hp.wcm.wcmservice.request.AssetSuggestRequest;
import com.hp.wcm.wcmservice.request.BaseRequest;
import com.hp.wcm.wcmservice.request.BaseTemplateRequest;
import com.hp.wcm.wcmservice.request.EUFormRequest;
import com.hp.wcm.wcmservice.request.GlobalSearchRequest;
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
import com.hp.wcm.wcmservice.service.AssetTypeService;
import com.hp.wcm.wcmservice.service.AssetTypeServiceImpl;
import com.hp.wcm.wcmservice.service.cssdk.StoreServiceFactory;
import com.hp.wcm.wcmservice.service.cssdk.util.CSQueryBuilder;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.model.SubmitStatus;
import com.melvaza.wcm.lscs.query.AndConstraint;
import com.melvaza.wcm.lscs.query.Constraint;
import com.melvaza.wcm.lscs.query.NotConstraint;
import com.melvaza.wcm.lscs.query.OrConstraint;
import com.melvaza.wcm.lscs.query.Query;
import com.melvaza.wcm.lscs.query.SortField;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LscsQueryBuilder {
	/**
	 * Each query builder logs the finished query only when debug logging is on, so toString() is
	 * not built otherwise.
	 */
	private static final Log LOGGER = LogFactory.getLog(LscsQueryBuilder.class);

	/**
	 * Passed to getActiveTaskFilesVPathConstraint: the PENDING status cases pass INCLUDE, and the
	 * NEVER and CHANGED cases pass EXCLUDE together with their own status constraint.
	 */
	public static final boolean INCLUDE = true;
	public static final boolean EXCLUDE = false;

	/**
	 * Static rather than per instance, so setSubstrQuerySearch affects every builder and the
	 * static converToLSCSFormat methods at once. It defaults to false, which selects the V2
	 * exact-name behaviour.
	 */
	private static boolean substrQuerySearch = false;

	public LscsQueryBuilder() {
	}

	/**
	 * Builds a query whose only field constraint is the one LscsQueryConstraintBuilder makes from
	 * the given ids, with sort fields taken from the request and no text constraint. If that
	 * builder returns null, the Query is built with a null constraint.
	 */
	public Query buildQueryWithFilePrivateIds(BaseRequest request, List<String> filePrivateIds) {
		List<Constraint> constraints = new ArrayList<Constraint>();
		Constraint filePrivateIdsConstraint = LscsQueryConstraintBuilder.buildFilePrivateIdsConstraint(filePrivateIds);
		if (filePrivateIdsConstraint != null) {
			constraints.add(filePrivateIdsConstraint);
		}

		// The ascending flag is true only when the order is exactly Order.ASC, so a null or any
		// other order gives a descending sort. Every builder in this class uses the same rule.
		SortField[] sortFields = LscsQueryConstraintBuilder.buildSortField(request.getSort(),
				request.getOrder() == Order.ASC);
		Query query = new Query(filePrivateIdsConstraint, sortFields);

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("LSCS query with filePrivateIds: " + query.toString());
		}

		return query;
	}

	/**
	 * Returns null without building anything when assetTypeService is null, because the
	 * file-extension constraint needs it. Otherwise the shared asset field constraints are
	 * combined according to whether the "contentitems" category was requested. The free-text query
	 * becomes a separate name-or-content constraint.
	 */
	public Query buildAssetsQuery(AssetRequest assetRequest, AssetTypeService assetTypeService,
			List<String> taskPaths, boolean isFilterByMasterLocale, String currentUser, boolean isGlobalProject,
			boolean deletedAsset) {
		if (assetTypeService == null) {
			LOGGER.error("assetTypeService passed to the method is NULL");
			return null;
		}

		List<Constraint> fieldConstraints = new ArrayList<Constraint>();
		buildAssetFieldConstraints(assetRequest, assetTypeService, taskPaths, isFilterByMasterLocale, currentUser,
				isGlobalProject, deletedAsset, fieldConstraints);
		// Null when the request has no query or only whitespace, so the Query then carries no text
		// constraint.
		Constraint textConstraint = getNameOrContentConstraint(assetRequest.getQuery());

		SortField[] sortFields = LscsQueryConstraintBuilder.buildSortField(assetRequest.getSort(),
				assetRequest.getOrder() == Order.ASC);

		Constraint queryConstraints = null;

		// With "contentitems" in the categories, the result is OR(AND(all field constraints),
		// DCR_NOT_NULL_CONSTRAINT). Content items therefore match through the second branch even
		// if they fail the folder, extension or status constraints. For example, categories
		// {media, contentitems} returns media files that pass every field constraint plus any file
		// that passes DCR_NOT_NULL_CONSTRAINT.
		if (assetRequest.getCategories() != null && assetRequest.getCategories().containsKey("contentitems")) {
			Constraint andConstraint = new AndConstraint(fieldConstraints.toArray(new Constraint[0]));
			List<Constraint> orConstraints = new ArrayList<Constraint>();
			orConstraints.add(andConstraint);
			orConstraints.add(LscsQueryConstraintBuilder.DCR_NOT_NULL_CONSTRAINT);
			queryConstraints = new OrConstraint(orConstraints.toArray(new Constraint[0]));
		} else {
			// Without "contentitems", NOT_DCR_CONSTRAINT is ANDed onto the field constraints,
			// which keeps out whatever DCR_NOT_NULL_CONSTRAINT would have matched.
			fieldConstraints.add(LscsQueryConstraintBuilder.NOT_DCR_CONSTRAINT);
			queryConstraints = new AndConstraint(fieldConstraints.toArray(new Constraint[0]));
		}
		// The text and field constraints are passed to Query separately, so the free-text match is
		// not part of the AND list built above.
		Query query = new Query(textConstraint, queryConstraints, sortFields);

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("LSCS assets query: " + query.toString());
		}

		return query;
	}

	/**
	 * Appends to the caller's list rather than returning a new one, so buildAssetsQuery and
	 * buildAssetSuggestFieldConstraint can wrap the result differently. Order of appends: file
	 * kind, folder, config-folder exclusion, request filters, extension, metadata, locale, one
	 * status constraint, then lock/modification. Optional pieces are added only when their helper
	 * returns non-null.
	 */
	private void buildAssetFieldConstraints(AssetRequest assetRequest, AssetTypeService assetTypeService,
			List<String> taskPaths, boolean isFilterByMasterLocale, String currentUser, boolean isGlobalProject,
			boolean deletedAsset, List<Constraint> fieldConstraints) {
		// A deleted-asset search uses HOLE_CONSTRAINT instead of SIMPLE_FILE_KIND_CONSTRAINT.
		// Never both, so the two modes return disjoint results.
		if (!deletedAsset) {
			fieldConstraints.add(LscsQueryConstraintBuilder.SIMPLE_FILE_KIND_CONSTRAINT);
		} else {
			fieldConstraints.add(LscsQueryConstraintBuilder.HOLE_CONSTRAINT);
		}
		fieldConstraints.add(LscsQueryConstraintBuilder
				.buildSubfolderConstraint(assetRequest.getFolder(), assetRequest.isRecursive()));
		fieldConstraints.add(LscsQueryConstraintBuilder.NOT_IW_CONFIG_FOLDER_CONSTRAINT);
		fieldConstraints.addAll(buildFilterConstraints(assetRequest));
		Constraint fileExtensionConstraint = LscsQueryConstraintBuilder.buildFileExtensionConstraint(assetTypeService,
				assetRequest.getCategories());
		if (fileExtensionConstraint != null) {
			fieldConstraints.add(fileExtensionConstraint);
		}
		Constraint metadataFiltersConstraint = LscsQueryConstraintBuilder
				.buildMetadataFileterConstraint(assetRequest);
		if (metadataFiltersConstraint != null) {
			fieldConstraints.add(metadataFiltersConstraint);
		}
		String localeQuery = assetRequest.getLocale();
		Constraint localeConstraint = getLocaleConstraint(isFilterByMasterLocale, localeQuery);
		if (localeConstraint != null) {
			fieldConstraints.add(localeConstraint);
		}

		// Only one status filter ever applies: a global project filters by submit status, any
		// other project by publish status. A status set on the request for the other mode is
		// ignored.
		if (isGlobalProject) {
			SubmitStatus submitStatus = assetRequest.getSubmitStatus();
			if (submitStatus != null) {
				Constraint submitStatusConstraint = getSubmitConstraint(submitStatus, taskPaths);
				if (submitStatusConstraint != null) {
					fieldConstraints.add(submitStatusConstraint);
				}
			}
		} else {
			PublishStatus publishStatus = assetRequest.getPublishStatus();
			if (publishStatus != null) {
				Constraint publishStatusConstraint = getPublishConstraint(publishStatus, taskPaths);
				if (publishStatusConstraint != null) {
					fieldConstraints.add(publishStatusConstraint);
				}
			}
		}

		// Null, an unrecognised value or a null currentUser all produce no constraint, so the
		// results are not narrowed by lock or modifier.
		String lockedOrModified = assetRequest.getLockedOrModified();
		Constraint lockedOrModifiedConstraint = getLockedModifiedConstraint(lockedOrModified, currentUser);
		if (lockedOrModifiedConstraint != null) {
			fieldConstraints.add(lockedOrModifiedConstraint);
		}
	}

	/**
	 * Builds only the field part of an asset suggestion, without text or sort. Unlike
	 * buildAssetsQuery, it does not check assetTypeService for null before the extension
	 * constraint is built.
	 */
	public Constraint buildAssetSuggestFieldConstraint(AssetSuggestRequest suggestReq,
			AssetTypeService assetTypeService, List<String> taskPaths, boolean isFilterByMasterLocale,
			String currentUser, boolean isGlobalProject, boolean deletedAsset) {
		List<Constraint> fieldConstraints = new ArrayList<Constraint>();
		Map<String, Set<String>> categories = suggestReq.getCategories();
		// The shared asset constraints run only when something other than "contentitems" is
		// requested. For {contentitems} the list stays empty and the result is just
		// OR(DCR_NOT_NULL_CONSTRAINT). For {media} it is AND(asset constraints,
		// NOT_DCR_CONSTRAINT). For null categories it is AND(NOT_DCR_CONSTRAINT) with no folder or
		// status filtering at all.
		if (categories != null && (categories.keySet().size() > 1
				|| (categories.keySet().size() == 1 && !categories.containsKey("contentitems")))) {
			buildAssetFieldConstraints(suggestReq, assetTypeService, taskPaths, isFilterByMasterLocale, currentUser,
					isGlobalProject, deletedAsset, fieldConstraints);
		}

		if (categories != null && categories.containsKey("contentitems")) {
			List<Constraint> orConstraints = new ArrayList<Constraint>();
			// The AND branch is left out when the list is empty, so content-items-only suggestions
			// are not wrapped in an AND with no operands.
			if (fieldConstraints.size() > 0) {
				AndConstraint andConstraint = new AndConstraint(fieldConstraints.toArray(new Constraint[0]));
				orConstraints.add(andConstraint);
			}
			orConstraints.add(LscsQueryConstraintBuilder.DCR_NOT_NULL_CONSTRAINT);
			return new OrConstraint(orConstraints.toArray(new Constraint[0]));

		} else {
			fieldConstraints.add(LscsQueryConstraintBuilder.NOT_DCR_CONSTRAINT);
			return new AndConstraint(fieldConstraints.toArray(new Constraint[0]));

		}
	}

	/**
	 * Pages are files with the "page" extension, limited by folder, page type, metadata, publish
	 * status and lock state. The text match depends on substrQuerySearch.
	 */
	public Query buildPagesQuery(PageRequest pageRequest, List<String> taskPaths, String currentUser) {
		List<Constraint> fieldConstraints = new ArrayList<Constraint>();
		if (!pageRequest.isDeleted()) {
			fieldConstraints.add(LscsQueryConstraintBuilder.SIMPLE_FILE_KIND_CONSTRAINT);
		} else {
			fieldConstraints.add(LscsQueryConstraintBuilder.HOLE_CONSTRAINT);
		}
		fieldConstraints.add(LscsQueryConstraintBuilder
				.buildSubfolderConstraint(pageRequest.getFolder(), pageRequest.isRecursive()));

		// "estudio" requires LS_ESTUDIO_CONSTRAINT and "sitepublisher" requires
		// LS_ESTUDIO_NULL_CONSTRAINT. Any other value, or null, adds neither, so both kinds of
		// page are returned.
		String pageType = pageRequest.getPageType();
		if (pageType != null && pageType.equals("estudio")) {
			fieldConstraints.add(LscsQueryConstraintBuilder.LS_ESTUDIO_CONSTRAINT);
		} else if (pageType != null && pageType.equals("sitepublisher")) {
			fieldConstraints.add(LscsQueryConstraintBuilder.LS_ESTUDIO_NULL_CONSTRAINT);
		}

		// The leading dot is dropped, giving "page", because buildFileExtensionConstraint takes
		// the extension without it.
		final String PAGE_EXTENSION = ".page".substring(1);
		Constraint extConstraint = LscsQueryConstraintBuilder.buildFileExtensionConstraint(PAGE_EXTENSION);
		if (extConstraint != null) {
			fieldConstraints.add(extConstraint);
		}
		Constraint metadataFiltersConstraint = LscsQueryConstraintBuilder
				.buildMetadataFileterConstraint(pageRequest);
		if (metadataFiltersConstraint != null) {
			fieldConstraints.add(metadataFiltersConstraint);
		}
		PublishStatus publishStatus = pageRequest.getPublishStatus();
		if (publishStatus != null) {
			Constraint publishStatusConstraint = getPublishConstraint(publishStatus, taskPaths);
			if (publishStatusConstraint != null) {
				fieldConstraints.add(publishStatusConstraint);
			}
		}
		String lockedOrModified = pageRequest.getLockedOrModified();
		Constraint lockedOrModifiedConstraint = getLockedModifiedConstraint(lockedOrModified, currentUser);
		if (lockedOrModifiedConstraint != null) {
			fieldConstraints.add(lockedOrModifiedConstraint);
		}
		Constraint textConstraint = null;
		// In substring mode the query is matched against the area-relative path with wildcards
		// around it. Otherwise ".page" is appended unless already present, so "home" matches only
		// the name "home.page" or files whose content matches "home".
		if (isSubstrQuerySearch()) {
			textConstraint = getAreaRelativePathOrContentConstraint(pageRequest.getQuery()); // backward compatible
		} else {
			// without converting to substr search
			textConstraint = getNameOrContentConstraintV2(pageRequest.getQuery(), ".page");
		}

		SortField[] sortFields = LscsQueryConstraintBuilder.buildSortField(pageRequest.getSort(),
				pageRequest.getOrder() == Order.ASC);
		Query query = new Query(textConstraint, new AndConstraint(fieldConstraints.toArray(new Constraint[0])),
				sortFields);
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("LSCS pages query: " + query.toString());
		}
		return query;
	}

	/**
	 * Like buildAssetsQuery, but content items are required directly rather than ORed in. There is
	 * no file-extension constraint, the status is always publish status, and null assetTypeService
	 * still returns null.
	 */
	public Query buildContentItemsQuery(AssetRequest request, AssetTypeService assetTypeService,
			List<String> taskPaths, String currentUser, boolean isFilterByMasterLocale, boolean deletedAsset) {

		if (assetTypeService == null) {
			LOGGER.error("assetTypeService passed to the method is NULL");
			return null;
		}

		List<Constraint> fieldConstraints = new ArrayList<Constraint>();
		if (!deletedAsset) {
			fieldConstraints.add(LscsQueryConstraintBuilder.SIMPLE_FILE_KIND_CONSTRAINT);
		} else {
			fieldConstraints.add(LscsQueryConstraintBuilder.HOLE_CONSTRAINT);
		}
		// DCR_NOT_NULL_CONSTRAINT is part of the AND here, so every other filter also applies to
		// content items. In buildAssetsQuery content items bypass the filters instead.
		fieldConstraints.add(LscsQueryConstraintBuilder.DCR_NOT_NULL_CONSTRAINT);

		fieldConstraints.add(LscsQueryConstraintBuilder
				.buildSubfolderConstraint(request.getFolder(), request.isRecursive()));
		fieldConstraints.add(LscsQueryConstraintBuilder.NOT_IW_CONFIG_FOLDER_CONSTRAINT);
		fieldConstraints.addAll(buildFilterConstraints(request));
		Constraint metadataFiltersConstraint = LscsQueryConstraintBuilder
				.buildMetadataFileterConstraint(request);
		if (metadataFiltersConstraint != null) {
			fieldConstraints.add(metadataFiltersConstraint);
		}

		String localeQuery = request.getLocale();
		Constraint localeConstraint = getLocaleConstraint(isFilterByMasterLocale, localeQuery);
		if (localeConstraint != null) {
			fieldConstraints.add(localeConstraint);
		}

		PublishStatus publishStatus = request.getPublishStatus();
		if (publishStatus != null) {
			Constraint publishStatusConstraint = getPublishConstraint(publishStatus, taskPaths);
			if (publishStatusConstraint != null) {
				fieldConstraints.add(publishStatusConstraint);
			}
		}
		String lockedOrModified = request.getLockedOrModified();
		Constraint lockedOrModifiedConstraint = getLockedModifiedConstraint(lockedOrModified, currentUser);
		if (lockedOrModifiedConstraint != null) {
			fieldConstraints.add(lockedOrModifiedConstraint);
		}

		Constraint textConstraint = getNameOrContentConstraint(request.getQuery());

		SortField[] sortFields = LscsQueryConstraintBuilder.buildSortField(request.getSort(),
				request.getOrder() == Order.ASC);
		Query query = new Query(textConstraint, new AndConstraint(fieldConstraints.toArray(new Constraint[0])),
				sortFields);

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("LSCS content item query: " + query.toString());
		}
		return query;
	}

	/**
	 * Templates are "template" files. A TemplateRequest is limited to LS_ESTUDIO_CONSTRAINT; any
	 * other BaseTemplateRequest gets LS_ESTUDIO_NULL_CONSTRAINT. Templates are filtered by submit
	 * status rather than publish status.
	 */
	public Query buildTemplatesQuery(BaseTemplateRequest templateRequest, List<String> taskPaths,
			String currentUser) {
		List<Constraint> fieldConstraints = new ArrayList<Constraint>();
		if (!templateRequest.isDeleted()) {
			fieldConstraints.add(LscsQueryConstraintBuilder.SIMPLE_FILE_KIND_CONSTRAINT);
		} else {
			fieldConstraints.add(LscsQueryConstraintBuilder.HOLE_CONSTRAINT);
		}
		fieldConstraints.add(LscsQueryConstraintBuilder.buildSubfolderConstraint(templateRequest.getFolder(),
				templateRequest.isRecursive()));

		final String TEMPLATE_EXTENSION = ".template".substring(1);
		Constraint extConstraint = LscsQueryConstraintBuilder.buildFileExtensionConstraint(TEMPLATE_EXTENSION);
		if (extConstraint != null) {
			fieldConstraints.add(extConstraint);
		}

		Constraint metadataFiltersConstraint = LscsQueryConstraintBuilder
				.buildMetadataFileterConstraint(templateRequest);
		if (metadataFiltersConstraint != null) {
			fieldConstraints.add(metadataFiltersConstraint);
		}
		if (templateRequest instanceof TemplateRequest) {
			fieldConstraints.add(LscsQueryConstraintBuilder.LS_ESTUDIO_CONSTRAINT);
			// When isAll() is true, the html2template attribute is not tested and both kinds are
			// returned. Otherwise isHtml2Template() chooses whether that attribute must be present
			// or absent.
			if (!((TemplateRequest) templateRequest).isAll()) {
				if (((TemplateRequest) templateRequest).isHtml2Template()) {
					fieldConstraints.add(LscsQueryConstraintBuilder.EA_HTML2TEMPLATE_NOT_NULL_CONSTRAINT);
				} else {
					fieldConstraints.add(LscsQueryConstraintBuilder.EA_HTML2TEMPLATE_NULL_CONSTRAINT);
				}
			}
		} else {
			fieldConstraints.add(LscsQueryConstraintBuilder.LS_ESTUDIO_NULL_CONSTRAINT);
		}

		// A status value with no case in getSubmitConstraint yields null and adds nothing.
		SubmitStatus submitStatus = templateRequest.getSubmitStatus();
		if (submitStatus != null) {
			Constraint submitStatusConstraint = getSubmitConstraint(submitStatus, taskPaths);
			if (submitStatusConstraint != null) {
				fieldConstraints.add(submitStatusConstraint);
			}
		}
		String lockedOrModified = templateRequest.getLockedOrModified();
		Constraint lockedOrModifiedConstraint = getLockedModifiedConstraint(lockedOrModified, currentUser);
		if (lockedOrModifiedConstraint != null) {
			fieldConstraints.add(lockedOrModifiedConstraint);
		}

		// backward compatible
		Constraint textConstraint = isSubstrQuerySearch() ? getNameOrContentConstraint(templateRequest
				.getQuery()) : getNameOrContentConstraintV2(templateRequest.getQuery(), ".template");

		SortField[] sortFields = LscsQueryConstraintBuilder.buildSortField(templateRequest.getSort(),
				templateRequest.getOrder() == Order.ASC);
		Query query = new Query(textConstraint, new AndConstraint(fieldConstraints.toArray(new Constraint[0])),
				sortFields);
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("buildTemplatesQuery: query = " + query.toString());
		}

		return query;
	}

	/**
	 * Targeting files are found by the extension that CSQueryBuilder maps from the targeting name,
	 * inside the request folder or the targeting root. Only publish status applies here, and there
	 * are no lock or html2template filters.
	 */
	public Query buildTargetingQuery(TargetingRequest targetingRequest, CSVPath targetingVpath,
			List<String> taskPaths) {
		List<Constraint> fieldConstraints = new ArrayList<Constraint>();
		fieldConstraints.add(LscsQueryConstraintBuilder.SIMPLE_FILE_KIND_CONSTRAINT);

		// fall back to the targeting folder when no folder is given
		String folder = targetingRequest.getFolder();
		// Null, blank, "/" or "\" all count as no folder. The targeting path from targetingVpath
		// then becomes the search root, with "/" prefixed so it has the same leading-slash form as
		// request folders.
		if (folder == null || folder.trim().length() == 0 || folder.equals("/") || folder.equals("\\")) {
			folder = "/" + targetingVpath.getAreaRelativePath().toString();
		}
		// Whether subfolders are searched still follows the request's recursive flag, including
		// when the fallback folder is used.
		fieldConstraints.add(LscsQueryConstraintBuilder.buildSubfolderConstraint(folder, targetingRequest.isRecursive()));

		PublishStatus publishStatus = targetingRequest.getPublishStatus();
		if (publishStatus != null) {
			Constraint publishStatusConstraint = getPublishConstraint(publishStatus, taskPaths);
			if (publishStatusConstraint != null) {
				fieldConstraints.add(publishStatusConstraint);
			}
		}

		String extension = CSQueryBuilder.getTargetingExtension(targetingRequest.getTargetingName());
		// The extension from CSQueryBuilder carries a leading dot, which is stripped for the
		// extension constraint. If it is null, a null extension is passed on and the name is
		// matched without an extension.
		if (extension != null && extension.length() >= 1) {
			extension = extension.substring(1);
		}
		// The stripped extension also decides the text match: a null extension forces
		// getNameOrContentConstraint, and any other value goes to the V2 form, which puts the dot
		// back.
		Constraint extConstraint = LscsQueryConstraintBuilder.buildFileExtensionConstraint(extension);
		if (extConstraint != null) {
			fieldConstraints.add(extConstraint);
		}
		Constraint metadataFiltersConstraint = LscsQueryConstraintBuilder
				.buildMetadataFileterConstraint(targetingRequest);
		if (metadataFiltersConstraint != null) {
			fieldConstraints.add(metadataFiltersConstraint);
		}

		// backward compatible
		Constraint textConstraint = isSubstrQuerySearch() || extension == null ? getNameOrContentConstraint(targetingRequest
				.getQuery()) : getNameOrContentConstraintV2(targetingRequest.getQuery(), extension);
		SortField[] sortFields = LscsQueryConstraintBuilder.buildSortField(targetingRequest.getSort(),
				targetingRequest.getOrder() == Order.ASC);
		Query query = new Query(textConstraint, new AndConstraint(fieldConstraints.toArray(new Constraint[0])),
				sortFields);

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(targetingRequest.getTargetingName() + " targeting query: " + query.toString());
		}
		return query;
	}

	/**
	 * Sites are matched through their "default.site" file plus LS_SITE_CONSTRAINT. There is no
	 * folder constraint, so every site location in the store is searched. The text query is turned
	 * into a path pattern under "sites/".
	 */
	public Query buildSitesQuery(SiteRequest siteRequest, List<String> taskPaths, boolean isFilterByMasterLocale) {
		List<Constraint> fieldConstraints = new ArrayList<Constraint>();
		if (!siteRequest.isDeleted()) {
			fieldConstraints.add(LscsQueryConstraintBuilder.SIMPLE_FILE_KIND_CONSTRAINT);
		} else {
			fieldConstraints.add(LscsQueryConstraintBuilder.HOLE_CONSTRAINT);
		}
		String localeQuery = siteRequest.getLocale();
		Constraint localeConstraint = getLocaleConstraint(isFilterByMasterLocale, localeQuery);
		if (localeConstraint != null) {
			fieldConstraints.add(localeConstraint);
		}

		// Every site shares the file name "default.site", so the name alone cannot tell sites
		// apart. That is why text search and sorting below use the area-relative path.
		Constraint fileNameConstraint = LscsQueryConstraintBuilder
				.buildNameMatchConstraint("default.site");
		if (fileNameConstraint != null) {
			fieldConstraints.add(fileNameConstraint);
		}

		Constraint metadataFiltersConstraint = LscsQueryConstraintBuilder
				.buildMetadataFileterConstraint(siteRequest);
		if (metadataFiltersConstraint != null) {
			fieldConstraints.add(metadataFiltersConstraint);
		}

		PublishStatus publishStatus = siteRequest.getPublishStatus();
		if (publishStatus != null) {
			Constraint publishStatusConstraint = getPublishConstraint(publishStatus, taskPaths);
			if (publishStatusConstraint != null) {
				fieldConstraints.add(publishStatusConstraint);
			}
		}

		fieldConstraints.add(LscsQueryConstraintBuilder.LS_SITE_CONSTRAINT);
		fieldConstraints.addAll(buildFilterConstraints(siteRequest));
		Constraint textConstraint = getSiteAreaRelativePathOrContentConstraint(siteRequest.getQuery());

		// Sorting by "name" would sort only by "default.site", so it is remapped to the
		// area-relative path, which contains the site folder. Other sort keys pass through
		// unchanged.
		String sort = siteRequest.getSort();
		if (sort != null && sort.equals("name")) {
			sort = "areaRelativePath";
		}
		SortField[] sortFields = LscsQueryConstraintBuilder.buildSortField(sort,
				siteRequest.getOrder() == Order.ASC);

		Query query = new Query(textConstraint, new AndConstraint(fieldConstraints.toArray(new Constraint[0])),
				sortFields);

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("site query: " + query.toString());
		}
		return query;
	}

	/**
	 * Hybrid apps are "default.app" files that also pass LS_ESTUDIO_CONSTRAINT. They are filtered
	 * by submit status and request filters, with no folder or lock filtering.
	 */
	public Query buildHybridAppsQuery(HybridAppRequest appRequest, List<String> taskPaths) {
		List<Constraint> fieldConstraints = new ArrayList<Constraint>();
		if (!appRequest.isDeleted()) {
			fieldConstraints.add(LscsQueryConstraintBuilder.SIMPLE_FILE_KIND_CONSTRAINT);
		} else {
			fieldConstraints.add(LscsQueryConstraintBuilder.HOLE_CONSTRAINT);
		}
		
		// hybrid app file name is always default.app
		Constraint fileNameConstraint = LscsQueryConstraintBuilder
				.buildNameMatchConstraint("default.app");
		if (fileNameConstraint != null) {
			fieldConstraints.add(fileNameConstraint);
		}
		
		Constraint metadataFiltersConstraint = LscsQueryConstraintBuilder
				.buildMetadataFileterConstraint(appRequest);
		if (metadataFiltersConstraint != null) {
			fieldConstraints.add(metadataFiltersConstraint);
		}

		SubmitStatus submitStatus = appRequest.getSubmitStatus();
		if (submitStatus != null) {
			Constraint submitStatusConstraint = getSubmitConstraint(submitStatus, taskPaths);
			if (submitStatusConstraint != null) {
				fieldConstraints.add(submitStatusConstraint);
			}
		}

		fieldConstraints.add(LscsQueryConstraintBuilder.LS_ESTUDIO_CONSTRAINT);
		fieldConstraints.addAll(buildFilterConstraints(appRequest));
		Constraint textConstraint = getHybridApppAreaRelativePathOrContentConstraint(appRequest.getQuery());

		// As with sites, the file name is the same for every app, so a "name" sort is redirected
		// to an extended-attribute path that holds the app's name.
		String sort = appRequest.getSort();
		if (sort != null && sort.equals("name")) {
			sort = "TeamSite/LiveSite/Name";
		}
		SortField[] sortFields = LscsQueryConstraintBuilder.buildSortField(sort,
				appRequest.getOrder() == Order.ASC);

		Query query = new Query(textConstraint, new AndConstraint(fieldConstraints.toArray(new Constraint[0])),
				sortFields);

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("hybrid app query: " + query.toString());
		}
		return query;
	}

	/**
	 * Returns null for a null or empty locale, so no locale filter is added. With master-locale
	 * filtering, files whose locale is null also match: OR(LOCALE_NULL_CONSTRAINT, locale) rather
	 * than just the requested locale.
	 */
	private Constraint getLocaleConstraint(boolean isFilterByMasterLocale, String localeQuery) {
		if (StringUtils.isNotEmpty(localeQuery)) {
			Constraint localeAvailableConstraint = LscsQueryConstraintBuilder.buildLocaleConstraint(localeQuery);
			if (isFilterByMasterLocale) {
				Constraint[] localeOrConstraints = { LscsQueryConstraintBuilder.LOCALE_NULL_CONSTRAINT,
						localeAvailableConstraint };
				return new OrConstraint(localeOrConstraints);
			} else {
				return localeAvailableConstraint;
			}
		}
		return null;
	}

	/**
	 * True only when a status is set, it is not SUBMITTED, and the task-path list is larger than
	 * the configured batch size. With a batch size of 100, for example, 150 task paths with status
	 * CHANGED give true, while 100 paths or status SUBMITTED give false.
	 */
	public static boolean lscsQueryWithTaskPath(SubmitStatus submitStatus, List<String> taskPaths) {
		if (submitStatus == null) {
			return false;
		}

		if (submitStatus == SubmitStatus.SUBMITTED) {
			return false;
		}

		return taskPaths != null
				&& taskPaths.size() > LscsServiceConfig.getInstance().getLscsQueryBatchSize();
	}

	/**
	 * Maps a submit status to a constraint. NEVER and CHANGED also exclude files in active tasks
	 * when any task paths exist, PENDING matches those task files, and SUBMITTED ignores task
	 * paths. An empty or null taskPaths list counts as having no tasks.
	 */
	private Constraint getSubmitConstraint(SubmitStatus submitStatus, List<String> taskPaths) {
		Constraint submitStatusConstraint = null;

		if (submitStatus != null) {
			boolean hasTasks = taskPaths != null && taskPaths.size() > 0;
			switch (submitStatus) {
			// NEVER becomes REVISION_0_CONSTRAINT, ANDed with the active-task exclusion when task
			// paths exist, so files already in a task are not reported as never submitted.
			case NEVER:
				if (hasTasks) {
					Constraint[] statusConstraints = { LscsQueryConstraintBuilder.REVISION_0_CONSTRAINT,
							LscsQueryConstraintBuilder.getActiveTaskFilesVPathConstraint(taskPaths, EXCLUDE) };
					submitStatusConstraint = new AndConstraint(statusConstraints);
				} else {
					submitStatusConstraint = LscsQueryConstraintBuilder.REVISION_0_CONSTRAINT;
				}
				break;
			case SUBMITTED:
				submitStatusConstraint = LscsQueryConstraintBuilder.NOT_MODIFIED_CONSTRAINT;
				break;
			case CHANGED:
				if (hasTasks) {
					Constraint[] statusConstraints = { LscsQueryConstraintBuilder.MODIFIED_AND_REVISION_GREATER_THAN_0_CONSTRAIN,
							LscsQueryConstraintBuilder.getActiveTaskFilesVPathConstraint(taskPaths, EXCLUDE) };
					submitStatusConstraint = new AndConstraint(statusConstraints);
				} else {
					submitStatusConstraint = LscsQueryConstraintBuilder.MODIFIED_AND_REVISION_GREATER_THAN_0_CONSTRAIN;
				}
				break;
			// With no task paths, PENDING falls back to EA_DUMMY_CONSTRAINT rather than null, so a
			// pending filter is still added instead of being dropped.
			case PENDING:
				if (hasTasks) {
					submitStatusConstraint = LscsQueryConstraintBuilder.getActiveTaskFilesVPathConstraint(
							taskPaths, INCLUDE);
				} else {
					submitStatusConstraint = LscsQueryConstraintBuilder.EA_DUMMY_CONSTRAINT;
				}
				break;
			// Statuses with no case leave the result null, and callers then add no submit filter.
			default:
				break;
			}
		}
		return submitStatusConstraint;
	}

	/**
	 * Publish-status form of the submit-status check above, with PUBLISHED taking the place of
	 * SUBMITTED.
	 */
	public static boolean lscsQueryWithTaskPath(PublishStatus publishStatus, List<String> taskPaths) {
		if (publishStatus == null) {
			return false;
		}

		if (publishStatus == PublishStatus.PUBLISHED) {
			return false;
		}

		return taskPaths != null
				&& taskPaths.size() > LscsServiceConfig.getInstance().getLscsQueryBatchSize();
	}

	/**
	 * Searches across entity types. It excludes config folders and applies request filters,
	 * metadata, locale, status, lock state, html2template and an optional entity-type filter. A
	 * global request applies submit status to every file. Otherwise status is split between
	 * templates and non-templates.
	 */
	public Query buildGlobalSearchQuery(GlobalSearchRequest request, List<String> taskPaths,
			boolean isFilterByMasterLocale, String currentUser) {
		List<Constraint> fieldConstraints = new ArrayList<Constraint>();

		if (!request.isDeleted()) {
			fieldConstraints.add(LscsQueryConstraintBuilder.SIMPLE_FILE_KIND_CONSTRAINT);
		} else {
			fieldConstraints.add(LscsQueryConstraintBuilder.HOLE_CONSTRAINT);
		}

		fieldConstraints.add(LscsQueryConstraintBuilder.NOT_IW_CONFIG_FOLDER_CONSTRAINT);

		fieldConstraints.addAll(buildFilterConstraints(request));

		Constraint metadataFiltersConstraint = LscsQueryConstraintBuilder
				.buildMetadataFileterConstraint(request);
		if (metadataFiltersConstraint != null) {
			fieldConstraints.add(metadataFiltersConstraint);
		}

		String localeQuery = request.getLocale();
		Constraint localeConstraint = getLocaleConstraint(isFilterByMasterLocale, localeQuery);
		if (localeConstraint != null) {
			fieldConstraints.add(localeConstraint);
		}

		SubmitStatus submitStatus = request.getSubmitStatus();
		Constraint submitStatusConstraint = null;
		if (submitStatus != null) {
			submitStatusConstraint = getSubmitConstraint(submitStatus, taskPaths);
		}

		// Global searches drop site and sitemap descriptor files by name, and the submit status,
		// if any, restricts every remaining file.
		if (request.isGlobal()) {
			Constraint excludeSiteConstraint = new NotConstraint(
					LscsQueryConstraintBuilder.buildNameMatchConstraint("default.site"));
			if (excludeSiteConstraint != null) {
				fieldConstraints.add(excludeSiteConstraint);
			}

			Constraint excludeSiteMapConstraint = new NotConstraint(
					LscsQueryConstraintBuilder.buildNameMatchConstraint("default.sitemap"));
			if (excludeSiteMapConstraint != null) {
				fieldConstraints.add(excludeSiteMapConstraint);
			}

			if (submitStatusConstraint != null) {
				fieldConstraints.add(submitStatusConstraint);
			}

		} else {
			// In non-global search, the submit status applies only to templates and the publish
			// status only to non-templates. Each status is ANDed with its extension test and ORed
			// with the opposite test, so the two filters never restrict the same file.
			if (submitStatusConstraint != null) {
				// The result is OR(AND(submit status, is template), NOT(is template)): a template
				// must satisfy the submit status, while any non-template passes this clause.
				List<Constraint> sumbitStatusConstraints = new ArrayList<Constraint>();
				sumbitStatusConstraints.add(submitStatusConstraint);

				final String TEMPLATE_EXTENSION = ".template".substring(1);
				Constraint extConstraint = LscsQueryConstraintBuilder.buildFileExtensionConstraint(TEMPLATE_EXTENSION);
				if (extConstraint != null) {
					sumbitStatusConstraints.add(extConstraint);
				}
				fieldConstraints.add(new OrConstraint(new Constraint[] {
						new AndConstraint(sumbitStatusConstraints.toArray(new Constraint[0])),
						new NotConstraint(extConstraint) }));
			}

			PublishStatus publishStatus = request.getPublishStatus();
			Constraint publishStatusConstraint = null;
			if (publishStatus != null) {
				publishStatusConstraint = getPublishConstraint(publishStatus, taskPaths);
			}

			if (publishStatusConstraint != null) {
				List<Constraint> publishStatusConstraints = new ArrayList<Constraint>();
				publishStatusConstraints.add(publishStatusConstraint);

				final String TEMPLATE_EXTENSION = ".template".substring(1);
				// Here the extension test is already negated, so the clause is OR(AND(publish
				// status, NOT template), NOT(NOT template)). The second branch reduces to the
				// template test, so templates pass this clause and non-templates must satisfy the
				// publish status.
				Constraint extConstraint = new NotConstraint(
						LscsQueryConstraintBuilder.buildFileExtensionConstraint(TEMPLATE_EXTENSION));
				if (extConstraint != null) {
					publishStatusConstraints.add(extConstraint);
				}
				fieldConstraints.add(new OrConstraint(new Constraint[] {
						new AndConstraint(publishStatusConstraints.toArray(new Constraint[0])),
						new NotConstraint(extConstraint) }));
			}
		}

		String lockedOrModified = request.getLockedOrModified();
		Constraint lockedOrModifiedConstraint = getLockedModifiedConstraint(lockedOrModified, currentUser);
		if (lockedOrModifiedConstraint != null) {
			fieldConstraints.add(lockedOrModifiedConstraint);
		}

		// Only a true flag adds a filter. False does not exclude html2template files.
		if (request.isHtml2Template()) {
			fieldConstraints.add(LscsQueryConstraintBuilder.EA_HTML2TEMPLATE_NOT_NULL_CONSTRAINT);
		}

		// Null means the entity type text did not map to a known type, so no entity filter is
		// added. A recognised type with no case leaves the list empty.
		List<Constraint> entityTypeConstraints = getEntityTypeFilterConstraint(request);
		if (entityTypeConstraints != null) {
			fieldConstraints.addAll(entityTypeConstraints);
		}
		Constraint textConstraint = getNameOrContentConstraint(request.getQuery());
		SortField[] sortFields = LscsQueryConstraintBuilder.buildSortField(request.getSort(),
				request.getOrder() == Order.ASC);

		Query query = new Query(textConstraint, new AndConstraint(fieldConstraints.toArray(new Constraint[0])),
				sortFields);

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("LSCS assets query: " + query.toString());
		}

		return query;
	}

	/**
	 * Publish-status counterpart of getSubmitConstraint. It uses publish-date and modification
	 * constraints instead of revision ones, and has the same task-path handling and the same
	 * PENDING fallback to EA_DUMMY_CONSTRAINT.
	 */
	private Constraint getPublishConstraint(PublishStatus publishStatus, List<String> taskPaths) {
		Constraint publishStatusConstraint = null;
		boolean hasTasks = taskPaths != null && taskPaths.size() > 0;
		if (publishStatus != null) {
			switch (publishStatus) {
			case NEVER:
				if (hasTasks) {
					Constraint[] neverPublishedConstraints = {
							LscsQueryConstraintBuilder.PUBLISH_DATE_NULL_CONSTRAINT,
							LscsQueryConstraintBuilder.getActiveTaskFilesVPathConstraint(taskPaths, EXCLUDE) };
					publishStatusConstraint = new AndConstraint(neverPublishedConstraints);
				} else {
					publishStatusConstraint = LscsQueryConstraintBuilder.PUBLISH_DATE_NULL_CONSTRAINT;
				}
				break;
			// PUBLISHED ignores task paths and needs an unmodified file with a publish date.
			case PUBLISHED:
				publishStatusConstraint = LscsQueryConstraintBuilder.NOT_MODIFIED_AND_PUBLISH_DATE_NOT_NULL_CONSTRAINT;
				break;
			case CHANGED:
				if (hasTasks) {
					Constraint[] changedConstraints = {
							LscsQueryConstraintBuilder.MODIFIED_AND_PUBLISH_DATE_NOT_NULL_CONSTRAINT,
							LscsQueryConstraintBuilder.getActiveTaskFilesVPathConstraint(taskPaths, EXCLUDE) };
					publishStatusConstraint = new AndConstraint(changedConstraints);
				} else {
					publishStatusConstraint = LscsQueryConstraintBuilder.MODIFIED_AND_PUBLISH_DATE_NOT_NULL_CONSTRAINT;
				}
				break;
			case PENDING:
				if (hasTasks) {
					publishStatusConstraint = LscsQueryConstraintBuilder.getActiveTaskFilesVPathConstraint(
							taskPaths, INCLUDE);
				} else {
					publishStatusConstraint = LscsQueryConstraintBuilder.EA_DUMMY_CONSTRAINT;
				}
				break;
			default:
				break;
			}
		}

		return publishStatusConstraint;
	}

	/**
	 * Recognises exactly "myLocked", "myModified" and "myLockedOrUnlocked", each only with a
	 * non-null current user. A match returns at once. A null user falls through the later checks,
	 * none of which can match the same string, so the method returns null.
	 */
	private Constraint getLockedModifiedConstraint(String lockedOrModified, String currentUser) {
		if (lockedOrModified != null) {
			if (lockedOrModified.equals("myLocked")) {
				if (currentUser != null) {
					LOGGER.debug("Current user not null..adding current user constraint");
					return LscsQueryConstraintBuilder.buildLockedByUserConstraint(currentUser);
				} else {
					LOGGER.debug("current user value is null");
				}
			}

			if (lockedOrModified.equals("myModified")) {
				if (currentUser != null) {
					LOGGER.debug("Current user not null..adding current user constraint");
					return LscsQueryConstraintBuilder.buildModifiedConstraint(currentUser);
				} else {
					LOGGER.debug("current user value is null");
				}
			}

			if (lockedOrModified.equals("myLockedOrUnlocked")) {
				if (currentUser != null) {
					if (LOGGER.isDebugEnabled()) {
						LOGGER.debug("Current user not null..adding locked by current user constraint");
					}
					return getMyLockedOrUnlockedConstraint(currentUser);
				} else {
					if (LOGGER.isDebugEnabled()) {
						LOGGER.debug("current user value is null");
					}
				}
			}
		}
		return null;
	}

	/**
	 * Returns OR(locked by currentUser, UNLOCKED_CONSTRAINT), or just UNLOCKED_CONSTRAINT when the
	 * user is null. Its one caller here already rejects a null user, so that caller always gets
	 * the OR form.
	 */
	private Constraint getMyLockedOrUnlockedConstraint(String currentUser) {
		Constraint lockedByUser = null;		
		if (currentUser != null) {
			lockedByUser = LscsQueryConstraintBuilder.buildLockedByUserConstraint(currentUser);
		}
		
		Constraint unlockedConstraint = LscsQueryConstraintBuilder
				.UNLOCKED_CONSTRAINT;
		if (lockedByUser != null) {
			OrConstraint lockedByUserOrUnlocked = new OrConstraint(new Constraint[] {
					lockedByUser, unlockedConstraint });
			return lockedByUserOrUnlocked;
		} else {
			return unlockedConstraint;
		}
	}

	/**
	 * Turns each request filter into a negative constraint. NAME filters go to
	 * buildExcludeTempFileConstraint and EXTENDED filters to buildEaNotMatchConstraint on the
	 * filter's field. Other types are skipped. getFilters() is iterated directly, so it must not
	 * be null.
	 */
	private List<Constraint> buildFilterConstraints(BaseRequest request) {
		List<Constraint> constraints = new ArrayList<Constraint>();

		for (RequestFilter filter : request.getFilters()) {
			// The filter value is written in regex style and is rewritten into the wildcard form
			// before either constraint is built.
			String filterValue = convertCSQueryToLSCSQuery(filter.getValue());
			switch (filter.getType()) {
			case NAME:
				constraints.add(LscsQueryConstraintBuilder.buildExcludeTempFileConstraint(filterValue));
				break;
			case EXTENDED:
				constraints.add(LscsQueryConstraintBuilder.buildEaNotMatchConstraint(filter.getField(),
						filterValue));
				break;
			default:
				break;
			}
		}

		return constraints;
	}

	/**
	 * Rewrites a regex-style pattern into wildcard form. "^img.*\.png$" loses the leading "^" and
	 * the trailing "$", then ".*" becomes "*", giving "img*\.png", and the escaped dot then gives
	 * "img*.png". Null or empty input is returned unchanged.
	 */
	private String convertCSQueryToLSCSQuery(String queryString) {
		if (queryString == null || queryString.length() == 0) {
			return queryString;
		}

		String beginsWithRegex = "^\\^";
		queryString = queryString.replaceFirst(beginsWithRegex, "");

		String endsWithRegex = "\\$$";
		queryString = queryString.replaceFirst(endsWithRegex, "");

		String matchAnyRegex = "\\.\\*";
		// Wildcards are replaced before escapes are removed. Doing it the other way round would
		// let "\.*" become ".*" first and then "*".
		queryString = queryString.replaceAll(matchAnyRegex, "*");

		// The regex is a backslash followed by any one character, and both are replaced by a
		// single ".", so "\." becomes "." and so does any other escaped character.
		String unescapeDot = "\\\\.";
		queryString = queryString.replaceAll(unescapeDot, ".");

		return queryString;
	}

	/**
	 * In substring mode, a pattern without "*" is wrapped in wildcards and then given the
	 * extension, or ".*" when the extension is null. "logo" becomes "*logo*.*", with "" as
	 * extension it becomes "*logo*", and "lo*" becomes "lo*.*". Null or empty becomes "*". When
	 * the flag is off, the V2 form is used instead.
	 */
	public static String converToLSCSFormat(String pattern, String extension) {
		if (!substrQuerySearch) {
			return converToLSCSFormatV2(pattern, extension);
		}
		pattern = pattern == null || pattern.equals("") ? "*" : pattern;
		if (!pattern.contains("*")) {
			pattern = "*".concat(pattern).concat("*");
		}
		pattern = pattern + (extension == null ? ".*" : extension);
		return pattern;
	}

	/**
	 * Appends the extension, or ".*" when it is null, without adding wildcards: "logo" with null
	 * becomes "logo.*", with "" stays "logo", and with ".page" becomes "logo.page".
	 */
	public static String converToLSCSFormatV2(String pattern, String extension) {
		pattern = pattern == null || pattern.equals("") ? "*" : pattern;
		// if the user specify '*', we add '.*' would not change meaning of the
		// user's request
		pattern = pattern + (extension == null ? ".*" : extension);
		return pattern;
	}

	/**
	 * One-argument form with a null extension, so the result always ends in ".*" in either mode.
	 */
	public static String converToLSCSFormat(String pattern) {
		return !substrQuerySearch ? converToLSCSFormatV2(pattern, null) : converToLSCSFormat(pattern,
				null);
	}

	// Matches file names both with and without an extension
	private Constraint getAssetsNameConstraint(String query) {
		// In substring mode the name must match either the wildcard pattern with any extension or
		// the one without, so "logo" finds both "mylogo.png" and a file named "mylogo".
		if (!substrQuerySearch) {
			return getAssetsNameConstraintV2(query);
		}

		String assetQueryWithFileExtension = converToLSCSFormat(query);
		String assetQueryForFileWOExtension = converToLSCSFormat(query, "");
		Constraint nameConstraint = null;
		if (StringUtils.isNotEmpty(assetQueryWithFileExtension)) {
			List<Constraint> nameConstraints = new ArrayList<Constraint>();
			Constraint nameConstraintWithExtension = LscsQueryConstraintBuilder
					.buildNameConstraint(assetQueryWithFileExtension);
			Constraint nameConstraintWOExtension = LscsQueryConstraintBuilder
					.buildNameConstraint(assetQueryForFileWOExtension);

			nameConstraints.add(nameConstraintWOExtension);
			nameConstraints.add(nameConstraintWithExtension);
			nameConstraint = new OrConstraint(nameConstraints.toArray(new Constraint[0]));
		}
		return nameConstraint;
	}

	/**
	 * With the flag off, the name pattern comes from V2 with an empty extension: the query is used
	 * as typed, with "*" only for a null or empty query.
	 */
	private Constraint getAssetsNameConstraintV2(String query) {

		String assetQueryForFileWOExtension = converToLSCSFormat(query, "");
		Constraint nameConstraint = null;
		if (StringUtils.isNotEmpty(assetQueryForFileWOExtension)) {
			nameConstraint = LscsQueryConstraintBuilder.buildNameConstraint(assetQueryForFileWOExtension);
		}
		return nameConstraint;
	}

	/**
	 * Builds the same with-and-without-extension OR as getAssetsNameConstraint, but matches the
	 * area-relative path instead of the file name, so folder names in the path can match too.
	 */
	private Constraint getAreaRelativePathConstraint(String query) {
		String queryWithFileExtension = converToLSCSFormat(query);
		String queryForFileWOExtension = converToLSCSFormat(query, "");

		Constraint areaRelativePathConstraint = null;
		if (StringUtils.isNotEmpty(queryWithFileExtension)) {
			List<Constraint> areaRelativePathConstraints = new ArrayList<Constraint>();
			Constraint constraintWithExtension = LscsQueryConstraintBuilder
					.buildAreaRelativePathMatchConstraint(queryWithFileExtension);
			Constraint constraintWOExtension = LscsQueryConstraintBuilder
					.buildAreaRelativePathMatchConstraint(queryForFileWOExtension);

			areaRelativePathConstraints.add(constraintWOExtension);
			areaRelativePathConstraints.add(constraintWithExtension);
			areaRelativePathConstraint = new OrConstraint(areaRelativePathConstraints.toArray(new Constraint[0]));
		}
		return areaRelativePathConstraint;
	}

	/**
	 * For a non-blank query, either the name pattern or the file content must match. Blank or null
	 * queries give null so the query has no text part.
	 */
	private Constraint getNameOrContentConstraint(String query) {
		if (query != null && query.trim().length() != 0) {
			Constraint nameConstraint = getAssetsNameConstraint(query);
			Constraint fileContentConstraint = LscsQueryConstraintBuilder.buildFileContentConstraint(query);
			List<Constraint> queryConstraints = new ArrayList<Constraint>();
			queryConstraints.add(nameConstraint);
			queryConstraints.add(fileContentConstraint);
			return new OrConstraint(queryConstraints.toArray(new Constraint[0]));
		}
		return null;
	}

	/**
	 * Appends the extension, adding its dot if missing, unless the query already ends with it.
	 * "home" with "page" or ".page" becomes "home.page", while "home.page" stays as it is. Only
	 * the name match uses the extended form; content is matched against the raw query.
	 */
	private Constraint getNameOrContentConstraintV2(String query, String fileExtension) {
		if (query != null && query.trim().length() != 0) {
			if (!fileExtension.startsWith(".")) {
				fileExtension = "." + fileExtension;
			}
			String assetNameQuery = query;
			if (!query.endsWith(fileExtension)) {
				assetNameQuery = query + fileExtension;
			}
			Constraint nameConstraint = getAssetsNameConstraint(assetNameQuery);
			Constraint fileContentConstraint = LscsQueryConstraintBuilder.buildFileContentConstraint(query);
			List<Constraint> queryConstraints = new ArrayList<Constraint>();
			queryConstraints.add(nameConstraint);
			queryConstraints.add(fileContentConstraint);
			return new OrConstraint(queryConstraints.toArray(new Constraint[0]));
		}
		return null;
	}

	/**
	 * Path-based text match used by pages in substring mode. It returns null for blank queries,
	 * like the name-based form.
	 */
	private Constraint getAreaRelativePathOrContentConstraint(String query) {
		if (query != null && query.trim().length() != 0) {
			Constraint areaRelativePathConstraint = getAreaRelativePathConstraint(query);
			Constraint fileContentConstraint = LscsQueryConstraintBuilder.buildFileContentConstraint(query);
			List<Constraint> queryConstraints = new ArrayList<Constraint>();
			queryConstraints.add(areaRelativePathConstraint);
			queryConstraints.add(fileContentConstraint);
			return new OrConstraint(queryConstraints.toArray(new Constraint[0]));
		}
		return null;
	}

	private Constraint getSiteAreaRelativePathOrContentConstraint(String query) {
		String sitePath = converToLSCSFormat(query, "");
		String siteAreaRelativePath = "sites" + "/" + sitePath + "/"
				+ "default.site";
		Constraint areaRelativePathConstraint = LscsQueryConstraintBuilder
				.buildAreaRelativePathMatchConstraint(siteAreaRelativePath);
		Constraint fileContentConstraint = LscsQueryConstraintBuilder.buildFileContentConstraint(query);
		List<Constraint> queryConstraints = new ArrayList<Constraint>();
		queryConstraints.add(areaRelativePathConstraint);
		queryConstraints.add(fileContentConstraint);
		return new OrConstraint(queryConstraints.toArray(new Constraint[0]));
	}

	private Constraint getHybridApppAreaRelativePathOrContentConstraint(String query) {
		String appPath = converToLSCSFormat(query, "");
		String hybridAppAreaRelativePath = "sites" + "/*/"
				+ "apps" + "/" + appPath + "/"
				+ "default.app";
		Constraint areaRelativePathConstraint = LscsQueryConstraintBuilder
				.buildAreaRelativePathMatchConstraint(hybridAppAreaRelativePath);
		Constraint fileContentConstraint = LscsQueryConstraintBuilder.buildFileContentConstraint(query);
		List<Constraint> queryConstraints = new ArrayList<Constraint>();
		queryConstraints.add(areaRelativePathConstraint);
		queryConstraints.add(fileContentConstraint);
		return new OrConstraint(queryConstraints.toArray(new Constraint[0]));
	}

	/**
	 * Maps the global-search entity type to the constraints that pick out that kind of file:
	 * extension sets for resources and media, a descriptor name for sites and apps, a single
	 * extension for pages and templates, and a recursive folder for targeting.
	 */
	private List<Constraint> getEntityTypeFilterConstraint(GlobalSearchRequest request) {
		String entityTypeText = request.getEntityType();
		GlobalSearchEntityType entityType = GlobalSearchEntityType.fromString(entityTypeText);
		if (entityType == null) {
			return null;
		}
		// The service from StoreServiceFactory is cast to AssetTypeServiceImpl, so any other
		// implementation registered for ASSET_TYPE throws ClassCastException here.
		AssetTypeService assetTypeService = (AssetTypeServiceImpl) StoreServiceFactory.getInstance()
				.getService(RequestType.ASSET_TYPE);

		List<Constraint> fieldConstraints = new ArrayList<Constraint>();
		switch (entityType) {
		case RESOURCES:
			Constraint fileExtensionConstraint = LscsQueryConstraintBuilder.buildFileExtensionConstraint(
					assetTypeService, "resources", null);
			fieldConstraints.add(fileExtensionConstraint);
			fieldConstraints.add(LscsQueryConstraintBuilder.NOT_DCR_CONSTRAINT);
			break;
		case MEDIA:
			fileExtensionConstraint = LscsQueryConstraintBuilder.buildFileExtensionConstraint(assetTypeService,
					"media", null);
			fieldConstraints.add(fileExtensionConstraint);
			fieldConstraints.add(LscsQueryConstraintBuilder.NOT_DCR_CONSTRAINT);
			break;
		case CONTENTITEM:
			fieldConstraints.add(LscsQueryConstraintBuilder.DCR_NOT_NULL_CONSTRAINT);
			break;
		case SITE:
			Constraint fileNameConstraint = LscsQueryConstraintBuilder
					.buildNameMatchConstraint("default.site");
			if (fileNameConstraint != null) {
				fieldConstraints.add(fileNameConstraint);
			}
			fieldConstraints.add(LscsQueryConstraintBuilder.LS_SITE_CONSTRAINT);
			break;
		case PAGE:
			final String PAGE_EXTENSION = ".page".substring(1);
			Constraint extConstraint = LscsQueryConstraintBuilder.buildFileExtensionConstraint(PAGE_EXTENSION);
			if (extConstraint != null) {
				fieldConstraints.add(extConstraint);
			}
			break;
		case TEMPLATE:
			final String TEMPLATE_EXTENSION = ".template".substring(1);
			extConstraint = LscsQueryConstraintBuilder.buildFileExtensionConstraint(TEMPLATE_EXTENSION);
			if (extConstraint != null) {
				fieldConstraints.add(extConstraint);
			}
			break;
		case APP:
			// hybrid app file name is always default.app
			fileNameConstraint = LscsQueryConstraintBuilder.buildNameMatchConstraint("default.app");
			if (fileNameConstraint != null) {
				fieldConstraints.add(fileNameConstraint);
			}
			fieldConstraints.add(LscsQueryConstraintBuilder.LS_ESTUDIO_CONSTRAINT);
			break;
		// Targeting files may have any one of four extensions, so their constraints are ORed. Each
		// extension from CSQueryBuilder has its leading dot removed, and the search covers the
		// "/iwov-resources" folder recursively.
		case TARGETING:
			List<Constraint> targetingExtConstraints = new ArrayList<Constraint>();
			String segmentExtension = CSQueryBuilder.getTargetingExtension("segments")
					.substring(1);
			targetingExtConstraints.add(LscsQueryConstraintBuilder
					.buildFileExtensionConstraint(segmentExtension));
			String actionExtension = CSQueryBuilder.getTargetingExtension("actions")
					.substring(1);
			targetingExtConstraints.add(LscsQueryConstraintBuilder
					.buildFileExtensionConstraint(actionExtension));
			String conditionExtension = CSQueryBuilder.getTargetingExtension(
					"conditions").substring(1);
			targetingExtConstraints.add(LscsQueryConstraintBuilder
					.buildFileExtensionConstraint(conditionExtension));
			String ruleExtension = CSQueryBuilder.getTargetingExtension("rules")
					.substring(1);
			targetingExtConstraints.add(LscsQueryConstraintBuilder
					.buildFileExtensionConstraint(ruleExtension));
			fieldConstraints.add(new OrConstraint(targetingExtConstraints.toArray(new Constraint[0])));

			String targetingFolder = "/iwov-resources";
			fieldConstraints.add(LscsQueryConstraintBuilder.buildSubfolderConstraint(targetingFolder, true));
			break;
		default:
			break;
		}

		return fieldConstraints;
	}

	/**
	 * Finds site descriptors under the given sites folder, searched recursively, whose extended
	 * attributes match at least one entry of siteEas. siteEas must not be null.
	 */
	public Query buildSiteQueryBySiteEAs(CSVPath sitesVPath, Map<String, String> siteEas) {
		List<Constraint> fieldConstraints = new ArrayList<Constraint>();

		Constraint fileNameConstraint = LscsQueryConstraintBuilder
				.buildNameMatchConstraint("default.site");
		if (fileNameConstraint != null) {
			fieldConstraints.add(fileNameConstraint);
		}
		fieldConstraints.add(LscsQueryConstraintBuilder.LS_SITE_CONSTRAINT);
		fieldConstraints.add(LscsQueryConstraintBuilder.buildSubfolderConstraint(
				"/" + sitesVPath.getAreaRelativePath().toString(), true));

		List<Constraint> eaFieldConstraints = new ArrayList<Constraint>();
		Set<Map.Entry<String, String>> eaEntries = siteEas.entrySet();
		Iterator<Map.Entry<String, String>> iterator = eaEntries.iterator();
		// Each map entry adds one extended-attribute test, and these are ORed, so one matching
		// attribute is enough.
		while (iterator != null && iterator.hasNext()) {
			Map.Entry<String, String> ea = iterator.next();
			eaFieldConstraints.add(LscsQueryConstraintBuilder.buildEaConstraint(ea.getKey(), ea.getValue()));
		}
		fieldConstraints.add(new OrConstraint(eaFieldConstraints.toArray(new Constraint[0])));

		// No text constraint and no sort fields are given, so the order of results is left to the
		// Query.
		Query query = new Query(null, new AndConstraint(fieldConstraints.toArray(new Constraint[0])), null);

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Search site by site EAs query: " + query.toString());
		}
		return query;
	}

	/**
	 * Modules are "module" files, filtered like templates by folder, metadata, submit status and
	 * lock state. The text match is always getNameOrContentConstraint, regardless of
	 * substrQuerySearch.
	 */
	public Query buildModulesQuery(ModuleRequest moduleRequest, List<String> taskPaths, String currentUser) {
		List<Constraint> fieldConstraints = new ArrayList<Constraint>();
		if (!moduleRequest.isDeleted()) {
			fieldConstraints.add(LscsQueryConstraintBuilder.SIMPLE_FILE_KIND_CONSTRAINT);
		} else {
			fieldConstraints.add(LscsQueryConstraintBuilder.HOLE_CONSTRAINT);
		}
		fieldConstraints.add(LscsQueryConstraintBuilder.buildSubfolderConstraint(moduleRequest.getFolder(),
				moduleRequest.isRecursive()));

		final String MODULE_EXTENSION = ".module".substring(1);
		Constraint extConstraint = LscsQueryConstraintBuilder.buildFileExtensionConstraint(MODULE_EXTENSION);
		if (extConstraint != null) {
			fieldConstraints.add(extConstraint);
		}

		Constraint metadataFiltersConstraint = LscsQueryConstraintBuilder
				.buildMetadataFileterConstraint(moduleRequest);
		if (metadataFiltersConstraint != null) {
			fieldConstraints.add(metadataFiltersConstraint);
		}

		SubmitStatus submitStatus = moduleRequest.getSubmitStatus();
		if (submitStatus != null) {
			Constraint submitStatusConstraint = getSubmitConstraint(submitStatus, taskPaths);
			if (submitStatusConstraint != null) {
				fieldConstraints.add(submitStatusConstraint);
			}
		}
		String lockedOrModified = moduleRequest.getLockedOrModified();
		Constraint lockedOrModifiedConstraint = getLockedModifiedConstraint(lockedOrModified, currentUser);
		if (lockedOrModifiedConstraint != null) {
			fieldConstraints.add(lockedOrModifiedConstraint);
		}

		Constraint textConstraint = getNameOrContentConstraint(moduleRequest.getQuery());

		SortField[] sortFields = LscsQueryConstraintBuilder.buildSortField(moduleRequest.getSort(),
				moduleRequest.getOrder() == Order.ASC);
		Query query = new Query(textConstraint, new AndConstraint(fieldConstraints.toArray(new Constraint[0])),
				sortFields);

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("buildModulesQuery: query = " + query.toString());
		}

		return query;
	}

	/**
	 * End-user forms follow the same pattern as modules with the "form" extension: submit status,
	 * lock state and a plain name-or-content text match.
	 */
	public Query buildEndUserFormsQuery(EUFormRequest formRequest, List<String> taskPaths, String currentUser) {
		List<Constraint> fieldConstraints = new ArrayList<Constraint>();
		if (!formRequest.isDeleted()) {
			fieldConstraints.add(LscsQueryConstraintBuilder.SIMPLE_FILE_KIND_CONSTRAINT);
		} else {
			fieldConstraints.add(LscsQueryConstraintBuilder.HOLE_CONSTRAINT);
		}
		fieldConstraints.add(LscsQueryConstraintBuilder.buildSubfolderConstraint(formRequest.getFolder(),
				formRequest.isRecursive()));

		final String FORM_EXTENSION = ".form".substring(1);
		Constraint extConstraint = LscsQueryConstraintBuilder.buildFileExtensionConstraint(FORM_EXTENSION);
		if (extConstraint != null) {
			fieldConstraints.add(extConstraint);
		}

		Constraint metadataFiltersConstraint = LscsQueryConstraintBuilder
				.buildMetadataFileterConstraint(formRequest);
		if (metadataFiltersConstraint != null) {
			fieldConstraints.add(metadataFiltersConstraint);
		}

		SubmitStatus submitStatus = formRequest.getSubmitStatus();
		if (submitStatus != null) {
			Constraint submitStatusConstraint = getSubmitConstraint(submitStatus, taskPaths);
			if (submitStatusConstraint != null) {
				fieldConstraints.add(submitStatusConstraint);
			}
		}
		String lockedOrModified = formRequest.getLockedOrModified();
		Constraint lockedOrModifiedConstraint = getLockedModifiedConstraint(lockedOrModified, currentUser);
		if (lockedOrModifiedConstraint != null) {
			fieldConstraints.add(lockedOrModifiedConstraint);
		}

		Constraint textConstraint = getNameOrContentConstraint(formRequest.getQuery());

		SortField[] sortFields = LscsQueryConstraintBuilder.buildSortField(formRequest.getSort(),
				formRequest.getOrder() == Order.ASC);
		Query query = new Query(textConstraint, new AndConstraint(fieldConstraints.toArray(new Constraint[0])),
				sortFields);

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("buildEndUserFormsQuery: query = " + query.toString());
		}

		return query;
	}

	/**
	 * Read by builders that offer both text-matching modes, to pick between the path or wildcard
	 * match and the V2 extension match.
	 */
	public static boolean isSubstrQuerySearch() {
		return substrQuerySearch;
	}
	
	/**
	 * Sets the shared static flag, changing text matching for every instance and for the static
	 * converter methods from the next call on.
	 */
	public static void setSubstrQuerySearch(boolean substrQuerySearch) {
		LscsQueryBuilder.substrQuerySearch = substrQuerySearch;
	}

}
