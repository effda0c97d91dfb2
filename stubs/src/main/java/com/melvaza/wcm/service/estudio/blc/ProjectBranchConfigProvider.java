// Stand-in for the platform type com.melvaza.wcm.service.estudio.blc.ProjectBranchConfigProvider: which branches are projects, kept as branch-level configuration in the store.
package com.melvaza.wcm.service.estudio.blc;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSAreaRelativePath;
import com.melvaza.cssdk.filesys.CSBranch;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSExtendedAttribute;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSPathCommentPair;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.livesite.file.impl.CsFileDal;
import com.melvaza.livesite.iw.servlet.LiveSiteContext;
import com.melvaza.livesite.model.Site;
import com.melvaza.wcm.service.blc.BranchConfigException;
import com.melvaza.wcm.service.blc.BranchLevelConfigBranchInfo;
import com.melvaza.wcm.service.blc.BranchLevelConfigRegistry;
import com.melvaza.wcm.service.formspub.contenttemplate.builder.ContentTemplateBuilderException;
import com.melvaza.wcm.service.formspub.contenttemplate.builder.ContentTemplateBuilderFactory;
import com.melvaza.wcm.service.formspub.contenttemplate.builder.ContentTemplateBuilderRequest;
import com.melvaza.wcm.service.formspub.contenttemplate.builder.ContentTemplateBuilderService;
import com.melvaza.wcm.service.formspub.contenttemplate.builder.ContentTemplateDataTypeModel;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONObject;

public class ProjectBranchConfigProvider {

    private static final Log LOGGER = LogFactory.getLog(ProjectBranchConfigProvider.class);

    static final String CONFIG_ID = "iw.config_branch.estudio";
    static final String ROOT_FOLDER = "estudio";
    static final String GLOBAL_BRANCH = "hp-estudio";
    static final String GLOBAL_NAME = "Global";
    static final String GLOBAL_SITE = "globalsite";
    static final String BLOG = "templatedata/blog/default-blog";

    ProjectBranchConfigProvider() {
        BranchLevelConfigBranchInfo info = new BranchLevelConfigBranchInfo();
        info.setId(CONFIG_ID);
        info.setRootFolderName(ROOT_FOLDER);
        BranchLevelConfigRegistry.registerBranchConfig(new BranchLevelConfigBranchInfo[] { info });
        findGlobal();
    }

    /**
     * Makes the branch the project's branch; fails when another branch holds the project name.
     */
    public void setConfig(CSBranch branch, ProjectBLC projectBLC) throws BranchConfigException {
        setConfig(branchKey(branch), projectBLC);
    }

    public void setConfig(String branchVPath, ProjectBLC projectBLC) throws BranchConfigException {
        if (branchVPath == null || projectBLC == null || projectBLC.getProjectName() == null) {
            throw new BranchConfigException("A project configuration needs a branch and a project name");
        }
        String key = new CSVPath(branchVPath).getPathNoServer().toString();
        synchronized (this) {
            ProjectBLC existing = find(projectBLC.getProjectName());
            if (existing != null && !existing.getBranchVPath().equals(key)) {
                throw new BranchConfigException("Project " + projectBLC.getProjectName()
                        + " is already kept on branch " + existing.getBranchVPath());
            }
            JSONObject record = new JSONObject();
            record.put("projectName", projectBLC.getProjectName());
            record.put("workarea", projectBLC.getWorkareaName());
            record.put("global", projectBLC.isGlobal());
            registry().setConfig(ROOT_FOLDER, key, record);
        }
        projectBLC.setBranchVPath(key);
    }

    public ProjectBLC getProjectBLC(CSClient csClient, String projectName) {
        return find(projectName);
    }

    public List<ProjectBLC> getEStudioProjects(CSClient csClient) {
        return all();
    }

    /**
     * The branch of the project; null when there is no such project.
     */
    public CSVPath getProjectVPath(String projectName) {
        ProjectBLC blc = find(projectName);
        return blc == null ? null : new CSVPath(blc.getBranchVPath());
    }

