package com.hp.wcm.wcmservice.service.lscs;

import com.hp.wcm.wcmservice.request.AssetCategoryEnum;
import com.hp.wcm.wcmservice.request.AssetTypeEnum;
import com.hp.wcm.wcmservice.request.BaseRequest;
import com.hp.wcm.wcmservice.request.MetadataFilter;
import com.hp.wcm.wcmservice.service.AssetTypeService;
import com.hp.wcm.wcmservice.utils.VPathUtils;
import com.melvaza.wcm.lscs.query.AndConstraint;
import com.melvaza.wcm.lscs.query.Constraint;
import com.melvaza.wcm.lscs.query.ContentConstraint;
import com.melvaza.wcm.lscs.query.FieldConstraint;
import com.melvaza.wcm.lscs.query.NotConstraint;
import com.melvaza.wcm.lscs.query.Operator;
import com.melvaza.wcm.lscs.query.OrConstraint;
import com.melvaza.wcm.lscs.query.SortField;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Static factory for LSCS query constraints; every method is stateless, so the shared constants
 * below may be reused across queries.
 */
public final class LscsQueryConstraintBuilder
{

  private static final Log LOGGER = LogFactory
      .getLog(LscsQueryConstraintBuilder.class);

  /*
   * Constraint constants. Using static will force only one instance to be
   * created
   */
  public final static Constraint HOLE_CONSTRAINT = new FieldConstraint(
      "IsDeleted", Operator.EQUALS, "true");
  /**
   * Excludes everything under /iw/config at any depth; the DEFAULT operator with a trailing "*"
   * acts as a wildcard match on ParentDir.
   */
  public final static Constraint NOT_IW_CONFIG_FOLDER_CONSTRAINT = new NotConstraint(
      new FieldConstraint("ParentDir", Operator.DEFAULT, "/iw/config/*"));

  /**
   * Matches files that carry no DCR type, so data content records are left out.
   */
  public final static Constraint NOT_DCR_CONSTRAINT = new FieldConstraint(
      "TeamSite/Templating/DCR/Type", Operator.NOT_EXIST, "");

  public final static Constraint DCR_NOT_NULL_CONSTRAINT = new FieldConstraint(
      "TeamSite/Templating/DCR/Type", Operator.DEFAULT, "*");
  
  /**
   * Matches files with no locale assigned.
   */
  public final static Constraint LOCALE_NULL_CONSTRAINT = new FieldConstraint("G11N/Locale",Operator.NOT_EXIST,"");

  public final static Constraint REVISION_0_CONSTRAINT = new FieldConstraint(
		  "Version",Operator.EQUALS,"0");
  public final static Constraint REVISION_GREATER_THAN_0_CONSTRAINT = new FieldConstraint(
		  "Version",Operator.GREATER_THAN,"0");
  
  public final static Constraint MODIFIED_CONSTRAINT = new FieldConstraint(
		  "Modified",Operator.EQUALS,"1");
  public final static Constraint NOT_MODIFIED_CONSTRAINT = new FieldConstraint(
		  "Modified",Operator.EQUALS,"0");
  
  /**
   * Both this array and the AndConstraint built from it are public and mutable; changing an
   * element changes every query that uses the combined constraint.
   */
  public final static Constraint[] MODIFIED_PLUS_REVISION_GREATER_THAN_0_CONSTRAINTS =
	  new Constraint[]{MODIFIED_CONSTRAINT,REVISION_GREATER_THAN_0_CONSTRAINT};
  /**
   * True only for files that are modified and whose version is above zero.
   */
  public final static Constraint MODIFIED_AND_REVISION_GREATER_THAN_0_CONSTRAIN = new AndConstraint(MODIFIED_PLUS_REVISION_GREATER_THAN_0_CONSTRAINTS);

  /**
   * Lscs query constraint to filter the simple file, i.e. not deleted file.
   */
  public final static Constraint SIMPLE_FILE_KIND_CONSTRAINT = new OrConstraint(new Constraint[] {
      new FieldConstraint("IsDeleted", Operator.NOT_EXIST, ""),
      new FieldConstraint("IsDeleted", Operator.NOT_EQUALS, "true") });

