package com.hp.wcm.wcmservice.request;

import com.melvaza.cssdk.common.query.CSDataType;
import com.melvaza.pluggable.service.authentication.IOauthProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * 
 * This is general Request class of AssetService.<br/>
 * <br/>
 * It contains Asset id, publish status, project id, locale and deleted flag Add
 * filters for the query
 * 
 * 
 * 
 */
public class AssetRequest extends BaseRequest {

	/**
	 * Asset ID.
	 */
	private String assetId;
        
	/**
	 * Project ID.
	 */
	protected String projectId;

	/**
	 * Publish status.
	 */
	protected PublishStatus publishStatus;

	/**
	 * Submit status.
	 */
	protected com.melvaza.model.SubmitStatus submitStatus;

	/**
	 * Locale.
	 */
	protected String locale;
	
    /**
     *  Asset category like Media, Resources etc...
     */
    private String category;
    
    /**
     * Maps each category to its set of types; it is built lazily by addCatAndType and stays null
     * until a category setter runs.
     */
    private Map<String, Set<String>> categories;
    
    /**
     *  Asset type like Image, html etc...
     */
    private String type;
    
    /**
     * List of chosen category:categoryType limitations.
     * In the initializer add first : "categoryType"
     */
    private List<String> chosenCategoryTypes;
  
    /**
     * Deleted flag.
     */
    protected boolean deleted = false;
    
    /**
     * Search in Global Asset Repository.
     */
    private boolean global = false;
    
    /**
	 * Using submit status flag.
	 */
	private boolean usingSubmitted = false;
	
	protected String lockedOrModified;
	
	private String contentSource;
    
    /**
	 * Categories delimiter.
	 */
	public static final String CATEGORIES_DELIMITER = ",";
	/**
	 * Category  delimiter.
	 */    
    public static final String CAT_TYPE_DELIMITER = ":";
    
    private IOauthProvider.IUser otdsUserInfo;

    /**
	 * <pre>
	 * Default constructor.
	 * 
	 * Adds default filters for RequestFilter:
	 * - NAME ignore "zz_lfm_" files
	 * - NAME ignore "zz_tst_" files
	 * - EXTENDED ignore "thumbnail" files
	 * - NAME ignore mobile resources files
	 * 
	 * Initialize default filters for selected SearchField "categoryType"
	 * 
	 * </pre>
	 */
	public AssetRequest() {
		super();
		// Overrides the base default so that locked-or-modified starts as "allFiles".
		this.lockedOrModified = DEFAILT_LOCKED_OR_MODIFIED;
        // Default NAME filters are regular expressions matched against file names.
        addFilter(new RequestFilter(RequestFilterType.NAME, "^zz_lfm_.*", CSDataType.STRING));
        addFilter(new RequestFilter(RequestFilterType.NAME, "^zz_tst_.*", CSDataType.STRING));
        // The EXTENDED filter holds an attribute key and a value.
        addFilter(new RequestFilter(RequestFilterType.EXTENDED, "TeamSite/ContentType", "thumbnail", CSDataType.STRING));
        
        addFilter(new RequestFilter(RequestFilterType.NAME, "default.app", CSDataType.STRING));
        addFilter(new RequestFilter(RequestFilterType.NAME, ".*\\.apk$",   CSDataType.STRING));
        addFilter(new RequestFilter(RequestFilterType.NAME, ".*\\.ipa$",   CSDataType.STRING));
        addFilter(new RequestFilter(RequestFilterType.NAME, ".*\\.plist$", CSDataType.STRING));
        addFilter(new RequestFilter(RequestFilterType.NAME, ".*\\.swp$",   CSDataType.STRING));
        this.chosenCategoryTypes = new ArrayList<String>();
        // Initial entry for the "categoryType" search field.
        this.chosenCategoryTypes.add("categoryType");
	}

	public String getAssetId() {
		return assetId;
	}

	public void setAssetId(String id) {
		this.assetId = id;
	}

	public PublishStatus getPublishStatus() {
		return publishStatus;
	}

