// Stand-in for the platform type com.melvaza.livesite.model.Site: a site and its settings, as held in its default.site XML file
package com.melvaza.livesite.model;

import com.melvaza.livesite.metadata.PageMetaTag;
import com.melvaza.livesite.model.analytics.WebtrendsAnalyticsSite;
import com.melvaza.livesite.model.page.PageProperties;
import com.melvaza.livesite.model.rendering.PageLayoutConfigInfo;
import com.melvaza.livesite.runtime.ApplicationType;
import com.melvaza.livesite.runtime.controller.RuntimeController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class Site {

    private String id;
    private String name;
    private String vpath;
    private String path;
    private String description = "";
    private String directory;
    private String locale;
    private String startPage = "";
    private String errorPage = "";
    private String loginPage = "";
    private String analyticsUrl;
    private String deploymentTargetName;
    private String gaPropertyId;
    private String masterSiteId;
    private ApplicationType applicationType;
    private boolean isPrivate;
    private boolean isOptimostEnabled;
    private boolean isOptimostSecure;
    private boolean isTrackerEnabled;
    private boolean isGoogleAnalyticsEnabled;
    private boolean isPermalinkEnabled;
    private List<SiteHost> hosts = new ArrayList<SiteHost>();
    private WebtrendsAnalyticsSite analytics = new WebtrendsAnalyticsSite();
    private SiteLogin siteLogin = new SiteLogin();
    private List<PageMetaTag> metaTags = new ArrayList<PageMetaTag>();
    private List<Resource> resources = new ArrayList<Resource>();
    private List<RuntimeController> preControllers = new ArrayList<RuntimeController>();
    private List<RuntimeController> postControllers = new ArrayList<RuntimeController>();
    private PageLayoutConfigInfo pageLayoutConfigInfo = new PageLayoutConfigInfo();

    public Site() {
    }

    /** The site named by its folder, read from the XML of its default.site file. */
    public Site(String name, String xml) {
        this.name = name;
        if (xml != null && !xml.trim().isEmpty()) {
            try {
                read(DocumentHelper.parseText(xml).getRootElement());
            } catch (DocumentException e) {
                throw new IllegalArgumentException("site file of " + name + " is not XML", e);
            }
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** Vpath of the site folder (the folder that holds default.site). */
    public String getVPath() {
        return vpath != null ? vpath : path;
    }

    public void setVPath(String vpath) {
        this.vpath = vpath;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDirectory() {
        return directory;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getStartPage() {
        return startPage;
    }

    public void setStartPage(String startPage) {
        this.startPage = startPage;
    }

    public String getErrorPage() {
        return errorPage;
    }

    public void setErrorPage(String errorPage) {
        this.errorPage = errorPage;
    }

    public String getLoginPage() {
        return loginPage;
    }

    public void setLoginPage(String loginPage) {
        this.loginPage = loginPage;
    }

    public String getAnalyticsUrl() {
        return analyticsUrl;
    }

    public void setAnalyticsUrl(String analyticsUrl) {
        this.analyticsUrl = analyticsUrl;
    }

    public String getDeploymentTargetName() {
        return deploymentTargetName;
    }

    public void setDeploymentTargetName(String deploymentTargetName) {
        this.deploymentTargetName = deploymentTargetName;
    }

    public String getGaPropertyId() {
        return gaPropertyId;
    }

    public void setGaPropertyId(String gaPropertyId) {
        this.gaPropertyId = gaPropertyId;
    }

    public String getMasterSiteId() {
        return masterSiteId;
    }

    public void setMasterSiteId(String masterSiteId) {
        this.masterSiteId = masterSiteId;
    }

    public ApplicationType getApplicationType() {
        return applicationType;
    }

    public void setApplicationType(ApplicationType applicationType) {
        this.applicationType = applicationType;
    }

    public boolean getIsPrivate() {
        return isPrivate;
    }

    public void setIsPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    public boolean getIsOptimostEnabled() {
        return isOptimostEnabled;
    }

    public void setIsOptimostEnabled(boolean isOptimostEnabled) {
        this.isOptimostEnabled = isOptimostEnabled;
    }

    public boolean getIsOptimostSecure() {
        return isOptimostSecure;
    }

    public void setIsOptimostSecure(boolean isOptimostSecure) {
        this.isOptimostSecure = isOptimostSecure;
    }

    public boolean getIsTrackerEnabled() {
        return isTrackerEnabled;
    }

    public void setIsTrackerEnabled(boolean isTrackerEnabled) {
        this.isTrackerEnabled = isTrackerEnabled;
    }

    public boolean getIsGoogleAnalyticsEnabled() {
        return isGoogleAnalyticsEnabled;
    }

    public void setIsGoogleAnalyticsEnabled(boolean isGoogleAnalyticsEnabled) {
        this.isGoogleAnalyticsEnabled = isGoogleAnalyticsEnabled;
    }

    public boolean getIsPermalinkEnabled() {
        return isPermalinkEnabled;
    }

    public void setIsPermalinkEnabled(boolean isPermalinkEnabled) {
        this.isPermalinkEnabled = isPermalinkEnabled;
    }

    public List<SiteHost> getHosts() {
        return hosts;
    }

    public void setHosts(List<SiteHost> hosts) {
        this.hosts = hosts;
    }

    /** The first host as a URL (with https when secure), or "" when the site has no host. */
    public String getDefaultHost(boolean secure) {
        if (hosts == null || hosts.isEmpty() || hosts.get(0).getHostName() == null) {
            return "";
        }
        String host = hosts.get(0).getHostName();
        return host.contains("://") ? host : (secure ? "https://" : "http://") + host;
    }

    public WebtrendsAnalyticsSite getAnalytics() {
        return analytics;
    }

    public void setAnalytics(WebtrendsAnalyticsSite analytics) {
        this.analytics = analytics;
    }

    public SiteLogin getSiteLogin() {
        return siteLogin;
    }

    public List<PageMetaTag> getMetaTags() {
        return metaTags;
    }

    public List<Resource> getResources() {
        return resources;
    }

    public List<RuntimeController> getPreControllers() {
        return preControllers;
    }

    public List<RuntimeController> getPostControllers() {
        return postControllers;
    }

    public PageLayoutConfigInfo getPageLayoutConfigInfo() {
        return pageLayoutConfigInfo;
    }

    public void setPageLayoutConfigInfo(PageLayoutConfigInfo pageLayoutConfigInfo) {
        this.pageLayoutConfigInfo = pageLayoutConfigInfo;
    }

    /** The site as the Site element of its default.site file (the name is the folder's, not stored). */
    public Element toElement() {
        Element e = DocumentHelper.createElement("Site");
        attr(e, "ID", id);
        attr(e, "Directory", directory);
        attr(e, "Locale", locale);
        attr(e, "MasterSiteID", masterSiteId);
        attr(e, "ApplicationType", applicationType == null ? null : applicationType.name());
        e.addAttribute("Private", String.valueOf(isPrivate));
        e.addAttribute("OptimostEnabled", String.valueOf(isOptimostEnabled));
        e.addAttribute("OptimostSecure", String.valueOf(isOptimostSecure));
        e.addAttribute("TrackerEnabled", String.valueOf(isTrackerEnabled));
        e.addAttribute("GoogleAnalyticsEnabled", String.valueOf(isGoogleAnalyticsEnabled));
        e.addAttribute("PermalinkEnabled", String.valueOf(isPermalinkEnabled));
        e.addElement("Description").setText(description == null ? "" : description);
        text(e, "StartPage", startPage);
        text(e, "ErrorPage", errorPage);
        text(e, "LoginPage", loginPage);
        text(e, "AnalyticsUrl", analyticsUrl);
        text(e, "DeploymentTarget", deploymentTargetName);
        text(e, "GaPropertyId", gaPropertyId);
        Element hostsElement = e.addElement("Hosts");
        if (hosts != null) {
            for (SiteHost h : hosts) {
                Element he = hostsElement.addElement("Host");
                attr(he, "ServerName", h.getServerName());
                attr(he, "Domain", h.getDomain());
            }
        }
        if (analytics != null) {
            Element a = e.addElement("Analytics");
            attr(a, "ProfileId", analytics.getProfileId());
            attr(a, "ServerUrl", analytics.getServerUrl());
        }
        Element login = e.addElement("Login");
        for (String a : siteLogin.getAttributes()) {
            login.addElement("Attribute").setText(a);
        }
        for (Map.Entry<String, String> c : siteLogin.getConfig().entrySet()) {
            login.addElement("Config").addAttribute("Name", c.getKey()).setText(c.getValue() == null ? "" : c.getValue());
        }
        Element tags = e.addElement("MetaTags");
        for (PageMetaTag tag : metaTags) {
            tags.add(tag.toElement());
        }
        Element res = e.addElement("Resources");
        for (Resource r : resources) {
            res.add(r.toElement());
        }
        e.add(PageProperties.controllersToElement("PreControllers", preControllers));
        e.add(PageProperties.controllersToElement("PostControllers", postControllers));
        if (pageLayoutConfigInfo != null) {
            e.add(pageLayoutConfigInfo.toElement());
        }
        return e;
    }

    private void read(Element e) {
        id = e.attributeValue("ID");
        directory = e.attributeValue("Directory");
        locale = e.attributeValue("Locale");
        masterSiteId = e.attributeValue("MasterSiteID");
        String type = e.attributeValue("ApplicationType");
        applicationType = type == null ? null : ApplicationType.valueOf(type);
        isPrivate = Boolean.parseBoolean(e.attributeValue("Private"));
        isOptimostEnabled = Boolean.parseBoolean(e.attributeValue("OptimostEnabled"));
        isOptimostSecure = Boolean.parseBoolean(e.attributeValue("OptimostSecure"));
        isTrackerEnabled = Boolean.parseBoolean(e.attributeValue("TrackerEnabled"));
        isGoogleAnalyticsEnabled = Boolean.parseBoolean(e.attributeValue("GoogleAnalyticsEnabled"));
        isPermalinkEnabled = Boolean.parseBoolean(e.attributeValue("PermalinkEnabled"));
        description = e.elementText("Description");
        // A site file with no start page gives "" (no start page), as a new site has.
        startPage = e.elementText("StartPage") == null ? "" : e.elementText("StartPage");
        errorPage = e.elementText("ErrorPage");
        loginPage = e.elementText("LoginPage");
        analyticsUrl = e.elementText("AnalyticsUrl");
        deploymentTargetName = e.elementText("DeploymentTarget");
        gaPropertyId = e.elementText("GaPropertyId");
        Element hostsElement = e.element("Hosts");
        if (hostsElement != null) {
            for (Object o : hostsElement.elements("Host")) {
                Element he = (Element) o;
                hosts.add(new SiteHost(he.attributeValue("ServerName"), he.attributeValue("Domain")));
            }
        }
        Element a = e.element("Analytics");
        if (a != null) {
            analytics.setProfileId(a.attributeValue("ProfileId"));
            analytics.setServerUrl(a.attributeValue("ServerUrl"));
        }
        Element login = e.element("Login");
        if (login != null) {
            for (Object o : login.elements("Attribute")) {
                siteLogin.getAttributes().add(((Element) o).getText());
            }
            for (Object o : login.elements("Config")) {
                Element c = (Element) o;
                siteLogin.getConfig().put(c.attributeValue("Name"), c.getText());
            }
        }
        Element tags = e.element("MetaTags");
        if (tags != null) {
            for (Object o : tags.elements("MetaTag")) {
                metaTags.add(PageMetaTag.fromElement((Element) o));
            }
        }
        Element res = e.element("Resources");
        if (res != null) {
            for (Object o : res.elements("Resource")) {
                resources.add(Resource.fromElement((Element) o));
            }
        }
        preControllers = PageProperties.controllersFromElement(e.element("PreControllers"));
        postControllers = PageProperties.controllersFromElement(e.element("PostControllers"));
        Element info = e.element("PageLayoutConfigInfo");
        if (info != null) {
            pageLayoutConfigInfo = PageLayoutConfigInfo.fromElement(info);
        }
    }

    private static void attr(Element e, String name, String value) {
        if (value != null) {
            e.addAttribute(name, value);
        }
    }

    private static void text(Element e, String name, String value) {
        if (value != null) {
            e.addElement(name).setText(value);
        }
    }
}
