/*
 * Holds the configuration of one site as a mutable bean that other code fills and reads through
 * getter/setter pairs. Most accessors are plain assignments. setLoginAttributes is the exception:
 * it appends into a list it creates on first use instead of replacing it. The meta-tag, resource
 * and controller lists start empty, so their getters return non-null lists until a setter replaces
 * them. loginParams and loginAttributes stay null until set.
 */
package com.hp.wcm.wcmservice.model;

import com.melvaza.livesite.runtime.ApplicationType;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * This class defines the model for SITE properties
 * 
 * 
 * 
 */
public class SiteProperties {
	private String siteId;
	private String name;
	private String description;
	private String analyticsUrl;
	private ApplicationType applicationType;

	private String deploymentNode;
	private String directory;
	private boolean isLoginRequired;
	private String startPage;
	private String startPageId;
	/**
	 * Null until setLoginParams stores a map; the same map reference is kept and returned.
	 */
	private Map<String, String> loginParams;
	/**
	 * Null until the first setLoginAttributes call creates it; later calls add to it rather than
	 * replace it.
	 */
	private List<String> loginAttributes;
	private boolean isliveSiteAnalyticsEnabled;
	private String webTrendsProfileId;
	private String runtimeLocationOrConfiguration;
	private boolean isOptimizationEnabled;
	private String errorPage;
	private String pageType;
	private String layoutType;

	/**
	 * Reads isPlaceHolderSite, which is declared just below. Field placement inside a class does
	 * not affect methods that use it.
	 */
	public boolean isPlaceHolderSite() {
		return isPlaceHolderSite;
	}

	public void setPlaceHolderSite(boolean ifPlaceHolderSite) {
		this.isPlaceHolderSite = ifPlaceHolderSite;
	}

	private boolean isPlaceHolderSite;
	private String previewPath;
	private boolean inSitepuMigration;
	/**
	 * Boxed, but starts at FALSE, and setisECEnabled only takes a primitive. The unboxing in
	 * getisECEnabled therefore never sees null.
	 */
	private Boolean isECEnabled= Boolean.FALSE ;
	private boolean isPermalinkEnabled;
	private String sourceName;

