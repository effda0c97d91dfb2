/*
 * Checks the project's current work item list: which files changed in the workarea, their order,
 * their type and submit state, and that an unknown project gives a server error.
 */
package com.hp.wcm.wcmservice.controller;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.Test;

class CurrentWorkDataControllerTest extends WebAppTest {

    /** Modified files are listed newest first; one in a running job reads as pending, a submitted one is gone. */
    @Test
    void modifiedFilesWithTheirSubmitState() throws Exception {
        String project = createProject();
        WorkflowFixtures.upload(mvc, project, "docs", "a.txt", "a");
        WorkflowFixtures.upload(mvc, project, "docs", "b.txt", "b");
        WorkflowFixtures.upload(mvc, project, "docs", "c.txt", "c");
        // A new project already holds default-blog.xsl and datacapture.cfg, which come after the
        // three uploads in newest first order.
        mvc.perform(get("/projects/" + project + "/current-workitems")).andExpect(status().isOk())
            .andExpect(jsonPath("$.items[*].name", Matchers.contains("c.txt", "b.txt", "a.txt", "default-blog.xsl", "datacapture.cfg")))
            .andExpect(jsonPath("$.items[0].submitStatus").value("never")).andExpect(jsonPath("$.items[0].type").value("txt"));
        // The two submits differ only in the fourth argument: with admin, a.txt stays listed as
        // pending; with null, b.txt leaves the list.
        WorkflowFixtures.submit(mvc, project, "admin", "admin", "docs/a.txt");
        WorkflowFixtures.submit(mvc, project, "admin", null, "docs/b.txt");
        // +modDate turns the order to oldest first, which puts a.txt third, at index 2.
        mvc.perform(get("/projects/" + project + "/current-workitems").param("sort", "+modDate"))
            .andExpect(jsonPath("$.items[*].name", Matchers.contains("datacapture.cfg", "default-blog.xsl", "a.txt", "c.txt")))
            .andExpect(jsonPath("$.items[2].submitStatus").value("pending"));
    }

    @Test
    void unknownProjectIsAnError() throws Exception {
        mvc.perform(get("/projects/" + uniqueName("none") + "/current-workitems"))
            .andExpect(status().isInternalServerError());
    }
}
