/*
 * Builds query constraint objects for a content-store search SDK, both as shared, prebuilt
 * constants and through static factory methods. The constants are created once in the static
 * initializer, and several are NOT or AND wrappers around constants built just before them. Path
 * regexes pick the backslash or slash separator from the host OS at class load. The factory
 * methods turn request input such as names, locales, users, area-relative paths, metadata filters
 * and asset categories into comparison, regex-match, NOT, AND and OR constraints. Many of them
 * return null for missing input, so callers must check before combining results.
 */
package com.hp.wcm.wcmservice.service.cssdk.util;

import com.hp.wcm.wcmservice.request.AssetCategoryEnum;
import com.hp.wcm.wcmservice.request.AssetTypeEnum;
import com.hp.wcm.wcmservice.request.BaseRequest;
import com.hp.wcm.wcmservice.request.MetadataFilter;
import com.hp.wcm.wcmservice.service.AssetTypeService;
import com.hp.wcm.wcmservice.utils.VPathUtils;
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

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.SystemUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds only static members; the private constructor below prevents instances.
 */
public final class CSQueryConstraintBuilder {
	private static final Log LOGGER = LogFactory.getLog(CSQueryConstraintBuilder.class);
	
	/**
	 * Each constant is one shared instance reused by every query that references it, and the
	 * composite constants further down hold these same leaf instances.
	 */
	public static final CSConstraint SIMPLE_FILE_KIND_CONSTRAINT; // kind = SIMPLE_FILE
	public static final CSConstraint HOLE_CONSTRAINT; // isDeleted = TRUE
	public static final CSConstraint FOLDERS_ONLY_CONSTRAINT; // kind = FOLDER
	
	public static final CSConstraint IS_DCR_CONSTRAINT; // Type IS NOT NULL
	public static final CSConstraint NOT_DCR_CONSTRAINT; // IS_DCR_CONSTRAINT negated
	
	public static final CSConstraint NOT_IW_CONFIG_FOLDER_CONSTRAINT; // !/iw/config

	public static final CSConstraint LOCALE_NOT_NULL_CONSTRAINT; // Locale IS NOT NULL
	public static final CSConstraint LOCALE_NULL_CONSTRAINT; // LOCALE_NOT_NULL_CONSTRAINT negated
	
	public static final CSConstraint MODIFIED_CONSTRAINT; // modified = TRUE
	public static final CSConstraint NOT_MODIFIED_CONSTRAINT; // modified = FALSE
	
	public static final CSConstraint LS_ESTUDIO_CONSTRAINT; // IsEstudio = TRUE
	public static final CSConstraint LS_ESTUDIO_NOT_NULL_CONSTRAINT; // IsEstudio IS NOT NULL
	public static final CSConstraint LS_ESTUDIO_NULL_CONSTRAINT; // LS_ESTUDIO_NOT_NULL_CONSTRAINT negated
	
	public static final CSConstraint SITES_DIR_CONSTRAINT; // sites/{siteName}
	public static final CSConstraint NOT_SITES_DIR_CONSTRAINT; // sites/{siteName} negated
	
	public static final CSConstraint APPS_DIR_CONSTRAINT; // sites/{siteName}/apps/{appName}
	public static final CSConstraint NOT_APPS_DIR_CONSTRAINT; // sites/{siteName}/apps/{appName} negated
	
	public static final CSConstraint LS_SITE_CONSTRAINT; // LiveSite Type = site
	
	public static final CSConstraint REVISION_0_CONSTRAINT; // revision = 0
	public static final CSConstraint REVISION_GREATER_THAN_0_CONSTRAINT; // revision > 0
	public static final CSConstraint PUBLISH_DATE_NOT_NULL_CONSTRAINT; // PublishDate IS NOT NULL
	public static final CSConstraint PUBLISH_DATE_NULL_CONSTRAINT; // PUBLISH_DATE_NOT_NULL_CONSTRAINT negated
	
	public static final CSConstraint[] NOT_MODIFIED_PLUS_PUBLISH_DATE_NOT_NULL_CONSTRAINTS; // modified = FALSE and PublishDate IS NOT NULL
	public static final CSConstraint NOT_MODIFIED_AND_PUBLISH_DATE_NOT_NULL_CONSTRAINT; // NOT_MODIFIED_PLUS_PUBLISH_DATE_NOT_NULL_CONSTRAINTS
	