	public String getSourceName() {
		return sourceName;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	/**
	 * Starts as an empty ArrayList, so getMetaTags returns a usable list on a new instance.
	 * setMetaTags swaps in the caller's list, which may be null.
	 */
	private List<SiteMetaTag> metaTags = new ArrayList<SiteMetaTag>();
	/**
	 * Same rule as metaTags: empty on a new instance, replaced by reference in setResources.
	 */
	private List<SiteResource> resources = new ArrayList<SiteResource>();
	private  boolean isOptimostSecure;
	private String loginPage;
	/**
	 * postControllers and preControllers start as empty LinkedLists. Their setters replace the
	 * reference without copying, so caller and object share the list afterwards.
	 */
	private List<SiteRuntimeController> postControllers = new LinkedList<SiteRuntimeController>();
	private List<SiteRuntimeController> preControllers = new LinkedList<SiteRuntimeController>();
	private String serverName;
	private String domain;
	private  boolean isGoogleAnalyticsEnabled;
	private String gaPropertyId;

	/**
	 * Starts false, but setIsPNEnabled accepts a Boolean. Null can therefore be stored, and
	 * getIsPNEnabled then returns null.
	 */
	private Boolean isPNEnabled= false ;
	public Boolean getIsPNEnabled() {
		return isPNEnabled;
	}

	public void setIsPNEnabled(Boolean isPNEnabled) {
		this.isPNEnabled = isPNEnabled;
	}
	
	
	public String getSiteId() {
		return siteId;
	}
	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAnalyticsUrl() {
		return analyticsUrl;
	}

	public void setAnalyticsUrl(String analyticsUrl) {
		this.analyticsUrl = analyticsUrl;
	}

	public ApplicationType getApplicationType() {
		return applicationType;
	}

	public void setApplicationType(ApplicationType applicationType) {
		this.applicationType = applicationType;
	}

	public String getDeploymentNode() {
		return deploymentNode;
	}

	public void setDeploymentNode(String deploymentNode) {
		this.deploymentNode = deploymentNode;
	}

	public String getDirectory() {
		return directory;
	}

	public void setDirectory(String directory) {
		this.directory = directory;
	}

	public boolean isLoginRequired() {
		return isLoginRequired;
	}

	public void setLoginRequired(boolean isRequired) {
		this.isLoginRequired = isRequired;
	}

	public String getStartPageId() {
		return startPageId;
	}
	public void setStartPageId(String startPageId) {
		this.startPageId = startPageId;
	}

	public String getStartPage() {
		return startPage;
	}
	public void setStartPage(String startPage) {
		this.startPage = startPage;
	}

	/**
	 * Returns the stored map itself, so edits by the caller change this object's login parameters.
	 */
	public Map<String, String> getLoginParams() {
		return loginParams;
	}
	public void setLoginParams(Map<String, String> loginParams) {
		this.loginParams = loginParams;
	}
	/**
	 * Returns null before any setLoginAttributes call. Afterwards it returns the internal list, so
	 * edits by the caller change it directly.
	 */
	public List<String> getLoginAttributes() {
		return loginAttributes;
	}
	/**
	 * Appends instead of replacing. Calling with [a] and then with [b, a] leaves [a, b, a], since
	 * ArrayList keeps duplicates and order of insertion.
	 */
	public void setLoginAttributes(List<String> loginAttributes) {
		// Creates the backing list only on the first call. Because this happens before addAll, a
		// first call with null leaves an empty list behind, then throws NullPointerException from
		// addAll.
		if (this.loginAttributes == null) {
			this.loginAttributes = new ArrayList<String>();
		}
		// addAll copies the elements into this object's own list, so later changes to the argument
		// list do not reach it.
		this.loginAttributes.addAll(loginAttributes);
	}

	public boolean getLiveSiteAnalyticsEnabled() {
		return isliveSiteAnalyticsEnabled;
	}

	public void setLiveSiteAnalyticsEnabled(boolean isEnabled) {
		this.isliveSiteAnalyticsEnabled = isEnabled;
	}

	public String getWebTrendsProfileId() {
		return webTrendsProfileId;
	}

	public void setWebTrendsProfileId(String webTrendsProfileId) {
		this.webTrendsProfileId = webTrendsProfileId;
	}

	public String getRuntimeLocationOrConfiguration() {
		return runtimeLocationOrConfiguration;
	}

	public void setRuntimeLocationOrConfiguration(
			String runtimeLocationOrConfiguration) {
		this.runtimeLocationOrConfiguration = runtimeLocationOrConfiguration;
	}

	public boolean isOptimizationEnabled() {
		return isOptimizationEnabled;
	}

	public void setOptimizationEnabled(boolean isOptEnabled) {
		this.isOptimizationEnabled = isOptEnabled;
	}

	public String getErrorPage() {
		return errorPage;
	}

	public void setErrorPage(String errorPage) {
		this.errorPage = errorPage;
	}

	public String getPageType() {
		return pageType;
	}

	public void setPageType(String pageType) {
		this.pageType = pageType;
	}

	public String getLayoutType() {
		return layoutType;
	}

	public void setLayoutType(String layoutType) {
		this.layoutType = layoutType;
	}

	public List<SiteMetaTag> getMetaTags() {
		return metaTags;
	}

	/**
	 * Replaces the default empty list; passing null makes getMetaTags return null afterwards.
	 */
	public void setMetaTags(List<SiteMetaTag> metaTags) {
		this.metaTags = metaTags;
	}

	public List<SiteResource> getResources() {
		return resources;
	}

	public void setResources(List<SiteResource> resources) {
		this.resources = resources;
	}

	public boolean isOptimostSecure() {
		return isOptimostSecure;
	}

	public void setOptimostSecure(boolean optimostSecureFlag) {
		isOptimostSecure = optimostSecureFlag;
	}

	public String getLoginPage() {
		return loginPage;
	}

	public void setLoginPage(String loginPage) {
		this.loginPage = loginPage;
	}

	public List<SiteRuntimeController> getPostControllers() {
		return postControllers;
	}

	/**
	 * The caller's list becomes the stored one, so its order of controllers is the order kept
	 * here.
	 */
	public void setPostControllers(List<SiteRuntimeController> postControllers) {
		this.postControllers = postControllers;
	}

	public List<SiteRuntimeController> getPreControllers() {
		return preControllers;
	}

	public void setPreControllers(List<SiteRuntimeController> preControllers) {
		this.preControllers = preControllers;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}
	public boolean getIsGoogleAnalyticsEnabled() {
		return isGoogleAnalyticsEnabled;
	}

	public void setIsGoogleAnalyticsEnabled(boolean isGoogleAnalyticsEnabled) {
		this.isGoogleAnalyticsEnabled = isGoogleAnalyticsEnabled;
	}

	public String getGaPropertyId(){
		return gaPropertyId;
	}

	public void setGaPropertyId(String gaPropertyId){
		this.gaPropertyId=gaPropertyId;
	}

	public String getPreviewPath() {
		return this.previewPath;
	}
	public void setPreviewPath(String previewPath) {
		this.previewPath = previewPath;
	}

	public boolean isInSitepuMigration() {
		return inSitepuMigration;
	}

	public void setInSitepuMigration(boolean inSitepuMigration) {
		this.inSitepuMigration = inSitepuMigration;
	}

	public boolean getisECEnabled() {
		return isECEnabled;
	}

	/**
	 * Primitive parameter, so this path never stores null into the boxed field.
	 */
	public void setisECEnabled(boolean ecflag) {
		isECEnabled = ecflag;
	}
	public boolean getIsPermalinkEnabled() {
		return this.isPermalinkEnabled;
	}

	public void setIsPermalinkEnabled(boolean isPermalinkEnabled) {
		this.isPermalinkEnabled = isPermalinkEnabled;
	}

}
