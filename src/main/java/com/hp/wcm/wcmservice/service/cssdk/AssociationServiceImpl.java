/*
 * Builds the list of files associated with a content node. It fetches dependency records for a
 * vpath through DependencyUtils and turns each record into an AssociatedFile carrying properties,
 * type, locale and publish or submit state. Those files are then either filtered, sorted and paged
 * into a PaginationResponse, or narrowed to a caller-supplied set of vpaths for export. Broken
 * associations, which have no node behind them, skip filtering and sorting and are appended after
 * the sorted valid files. Property filling relies on helpers from the StoreService hierarchy such
 * as getCSProperties, getPublishProperties and getSubmitProperties.
 */
package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.model.AssociatedFile;
import com.hp.wcm.wcmservice.model.ExportFormat;
import com.hp.wcm.wcmservice.model.SearchResult;
import com.hp.wcm.wcmservice.request.AssetTypeEnum;
import com.hp.wcm.wcmservice.request.AssociationRequest;
import com.hp.wcm.wcmservice.request.Order;
import com.hp.wcm.wcmservice.request.PublishStatus;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.hp.wcm.wcmservice.utils.ExportUtil;
import com.hp.wcm.wcmservice.utils.VPathUtils;
import com.melvaza.cssdk.access.CSAuthorizationException;
import com.melvaza.cssdk.access.CSExpiredSessionException;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSObjectNotFoundException;
import com.melvaza.cssdk.common.CSRemoteException;
import com.melvaza.cssdk.filesys.CSAssociatable;
import com.melvaza.cssdk.filesys.CSExtendedAttribute;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.impl.FileSysUtils;
import com.melvaza.ui.teamsite.dependency.DependencyInfo;
import com.melvaza.ui.teamsite.util.DependencyUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.LocaleUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Apart from the static logger it keeps no fields of its own, so every call builds fresh lists and
 * comparators for that request alone.
 */
public class AssociationServiceImpl extends StoreService implements AssociationService {

	private static final Log LOGGER = LogFactory
			.getLog(AssociationServiceImpl.class);

	/**
	 * The NameComparator class sort by name - ASC or DESC
	 * 
	 * 
	 */
	public class NameComparator implements Comparator<AssociatedFile> {
		/**
		 * Holds 1 for ascending order or -1 to flip the sign of each comparison; any order other
		 * than DESC, null included, stays ascending.
		 */
		private int orderMultiplier = 1;

		/**
		 * Create a name comparator
		 * 
		 * @param orderSort
		 */
		public NameComparator(Order orderSort) {
			if (orderSort == Order.DESC) {
				orderMultiplier = -1;
			}
		}

		@Override
		public int compare(AssociatedFile first, final AssociatedFile second) {

			// Both names are lowercased before comparing, so case is ignored: "beta" against
			// "Alpha" compares "beta" to "alpha" and gives a positive value, which puts Alpha
			// first, and DESC turns that negative so beta comes first.
			return orderMultiplier
					* (first.getName().toLowerCase().compareTo(second.getName()
							.toLowerCase()));
		}
	}

	/**
	 * The ModDateComparator class sort by modification date - ASC or DESC
	 * 
	 * 
	 */
	public class ModDateComparator implements Comparator<AssociatedFile> {
		private int orderMultiplier = 1;

		/**
		 * Create a modification date comparator
		 * 
		 * @param orderSort
		 */
		public ModDateComparator(Order orderSort) {
			if (orderSort == Order.DESC) {
				orderMultiplier = -1;
			}
		}

		@Override
		public int compare(AssociatedFile first, final AssociatedFile second) {

			// Uses the natural order of the modification dates, then the same multiplier; an older
			// date sorts first ascending and last under DESC.
			return orderMultiplier
					* (first.getModDate().compareTo(second.getModDate()));
		}
	}

	@Override
	public PaginationResponse<AssociatedFile> getAssociations(CSClient csClient,
			Locale myLocale, AssociationRequest request, String vpath)
			throws AssociationServiceException {
		// Delegates with latestVersionOnly set to true.
		return getAssociations(csClient, myLocale, request, vpath, true);
	}