    public CSVPath getProjectWorkAreaVPath(CSClient csClient, String projectName) throws CSException {
        ProjectBLC blc = find(projectName);
        return blc == null ? null : blc.getWorkAreaVPath();
    }

    /**
     * The project kept on the branch; null when the branch is no project's.
     */
    public String getEstudioProjectName(CSBranch branch) {
        String key;
        try {
            key = branchKey(branch);
        } catch (BranchConfigException e) {
            return null;
        }
        for (ProjectBLC blc : all()) {
            if (blc.getBranchVPath().equals(key)) {
                return blc.getProjectName();
            }
        }
        return null;
    }

    /**
     * Renames the project on its branch; fails when the new name is taken by another project.
     */
    public synchronized void changeEstudioProjectName(CSClient csClient, String projectName, String newProjectName) {
        ProjectBLC blc = find(projectName);
        if (blc == null || projectName.equals(newProjectName)) {
            return;
        }
        if (find(newProjectName) != null) {
            throw new IllegalArgumentException("Project name in use: " + newProjectName);
        }
        try {
            setConfig(blc.getBranchVPath(), new ProjectBLC(newProjectName, blc.getWorkareaName(), blc.isGlobal()));
        } catch (BranchConfigException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public synchronized void removeProjectBLC(String projectName) {
        ProjectBLC blc = find(projectName);
        if (blc == null) {
            return;
        }
        try {
            registry().setConfig(ROOT_FOLDER, blc.getBranchVPath(), null);
        } catch (BranchConfigException e) {
            LOGGER.error("Cannot remove project " + projectName, e);
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * The global project's name; the system property wcm.global.project (default "Global", the name that the
     * module import uses) while no global project is kept.
     */
    public String getGlobalProjectName() {
        ProjectBLC global = findGlobal();
        return global != null ? global.getProjectName() : System.getProperty("wcm.global.project", GLOBAL_NAME);
    }

    public CSVPath getGlobalProjectVPath() {
        ProjectBLC global = findGlobal();
        return global == null ? null : new CSVPath(global.getBranchVPath());
    }

    public CSVPath getGlobalProjectWorkAreaVPath() {
        ProjectBLC global = findGlobal();
        return global == null ? null : global.getWorkAreaVPath();
    }

    /** The global project; the platform's install makes it, so a new store gets it when the provider starts. */
    private synchronized ProjectBLC findGlobal() {
        for (ProjectBLC blc : all()) {
            if (blc.isGlobal()) {
                return blc;
            }
        }
        try {
            CSClient client = new CSClient(System.getProperty("wcm.user", "admin"), Locale.getDefault());
            CSBranch main = client.getBranch(new CSVPath("/default/main"), false);
            CSBranch branch = main.createSubBranch(GLOBAL_BRANCH, client.getCurrentUser(), null,
                "Global project", main.getFirstEdition(), 0);
            CSWorkarea workarea = branch.createWorkarea("default", client.getCurrentUser(), null, null,
                main.getFirstEdition());
            // The folders that the platform's install publishes its out-of-the-box forms, the forms' scripts and
            // messages, and the grid resources to (projects copy the latter from here).
            String[] installed = { "iwov-resources/forms", "iwov-resources/grid", "iwov-resources/scripts/forms",
                "iwov-resources/scripts/jQuery", "iwov-resources/scripts/jQuery-datetimepicker",
                "iwov-resources/messages/forms", BLOG, "sites" };
            CSPathCommentPair[] pairs = new CSPathCommentPair[installed.length];
            for (int i = 0; i < installed.length; i++) {
                CSDir dir = workarea.getRootDir();
                String path = "";
                for (String name : installed[i].split("/")) {
                    path = path.isEmpty() ? name : path + "/" + name;
                    CSFile child = workarea.getFile(new CSAreaRelativePath(path));
                    dir = child instanceof CSDir ? (CSDir) child : dir.createChildDirectory(name);
                }
                pairs[i] = new CSPathCommentPair(new CSAreaRelativePath(installed[i]), "install");
            }
            installBlog(client, workarea);
            // The global site, as the service's site creation makes it.
            Site site = new Site();
            site.setName(GLOBAL_SITE);
            LiveSiteContext.getInstance(client).getBusinessSite().insertSite(site, workarea.getVPath().concat("sites")
                .toString(), null, null, false);
            ((CSSimpleFile) workarea.getFile(new CSAreaRelativePath("sites/" + GLOBAL_SITE + "/default.site")))
                .setExtendedAttributes(new CSExtendedAttribute[] { new CSExtendedAttribute("TeamSite/LiveSite/IsEstudio", "true") });
            workarea.submitDirect("install", null, pairs, 0);
            ProjectBLC global = new ProjectBLC(System.getProperty("wcm.global.project", GLOBAL_NAME), "default", true);
            setConfig(branch, global);
            return global;
        } catch (CSException | BranchConfigException | ContentTemplateBuilderException e) {
            LOGGER.error("Cannot make the global project", e);
            return null;
        }
    }

    /**
     * The install's blog content template (projects are given it when they are made): its data capture template and
     * presentation folder in the global workarea, its data type in templating.cfg for every project's branch.
     */
    private static void installBlog(CSClient client, CSWorkarea workarea) throws CSException, ContentTemplateBuilderException {
        for (String name : new String[] { "datacapture.cfg", "presentation/default-blog.xsl" }) {
            try (InputStream in = ProjectBranchConfigProvider.class.getResourceAsStream("/standin-install/" + BLOG + "/" + name)) {
                CsFileDal.writeText(client, workarea.getVPath().concat(BLOG + "/" + name), IOUtils.toString(in, StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new CSException(0, "cannot install " + name + ": " + e.getMessage());
            }
        }
        ContentTemplateBuilderService builder = ContentTemplateBuilderFactory.getServiceInstance();
        if (!builder.getCategoriesWithTypes(client).getOrDefault("blog", new ArrayList<String>()).contains("default-blog")) {
            ContentTemplateDataTypeModel type = new ContentTemplateDataTypeModel();
            type.setCategoryName("blog");
            type.setDataTypeName("default-blog");
            type.setDcrStyle("xml");
            type.setLocations(Collections.singletonList("/default/main/.*"));
            ContentTemplateBuilderRequest request = new ContentTemplateBuilderRequest();
            request.setCategoryType(type);
            request.setDctCfgFile(CsFileDal.readText(client, workarea.getVPath().concat(BLOG + "/datacapture.cfg")));
            request.setCurrentWorkArea(workarea);
            builder.createNewContentTemplate(request);
        }
    }

    private ProjectBLC find(String projectName) {
        if (projectName == null) {
            return null;
        }
        for (ProjectBLC blc : all()) {
            if (projectName.equals(blc.getProjectName())) {
                return blc;
            }
        }
        return null;
    }

    private List<ProjectBLC> all() {
        List<ProjectBLC> result = new ArrayList<ProjectBLC>();
        Map<String, JSONObject> records;
        try {
            records = registry().getConfigs(ROOT_FOLDER);
        } catch (BranchConfigException e) {
            LOGGER.error("Cannot read the project configurations", e);
            return result;
        }
        for (Map.Entry<String, JSONObject> entry : records.entrySet()) {
            JSONObject record = entry.getValue();
            result.add(new ProjectBLC(record.getString("projectName"), record.optString("workarea", "default"),
                    record.optBoolean("global", false), entry.getKey()));
        }
        return result;
    }

    private static String branchKey(CSBranch branch) throws BranchConfigException {
        try {
            return branch.getVPath().getPathNoServer().toString();
        } catch (Exception e) {
            throw new BranchConfigException("Cannot read the branch path", e);
        }
    }

    private static BranchLevelConfigRegistry registry() {
        return BranchLevelConfigRegistry.getInstance();
    }
}
