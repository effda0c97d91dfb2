// Stand-in for the platform type com.melvaza.livesite.util.VPathHelper: where sites, pages, templates, rules and content items sit in the content store
package com.melvaza.livesite.util;

import com.melvaza.cssdk.filesys.CSAreaRelativePath;
import com.melvaza.cssdk.filesys.CSRoot;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.wcm.service.estudio.blc.ProjectBranchConfigProviderFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VPathHelper {

    static final String SITES_FOLDER = "sites";
    static final String SITE_FILE = "default.site";
    static final String SITEMAP_FILE = "default.sitemap";
    static final String RESOURCE_FOLDER = "iwov-resources";
    static final String SEGMENTS_FOLDER = "segments";
    static final String DCR_FOLDER = "templatedata";
    static final String DCR_DATA_FOLDER = "data";
    static final String STAGING = "STAGING";
    static final String PAGE_EXT = ".page";
    static final String TEMPLATE_EXT = ".template";

    /** How deep folders may be nested in an area; the system property livesite.folder.max.depth changes it. */
    static final int DEFAULT_MAX_FOLDER_DEPTH = 10;

    /** The branch that holds the site runtime's components. */
    static final String COMPONENT_BRANCH = "/iwadmin/main/livesite/component";

    private static final VPathHelper INSTANCE = new VPathHelper();

    public VPathHelper() {
    }

    public static VPathHelper getInstance() {
        return INSTANCE;
    }

    /** The area-relative path's segments, or an empty array when the vpath names no area. */
    private static String[] relative(String vpath) {
        CSAreaRelativePath rel = new CSVPath(vpath).getAreaRelativePath();
        return rel == null || rel.toString().isEmpty() ? new String[0] : rel.toString().split("/");
    }

    /** The same area-relative path in the branch's staging area. */
    private static String toStaging(CSVPath vpath) {
        CSAreaRelativePath rel = vpath.getAreaRelativePath();
        return vpath.getBranch().concat(STAGING).concat(rel == null ? "" : rel.toString()).toString();
    }

    public String getPageVpath(CSVPath pageVPath) {
        return toStaging(pageVPath);
    }

    public String getSiteVpath(CSVPath siteVPath) {
        return toStaging(siteVPath);
    }

    /** The staging area of the vpath's branch, ending with a slash. */
    public String getProjectStaginVpath(CSVPath vpath) {
        return vpath.getBranch().concat(STAGING).toString() + "/";
    }

    /** The module's path in staging; a path relative to an area names a module of the global project. */
    public String toModuleStaging(String moduleVPath) {
        CSVPath vpath = new CSVPath(moduleVPath);
        return vpath.getArea() == null ? getGlobalStaging().concat(moduleVPath).toString() : toStaging(vpath);
    }

    public CSVPath getComponentBranch() {
        return new CSVPath(COMPONENT_BRANCH);
    }

    /**
     * The file on disk that holds the vpath's content: the vpath without its server under the
     * content store folder (system property wcm.store.dir).
     */
    public static String vpathToFileSystemPath(String vpath) {
        return new File(CSRoot.storeDir(), new CSVPath(vpath).getPathNoServer().toString()).getPath();
    }

    public CSVPath getGlobalWorkarea() {
        return ProjectBranchConfigProviderFactory.getProvider().getGlobalProjectWorkAreaVPath();
    }

    public CSVPath getGlobalStaging() {
        return ProjectBranchConfigProviderFactory.getProvider().getGlobalProjectVPath().concat(STAGING);
    }

    public String getAreaVPath(String vpath) {
        CSVPath area = new CSVPath(vpath).getArea();
        return area == null ? null : area.toString();
    }

    /** The area's targeting resources folder (iwov-resources), which holds segments, conditions and actions. */
    public String getAreaResourceVPath(String vpath) {
        CSVPath area = new CSVPath(vpath).getArea();
        return area == null ? null : area.concat(RESOURCE_FOLDER).toString();
    }

    public String getRelativeVPath(String vpath) {
        CSAreaRelativePath rel = new CSVPath(vpath).getAreaRelativePath();
        return rel == null ? vpath : rel.toString();
    }

    /** The folder of the site the vpath lies in (area/sites/&lt;site&gt;), or null. */
    public String getSiteVPath(String vpath) {
        String[] rel = relative(vpath);
        if (rel.length < 2 || !SITES_FOLDER.equals(rel[0])) {
            return null;
        }
        return new CSVPath(vpath).getArea().concat(SITES_FOLDER).concat(rel[1]).toString();
    }

    public String getSiteFileVPath(String vpath) {
        String site = getSiteVPath(vpath);
        return site == null ? null : new CSVPath(site).concat(SITE_FILE).toString();
    }

    public String getSiteMapVPath(String vpath) {
        String site = getSiteVPath(vpath);
        return site == null ? null : new CSVPath(site).concat(SITEMAP_FILE).toString();
    }

    public String getSiteName(String vpath) {
        String site = getSiteVPath(vpath);
        return site == null ? null : new CSVPath(site).getName();
    }

    /** The page's path in its site without the .page suffix (for example "folder/home"). */
    public String getPageName(String pageVPath) {
        String[] rel = relative(pageVPath);
        String name;
        if (rel.length > 2 && SITES_FOLDER.equals(rel[0])) {
            name = String.join("/", Arrays.copyOfRange(rel, 2, rel.length));
        } else {
            name = new CSVPath(pageVPath).getName();
        }
        return name.endsWith(PAGE_EXT) ? name.substring(0, name.length() - PAGE_EXT.length()) : name;
    }

    public boolean isInSitesDir(String vpath) {
        String[] rel = relative(vpath);
        return rel.length > 0 && SITES_FOLDER.equals(rel[0]);
    }

    public boolean isInSegmentsDir(String vpath) {
        for (String segment : relative(vpath)) {
            if (SEGMENTS_FOLDER.equals(segment)) {
                return true;
            }
        }
        return false;
    }

    public boolean isFileInsite(CSVPath siteVPath, CSVPath fileVPath) {
        String site = getSiteVPath(siteVPath.toString());
        String fileSite = getSiteVPath(fileVPath.toString());
        return site != null && fileSite != null
                && new CSVPath(site).getPathNoServer().equals(new CSVPath(fileSite).getPathNoServer());
    }

    public boolean isPage(String vpath) {
        return vpath != null && vpath.endsWith(PAGE_EXT);
    }

    public boolean isTemplate(String vpath) {
        return vpath != null && vpath.endsWith(TEMPLATE_EXT);
    }

    /** The content item folder (templatedata) of the area. */
    public String getDCRDirectory(String vpath) {
        CSVPath area = new CSVPath(vpath).getArea();
        return (area == null ? new CSVPath(vpath) : area).concat(DCR_FOLDER).toString();
    }

    /** True for a content type folder: templatedata/&lt;category&gt;/&lt;type&gt;. */
    public boolean isDCRType(CSVPath vpath) {
        String[] rel = relative(vpath.toString());
        return rel.length == 3 && DCR_FOLDER.equals(rel[0]);
    }

    /** True for a content item or folder inside a type's data folder: templatedata/&lt;c&gt;/&lt;t&gt;/data/... */
    public boolean isDCR(String vpath) {
        String[] rel = relative(vpath);
        return rel.length > 4 && DCR_FOLDER.equals(rel[0]) && DCR_DATA_FOLDER.equals(rel[3]);
    }

    /** True when the folder (an area-relative or full path) is nested deeper than allowed; a file's own name is not counted. */
    public boolean checkIfNestedSubFolderLimitExceeded(String folder, boolean isFile) {
        String[] rel = folder.contains("/" + CSVPath.WORKAREA + "/") || folder.contains("/" + STAGING + "/")
                ? relative(folder) : segments(folder);
        int depth = isFile ? rel.length - 1 : rel.length;
        return depth > Integer.getInteger("livesite.folder.max.depth", DEFAULT_MAX_FOLDER_DEPTH);
    }

    /** True when the vpath is one of the given vpaths or lies under one. */
    public boolean containsVpath(String[] roots, String vpath) {
        CSVPath path = new CSVPath(vpath).getPathNoServer();
        for (String root : roots) {
            String r = new CSVPath(root).getPathNoServer().toString();
            String p = path.toString();
            if (p.equals(r) || p.startsWith(r.endsWith("/") ? r : r + "/")) {
                return true;
            }
        }
        return false;
    }

    /** The non-empty segments of a plain path. */
    private static String[] segments(String path) {
        List<String> list = new ArrayList<String>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) {
                list.add(s);
            }
        }
        return list.toArray(new String[0]);
    }
}