	public static final CSConstraint[] MODIFIED_PLUS_PUBLISH_DATE_NOT_NULL_CONSTRAINTS;
	public static final CSConstraint MODIFIED_AND_PUBLISH_DATE_NOT_NULL_CONSTRAINT; 
	
	public static final CSConstraint[] MODIFIED_PLUS_REVISION_GREATER_THAN_0_CONSTRAINTS;
	public static final CSConstraint MODIFIED_AND_REVISION_GREATER_THAN_0_CONSTRAIN;

	public static final CSConstraint EA_HTML2TEMPLATE_NOT_NULL_CONSTRAINT;
	public static final CSConstraint EA_HTML2TEMPLATE_NULL_CONSTRAINT;
	
	/**
	 * Matches the rest of a path only while no separator follows, so it pins a match to the last
	 * segment. On Windows, each backslash is escaped once for Java and once for the regex, so the
	 * pattern excludes a literal backslash.
	 */
	public static final String NO_SUBFOLDERS_PATTERN = SystemUtils.IS_OS_WINDOWS ? "[^\\\\]*$" : "[^/]*$";
	
	public static final CSConstraint EA_DUMMY_CONSTRAINT;	

	public static final CSConstraint UNLOCKED_CONSTRAINT;	
	
	
	/**
	 * Initializes the constraint constants.
	 */
	static {
		// Order inside this block matters: the NOT, array and AND constants read constants
		// assigned earlier here, and the compiler rejects reading a static final before it is
		// assigned.
		SIMPLE_FILE_KIND_CONSTRAINT = new CSComparisonConstraint("kind", CSInfoType.STANDARD, null, null, null, CSOperator.EQUALS, String.valueOf(1));
		HOLE_CONSTRAINT = new CSComparisonConstraint("isDeleted", CSInfoType.STANDARD, null, null, null, CSOperator.EQUALS, "t");
		FOLDERS_ONLY_CONSTRAINT = new CSComparisonConstraint("kind", CSInfoType.STANDARD, null, null, null, CSOperator.EQUALS, String.valueOf(2));

		// Comparing NOT_EQUALS against null expresses "attribute is present", so wrapping it in a
		// NOT on the next line expresses "attribute is absent". The same pairing is used for the
		// locale, IsEstudio, publish date and Html2Template constants.
		IS_DCR_CONSTRAINT = new CSComparisonConstraint("TeamSite/Templating/DCR/Type", CSInfoType.EXTENDED, CSDataType.STRING, null, CSAttributeCase.SENSITIVE, CSOperator.NOT_EQUALS, null);
		NOT_DCR_CONSTRAINT = new CSNotConstraint(IS_DCR_CONSTRAINT);

		// Four backslashes in the Java source become two in the string, which the regex reads as
		// one literal backslash separator.
		String folderRegex = SystemUtils.IS_OS_WINDOWS ? "(\\\\iw\\\\config)" : "(/iw/config)";
		CSMatchesConstraint folderConstraint = new CSMatchesConstraint("vpath", folderRegex, CSAttributeCase.INSENSITIVE);
		NOT_IW_CONFIG_FOLDER_CONSTRAINT = new CSNotConstraint(folderConstraint);

		LOCALE_NOT_NULL_CONSTRAINT = new CSComparisonConstraint("G11N/Locale", CSInfoType.EXTENDED, null, null, null, CSOperator.NOT_EQUALS, null);
		LOCALE_NULL_CONSTRAINT = new CSNotConstraint(LOCALE_NOT_NULL_CONSTRAINT);

		MODIFIED_CONSTRAINT = new CSComparisonConstraint("modified", CSInfoType.STANDARD, null, null, null, CSOperator.EQUALS, "t");
		NOT_MODIFIED_CONSTRAINT = new CSComparisonConstraint("modified", CSInfoType.STANDARD, null, null, null, CSOperator.EQUALS, "f");

		LS_ESTUDIO_CONSTRAINT = new CSComparisonConstraint("TeamSite/LiveSite/IsEstudio", CSInfoType.EXTENDED, CSDataType.STRING, null, CSAttributeCase.INSENSITIVE, CSOperator.EQUALS, "true");
		LS_ESTUDIO_NOT_NULL_CONSTRAINT = new CSComparisonConstraint("TeamSite/LiveSite/IsEstudio", CSInfoType.EXTENDED, CSDataType.STRING, null, CSAttributeCase.INSENSITIVE, CSOperator.NOT_EQUALS, null);
		LS_ESTUDIO_NULL_CONSTRAINT = new CSNotConstraint(LS_ESTUDIO_NOT_NULL_CONSTRAINT);

		LS_SITE_CONSTRAINT = new CSComparisonConstraint("TeamSite/LiveSite/Type", CSInfoType.EXTENDED, CSDataType.STRING, null, CSAttributeCase.INSENSITIVE, CSOperator.EQUALS, "site");

		// Accepts an area-relative path ending in "sites" followed by exactly one segment. With
		// the slash form, "sites/home" matches, but "sites/home/x" cannot match at the end because
		// the captured group cannot span a separator.
		String sitesDirRegex = "sites" + (SystemUtils.IS_OS_WINDOWS ? "\\\\([^\\\\]*)$" : "/([^/]*)$");
		SITES_DIR_CONSTRAINT = new CSMatchesConstraint("areaRelativePath", sitesDirRegex, CSAttributeCase.DEFAULT);
		NOT_SITES_DIR_CONSTRAINT = new CSNotConstraint(SITES_DIR_CONSTRAINT);

		// Same idea one level deeper: sites, one segment, apps, one segment, at the end. For
		// example "sites/s1/apps/a1" matches, while "sites/s1/apps" or "sites/s1/apps/a1/x" do
		// not.
		String appsDirRegex = "sites" + (SystemUtils.IS_OS_WINDOWS ? "\\\\([^\\\\]*)" : "/([^/]*)") 
				+ (SystemUtils.IS_OS_WINDOWS ? "\\\\" : "/") + "apps" + (SystemUtils.IS_OS_WINDOWS ? "\\\\([^\\\\]*)$" : "/([^/]*)$");
		APPS_DIR_CONSTRAINT = new CSMatchesConstraint("areaRelativePath", appsDirRegex, CSAttributeCase.DEFAULT);
		NOT_APPS_DIR_CONSTRAINT = new CSNotConstraint(APPS_DIR_CONSTRAINT);

		REVISION_0_CONSTRAINT = new CSComparisonConstraint("revisionNumber", CSInfoType.STANDARD, null, null, null, CSOperator.EQUALS, "0");
		REVISION_GREATER_THAN_0_CONSTRAINT = new CSComparisonConstraint("revisionNumber", CSInfoType.STANDARD, null, null, null, CSOperator.GREATER_THAN, "0");
		PUBLISH_DATE_NOT_NULL_CONSTRAINT = new CSComparisonConstraint("TeamSite/LiveSite/PublishDate", CSInfoType.EXTENDED, null, null, null, CSOperator.NOT_EQUALS, null);
		PUBLISH_DATE_NULL_CONSTRAINT = new CSNotConstraint(PUBLISH_DATE_NOT_NULL_CONSTRAINT);

		// The AND constants share the leaf instances built above rather than copies.
		NOT_MODIFIED_PLUS_PUBLISH_DATE_NOT_NULL_CONSTRAINTS = new CSConstraint[] {NOT_MODIFIED_CONSTRAINT, PUBLISH_DATE_NOT_NULL_CONSTRAINT};
		NOT_MODIFIED_AND_PUBLISH_DATE_NOT_NULL_CONSTRAINT = new CSAndConstraint(NOT_MODIFIED_PLUS_PUBLISH_DATE_NOT_NULL_CONSTRAINTS);
		MODIFIED_PLUS_PUBLISH_DATE_NOT_NULL_CONSTRAINTS = new CSConstraint[] {PUBLISH_DATE_NOT_NULL_CONSTRAINT, MODIFIED_CONSTRAINT };
		MODIFIED_AND_PUBLISH_DATE_NOT_NULL_CONSTRAINT = new CSAndConstraint(MODIFIED_PLUS_PUBLISH_DATE_NOT_NULL_CONSTRAINTS);
		MODIFIED_PLUS_REVISION_GREATER_THAN_0_CONSTRAINTS = new CSConstraint[] {MODIFIED_CONSTRAINT, REVISION_GREATER_THAN_0_CONSTRAINT};
		MODIFIED_AND_REVISION_GREATER_THAN_0_CONSTRAIN = new CSAndConstraint(MODIFIED_PLUS_REVISION_GREATER_THAN_0_CONSTRAINTS);

		EA_HTML2TEMPLATE_NOT_NULL_CONSTRAINT = new CSComparisonConstraint("TeamSite/LiveSite/Html2Template", CSInfoType.EXTENDED, null, null, null, CSOperator.NOT_EQUALS, null);
		EA_HTML2TEMPLATE_NULL_CONSTRAINT = new CSNotConstraint(EA_HTML2TEMPLATE_NOT_NULL_CONSTRAINT);		
		
		EA_DUMMY_CONSTRAINT = new CSComparisonConstraint("TeamSite/Metadata/Dummy_EA", CSInfoType.EXTENDED, null, null, null, CSOperator.EQUALS, "true");
		
		UNLOCKED_CONSTRAINT = new CSComparisonConstraint("locked", null, null, null, null, CSOperator.EQUALS, "f");
	}
	
