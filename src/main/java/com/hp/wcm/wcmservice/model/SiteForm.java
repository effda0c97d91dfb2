/*
 * Holds the values of a site-creation form as a mutable bean. Each field starts at the Java
 * default or at an explicit initial value. Fields are read and written only through getter/setter
 * pairs that store or return the field, with no validation and no derived values.
 */
package com.hp.wcm.wcmservice.model;

import com.melvaza.livesite.runtime.ApplicationType;

import java.util.List;

/**
 * 
 * This model class is used to deserialized the Site create form request data.
 * 
 * 
 * 
 */
public class SiteForm {
	private String name;
	private String masterSiteId;
	private String errorPage;
	private String description;
	private String locale;
	private String directory;
	private String startPage;
	private String domain;
	private String server;
	private String  deploymentNode;
	/**
	 * Reached only through isUseHttps and setUseHttps below, so bean-style callers see this flag
	 * as a useHttps property rather than under its field name.
	 */
	private boolean isOptimostSecure;
	private String alias;
	private String analyticsUrl;
	/**
	 * Null until setApplicationType is called; no default application type is chosen here.
	 */
	private ApplicationType applicationType;
	private boolean isOptimostEnabled;
	private boolean isTrackerEnabled;
	private String webtrendsProfileId;
	private boolean livesiteAnalytics;
	private String pageTypeId;
	private String layoutId;
	private  boolean isGoogleAnalyticsEnabled;
	/**
	 * Starts as an empty string rather than null, so getGaPropertyId returns a non-null value
	 * unless a caller explicitly sets null.
	 */
	private String gaPropertyId = "";
	/**
	 * Boxed, but initialised to FALSE and only ever assigned from a primitive in setisECEnabled.
	 * The unboxing in getisECEnabled therefore never meets null.
	 */
	private Boolean isECEnabled=Boolean.FALSE;
	private boolean isPermalinkEnabled;
	private String sourceName;
	/**
	 * Null until setFilePathList is called. The setter stores and the getter returns the same list
	 * reference, so changes made through either side are visible to the other.
	 */
	private List<String> filePathList;

	public void setStartPage(String startPage) {
		this.startPage = startPage;
	}

	public String getStartPage() {
		return this.startPage;
	}

	public String getDirectory() {
		return this.directory;
	}
	public void setDirectory(String directory) {
		this.directory = directory;
	}

	public String getPageTypeId() {
		return pageTypeId;
	}

	public void setPageTypeId(String pageTypeId) {
		this.pageTypeId = pageTypeId;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}
	public String getDeploymentNode() {
		return deploymentNode;
	}

	public void setDeploymentNode(String deploymentNode) {
		this.deploymentNode = deploymentNode;
	}



	/**
	 * Returns the isOptimostSecure flag, which is false on a newly created form.
	 */
	public boolean isUseHttps() {
		return isOptimostSecure;
	}

	public void setUseHttps(boolean useHttps) {
		this.isOptimostSecure = useHttps;
	}


	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public ApplicationType getApplicationType() {
		return applicationType;
	}

	public void setApplicationType(ApplicationType applicationType) {
		this.applicationType = applicationType;
	}




	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMasterSiteId() {
		return masterSiteId;
	}

	public void setMasterSiteId(String masterSiteId) {
		this.masterSiteId = masterSiteId;
	}

	public String getErrorPage() {
		return errorPage;
	}

	public void setErrorPage(String errorPage) {
		this.errorPage = errorPage;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public String getAnalyticsUrl() {
		return analyticsUrl;
	}

	public void setAnalyticsUrl(String analyticsUrl) {
		this.analyticsUrl = analyticsUrl;
	}

	public boolean isOptimostEnabled() {
		return isOptimostEnabled;
	}

	/**
	 * The setter name carries an Is prefix that the matching getter isOptimostEnabled() lacks;
	 * both touch the same field.
	 */
	public void setIsOptimostEnabled(boolean isOptimostEnabled) {
		this.isOptimostEnabled = isOptimostEnabled;
	}

	public boolean isLivesiteAnalytics() {
		return livesiteAnalytics;
	}

	public void setLivesiteAnalytics(boolean livesiteAnalytics) {
		this.livesiteAnalytics = livesiteAnalytics;
	}

	public String getWebtrendsProfileId() {
		return webtrendsProfileId;
	}

	public void setWebtrendsProfileId(String webtrendsProfileId) {
		this.webtrendsProfileId = webtrendsProfileId;
	}

	public boolean isTrackerEnabled() {
		return isTrackerEnabled;
	}

	/**
	 * Same pattern as the Optimost flag: setIsTrackerEnabled pairs with isTrackerEnabled() and
	 * writes the isTrackerEnabled field.
	 */
	public void setIsTrackerEnabled(boolean isTrackerEnabled) {
		this.isTrackerEnabled = isTrackerEnabled;
	}

	public String getLayoutId() {
		return layoutId;
	}

	public void setLayoutId(String layoutId) {
		this.layoutId = layoutId;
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
	public boolean getisECEnabled() {
		return isECEnabled;
	}

	/**
	 * Takes a primitive, so it cannot store null into the boxed isECEnabled field.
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


	public String getSourceName() {
		return sourceName;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	public List<String> getFilePathList() {
		return filePathList;
	}

	/**
	 * Keeps the caller's list itself rather than a copy.
	 */
	public void setFilePathList(List<String> filePathList) {
		this.filePathList = filePathList;
	}
}