	@Override
	public PaginationResponse<AssociatedFile> getAssociations(CSClient csClient,
			Locale myLocale, AssociationRequest request, String vpath,
			boolean latestVersionOnly) throws AssociationServiceException {
		// This instance is handed to createAssociationsBaseObjects, which fills in the counts and
		// the page of items; the request is attached only after that.
		PaginationResponse<AssociatedFile> associationsResponse = new PaginationResponse<AssociatedFile>();
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Getting dependencies for node : " + vpath);
		}

		List<DependencyInfo> finalList = new ArrayList<DependencyInfo>();

		// An SDK failure arrives as an AssociationServiceException; a node of an unsupported kind
		// yields an empty list, so the response then simply has zero items.
		finalList = getAssociatedItemsFromTeamsite(csClient, vpath,
				latestVersionOnly);
		associationsResponse = createAssociationsBaseObjects(csClient,
				finalList, request, associationsResponse, myLocale);

		associationsResponse.setRequest(request);
		return associationsResponse;
	}

	/**
	 * Get a CSFile object from a simple file or a hole path
	 * 
	 * @param client
	 * @param uai
	 * @return CSFile, or null for any other node kind
	 * @throws CSAuthorizationException
	 * @throws CSExpiredSessionException
	 * @throws CSRemoteException
	 * @throws CSException
	 */
	private CSFile getAsset(CSClient client, String uai)
			throws CSAuthorizationException, CSExpiredSessionException,
			CSRemoteException, CSException {

		// The node kind is worked out from the path alone, before anything is fetched.
		CSVPath vpath = new CSVPath(uai);
		int nodeKind = FileSysUtils.getNodeType(vpath);
		@SuppressWarnings("unused")
		boolean validate = true;
		// 1 is a simple file, 3 is a hole
		switch (nodeKind) {
		case 1:
			return client.getFile(vpath);
		case 3:
			return client.getFile(vpath);
		// Any other kind is only logged, and the method falls through to return null, which the
		// caller reads as "no associations".
		default:
			LOGGER.error("Getting dependencies for node " + uai
					+ " with Kind " + nodeKind
					+ " failed as it is not a CSSimpleFile or CSHole object");

		}

		return null;
	}

	/**
	 * To call the API to get the associated items
	 * 
	 * @param csClient
	 * @param vpath
	 * @param latestVersionOnly
	 * @return list of DependencyInfo
	 */
	private List<DependencyInfo> getAssociatedItemsFromTeamsite(
			CSClient csClient, String vpath, boolean latestVersionOnly) {
		try {
			List<DependencyInfo> finalList = new ArrayList<DependencyInfo>();
			CSFile node = getAsset(csClient, vpath);
			if (node != null) {
				// The records are copied into a list owned here, so the caller gets an ArrayList
				// rather than whatever DependencyUtils returned.
				finalList.addAll(DependencyUtils.getAssociations(csClient,
						node, latestVersionOnly));
			} else {
				LOGGER.error("Getting dependencies for node " + vpath
						+ " failed as it is not a CSSimpleFile or CSHole object");
			}

			return finalList;
		} catch (CSException csEx) {
			LOGGER.error("Error in getting associated files : ", csEx);
			// The checked CSException is wrapped; this method declares no throws clause, so
			// AssociationServiceException must be unchecked.
			throw new AssociationServiceException(csEx);
		}
	}

	/**
	 * To create the AssociatedFile list from the dependency information,
	 * including broken associations
	 * 
	 * @param csClient
	 * @param depInfoList
	 * @param myLocale
	 * @return List of AssociatedFile objects
	 */
	private List<AssociatedFile> getAssociatedItemsList(CSClient csClient,
			List<DependencyInfo> depInfoList, Locale myLocale) {
		List<AssociatedFile> associatedFileList = new ArrayList<AssociatedFile>();

		// Each record yields at most one entry: a node of kind 1 or 3 becomes a valid file, a
		// non-node with asset type 2 becomes an invalid one, and anything else is dropped.
		for (DependencyInfo depInfoData : depInfoList) {

			CSAssociatable associatedAsset = depInfoData.getAsset();
			// Built from the record and locale before branching, so the valid and broken branches
			// both start from the same base object.
			AssociatedFile baseAssociatedFile = new AssociatedFile(depInfoData,
					myLocale);

			if (associatedAsset instanceof CSNode) {
				CSNode node = (CSNode) associatedAsset;
				try {
					// 1 is a simple file, 3 is a hole
					if (node.getKind() == 3
							|| node.getKind() == 1) {
						
						CSSimpleFile associatedFile = null;
						// A kind-3 node is resolved through getFilePredecessor so that the content
						// properties below are read from a simple file.
						if (node.getKind() == 1) {
							associatedFile = (CSSimpleFile) node;
						} else {
							associatedFile = getFilePredecessor((CSFile) node);
						}

						if (LOGGER.isDebugEnabled()) {
							LOGGER.debug("Getting data for associatedfile "
									+ associatedFile.getVPath());
						}

						// getCSProperties fills the base object with node properties and returns
						// it, hence the cast back to AssociatedFile.
						baseAssociatedFile = (AssociatedFile) getCSProperties(
								csClient, baseAssociatedFile, associatedFile);
						
						// A non-blank workarea vpath from the record replaces the vpath that
						// getCSProperties set.
						if(StringUtils.isNotBlank(depInfoData.getWorkareaVpath())){
							baseAssociatedFile.setVPath(depInfoData.getWorkareaVpath());
						}

						// content kinds 21 and 22 mark a DCR
						boolean isDCR = false;
						if (associatedFile.getContentKind() == 21
								|| associatedFile.getContentKind() == 22) {
							isDCR = true;
						}
						
						baseAssociatedFile.setDcr(isDCR);
						CSExtendedAttribute eaLocale = associatedFile
								.getExtendedAttribute("G11N/Locale");
						if (eaLocale != null) {
							// LocaleUtils parses a value such as en_US into that Locale, which
							// then overrides the locale the object was built with.
							Locale locale = LocaleUtils
									.toLocale(eaLocale.value);
							baseAssociatedFile.setLocale(locale);
						}

						assignType(baseAssociatedFile, associatedFile);

						baseAssociatedFile.setStaging(VPathUtils
								.isStagingFile(associatedFile.getVPath()));

						boolean isGlobalOrLegacyBranch = isGlobalOrLegacyBranch(associatedFile);

						String fileType = baseAssociatedFile.getType();
						// The type decides which state is read: a site template or "template"
						// file, or any file on a global or legacy branch, takes submit properties,
						// while every other file takes publish properties.
						if ((fileType != null && (fileType
								.equals(AssetTypeEnum.SITE_TEMPLATE
										.getAssetType())
								|| fileType.equals("template")))
								|| isGlobalOrLegacyBranch) {
							getSubmitProperties(baseAssociatedFile,
									associatedFile);
						} else {
							getPublishProperties(csClient,baseAssociatedFile,
									associatedFile);
						}
						baseAssociatedFile.setInExternalProject(depInfoData
								.isCrossBranch());
						// Valid entries are the only ones later filtered and sorted; invalid ones
						// go to the tail of the result.
						baseAssociatedFile.setValid(true);
						baseAssociatedFile.setSiteId(getSiteId(baseAssociatedFile.getVPath()));
						baseAssociatedFile.setPrimaryAssetName(depInfoData.getPrimaryAssetName());
						associatedFileList.add(baseAssociatedFile);

					}
				} catch (CSObjectNotFoundException csObjNotFoundEx) {
					// All three handlers rethrow, so a failure on a single record aborts the whole
					// list instead of skipping that entry.
					LOGGER.error("Error in setting associated files objects ",
							csObjNotFoundEx);
					throw new AssociationServiceException(csObjNotFoundEx);

				} catch (CSException csEx) {
					LOGGER.error("Error in setting associated files objects ",
							csEx);
					throw new AssociationServiceException(csEx);
				} catch (NumberFormatException nfe) {
					// A NumberFormatException from any of the calls above is wrapped the same way.
					LOGGER.error("Error in getting date ", nfe);
					throw new AssociationServiceException(nfe);
				}
			} else if (associatedAsset.getAssetType() == 2) { // 2 is the broken
																// asset
				baseAssociatedFile.setName(depInfoData.getFileName());
				baseAssociatedFile.setDeleted(false);
				baseAssociatedFile.setVPath(depInfoData.getVpath());
				baseAssociatedFile.setWorkareaRelativePath(new CSVPath(
						depInfoData.getVpath()).getAreaRelativePath()
						.toString());
				baseAssociatedFile
						.setInExternalProject(depInfoData.isCrossBranch());
				baseAssociatedFile.setValid(false);
				baseAssociatedFile.setPrimaryAssetName(depInfoData.getPrimaryAssetName());
				associatedFileList.add(baseAssociatedFile);

			}
		}

		return associatedFileList;
	}

	/**
	 * It creates getAssociated items data structure
	 * 
	 * @param csClient
	 * @param depInfo
	 * @param request
	 * @param assets
	 * @param myLocale
	 * @return the filled pagination response
	 */
	private PaginationResponse<AssociatedFile> createAssociationsBaseObjects(
			CSClient csClient, List<DependencyInfo> depInfo,
			AssociationRequest request,
			PaginationResponse<AssociatedFile> assets, Locale myLocale) {
		// Offset and limit come straight from the request; a negative limit is widened to the
		// whole list further down.
		int offset = request.getOffset();

		int limit = request.getLimit();
		Order order = request.getOrder();
		String sort = request.getSort();
		PublishStatus publishStatus = request.getPublishStatus();

		// Only the exact strings "myLocked" and "myModified" switch these filters on, and since
		// both test the same value, at most one of them can be true.
		boolean isMyLocked = "myLocked".equals(request.getLockedOrModified());
		boolean isMyModified = "myModified".equals(request
				.getLockedOrModified());
		boolean deleted = request.isDeleted();

		// The current user is looked up only when an ownership filter needs it.
		String currentUser = (isMyLocked || isMyModified) ? csClient
				.getCurrentUser().getName() : null;

		List<AssociatedFile> associatedFileList = new ArrayList<AssociatedFile>();

		// calling the method to get the list from teamsite
		associatedFileList = getAssociatedItemsList(csClient, depInfo, myLocale);
		List<AssociatedFile> brokenAssociationsFileList = new ArrayList<AssociatedFile>();
		Iterator<AssociatedFile> iterator = associatedFileList.iterator();
		// Moves the invalid entries out, so the publish-status, lock, modify and deleted filters
		// below never touch them.
		while (iterator.hasNext()) {
			AssociatedFile file = iterator.next();
			if (!file.isValid()) {
				brokenAssociationsFileList.add(file);
				iterator.remove();
			}
		}

		if (publishStatus != null) {
			Iterator<AssociatedFile> it = associatedFileList.iterator();
			while (it.hasNext()) {
				if (!publishStatus.equals(it.next().getPublishStatus())) {
					it.remove();
				}
			}
		}

		// A file survives only if it passes every active check; the else-if chain stops at the
		// first failing one, so, for example, with myLocked and deleted both set, a file must be
		// locked by the current user and also deleted.
		if (isMyLocked || isMyModified || deleted) {
			Iterator<AssociatedFile> it = associatedFileList.iterator();
			while (it.hasNext()) {
				AssociatedFile file = it.next();
				if (isMyLocked
						&& (!file.isLocked() || !file.getLockOwner().equals(
								currentUser))) {
					it.remove();
				} else if (isMyModified
						&& (!file.isModified() || !file.getModUser().equals(
								currentUser))) {
					it.remove();
				} else if (deleted && !file.isDeleted()) {
					it.remove();
				}
			}
		}

		// Counts the filtered valid files plus all broken ones: 12 valid files left after
		// filtering plus 3 broken gives a total of 15.
		int relativeLimit = associatedFileList.size()
				+ brokenAssociationsFileList.size();
		assets.setTotalCount(relativeLimit);

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Total items in associatedList: " + relativeLimit);
		}

		// A sort value of "name" in any letter case sorts by name; anything else, null included,
		// sorts by modification date.
		if (sort != null && sort.toUpperCase().equals("NAME")) {

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Sorting based on:" + sort);
			}

			Collections.sort(associatedFileList, new NameComparator(order));

		} else {

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Sorting based on:" + sort);
			}

			Collections.sort(associatedFileList, new ModDateComparator(order));
		}

		// The broken entries keep their original record order and always follow the sorted valid
		// files.
		associatedFileList.addAll(brokenAssociationsFileList);

		// A negative limit means everything: with limit -1 and a total of 15, the limit becomes
		// 15.
		if (limit < 0) {
			limit = relativeLimit;
		}

		// Broken associations were appended after sorting, so a page can hold sorted valid files
		// followed by broken ones. An offset above the list size gives an empty page; a
		// negative offset makes subList throw. Example: 12 valid and 3 broken files, offset 10,
		// limit 10, gives subList(10, 15).
		assets.setItems(associatedFileList.subList(Math.min(offset, relativeLimit),
				(offset + limit) < relativeLimit ? (offset + limit)
						: relativeLimit));

		// The current count is the size of the returned page, not the total.
		assets.setCurrentCount(assets.getItems().size());

		return assets;

	}

	@Override
	public List<AssociatedFile> getItemsfromVPaths(String[] vPaths,
			String parentVpath, Locale myLocale, CSClient csClient) {
		// Delegates with latestVersionOnly set to true.
		return getItemsfromVPaths(vPaths, parentVpath, myLocale, true, csClient);
	}

	@Override
	public List<AssociatedFile> getItemsfromVPaths(String[] vPaths,
			String parentVpath, Locale myLocale, boolean latestVersionOnly, CSClient csClient) {

		List<DependencyInfo> dependencyInfoList = new ArrayList<DependencyInfo>();
		// Fetches every association of the parent, then keeps only those whose paths match the
		// requested vpaths.
		dependencyInfoList = getAssociatedItemsFromTeamsite(csClient,
				parentVpath, latestVersionOnly);

		List<AssociatedFile> associatedFileList = new ArrayList<AssociatedFile>();
		associatedFileList = getAssociatedItemsList(csClient, dependencyInfoList,
				myLocale);

		Iterator<AssociatedFile> it = associatedFileList.iterator();

		// Conversion of vpath to Plain string
		List<String> vPathList = new ArrayList<String>();
		// Both the requested paths and the file paths go through getPathNoServer, so the server
		// part of a path does not affect matching.
		for (String vpath : vPaths) {
			CSVPath path = new CSVPath(vpath).getPathNoServer();
			vPathList.add(path.toString());
		}
		// An empty vPaths array leaves every association in the result.
		if (vPathList.size() > 0) {
			while (it.hasNext()) {
				AssociatedFile file = it.next();
				CSVPath filePath = new CSVPath(file.getVPath())
						.getPathNoServer();
				if (!vPathList.contains(filePath.toString())) {
					it.remove();
				}
			}
		}

		return associatedFileList;
	}

	@Override
	public PaginationResponse<AssociatedFile> getAssociationsFromAssociationTypes(
			CSClient csClient, Locale locale, AssociationRequest request,
			String vpath, String[] associationTypes)
			throws AssociationServiceException {
		// No association-type lookup is implemented here; every call throws, wrapping an
		// UnsupportedOperationException.
		throw new AssociationServiceException(
				new UnsupportedOperationException());
	}

	@Override
	public byte[] exportResults(String[] itemsVPaths, String parentVpath,
			Locale myLocale, CSClient csClient, ExportFormat format) {

		// Exports the matching associations of the latest versions, using ExportUtil's export
		// without a field list.
		List<AssociatedFile> associatedFiles = getItemsfromVPaths(itemsVPaths,
				parentVpath, myLocale, csClient);
		return ExportUtil.export(format, associatedFiles);
	}

	@Override
	public byte[] exportFolderAssociationResults(String[] itemsVPaths,
			String parentVpath, Locale myLocale, CSClient csClient,
			ExportFormat format) {

		// Reflects over SearchResult's declared fields and keeps those named primaryAssetName,
		// name or vpath; a name that is not declared there is simply absent, and the field order
		// follows getDeclaredFields, which the JVM does not guarantee.
		Class<?> searchResultClass = SearchResult.class;
		Field[] classfields = searchResultClass.getDeclaredFields();
		// Set to false so that associations are read across all versions, unlike exportResults.
		boolean latestVersionOnly = false;
		List<Field> requiredFields = new ArrayList<Field>();

		for (Field field : classfields) {
			if (field.getName().equals("primaryAssetName")
					|| field.getName().equals("name")
					|| field.getName().equals("vpath")) {
				requiredFields.add(field);
			}

		}
		List<AssociatedFile> associatedFiles = getItemsfromVPaths(itemsVPaths,
				parentVpath, myLocale, latestVersionOnly, csClient);

		return ExportUtil.export(format, associatedFiles, requiredFields);
	}

}