	/**
	 * Utility class.
	 */
	private CSQueryConstraintBuilder() {
		
	}
	
	/**
	 * Builds name match constraints.
	 * @param nameRegex
	 * @return
	 */
	public static CSConstraint buildNameMatchConstraint(String nameRegex) {
		// Null or empty input yields null instead of a constraint, so callers must skip a null
		// result.
		if(nameRegex == null || nameRegex.length() == 0) return null;
		
		return new CSMatchesConstraint("name", nameRegex, CSAttributeCase.INSENSITIVE);
	}
	
	/**
	 * Excludes every name that the pattern matches, case-insensitively, by wrapping the name-match
	 * constraint in a NOT.
	 */
	public static CSConstraint buildExcludeTempFileConstraint(String namePattern) {
		CSConstraint tempFileConstraint = buildNameMatchConstraint(namePattern);
		return new CSNotConstraint(tempFileConstraint);
	}
	
	/**
	 * Build a regex based on category and/or type that represents all applicable file extensions
	 * @param categories
	 * @return
	 */
	public static CSConstraint buildFileExtensionConstraint(final AssetTypeService assetTypeService, final Map<String, Set<String>> categories) {
		// Builds two sets, one of extensions to allow and one to reject, then ANDs a name regex
		// over the first with a NOT of a name regex over the second. Categories that fail
		// validation and types that fail validation are logged and skipped rather than failing the
		// call. Null service or null/empty map returns null.
		if(assetTypeService == null){
			LOGGER.error("Invalid input AssetTypeService: " + assetTypeService + ", returning null.");
			return null;
		}
		
		if(categories == null || categories.isEmpty()){
			LOGGER.error("Categories is empty, return null.");
			return null;
		}
		
		Set<String> includedExtensions = new HashSet<String>();
		Set<String> excludedExtensions = new HashSet<String>();		
		
		// The excluded set starts with every extension the service knows, plus the non-asset ones,
		// so anything not explicitly requested is filtered out.
		excludedExtensions.addAll(assetTypeService.getExtensionsByCategory(AssetCategoryEnum.NON_ASSET.getAssetCategory()));
		excludedExtensions.addAll(assetTypeService.getAllExtensions());		
				
		for(String category : categories.keySet()) {
			
			if (!AssetCategoryEnum.isValid(category)) {
				LOGGER.error("Skipping unsupported category: " + category);
				continue;
			}
			Set<String> types = categories.get(category);
			// A null or empty type set means the whole category is requested.
			boolean gotTypes = types != null && types.size() > 0;
			if(gotTypes) {
				for (String type : types) {
					if (!AssetTypeEnum.isValid(type)) {
						LOGGER.error("Skipping unsupported type: " + type);
						continue;
					}
					
					// For RESOURCES with type OTHER, ".*" is added as an alternative, which makes
					// the include regex accept any extension. The excluded set still rejects known
					// extensions that were not requested. So {RESOURCES: [OTHER]} keeps names
					// whose extension is not registered in the service.
					if (AssetCategoryEnum.RESOURCES.getAssetCategory().equals(category)
							&& AssetTypeEnum.OTHER.getAssetType().equals(type)) {
						includedExtensions.add(".*");
					}
					else {
						includedExtensions.addAll(assetTypeService.getExtensionsByType(type));
					}
				}
			}
			else {
				// A whole RESOURCES request also adds ".*", so it keeps its own registered
				// extensions plus any unregistered ones.
				includedExtensions.addAll(assetTypeService.getExtensionsByCategory(category));
				if (AssetCategoryEnum.RESOURCES.getAssetCategory().equals(category)) {
					includedExtensions.add(".*");
				}		
			}
		}

		// Requested extensions are taken back out of the exclusion. For example, if a media type
		// contributes "jpg" to the included set, "jpg" no longer appears in the NOT regex.
		excludedExtensions.removeAll(includedExtensions);
		
		if(LOGGER.isDebugEnabled()) LOGGER.debug("Exluded extensions: " + excludedExtensions);
		if(LOGGER.isDebugEnabled()) LOGGER.debug("Included extensions: " + includedExtensions);
		
		List<CSConstraint> orConstraints = new ArrayList<CSConstraint>();
		// Each part is added only if its set is non-empty. If every requested type was invalid,
		// only the exclusion part remains. If both sets are empty, the method returns null.
		if(includedExtensions.size() > 0) orConstraints.add(buildExtensionsConstraint(includedExtensions));
		if(excludedExtensions.size() > 0) orConstraints.add(new CSNotConstraint(buildExtensionsConstraint(excludedExtensions)));
		
		return orConstraints.size() > 0 ? new CSAndConstraint(orConstraints.toArray(new CSConstraint[]{})) : null;
	}	
	