	public void setPublishStatus(String publishStatus) {
		this.publishStatus = PublishStatus.fromString(publishStatus);
	}
	
	public com.melvaza.model.SubmitStatus getSubmitStatus() {
		return submitStatus;
	}

	public void setSubmitStatus(String submitStatus) {
		this.submitStatus = com.melvaza.model.SubmitStatus.fromString(submitStatus);
	}

	/**
	 * @return the projectId
	 */
	public String getProjectId() {
		return projectId;
	}

	/**
	 * @param projectId
	 *            the projectId to set
	 */
	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	/**
	 * @return the locale
	 */
	public String getLocale() {
		return locale;
	}

	/**
	 * @param locale
	 *            the locale to set
	 */
	public void setLocale(String locale) {
		this.locale = locale;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		// Category and type are lowercased and trimmed before being stored or mapped.
		this.category = (category != null) ? category.toLowerCase().trim() : category;
		// Each call adds to the categories map and never removes, so setting category then type
		// records both, e.g. "media" then "image" gives {media=[image]}.
		addCatAndType(this.category, this.type);
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = (type != null) ? type.toLowerCase().trim() : type;
		addCatAndType(this.category, this.type);
	}
	
	public List<String> getChosenCategoryTypes() {
		return chosenCategoryTypes;
	}

	public void setChosenCategoryTypes(List<String> chosenCategoryTypes) {
		this.chosenCategoryTypes = chosenCategoryTypes;
	}

	/**
	 * @return the deleted
	 */
	public boolean isDeleted() {
		return deleted;
	}

	/**
	 * @param deleted
	 *            the deleted to set
	 */
	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	/**
	 * @return the global
	 */
	public boolean isGlobal() {
		return global;
	}

	/**
	 * @param global
	 *            the global to set
	 */
	public void setGlobal(boolean global) {
		this.global = global;
	}
	
	public boolean isUsingSubmitted() {
		return usingSubmitted;
	}

	public void setUsingSubmitted(boolean usingSubmitted) {
		this.usingSubmitted = usingSubmitted;
	}
	
	public String getLockedOrModified() {
		return lockedOrModified;
	}

	public void setLockedOrModified(String lockedOrModified) {
		this.lockedOrModified = lockedOrModified;
	}

	public String getContentSource() {
		return contentSource;
	}

	public void setContentSource(String contentSource) {
		this.contentSource = contentSource;
	}

	public Map<String, Set<String>> getCategories() {
		return categories;
	}

	public void setCategories(String categories) {
		// The null check alone decides entry; the OR with isNotEmpty adds nothing, and an empty
		// string just yields one empty token.
		if (categories != null || StringUtils.isNotEmpty(categories)) {
			for (String categoryAdd: categories.split(CATEGORIES_DELIMITER)) {
				if (categoryAdd != null && categoryAdd.length() > 0) {
					// "media:image,resources" gives media=[image] and resources=[]; type text
					// after the first colon is not trimmed, and anything after a second colon is
					// dropped.
					String[] catTypes = categoryAdd.split(CAT_TYPE_DELIMITER);
					String cat = catTypes[0].trim();
					String catType = catTypes.length > 1 ? catTypes[1] : null;
					addCatAndType(cat, catType);				
				}
			}
		}
	}
	
	private void addCatAndType(String addCategory, String categoryType) {
		// Lazy creation, so this can be reached from any of the three setters.
		if (this.categories == null) {
			this.categories = new HashMap<String, Set<String>>();
		}
		
		if (addCategory != null && !addCategory.isEmpty()) {
			// An existing type set is kept, so types from repeated entries are merged and
			// duplicates collapse.
			this.categories.putIfAbsent(addCategory, new HashSet<String>());
			if (categoryType != null && !categoryType.isEmpty()) {
				this.categories.get(addCategory).add(categoryType);
			}
		}
	}

	public IOauthProvider.IUser getOtdsUserInfo() {
		return otdsUserInfo;
	}

	public void setOtdsUserInfo(IOauthProvider.IUser otdsUserInfo) {
		this.otdsUserInfo = otdsUserInfo;
	}
}
