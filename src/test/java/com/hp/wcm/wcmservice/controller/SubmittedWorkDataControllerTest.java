/*
 * Uploads two files into a new project and checks that the submitted-workitems list is empty. It
 * then submits one of them as admin and checks that only that file is listed, with submit status
 * pending.
 */
package com.hp.wcm.wcmservice.controller;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.Test;

class SubmittedWorkDataControllerTest extends WebAppTest {

    /** Only the files held by a running job are listed. */
    @Test
    void filesInRunningJobs() throws Exception {
        String project = createProject();
        WorkflowFixtures.upload(mvc, project, "docs", "a.txt", "a");
        WorkflowFixtures.upload(mvc, project, "docs", "b.txt", "b");
        mvc.perform(get("/projects/" + project + "/submitted-workitems")).andExpect(status().isOk())
            .andExpect(jsonPath("$.totalCount").value(0));
        // Only a.txt is submitted, so b.txt must stay out of the list that follows.
        WorkflowFixtures.submit(mvc, project, "admin", "admin", "docs/a.txt");
        mvc.perform(get("/projects/" + project + "/submitted-workitems")).andExpect(status().isOk())
            .andExpect(jsonPath("$.items[*].vpath", Matchers.contains("docs/a.txt")))
            .andExpect(jsonPath("$.items[0].submitStatus").value("pending"));
    }
}
