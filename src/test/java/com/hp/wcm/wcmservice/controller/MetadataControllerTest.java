/*
 * Checks a project's metadata listing and the date format endpoint. The first test uploads a file
 * and sets a title attribute on it. It then posts the experience center call for that file, and
 * the listing must show the title but not isTracked. Asking for the dcr type gives an empty list
 * in this fresh project.
 */
package com.hp.wcm.wcmservice.controller;

import static com.hp.wcm.wcmservice.controller.AssetFixture.setAttribute;
import static com.hp.wcm.wcmservice.controller.AssetFixture.upload;
import static com.hp.wcm.wcmservice.controller.AssetFixture.wa;
import static org.hamcrest.Matchers.empty;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.not;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.Test;

class MetadataControllerTest extends WebAppTest {

    @Test
    void listsTheProjectMetadataButTheServiceOwnAttributes() throws Exception {
        String project = createProject();
        upload(mvc, project, "/assets", "a.txt", "hello");
        // The attribute is set on the full workarea vpath and is listed with type STRING.
        setAttribute(wa(project) + "/assets/a.txt", "TeamSite/Metadata/Title", "Greeting");
        // Enables the experience center for the file through its vpath and relative path; the test
        // then checks that isTracked stays out of the metadata listing.
        mvc.perform(post("/projects/" + project + "/assets/experienceCenter/x").param("fileName", "a.txt").param("isECEnabled", "true")
            .param("assetVpath", wa(project) + "/assets/a.txt").param("srcType", "x").param("assetRltvpath", "assets/a.txt")
            .param("additionalAttributes", "x")).andExpect(status().isOk());
        mvc.perform(get("/projects/" + project + "/metadata")).andExpect(status().isOk())
            .andExpect(jsonPath("$[?(@.name == 'TeamSite/Metadata/Title')].type", hasItem("STRING")))
            .andExpect(jsonPath("$[*].name", not(hasItem("isTracked"))));
        // The type parameter narrows the listing; a fresh project has no dcr metadata, so the
        // array is empty.
        mvc.perform(get("/projects/" + project + "/metadata").param("type", "dcr")).andExpect(status().isOk())
            .andExpect(jsonPath("$", empty()));
    }

    @Test
    void givesTheDateFormatOfContentServices() throws Exception {
        // The body is the bare pattern string, not JSON.
        mvc.perform(get("/metadata/dateFormat")).andExpect(status().isOk())
            .andExpect(content().string("yyyy-MM-dd HH:mm:ss"));
    }
}