	/**
	 * Joins the extensions into one case-insensitive name regex. For example {"jpg","png"} gives
	 * ".*\.(jpg|png)$", with the alternatives in HashSet iteration order. Extensions go in
	 * unescaped, so they act as regex text; that is how ".*" works as an alternative. An empty or
	 * null set returns null, so callers check the size first.
	 */
	private static CSMatchesConstraint buildExtensionsConstraint(Set<String> extensions) {
		StringBuilder builder = new StringBuilder();
		builder.append(".*\\.(");
		if(extensions == null || extensions.size() <= 0) return null;
				
		for (String extension : extensions) {
			builder.append(extension);
			builder.append("|");
		}
		// At least one extension was appended, so the last character is always the trailing pipe.
		builder.deleteCharAt(builder.length() - 1); // Remove last |
		builder.append(")$");
		return new CSMatchesConstraint("name", builder.toString(), CSAttributeCase.INSENSITIVE);
	}
	
	@Deprecated
	/**
	 * Build a regex based on category and/or type that represents all applicable file extensions
	 * @param category
	 * @return
	 */
	public static CSConstraint buildFileExtensionConstraint(final AssetTypeService assetTypeService, final String category, final String type) {
		// Handles a single category and an optional type. Only MEDIA and RESOURCES produce a
		// constraint; any other valid category is logged and yields null.
		if(assetTypeService == null) {
			LOGGER.error("Invalid input AssetTypeService: " + assetTypeService + ", returning null.");
			return null;
		}
		
		if (!AssetCategoryEnum.isValid(category)){
			LOGGER.error("Unsupported asset category: " + category);
			return null;
		}
		
		// An empty type string counts as no type.
		boolean gotType = type != null && type.length() > 0;
		if (gotType && !AssetTypeEnum.isValid(type)) {
			LOGGER.error("Unsupported asset type: " + type);
			return null;
		}
		
		List<String> extensions = null;
		boolean invertConstraint = false;
		StringBuilder builder = new StringBuilder();
		// MEDIA matches its type's extensions, or the whole category's extensions, directly
		// without inversion.
		if (AssetCategoryEnum.MEDIA.getAssetCategory().equals(category)){
			if (gotType) {
				extensions = assetTypeService.getExtensionsByType(type);
			} else {
				extensions = assetTypeService.getExtensionsByCategory(category);
			}
		}
		else if (AssetCategoryEnum.RESOURCES.getAssetCategory().equals(category)) {
			if (gotType) {
				// OTHER is compared ignoring case here, whereas the map-based overload uses exact
				// equals.
				if (AssetTypeEnum.OTHER.getAssetType().equalsIgnoreCase(type)) {
					// Matching every known extension and then negating keeps names without a
					// registered extension. Because the regex needs a dot followed by an extension
					// at the end, names with no extension at all are also kept by the NOT.
					invertConstraint = true;
					extensions = assetTypeService.getAllExtensions();
				}
				else {
					extensions = assetTypeService.getExtensionsByType(type);				
				}
			} else {
				invertConstraint = true;
				// Without a type, RESOURCES becomes the negation of all extensions outside the
				// category, so only other categories' extensions are rejected.
				extensions = assetTypeService.getAllExtensionsNotInCategory(category);
			}
		} else {
			LOGGER.error("Unsupported call to asset category: " + category);
			return null;
		}
		builder.append(".*\\.(");
		// A null or empty extension list returns null even though the builder has already been
		// started.
		if(extensions == null || extensions.size() <= 0) return null;
				
		for (String extension : extensions) {
			builder.append(extension);
			builder.append("|");
		}
		builder.deleteCharAt(builder.length() - 1); // Remove last |
		builder.append(")$");
		CSMatchesConstraint extensionConstraint = new CSMatchesConstraint("name", builder.toString(), CSAttributeCase.INSENSITIVE);
		
		return invertConstraint ? new CSNotConstraint(extensionConstraint) : extensionConstraint;
	}	
	
