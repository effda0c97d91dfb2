/*
 * Checks project-wide search. Of two uploaded assets, only the one whose name matches the query is
 * returned. The request echoed in the response shows the project from the URL and the SEARCH mode,
 * whatever the body asked for.
 */
package com.hp.wcm.wcmservice.controller;

import static com.hp.wcm.wcmservice.controller.AssetFixture.upload;
import static org.hamcrest.Matchers.contains;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;

class GlobalSearchControllerTest extends WebAppTest {

    @Test
    void findsTheProjectFilesMatchingTheQuery() throws Exception {
        String project = createProject();
        upload(mvc, project, "/assets", "alpha.txt", "hello");
        upload(mvc, project, "/assets", "beta.css", "p {}");
        // The body asks for project "other" and mode browse. The echoed request shows the path's
        // project and SEARCH, so the server replaces both fields before searching.
        mvc.perform(post("/projects/" + project + "/global_search_all").contentType(MediaType.APPLICATION_JSON)
            .content("{\"query\":\"alpha\",\"mode\":\"browse\",\"projectId\":\"other\"}"))
            .andExpect(status().isOk())
            .andExpect(jsonPath("$.items[*].name", contains("alpha.txt")))
            .andExpect(jsonPath("$.request.projectId").value(project))
            .andExpect(jsonPath("$.request.mode").value("SEARCH"));
    }
}