  /**
   * Matches files that have never been published; negated below to select published files.
   */
  public final static Constraint PUBLISH_DATE_NULL_CONSTRAINT = new FieldConstraint("TeamSite/LiveSite/PublishDate", Operator.NOT_EXIST, "");

  public final static Constraint PUBLISH_DATE_NOT_NULL_CONSTRAINT = new NotConstraint(
						PUBLISH_DATE_NULL_CONSTRAINT);
  
  public final static Constraint[] NOT_MODIFIED_PLUS_PUBLISH_DATE_NOT_NULL_CONSTRAINTS = 
	   new Constraint[] { NOT_MODIFIED_CONSTRAINT,
			   PUBLISH_DATE_NOT_NULL_CONSTRAINT };
  /**
   * Published files that have no pending modification.
   */
  public final static Constraint NOT_MODIFIED_AND_PUBLISH_DATE_NOT_NULL_CONSTRAINT = new AndConstraint(
	  NOT_MODIFIED_PLUS_PUBLISH_DATE_NOT_NULL_CONSTRAINTS);
  
  public final static Constraint[] MODIFIED_PLUS_PUBLISH_DATE_NOT_NULL_CONSTRAINTS = 
	   new Constraint[] { PUBLISH_DATE_NOT_NULL_CONSTRAINT, MODIFIED_CONSTRAINT };
  /**
   * Published files that have been modified since.
   */
  public final static Constraint MODIFIED_AND_PUBLISH_DATE_NOT_NULL_CONSTRAINT = new AndConstraint(
	  MODIFIED_PLUS_PUBLISH_DATE_NOT_NULL_CONSTRAINTS);
  
  public static final Constraint LS_ESTUDIO_CONSTRAINT = new FieldConstraint(
	      "TeamSite/LiveSite/IsEstudio", Operator.EQUALS, "true");
  public final static Constraint LS_ESTUDIO_NULL_CONSTRAINT = new FieldConstraint("TeamSite/LiveSite/IsEstudio", Operator.NOT_EXIST, "");

  public final static Constraint LS_ESTUDIO_NOT_NULL_CONSTRAINT = new NotConstraint(
						LS_ESTUDIO_NULL_CONSTRAINT);
  
  public static final Constraint LS_SITE_CONSTRAINT = new FieldConstraint(
      "TeamSite/LiveSite/Type", Operator.EQUALS, "site");
  
  public final static Constraint EA_HTML2TEMPLATE_NULL_CONSTRAINT = new FieldConstraint("TeamSite/LiveSite/Html2Template", Operator.NOT_EXIST, "");

  public final static Constraint EA_HTML2TEMPLATE_NOT_NULL_CONSTRAINT = new NotConstraint(
      EA_HTML2TEMPLATE_NULL_CONSTRAINT);

  /**
   * Selects files whose Dummy_EA metadata flag is "true".
   */
  public final static Constraint EA_DUMMY_CONSTRAINT = new FieldConstraint("TeamSite/Metadata/Dummy_EA", Operator.EQUALS, "true");
   
  /**
   * Contraint requiring the file to be unlocked.
   */
  public final static Constraint UNLOCKED_CONSTRAINT =  new FieldConstraint("locked", Operator.EQUALS, "0");

  // Private constructor
  private LscsQueryConstraintBuilder()
  {
    // nothing to do
  }

  /**
   * Return name constraint, start with given name
   * 
   * @param name
   *            file name
   * 
   * @return field constraint
   */
  public static Constraint buildNameConstraint(String name)
  {
    // Null or empty input yields null, so callers must skip a null constraint rather than add it
    // to a compound query.
    if ((name == null) || name.length() == 0) {
      return null;
    }
    name = encodingQuery(name);
    FieldConstraint nameConstraint = null;
    // DEFAULT allows pattern matching, unlike the exact EQUALS used in buildNameMatchConstraint.
    nameConstraint = new FieldConstraint("Name", Operator.DEFAULT, name);
    return nameConstraint;
  }