	/**
	 * Builds locale match constraints.
	 * @param locale
	 * @return
	 */
	public static CSConstraint buildLocaleConstraint(String locale) {
		
		// The locale string is passed through unchanged, including null, and compared
		// case-insensitively.
		return new CSComparisonConstraint("G11N/Locale", CSInfoType.EXTENDED, CSDataType.STRING,  null, CSAttributeCase.INSENSITIVE, CSOperator.EQUALS, locale);
	}	

	/**
	 * Builds a constraint that restricts to the files locked by the current user
	 * @param currentUser
	 * @return
	 */
	public static CSConstraint buildLockedByUserConstraint(String currentUser) {
		
		// Compares the lock owner to the given user name, ignoring case.
		return new CSComparisonConstraint("lockOwner", null, null,  null, CSAttributeCase.INSENSITIVE, CSOperator.EQUALS, currentUser);
	}	
	
	/**
	 * Constructs a constraint which returns only the objects which have been modified (created or updated) by a user.
	 * @param currentUser
	 * @return
	 */
	public static CSConstraint buildModifiedConstraint(String currentUser) {
		
		// Compares the last modifier to the given user name, ignoring case.
		return new CSComparisonConstraint("lastModifier", null, null,  null, CSAttributeCase.INSENSITIVE, CSOperator.EQUALS, currentUser);
	}		
	
