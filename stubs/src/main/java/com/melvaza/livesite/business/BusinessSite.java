// Stand-in for the platform type com.melvaza.livesite.business.BusinessSite: creates, reads and saves sites (default.site in a folder under "sites") and lists their pages and relations.
package com.melvaza.livesite.business;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSObjectAlreadyExistsException;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.livesite.business.packer.SitePacker;
import com.melvaza.livesite.common.business.BusinessException;
import com.melvaza.livesite.common.web.BeanList;
import com.melvaza.livesite.common.web.LabelValueBean;
import com.melvaza.livesite.file.impl.CsFileDal;
import com.melvaza.livesite.iw.servlet.LiveSiteContext;
import com.melvaza.livesite.model.Site;
import com.melvaza.livesite.model.page.Page;
import com.melvaza.livesite.model.rendering.Layout;
import com.melvaza.livesite.web.site.form.SiteForm;

public class BusinessSite extends BaseBusiness {

    public BusinessSite(LiveSiteContext context) {
        super(context);
    }

    // ---- reading

    /** The site of a site folder, its default.site, or any file inside it; null when there is none. */
    public Site getSite(String vpath) {
        return readSite(client(), vpath);
    }

    /** The site that holds the vpath. */
    public Site getCurrentSite(String vpath) {
        return readSite(client(), vpath);
    }

    /** The site with this id among the sites of the vpath's area, or null. */
    public Site getSiteById(String siteId, String vpath) {
        for (Site site : sitesOfArea(client(), vpath)) {
            if (siteId != null && (siteId.equals(site.getId()) || siteId.equals(site.getName()))) {
                return site;
            }
        }
        return null;
    }

    /** Every site of the vpath's area. */
    public List<Site> loadAllWorkareaSites(String vpath) {
        return sitesOfArea(client(), vpath);
    }

    /** The sites of the area as label (name) and value (folder vpath). */
    public BeanList getEditableSites(String vpath) {
        BeanList list = new BeanList();
        for (Site site : sitesOfArea(client(), vpath)) {
            list.add(new LabelValueBean(site.getName(), site.getVPath()));
        }
        return list;
    }

    /** The sites of the area by name, the id the site screens use. */
    public Map<String, Site> getEditableSitesById(String vpath) {
        Map<String, Site> sites = new LinkedHashMap<String, Site>();
        for (Site site : sitesOfArea(client(), vpath)) {
            sites.put(site.getName(), site);
        }
        return sites;
    }

    /** The sites of the area that have no master, or are their own. */
    public SitePacker<Site> getMasterSites(String vpath) {
        List<Site> masters = new ArrayList<Site>();
        for (Site site : sitesOfArea(client(), vpath)) {
            if (isMaster(site)) {
                masters.add(site);
            }
        }
        return new SitePacker<Site>(masters);
    }

    /** The sites whose master is the given site. */
    public SitePacker<Site> getChildSites(String masterVPath) {
        Site master = getSite(masterVPath);
        List<Site> children = new ArrayList<Site>();
        if (master != null) {
            for (Site site : sitesOfArea(client(), masterVPath)) {
                if (!isMaster(site) && (site.getMasterSiteId().equals(master.getId())
                        || site.getMasterSiteId().equals(master.getName()))) {
                    children.add(site);
                }
            }
        }
        return new SitePacker<Site>(children);
    }

    /** The master of the site (the site itself when it is a master), as a package of one. */
    public SitePacker<Site> getMasterSite(String siteVPath) {
        Site site = getSite(siteVPath);
        List<Site> masters = new ArrayList<Site>();
        if (site != null) {
            Site master = isMaster(site) ? site : getSiteById(site.getMasterSiteId(), siteVPath);
            if (master != null) {
                masters.add(master);
            }
        }
        return new SitePacker<Site>(masters);
    }

    public boolean isMasterSite(String siteVPath) {
        Site site = getSite(siteVPath);
        return site != null && isMaster(site);
    }

    private static boolean isMaster(Site site) {
        String master = site.getMasterSiteId();
        return master == null || master.isEmpty() || master.equals(site.getId()) || master.equals(site.getName());
    }

    /** The site's locale: its display name and its id. */
    public LabelValueBean getSiteLocale(String siteVPath) {
        Site site = getSite(siteVPath);
        String locale = site == null ? null : site.getLocale();
        if (locale == null || locale.isEmpty()) {
            return new LabelValueBean("", "");
        }
        return new LabelValueBean(toLocale(locale).getDisplayName(Locale.ENGLISH), locale);
    }

    private static Locale toLocale(String id) {
        String[] parts = id.split("[_-]");
        return parts.length == 1 ? new Locale(parts[0]) : parts.length == 2 ? new Locale(parts[0], parts[1])
                : new Locale(parts[0], parts[1], parts[2]);
    }

    /** True when the site is being moved from a fixed layout. */
    public boolean isSiteInMigration(String siteVPath) throws CSException {
        String folder = siteFolder(client(), siteVPath);
        CSFile file = folder == null ? null : client().getFile(new CSVPath(folder).concat(SITE_FILE));
        return file instanceof CSSimpleFile
                && "InProgress".equalsIgnoreCase(ea((CSSimpleFile) file, "TeamSite/LiveSite/SitePubMigration/status"));
    }

    /** The pages of the site: name (without extension) and vpath. */
    public BeanList getPages(String siteVPath) throws CSException {
        return getPages(getSite(siteVPath), false);
    }

