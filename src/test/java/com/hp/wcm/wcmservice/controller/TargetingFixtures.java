package com.hp.wcm.wcmservice.controller;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.nio.charset.StandardCharsets;

import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;

import com.hp.wcm.wcmservice.utils.VPathEncodeUtil;

/** Data that the targeting, campaign and rule tests set up through the service's own endpoints. */
final class TargetingFixtures {

    private TargetingFixtures() {
    }

    /** The vpath of the project's workarea. */
    static String workarea(String project) {
        // For a project "p1" this gives "/default/main/p1/WORKAREA/default".
        return "/default/main/" + project + "/WORKAREA/default";
    }

    /** The id by which the service names a file of the workarea. */
    static String fileId(String areaRelativePath) throws Exception {
        // Ids are encoded workarea-relative paths, not full vpaths.
        return VPathEncodeUtil.encode(areaRelativePath);
    }

    /** Saves a new rule file (e.g. iwov-resources/segments/x.segment) through the rule editor. */
    static void saveRule(MockMvc mvc, String project, String areaRelativePath, String json) throws Exception {
        // The rule editor answers 200 even when the insert fails; an absent insertError is what
        // shows the file was saved.
        mvc.perform(post("/projects/" + project + "/site/rule/save")
            .param("vpath", workarea(project) + "/" + areaRelativePath).param("editMode", "create").param("json", json))
            .andExpect(status().isOk()).andExpect(jsonPath("$.insertError").doesNotExist());
    }

    /** Creates a site through the site endpoint. */
    static void createSite(MockMvc mvc, String project, String site) throws Exception {
        mvc.perform(post("/projects/" + project + "/sites/newSite").contentType(MediaType.APPLICATION_JSON)
            .content("{\"name\":\"" + site + "\",\"description\":\"d\",\"server\":\"localhost\",\"domain\":\"example.com\"}"))
            .andExpect(status().isOk());
    }

    /** Uploads a file into a folder of the project's workarea through the asset import endpoint. */
    static void upload(MockMvc mvc, String project, String folder, String name, String content) throws Exception {
        // The folder is relative to the workarea; the file name is sent both with the part and as
        // a parameter.
        mvc.perform(multipart("/projects/" + project + "/assets/file")
            .file(new MockMultipartFile("file", name, "text/plain", content.getBytes(StandardCharsets.UTF_8)))
            .param("path", folder).param("fileName", name)).andExpect(status().isOk());
    }
}