	/**
	 * Builds area relative path constraints (OR)
	 * @param areaRelativePaths
	 * @return
	 */
	public static CSConstraint buildAreaRelativePathConstraint(List<String> areaRelativePaths) {
		// Each path gets OS separators, is XML-escaped and is compared for equality. The OR means
		// that matching any one path is enough. The list must be non-null.
		List<CSConstraint> areaRelativePathConstraints = new ArrayList<CSConstraint>();
		for (String areaRelativePath : areaRelativePaths) {
			if (SystemUtils.IS_OS_WINDOWS) {
				areaRelativePath = areaRelativePath.replace('/', '\\');
			}
			CSConstraint cst = new CSComparisonConstraint("areaRelativePath", CSInfoType.STANDARD, null,  null, null, CSOperator.EQUALS, VPathUtils.escapeXml(areaRelativePath));
			areaRelativePathConstraints.add(cst);
		}
		return new CSOrConstraint(areaRelativePathConstraints.toArray(new CSConstraint[]{}));
	}	
	
	/**
	 * Adds a list of specific metadata
	 * @param constraints
	 * @param request
	 * @return
	 */
	public static List<CSConstraint> buildMetadataFilterConstraint(List<CSConstraint> constraints, BaseRequest request){
		// Appends to the caller's list and returns that same list, so the result and the argument
		// are one object. Only an operator exactly equal to "EQ" gives EQUALS; any other value
		// gives NOT_EQUALS. A null operator throws when equals is called on it. Values are
		// compared as case-insensitive strings.
		List<MetadataFilter> metadataFilters = request.getMetadataFilters();
		if(metadataFilters != null && metadataFilters.size()>0){
			for(MetadataFilter metadataFilter : metadataFilters){
				CSConstraint constraint = new CSComparisonConstraint(metadataFilter.getName(), CSInfoType.EXTENDED, CSDataType.STRING, null, 
										  CSAttributeCase.INSENSITIVE, metadataFilter.getOperator().equals("EQ") ? CSOperator.EQUALS : CSOperator.NOT_EQUALS, 
										  metadataFilter.getValue());
				LOGGER.info("constraints metadatafilter: " + constraint.getStringRepresentation());
				if(constraint != null)
					constraints.add(constraint);
			}
		}
	
		return constraints;
	}

