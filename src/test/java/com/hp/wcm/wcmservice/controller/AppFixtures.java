/*
 * Static helpers that prepare test data by calling the service's own endpoints through MockMvc, so
 * set-up passes through the same controllers the tests exercise. Each request expects HTTP 200, so
 * a failing step fails the calling test at once. createPage works under a site path, such as one
 * createSite made, and chains three requests: new template, workflow submit, then new page.
 * installPageTypes writes a file to disk instead of calling an endpoint.
 */
package com.hp.wcm.wcmservice.controller;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.jayway.jsonpath.JsonPath;
import com.melvaza.livesite.iw.servlet.LiveSiteContext;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;

/** Set-up shared by the app, EU form and content export controller tests, done through the service's endpoints where it has them. */
final class AppFixtures {

    private AppFixtures() {
    }

    /**
     * Names are put into the JSON body without escaping, so they must hold no quotes or
     * backslashes.
     */
    static void createSite(MockMvc mvc, String project, String site) throws Exception {
        mvc.perform(post("/projects/" + project + "/sites/newSite").contentType(MediaType.APPLICATION_JSON)
            .content("{\"name\":\"" + site + "\",\"description\":\"d\",\"server\":\"localhost\",\"domain\":\"example.com\"}"))
            .andExpect(status().isOk());
    }

    /** Creates a template in the site, submits it and makes a page of it; gives the page id. */
    static String createPage(MockMvc mvc, String project, String site, String name) throws Exception {
        String sites = "/projects/" + project + "/sites/" + site;
        // The template takes the page name plus "-t", e.g. home gives home-t.
        String template = name + "-t";
        mvc.perform(post(sites + "/templates/newTemplate").contentType(MediaType.APPLICATION_JSON)
            .content("{\"name\":\"" + template + "\",\"baseTemplateId\":\"blank\",\"layoutId\":\"embedded-a\","
                + "\"pageTypeId\":\"-ls-pt-lo-def-\"}")).andExpect(status().isOk());
        // The submit names the template file relative to the work area, e.g. project p, site s,
        // page home gives sites/s/templates/home-t.template under
        // /default/main/p/WORKAREA/default.
        mvc.perform(post("/workflow/submit").contentType(MediaType.APPLICATION_JSON)
            .content("{\"creator\":\"admin\",\"override\":true,\"areavpath\":\"/default/main/" + project
                + "/WORKAREA/default\",\"files\":[\"sites/" + site + "/templates/" + template + ".template\"]}"))
            .andExpect(status().isOk());
        String page = mvc.perform(post(sites + "/pages/newPage").contentType(MediaType.APPLICATION_JSON)
            .content("{\"name\":\"" + name + "\",\"baseTemplateId\":\"" + template + "\",\"path\":\"\"}"))
            .andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
        // Reads the id field of the JSON answer.
        return JsonPath.read(page, "$.id");
    }

    /** The id of the global project, as the project list gives it. */
    static String globalProject(MockMvc mvc) throws Exception {
        String all = mvc.perform(get("/projects/all")).andExpect(status().isOk()).andReturn().getResponse()
            .getContentAsString();
        // The filter gives an array of all matching ids; get(0) takes the first and throws when no
        // project is marked global.
        return JsonPath.<net.minidev.json.JSONArray>read(all, "$.items[?(@.global == true)].id").get(0).toString();
    }

    /** The site runtime's page types (rendering.xml in its config folder) with a layout of the framework fw. */
    static void installPageTypes() throws Exception {
        // A directory already set in the property is kept; only when it is unset is a new
        // temporary one used.
        if (System.getProperty("livesite.config.dir") == null) {
            System.setProperty("livesite.config.dir", Files.createTempDirectory("livesite-config").toString());
        }
        Path file = Paths.get(LiveSiteContext.getConfigDir(), "rendering.xml");
        Files.createDirectories(file.getParent());
        // Replaces any existing file; the Grid page type has the embedded layout of framework fw
        // and a fixed one.
        Files.write(file, ("<Rendering><PageType ID=\"pt-grid\" Name=\"Grid\">"
            + "<Layout ID=\"embedded-12\" Name=\"Twelve\" FrameworkName=\"fw\" EmbeddedGrid=\"true\">"
            + "<FrameworkPath>grid/fw.css</FrameworkPath></Layout>"
            + "<Layout ID=\"embedded-fixed\" Name=\"Fixed\" EmbeddedGrid=\"false\"/></PageType>"
            + "<PageType ID=\"pt-plain\" Name=\"Plain\"><Layout ID=\"plain\" Name=\"Plain\"/></PageType>"
            + "</Rendering>").getBytes(StandardCharsets.UTF_8));
    }
}
