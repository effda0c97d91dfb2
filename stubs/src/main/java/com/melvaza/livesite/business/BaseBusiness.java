// Stand-in for the platform type com.melvaza.livesite.business.BaseBusiness: base of the site business objects; holds the site context and reads and writes pages and sites in the content store.
package com.melvaza.livesite.business;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.DocumentHelper;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSExtendedAttribute;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.livesite.file.WorkingDirectory;
import com.melvaza.livesite.file.impl.CsFileDal;
import com.melvaza.livesite.iw.servlet.LiveSiteContext;
import com.melvaza.livesite.model.Site;
import com.melvaza.livesite.model.page.Page;
import com.melvaza.livesite.model.page.PageConverter;

public abstract class BaseBusiness {

    /** The file in a site folder that holds the site. */
    static final String SITE_FILE = "default.site";

    protected final LiveSiteContext mLiveSiteContext;

    protected BaseBusiness(LiveSiteContext context) {
        this.mLiveSiteContext = context;
    }

    protected CSClient client() {
        return mLiveSiteContext.getCSClient();
    }

    /** Keeps the page being edited in the session's working folder, until it is saved or dropped. */
    protected void writePage(Page page) throws IOException {
        try {
            WorkingDirectory.getInstance().writeTempPage(client().getContext().getSessionString(), page,
                    page.getSiteVPath());
        } catch (RuntimeException e) {
            throw new IOException("cannot keep the page being edited: " + page.getVPath(), e);
        }
    }

    // ---- store helpers shared by the business objects

    static CSFile file(CSClient client, String vpath) {
        try {
            return vpath == null ? null : client.getFile(new CSVPath(vpath));
        } catch (CSException e) {
            return null;
        }
    }

    static boolean isSimpleFile(CSClient client, String vpath) {
        return file(client, vpath) instanceof CSSimpleFile;
    }

    /** The page or template stored in the file; null when there is none. */
    static Page readPage(CSClient client, String vpath) {
        try {
            String xml = CsFileDal.readText(client, new CSVPath(vpath));
            if (xml == null) {
                return null;
            }
            Page page = PageConverter.convertXMLToPage(xml);
            page.setVPath(vpath);
            return page;
        } catch (CSException e) {
            throw new IllegalStateException("cannot read page " + vpath, e);
        }
    }

    static CSSimpleFile writePageFile(CSClient client, Page page) throws CSException {
        return CsFileDal.writeText(client, new CSVPath(page.getVPath()), PageConverter.convertPageToXML(page));
    }

    /** The site of a site folder, its default.site file or anything inside it; null when there is none. */
    static Site readSite(CSClient client, String vpath) {
        String folder = siteFolder(client, vpath);
        if (folder == null) {
            return null;
        }
        try {
            CSVPath dir = new CSVPath(folder);
            String xml = CsFileDal.readText(client, dir.concat(SITE_FILE));
            Site site = new Site(dir.getName(), xml);
            site.setVPath(dir.toString());
            if (site.getId() == null || site.getId().isEmpty()) {
                site.setId(dir.getName());
            }
            return site;
        } catch (CSException e) {
            throw new IllegalStateException("cannot read site " + folder, e);
        }
    }

    static CSSimpleFile writeSiteFile(CSClient client, Site site, String siteFileVPath) throws CSException {
        String xml = DocumentHelper.createDocument(site.toElement()).asXML();
        return CsFileDal.writeText(client, new CSVPath(siteFileVPath), xml);
    }

    /** The folder holding default.site that is, or contains, the vpath. */
    static String siteFolder(CSClient client, String vpath) {
        if (vpath == null) {
            return null;
        }
        CSVPath path = new CSVPath(vpath);
        if (SITE_FILE.equals(path.getName()) || path.getName().endsWith(".site")) {
            path = path.getParentPath();
        }
        for (CSVPath p = path; p != null && !p.isEmpty(); p = p.getParentPath()) {
            if (isSimpleFile(client, p.concat(SITE_FILE).toString())) {
                return p.toString();
            }
            if (p.getAreaRelativePath() == null || p.getAreaRelativePath().toString().isEmpty()) {
                break;
            }
        }
        return null;
    }

    /** The sites kept under the "sites" folder of the vpath's area. */
    static List<Site> sitesOfArea(CSClient client, String vpath) {
        List<Site> sites = new ArrayList<Site>();
        CSVPath area = new CSVPath(vpath).getArea();
        if (area == null) {
            return sites;
        }
        CSFile dir = file(client, area.concat("sites").toString());
        if (!(dir instanceof CSDir)) {
            return sites;
        }
        try {
            CSNode[] children = ((CSDir) dir).getChildren();
            if (children != null) {
                for (CSNode child : children) {
                    if (child instanceof CSDir && isSimpleFile(client, child.getVPath().concat(SITE_FILE).toString())) {
                        sites.add(readSite(client, child.getVPath().toString()));
                    }
                }
            }
        } catch (CSException e) {
            throw new IllegalStateException("cannot list the sites of " + area, e);
        }
        return sites;
    }

    /** The simple files under a folder, at any depth, whose names end with one of the suffixes. */
    static List<CSSimpleFile> filesUnder(CSClient client, String folder, String... suffixes) {
        List<CSSimpleFile> found = new ArrayList<CSSimpleFile>();
        CSFile dir = file(client, folder);
        if (dir instanceof CSDir) {
            try {
                collect((CSDir) dir, suffixes, found);
            } catch (CSException e) {
                throw new IllegalStateException("cannot list " + folder, e);
            }
        }
        return found;
    }

    private static void collect(CSDir dir, String[] suffixes, List<CSSimpleFile> found) throws CSException {
        CSNode[] children = dir.getChildren();
        if (children == null) {
            return;
        }
        for (CSNode child : children) {
            if (child instanceof CSDir) {
                collect((CSDir) child, suffixes, found);
            } else if (child instanceof CSSimpleFile) {
                for (String suffix : suffixes) {
                    if (child.getVPath().getName().endsWith(suffix)) {
                        found.add((CSSimpleFile) child);
                        break;
                    }
                }
            }
        }
    }

    static String ea(CSSimpleFile file, String name) throws CSException {
        CSExtendedAttribute ea = file.getExtendedAttribute(name);
        return ea == null ? null : ea.getValue();
    }

    static void setEAs(CSSimpleFile file, String... namesAndValues) throws CSException {
        CSExtendedAttribute[] eas = new CSExtendedAttribute[namesAndValues.length / 2];
        for (int i = 0; i < eas.length; i++) {
            eas[i] = new CSExtendedAttribute(namesAndValues[2 * i], namesAndValues[2 * i + 1]);
        }
        file.setExtendedAttributes(eas);
    }
}