	/**
	 * Builds NOT area relative path constraints (AND)
	 * 
	 * @param areaRelativePaths
	 * @return
	 */
	public static CSConstraint buildExcludeAreaRelativePathConstraint(List<String> areaRelativePaths) {
		// Each path is converted and escaped the same way as in the OR builder, but wrapped in NOT
		// and combined with AND. The result keeps only paths different from every listed one.
		List<CSConstraint> areaRelativePathConstraints = new ArrayList<CSConstraint>();
		for (String areaRelativePath : areaRelativePaths) {
			if (SystemUtils.IS_OS_WINDOWS) {
				areaRelativePath = areaRelativePath.replace('/', '\\');
			}
			CSConstraint cst = new CSComparisonConstraint("areaRelativePath", CSInfoType.STANDARD, null, null, null, CSOperator.EQUALS, VPathUtils.escapeXml(areaRelativePath));
			areaRelativePathConstraints.add(new CSNotConstraint(cst));
		}
		return new CSAndConstraint(areaRelativePathConstraints.toArray(new CSConstraint[]{}));
	}

	/**
	 * 
	 * @param areaRelativePaths
	 *            active tasks paths inside an area
	 * @param include
	 *            <tt>true</tt> if active task files should be included in output list, <tt>false</tt> if active task files should be excluded from output  
	 * @return OrConstraint of equality constraints on areaRelativePath when including,
	 *         AndConstraint of inequality constraints otherwise
	 */
	public static CSConstraint getActiveTaskFilesVPathConstraint(List<String> areaRelativePaths, boolean include) {
		// One method for both directions. Including builds an OR of EQUALS comparisons. Excluding
		// builds an AND of NOT_EQUALS comparisons instead of NOT wrappers. Paths get the same
		// separator conversion and XML escaping as the builders above.
		List<CSConstraint> areaRelativePathConstraints = new ArrayList<CSConstraint>();
		
		CSOperator operator = include ? CSOperator.EQUALS : CSOperator.NOT_EQUALS;
		
		for (String areaRelativePath : areaRelativePaths) {
			if (SystemUtils.IS_OS_WINDOWS) {
				areaRelativePath = areaRelativePath.replace('/', '\\');
			}

			CSConstraint cst = new CSComparisonConstraint("areaRelativePath", CSInfoType.STANDARD, null, null, null, operator, VPathUtils.escapeXml(areaRelativePath));
			areaRelativePathConstraints.add(cst);
		}
		
		CSConstraint[] constraints = areaRelativePathConstraints.toArray(new CSConstraint[]{});
		return include ? new CSOrConstraint(constraints) : new CSAndConstraint(constraints);
	}