    /** The pages of the site, and its templates when asked. */
    public BeanList getPages(Site site, boolean withTemplates) throws CSException {
        BeanList list = new BeanList();
        if (site == null) {
            return list;
        }
        String[] suffixes = withTemplates ? new String[] { BusinessPage.PAGE_EXT, BusinessPage.TEMPLATE_EXT }
                : new String[] { BusinessPage.PAGE_EXT };
        for (CSSimpleFile file : filesUnder(client(), site.getVPath(), suffixes)) {
            String name = file.getVPath().getName();
            list.add(new LabelValueBean(name.substring(0, name.lastIndexOf('.')), file.getVPath().toString()));
        }
        return list;
    }

    // ---- creating and saving

    /** True when sites can be made in the folder: it lies in a workarea. */
    public boolean canCreateSite(String sitesVPath) {
        return sitesVPath != null && new CSVPath(sitesVPath).getAreaType() == 0;
    }

    /**
     * Makes the site's folder (named after the site) in the sites folder and writes its default.site;
     * a master site vpath, when given, makes the new site its child; the pages named are copied in.
     */
    public void insertSite(Site site, String sitesVPath, String masterSiteVPath, String[] pages, boolean lock)
            throws BusinessException, CSException {
        CSVPath folder = new CSVPath(sitesVPath).concat(site.getName());
        CSVPath siteFile = folder.concat(SITE_FILE);
        if (client().getFile(siteFile) != null) {
            throw new CSObjectAlreadyExistsException(-1, "site exists: " + folder);
        }
        if (site.getId() == null || site.getId().isEmpty()) {
            site.setId(site.getName());
        }
        if (masterSiteVPath != null) {
            Site master = getSite(masterSiteVPath);
            if (master == null) {
                throw new BusinessException(-1, "no master site at " + masterSiteVPath);
            }
            site.setMasterSiteId(master.getId());
        }
        site.setVPath(folder.toString());
        CSSimpleFile file = writeSiteFile(client(), site, siteFile.toString());
        writeAttributes(site, file);
        // A new site has an empty site map beside its default.site.
        CsFileDal.writeText(client(), folder.concat("default.sitemap"), "<SiteMap/>");
        if (pages != null) {
            for (String page : pages) {
                CSFile source = client().getFile(new CSVPath(page));
                if (source != null) {
                    source.copy(folder.concat(source.getName()), false);
                }
            }
        }
        if (lock) {
            file.lock("new site");
        }
    }

    /** Writes the form's site to its default.site. */
    public void updateSite(SiteForm form) throws BusinessException {
        Site site = form.getSite();
        String folder = form.getVpath() != null ? form.getVpath() : new CSVPath(form.getSiteVPath()).getParentPath().toString();
        if (folder.endsWith(SITE_FILE)) {
            folder = new CSVPath(folder).getParentPath().toString();
        }
        String siteFile = form.getSiteVPath() != null ? form.getSiteVPath() : new CSVPath(folder).concat(SITE_FILE).toString();
        try {
            Site stored = readSite(client(), folder);
            if (stored != null) {
                if (site.getId() == null) {
                    site.setId(stored.getId());
                }
                if (site.getMasterSiteId() == null) {
                    site.setMasterSiteId(stored.getMasterSiteId());
                }
                if (site.getLocale() == null) {
                    site.setLocale(stored.getLocale());
                }
            }
            if (site.getName() == null) {
                site.setName(new CSVPath(folder).getName());
            }
            site.setVPath(folder);
            writeAttributes(site, writeSiteFile(client(), site, siteFile));
        } catch (CSException e) {
            throw new BusinessException(-1, "failed to update site " + folder, e);
        }
    }

    private static void writeAttributes(Site site, CSSimpleFile file) throws CSException {
        setEAs(file, "TeamSite/LiveSite/Type", "site",
                "TeamSite/LiveSite/Id", site.getId(),
                "TeamSite/LiveSite/Name", site.getName(),
                "TeamSite/LiveSite/Description", site.getDescription(),
                "TeamSite/LiveSite/MasterSiteId", site.getMasterSiteId());
    }

    /** Copies the templates (vpaths, "#..." ignored) into the site's templates folder; gives the UI frameworks their layouts use, by name. */
    public Map<String, String> copyTemplatesToSite(CSClient client, CSVPath templatesFolder, List<String> templates)
            throws CSException {
        Map<String, String> frameworks = new LinkedHashMap<String, String>();
        for (String template : templates) {
            CSVPath source = new CSVPath(template.split("#")[0]);
            CSFile file = client.getFile(source);
            if (!(file instanceof CSSimpleFile)) {
                continue;
            }
            file.copy(templatesFolder.concat(source.getName()), true);
            String xml = CsFileDal.readText(client, source);
            if (xml != null && source.getName().endsWith(BusinessPage.TEMPLATE_EXT)) {
                Page page = com.melvaza.livesite.model.page.PageConverter.convertXMLToPage(xml);
                String layoutId = page.getProperties().getPageLayoutConfigInfo() == null ? null
                        : page.getProperties().getPageLayoutConfigInfo().getLayoutId();
                Layout layout = layoutId == null ? null : Layout.getLayout(layoutId);
                if (layout != null && layout.getFrameworkName() != null) {
                    frameworks.put(layout.getFrameworkName(), layoutId);
                }
            }
        }
        return frameworks;
    }
}