  /**
   * Return name mactch constraint, up to file name
   * 
   * @param name
   *            file name
   * 
   * @return Field constraint
   */
  public static Constraint buildNameMatchConstraint(String name)
  {
    if ((name == null) || name.length() == 0) {
      return null;
    }
    name = encodingQuery(name);
    FieldConstraint nameConstraint = null;
    nameConstraint = new FieldConstraint("Name", Operator.EQUALS, name);
    return nameConstraint;
  }

  /**
   * Return area relative path matching constraint.
   * 
   */
  public static Constraint buildAreaRelativePathMatchConstraint(
      String areaRelativePath)
  {
    if ((areaRelativePath == null) || areaRelativePath.length() == 0) {
      return null;
    }
    areaRelativePath = encodingQuery(areaRelativePath);
    FieldConstraint areaRelativePathConstraint = null;
    areaRelativePathConstraint = new FieldConstraint("AreaRelativePath",
        Operator.EQUALS, areaRelativePath);
    return areaRelativePathConstraint;
  }

  /**
   * Return a Content query constraint for the given search string.
   * 
   * @param stringToMatch
   *            Search string
   * 
   * @return Content contraint
   */
  public static Constraint buildFileContentConstraint(String stringToMatch)
  {

    if ((stringToMatch == null) || stringToMatch.length() == 0) {
      return null;
    }

    // The second argument is passed as an empty string.
    String contentQuery = LscsQueryBuilder.converToLSCSFormat(stringToMatch,
        "");

    // Check for the "substring" search option
    if (!LscsQueryBuilder.isSubstrQuerySearch()) {
      // Return content constraint for the query
      return new ContentConstraint(contentQuery);
    }
    // else for substring search, first removed existing quotes around the
    // stringToMatch
    contentQuery = contentQuery.replace("\"", "");
    // Substring mode strips every quote and wraps the whole query in one pair, so it is searched
    // as a single phrase; for example ab "cd" becomes "ab cd".
    return new ContentConstraint("\"" + contentQuery + "\"");
  }

  /**
   * Return a simple Content constraint
   * 
   * @param contentToMatch
   *            Search string
   * 
   * @return Content contraint
   */
  public static Constraint buildSimpleContentConstraint(String contentToMatch)
  {
    if ((contentToMatch == null) || contentToMatch.length() == 0) {
      return null;
    }

    // first removed existing quotes around the search term
    contentToMatch = contentToMatch.replace("\"", "");

    return new ContentConstraint(contentToMatch);

  }

  /**
   * Encode query so that SDK can handle spaces, "(" and ")"; backslashes are
   * removed.
   * 
   * @param query
   * @return
   */
  public static String encodingQuery(String query)
  {
    // if no query
    if (query == null) {
      return null;
    }
    
    // Backslashes are stripped before escaping; if this ran afterwards it would also remove the
    // escapes added below. For example a\b (c) becomes ab\ \(c\).
    if (query.contains("\\")) {
      query = query.replace("\\", "");
    }
    
    if (query.contains(" ")) {
      query = query.replace(" ", "\\ ");
    }

    if (query.contains("(")) {
      query = query.replace("(", "\\(");
    }

    if (query.contains(")")) {
      query = query.replace(")", "\\)");
    }
    return query;
  }

  /**
   * Build the SortField array based on the sort parameter. Supported sort
   * values are "name", "areaRelativePath", "TeamSite/LiveSite/Name" and
   * otherwise the last modified date (default).
   * 
   * @param sort
   *            sort parameter
   * @return SortField array
   */
  public static SortField[] buildSortField(String sort, boolean ascending)
  {
    // The sort always falls back to LastModifiedDate for null or unrecognised values, and the
    // array always holds exactly one field. The match is case-sensitive.
    SortField[] sortFlds = new SortField[1];
    sortFlds[0] = new SortField("LastModifiedDate", ascending);
    if ( sort != null && (sort.equals("name")) ) {
      sortFlds[0] = new SortField("Name", ascending);
    }
    if ( sort != null && (sort.equals("areaRelativePath")) ) {
    	sortFlds[0] = new SortField("AreaRelativePath", ascending);
    }
    if ( sort != null && (sort.equals("TeamSite/LiveSite/Name")) ) {
    	sortFlds[0] = new SortField("TeamSite/LiveSite/Name", ascending);
    }
    return sortFlds;
  }