	/**
	 * Building constraint that includes or excludes special folders
	 * 
	 * @param specialFolders
	 *            Special folders paths
	 * @param areAllowed
	 *            <tt>true</tt> if special folders are allowed, <tt>false</tt>
	 *            otherwise
	 * @return Composite constraint that contains <em>matches</em> or <em>not
	 *         matches</em> constraints on areaRelativePath attribute
	 */
	public static CSConstraint getSpecialFoldersConstraint(List<String> specialFolders, boolean areAllowed) {
		List<CSConstraint> specialFoldersConstraints = new ArrayList<CSConstraint>();

		// Each folder string becomes a case-insensitive regex after XML escaping, with no
		// separator conversion, so the caller must supply OS-appropriate patterns. Allowed folders
		// are ORed; excluded folders are NOTed and ANDed.
		for (String folder : specialFolders) {
			CSConstraint cst = new CSMatchesConstraint("areaRelativePath", VPathUtils.escapeXml(folder), CSAttributeCase.INSENSITIVE);
			specialFoldersConstraints.add(areAllowed ? cst : new CSNotConstraint(cst));
		}

		CSConstraint[] constraints = specialFoldersConstraints.toArray(new CSConstraint[] {});

		return areAllowed ? new CSOrConstraint(constraints) : new CSAndConstraint(constraints);
	}


	/**
	 * Builds vpath matches constraints.
	 * @param vpath regex of vpath
	 * @return
	 */
	public static CSConstraint buildVPathConstraint(String vpath) {
		// Only null is rejected. An empty string still produces a match constraint.
		if(vpath == null) return null;
		
		return new CSMatchesConstraint("vpath", vpath, CSAttributeCase.INSENSITIVE);
	}	

	/**
	 * Builds vpath no subfolders match constraint.
	 * @param partialFolderName part of the vpath
	 * @return
	 */
	public static CSConstraint buildVPathNoSubFoldersConstraint(String partialFolderName) {
		// Prefixes ".*" and appends the no-subfolder pattern. With "foo" on a slash system, the
		// regex is ".*foo[^/]*$". That matches "/a/foo" and "/a/foobar", but not "/a/foo/bar",
		// because a separator follows "foo".
		return partialFolderName == null ? null : new CSMatchesConstraint("vpath", ".*" + partialFolderName + NO_SUBFOLDERS_PATTERN, CSAttributeCase.INSENSITIVE);
	}	

	/**
	 * Builds DCR Type equals constraints. DCR type determines the category type directory
	 * @param categoryTypeDir is category type directory
	 * @return
	 */
	public static CSConstraint buildDcrTypeConstraint(String categoryTypeDir) {
		// Exact, case-sensitive equality on the DCR type attribute; null input yields null.
		if(categoryTypeDir == null) return null;
		
		return new CSComparisonConstraint("TeamSite/Templating/DCR/Type", CSInfoType.EXTENDED, CSDataType.STRING, null, CSAttributeCase.SENSITIVE, CSOperator.EQUALS, categoryTypeDir);
	}	
	
	/**
	 * Builds Extended Attribute contraint. Sets 'Equal' for matching the argument value.
	 * @param extendedAttribute
	 * @return
	 */
	public static CSConstraint buildEaMatchConstraint(String extendedAttribute, String value, Locale locale, CSAttributeCase attrCase, CSDataType dataType) {
		// Any locale, case mode and data type are passed straight through; only a null attribute
		// name short-circuits to null.
		if(extendedAttribute == null) return null;
		return new CSComparisonConstraint(extendedAttribute, CSInfoType.EXTENDED, dataType, locale, attrCase, CSOperator.EQUALS, value);
	}	
	
	/**
	 * Builds negation of Extended Attribute contraint. Negates the 'Equal' constraint for the argument value.
	 * @param extendedAttribute
	 * @return
	 */	
	public static CSConstraint buildEaNotMatchConstraint(String extendedAttribute, String value, Locale locale, CSAttributeCase attrCase, CSDataType dataType) {
		// Wraps the equality built by buildEaMatchConstraint in a NOT. The null check above keeps
		// a null from being wrapped.
		if(extendedAttribute == null) return null;
		return new CSNotConstraint(buildEaMatchConstraint(extendedAttribute, value,  locale, attrCase, dataType));
	}	
	
}
