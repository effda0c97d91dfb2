package com.hp.wcm.wcmservice.controller;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;

import com.jayway.jsonpath.JsonPath;
import com.melvaza.livesite.iw.servlet.LiveSiteContext;

/** Sites, pages and the global project that the project, site and global tests set up as a caller would. */
final class SiteFixtures {

    private SiteFixtures() {
    }

    /**
     * The vpath of the project's default workarea.
     */
    static String workarea(String project) {
        return "/default/main/" + project + "/WORKAREA/default";
    }

    /**
     * extraJson is spliced in just before the closing brace, so it must be "" or start with a
     * comma.
     */
    static void createSite(MockMvc mvc, String project, String site, String extraJson) throws Exception {
        mvc.perform(post("/projects/" + project + "/sites/newSite").contentType(MediaType.APPLICATION_JSON)
            .content("{\"name\":\"" + site + "\",\"description\":\"d\",\"server\":\"localhost\",\"domain\":\"example.com\""
                + extraJson + "}"))
            .andExpect(status().isOk());
    }

    /** Submits workarea files of the project to its staging area. */
    static void submit(MockMvc mvc, String project, String... files) throws Exception {
        submitFrom(mvc, workarea(project), files);
    }

    /** Submits files of the workarea to its staging area. */
    static void submitFrom(MockMvc mvc, String workarea, String... files) throws Exception {
        mvc.perform(post("/workflow/submit").contentType(MediaType.APPLICATION_JSON)
            .content("{\"creator\":\"admin\",\"override\":true,\"areavpath\":\"" + workarea + "\",\"files\":[\""
                + String.join("\",\"", files) + "\"]}"))
            .andExpect(status().isOk());
    }

    /** Creates a template in the site, submits it and makes a page of it in the folder (or ""); gives the page id. */
    static String createPage(MockMvc mvc, String project, String site, String folder, String name) throws Exception {
        String sites = "/projects/" + project + "/sites/" + site;
        // The template gets the page name plus "-t", so two pages with the same name in one site
        // share a template name.
        String template = name + "-t";
        mvc.perform(post(sites + "/templates/newTemplate").contentType(MediaType.APPLICATION_JSON)
            .content("{\"name\":\"" + template + "\",\"baseTemplateId\":\"blank\",\"layoutId\":\"embedded-a\","
                + "\"pageTypeId\":\"-ls-pt-lo-def-\"}")).andExpect(status().isOk());
        // The template is submitted before the page is made from it.
        submit(mvc, project, "sites/" + site + "/templates/" + template + ".template");
        String page = mvc.perform(post(sites + "/pages/newPage").contentType(MediaType.APPLICATION_JSON)
            .content("{\"name\":\"" + name + "\",\"baseTemplateId\":\"" + template + "\",\"path\":\"" + folder + "\"}"))
            .andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
        return JsonPath.read(page, "$.id");
    }

    /** The given field (id, workAreaVPath) of the global project. */
    static String globalProject(MockMvc mvc, String field) throws Exception {
        String all = mvc.perform(get("/projects/all")).andExpect(status().isOk()).andReturn().getResponse()
            .getContentAsString();
        // The filter yields an array of matches and the first one is taken. With no global
        // project, get(0) throws IndexOutOfBoundsException.
        return JsonPath.<net.minidev.json.JSONArray>read(all, "$.items[?(@.global == true)]." + field).get(0).toString();
    }

    /** Makes the global project's site "globalsite" and submits it unless it is there already. */
    static void globalSite(MockMvc mvc) throws Exception {
        String global = globalProject(mvc, "id");
        // Any answer other than 200 counts as absent, so repeated calls create and submit the site
        // only once.
        if (mvc.perform(get("/projects/" + global + "/sites/globalsite")).andReturn().getResponse().getStatus() != 200) {
            createSite(mvc, global, "globalsite", "");
            // The submit uses the global project's own workAreaVPath, as /projects/all reports it.
            submitFrom(mvc, globalProject(mvc, "workAreaVPath"), "sites/globalsite/default.site");
        }
    }

    /** The site runtime's page types (rendering.xml in its config folder), as its install configures them. */
    static void installPageTypes() throws IOException {
        // The config dir is set only when unset, so later calls keep the first folder and
        // overwrite rendering.xml in it.
        if (System.getProperty("livesite.config.dir") == null) {
            System.setProperty("livesite.config.dir", Files.createTempDirectory("livesite-config").toString());
        }
        Path file = Paths.get(LiveSiteContext.getConfigDir(), "rendering.xml");
        Files.createDirectories(file.getParent());
        Files.write(file, ("<Rendering>"
            + "<PageType ID=\"pt-grid\" Name=\"Grid\">"
            + "<Layout ID=\"embedded-12\" Name=\"Twelve\" FrameworkName=\"fw\" EmbeddedGrid=\"true\">"
            + "<FrameworkPath>grid/fw.css</FrameworkPath></Layout>"
            + "<Layout ID=\"embedded-fixed\" Name=\"Fixed\" EmbeddedGrid=\"false\"/>"
            + "</PageType>"
            + "<PageType ID=\"pt-plain\" Name=\"Plain\"><Layout ID=\"plain\" Name=\"Plain\"/></PageType>"
            + "</Rendering>").getBytes(StandardCharsets.UTF_8));
    }
}