  /**
   * Build the FileExtension constraint.
   * 
   * @param extension
   * @return
   */
  public static Constraint buildFileExtensionConstraint(String extension)
  {
    // The extension is passed through as given; it is neither encoded nor checked for null.
    return new FieldConstraint("FileExtension", Operator.EQUALS, extension);
  }

  /**
   * Build the file extension constraints from the included and excluded
   * extension sets.
   * 
   * @param assetTypeService
   *          instance
   * @param categories
   *          : Mapping from category to the selected types of that category
   * 
   * @return
   */
  public static Constraint buildFileExtensionConstraint(
      AssetTypeService assetTypeService, Map<String, Set<String>> categories)
  {
    // Returns null rather than an empty constraint when input is missing, so the caller applies no
    // extension filter at all.
    if (assetTypeService == null) {
      LOGGER.error("Invalid input AssetTypeService: " + assetTypeService
          + ", returning null.");
      return null;
    }

    if (categories == null || categories.isEmpty()) {
      LOGGER.error("Categories is empty, return null.");
      return null;
    }

    Set<String> includedExtensions = new HashSet<String>();
    Set<String> excludedExtensions = new HashSet<String>();

    // By default, exclude all asset extensions and non-asset extensions
    excludedExtensions.addAll(assetTypeService
        .getExtensionsByCategory(AssetCategoryEnum.NON_ASSET.getAssetCategory()));
    // Every known extension starts out excluded. Chosen categories and types are then moved from
    // the excluded set to the included set, so unselected asset types stay filtered out.
    excludedExtensions.addAll(assetTypeService.getAllExtensions());
    

    // Include extensions selected by the user
    for (String category : categories.keySet()) {
      if (!AssetCategoryEnum.isValid(category)) {
        LOGGER.error("Skipping unsupported category: " + category);
        // Invalid categories and types are only logged and skipped, so a map with no valid entries
        // can still yield a constraint that excludes everything.
        continue;
      }

      // Located Types, check if types are empty
      Set<String> types = categories.get(category);

      boolean gotTypes = types != null && types.size() > 0;

      if (gotTypes) {

        for (String type : types) {
          if (!AssetTypeEnum.isValid(type)) {
            LOGGER.error("Skipping unsupported type: " + type);
            continue;
          }
          // Check condition for resources files
          if (AssetCategoryEnum.RESOURCES.getAssetCategory().equals(category)
              && AssetTypeEnum.OTHER.getAssetType().equals(type)) {
            // Resources with type Other adds "*" to the included set. Because "*" is never among
            // the known extensions, the removeAll step leaves the excluded set intact. The final
            // result is therefore "any extension except the excluded ones", not a match on
            // everything.
            includedExtensions.add("*"); // Include all asset and non-asset
                                         // files
          } else {
            includedExtensions.addAll(assetTypeService
                .getExtensionsByType(type));
          }

        }
      } else {
        // No types selected, get all for the specified category
        includedExtensions.addAll(assetTypeService
            .getExtensionsByCategory(category));
        
        // if category is RESOURCES, then include all extensions
        if (AssetCategoryEnum.RESOURCES.getAssetCategory().equals(category)) {
          // Same rule as Resources/Other: selecting the whole Resources category also admits
          // unknown extensions.
          includedExtensions.add("*");
        }

      }

    }

    // Now, sync up the includedExtensions with excludedExtensions
    excludedExtensions.removeAll(includedExtensions);

    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("Exluded extensions: " + excludedExtensions);
    }

    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("Included extensions: " + includedExtensions);
    }

    // Now pick the constraint by size of the list
    List<Constraint> fileExtensionConstraints = new ArrayList<Constraint>();
    // When both sets are non-empty, the included and excluded sets are combined with AND.
    if (includedExtensions.size() > 0) {
      fileExtensionConstraints.add(buildExtensionsConstraint(includedExtensions));
    }
    if (excludedExtensions.size() > 0) {
      FieldConstraint constraint = buildExtensionsConstraint(excludedExtensions);
      fileExtensionConstraints.add(new NotConstraint(constraint));
    }
    if (fileExtensionConstraints.size() > 0) {
      return new AndConstraint(fileExtensionConstraints
          .toArray(new Constraint[0]));
    } 
    // Return null when no constraints set by the user
    return null;
  }

  /**
   * Build field constraint based on the given set of file extensions
   * 
   * @param extensions
   * @return
   */
  private static FieldConstraint buildExtensionsConstraint(
      Set<String> extensions)
  {
    // Returns null for an empty set; callers check the size first, so it is never wrapped in a
    // NotConstraint.
    if (extensions == null || extensions.isEmpty()) {
      return null;
    }

    // Builds a single OR group, e.g. {jpg, png} becomes "(jpg OR png)". The order follows HashSet
    // iteration order and is not fixed.
    StringBuilder builder = new StringBuilder();
    builder.append("(");

    int i = 0;
    for (String extension : extensions) {
      if (i != 0) {
        builder.append(" OR ");
      }
      builder.append(extension);
      i++;
    }

    builder.append(")");

    // Return field constraint for the query
    return new FieldConstraint("FileExtension", Operator.EQUALS, builder
        .toString());
  }

  /**
   * Build the file extension constraint
   * 
   * @param assetTypeService
   *          AssetTypeService object to retrieve the asset extensions per asset
   *          type and asset category
   * @param category
   *          asset category; only the media and resources categories are
   *          supported
   * @param type
   *          String representation of the type, e.g. "Other".
   * @return Attribute constraint representing the required query for filtering
   *         filename extensions. Returns Null if constraint cannot be
   *         generated.
   * 
   * @deprecated replaced by
   *             ({@code #buildFileExtensionConstraint(AssetTypeService, Map)})
   */
  @Deprecated
  public static Constraint buildFileExtensionConstraint(
      AssetTypeService assetTypeService, String category, String type)
  {
    if (assetTypeService == null) {
      LOGGER.error("Invalid input AssetTypeService: " + assetTypeService
          + ", returning null.");
      return null;
    }

    if (!AssetCategoryEnum.isValid(category)) {
      LOGGER.error("Unsupported asset category: " + category);
      return null;
    }

    boolean gotType = type != null && type.length() > 0;
    if (gotType && !AssetTypeEnum.isValid(type)) {
      LOGGER.error("Unsupported asset type: " + type);
      return null;
    }

    List<String> extensions = null;
    boolean invertConstraint = false;

    StringBuilder builder = new StringBuilder();

    if (AssetCategoryEnum.MEDIA.getAssetCategory().equals(category)) {
      // Media always uses positive matching on the listed extensions.
      extensions = gotType ? assetTypeService.getExtensionsByType(type)
          : assetTypeService.getExtensionsByCategory(category);

    } else if (AssetCategoryEnum.RESOURCES.getAssetCategory().equals(category)) {
      if (gotType) {

        // Check for Other type
        if (AssetTypeEnum.OTHER.getAssetType().equalsIgnoreCase(type)) {

          // For other type, build a not constraint with all asset extensions
          invertConstraint = true;
          extensions = assetTypeService.getAllExtensions();

        } else {
          extensions = assetTypeService.getExtensionsByType(type);
        }
      } else {
        // No type specified, then it represents all the resource sub-categories
        // combined.. so build the inverted NotConstraint list for non-resource
        // extensions since Resources extensions are those that for which no
        // other asset category.
        invertConstraint = true;
        // Resources are defined as files whose extension belongs to no other category, so the
        // result is NOT (extensions of all other categories).
        extensions = assetTypeService.getAllExtensionsNotInCategory(category);
      }

    } else {
      LOGGER.error("Unsupported call to asset category: " + category);
      return null;
    }

    // Now pick the constraint by size of the list
    if (extensions != null && extensions.size() > 0) {
      builder.append("(");

      int i = 0;
      for (String extension : extensions) {
        if (i != 0) {
          builder.append(" OR ");
        }
        builder.append(extension);
        i++;
      }

      builder.append(")");

      // Return field constraint for the query
      FieldConstraint extensionConstraint = new FieldConstraint(
          "FileExtension", Operator.EQUALS, builder.toString());

      // Check if invert constraint needs to be returned
      return invertConstraint ? new NotConstraint(extensionConstraint)
          : extensionConstraint;
    }
    // No known extensions means null, so no filter is applied; it does not mean nothing matches.
    return null;
  }

  /**
   * Build the Locale constraint.
   * 
   * @param locale
   * @return
   */
  public static Constraint buildLocaleConstraint(String locale)
  {
    Constraint localeConstraint = new FieldConstraint("G11N/Locale",
        Operator.EQUALS, locale);
    return localeConstraint;
  }

  /**
   * This method is used to find files belong to active task in area.
   * 
   * @param areaRelativePaths
   * @param include
   * @return
   */
  public static Constraint getActiveTaskFilesVPathConstraint(List<String> areaRelativePaths, boolean include)
  {
    List<Constraint> areaRelativePathConstraints = new ArrayList<Constraint>();
    // A null list throws NullPointerException. An empty list produces an empty Or or And
    // constraint.
    for (String areaRelativePath : areaRelativePaths) {
      Constraint cst = new FieldConstraint("AreaRelativePath",
          Operator.EQUALS, VPathUtils.escapeXml(areaRelativePath));
      if (!include) {
        // Exclusion negates each path and joins them with AND, which is the De Morgan dual of
        // including them with OR.
        cst = new NotConstraint(cst);
      }
      areaRelativePathConstraints.add(cst);
    }
    Constraint tasksAreaRelativePathConstraint = null;
    
    Constraint[] filePaths = areaRelativePathConstraints
    .toArray(new Constraint[0]);
    if (include) {
      tasksAreaRelativePathConstraint = new OrConstraint(filePaths);
    } else {
      tasksAreaRelativePathConstraint = new AndConstraint(filePaths);
    }
    return tasksAreaRelativePathConstraint;

  }

  /**
   * Build the lockOwner constraint.
   * 
   * @param currentUser
   * @return
   */
  public static Constraint buildLockedByUserConstraint(String currentUser)
  {
    Constraint lockedConstraint = new FieldConstraint("lockOwner",
        Operator.EQUALS, currentUser);
    return lockedConstraint;
  }
  
  /**
   * Build the last modifier constraint.
   * 
   * @param currentUser
   * @return
   */
  public static Constraint buildModifiedConstraint(String currentUser)
  {
    Constraint modifiedConstraint = new FieldConstraint("LastModifier",
        Operator.EQUALS, currentUser);
    return modifiedConstraint;
  }

  /**
   * Build the ParentDir Constraint
   * 
   * @param subfolder
   * @param recursive
   * @return
   */
  public static Constraint buildSubfolderConstraint(String subfolder,
      boolean recursive)
  {
    if ((subfolder == null) || (subfolder.trim().length() <= 0)
        || (subfolder.equalsIgnoreCase("/"))) {
      subfolder = "";
    }

    // Only spaces are escaped here; parentheses and backslashes are not handled as they are in
    // encodingQuery.
    subfolder = subfolder.replace(" ", "\\ ");
    Constraint subfolderConstraint = null;
    if (recursive) {
      subfolderConstraint = new FieldConstraint("ParentDir", Operator.DEFAULT,
          subfolder + "/*");
    } else {
      subfolderConstraint = new FieldConstraint("ParentDir", Operator.EQUALS,
          subfolder + "/");

    }

    return subfolderConstraint;
  }

  /**
   * Constructs the provided file name as not-constraint to exclude the TEMP
   * file
   * 
   * @param namePattern
   * @return Returns the Constraint object.
   */
  public static Constraint buildExcludeTempFileConstraint(String namePattern)
  {
    // A null or empty pattern gives a null inner constraint, which is still wrapped in a
    // NotConstraint.
    Constraint tempFileConstraint = buildNameConstraint(namePattern);

    return new NotConstraint(tempFileConstraint);
  }

  /**
   * Returns the constraint for the EA provided, using the default operator
   * with the provided value.
   * 
   * @param extendedAttribute
   * @param value
   * @return
   */
  public static Constraint buildEaConstraint(String extendedAttribute,
      String value)
  {
    if (extendedAttribute == null)
      return null;

    return new FieldConstraint(extendedAttribute, Operator.DEFAULT, value);
  }

  /**
   * Exact-match variant of buildEaConstraint; a null attribute name yields null.
   */
  public static Constraint buildEaMatchConstraint(String extendedAttribute,
      String value)
  {
    if (extendedAttribute == null)
      return null;

    return new FieldConstraint(extendedAttribute, Operator.EQUALS, value);
  }

  public static Constraint buildEaNotMatchConstraint(String extendedAttribute,
      String value)
  {
    if (extendedAttribute == null)
      return null;

    // Null is checked before wrapping, because buildEaMatchConstraint would otherwise return null
    // into the NotConstraint.
    return new NotConstraint(buildEaMatchConstraint(extendedAttribute, value));
  }

  /**
   * The ids are joined into one comma-separated value, e.g. [a, b] becomes "a,b". The ids are not
   * encoded.
   */
  public static Constraint buildFilePrivateIdsConstraint(
      List<String> filePrivateIds)
  {

    StringBuilder builder = new StringBuilder();
    if (filePrivateIds == null || filePrivateIds.size() <= 0) {
      return null;
    }
    for (String privatePrivateId : filePrivateIds) {
      builder.append(privatePrivateId);
      builder.append(",");
    }
    // Removes the trailing comma; the list is known to be non-empty here, so there is always one
    // to remove.
    builder.deleteCharAt(builder.length() - 1);
    FieldConstraint filePrivateIdsConstraint = new FieldConstraint(
        "FilePrivateId", Operator.EQUALS, builder.toString());
    return filePrivateIdsConstraint;

  }
  
  public static Constraint buildMetadataFileterConstraint(BaseRequest request)
  {
    // The request must not be null. All filters are combined with AND.
    List<MetadataFilter> mfs = request.getMetadataFilters();
    
    if (mfs == null || mfs.size() <= 0) 
    {
      return null;
    }
    
    List<Constraint> metadataFilterConstraints = new ArrayList<Constraint>();
    
    for (MetadataFilter mf : mfs) {
      Constraint c = new FieldConstraint(mf.getName(), convertToLscsOperator(mf.getOperator()), mf.getValue());
      metadataFilterConstraints.add(c);
    }  
    Constraint[] filters = metadataFilterConstraints.toArray(new Constraint[0]);
    return new AndConstraint(filters);
  }

  /**
   * This method is for converting restful operator to lscs operator
   * @param restfulOper
   * @return
   */
  private static Operator convertToLscsOperator(String restfulOper)
  {
    // Null or unrecognised operators fall back to DEFAULT, the same as "contains", rather than
    // failing.
    Operator lscsOper = Operator.DEFAULT;
    if (restfulOper != null) {
      if (restfulOper.equals("contains")) {
        lscsOper = Operator.DEFAULT;
      } else if (restfulOper.equals("=")) {
        lscsOper = Operator.EQUALS;
      } else if (restfulOper.equals(">=")) {
        lscsOper = Operator.GREATER_THAN_OR_EQUAL;
      } else if (restfulOper.equals("<=")) {
        lscsOper = Operator.LESS_THAN_OR_EQUAL;
      } else if (restfulOper.equals(">")) {
        lscsOper = Operator.GREATER_THAN;
      } else if (restfulOper.equals("<")) {
        lscsOper = Operator.LESS_THAN;
      } else if (restfulOper.equals("!=")) {
        lscsOper = Operator.NOT_EQUALS;
      }
    }
    return lscsOper;

  }  
}
