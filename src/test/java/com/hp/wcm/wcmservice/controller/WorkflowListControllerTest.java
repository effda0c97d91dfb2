/*
 * Checks the project's workflow-list endpoint against jobs created by submitting an uploaded
 * workarea file through WorkflowFixtures. Each test makes its own project, submits, then matches
 * the listed owners and ids against the jobId in each submit response.
 */
package com.hp.wcm.wcmservice.controller;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.Test;

class WorkflowListControllerTest extends WebAppTest {

    /** The owner's running jobs only (the finished one is left out). */
    @Test
    void jobsOfTheOwnerNewestFirst() throws Exception {
        String project = createProject();
        String owner = uniqueName("owner");
        WorkflowFixtures.upload(mvc, project, "docs", "a.txt", "a");
        // The jobIds of this response and the next one set the expected order below.
        String first = WorkflowFixtures.submit(mvc, project, owner, "admin", "docs/a.txt");
        String second = WorkflowFixtures.submit(mvc, project, owner, "admin", "docs/a.txt");
        // This submission has no reviewer; the expected totalCount of 2 leaves this job out.
        WorkflowFixtures.submit(mvc, project, owner, null, "docs/a.txt");
        // Another owner's job, which the jobowner filter must drop.
        WorkflowFixtures.submit(mvc, project, uniqueName("other"), "admin", "docs/a.txt");
        // With sort -activationTime, the later submission (second) is expected at items[0] and
        // first at items[1].
        mvc.perform(get("/projects/" + project + "/workflow-list").param("jobowner", owner).param("sort", "-activationTime"))
            .andExpect(status().isOk()).andExpect(jsonPath("$.totalCount").value(2))
            .andExpect(jsonPath("$.items[*].owner", Matchers.everyItem(Matchers.is(owner))))
            .andExpect(jsonPath("$.items[0].id").value(com.jayway.jsonpath.JsonPath.<Integer>read(second, "$.jobId")))
            .andExpect(jsonPath("$.items[1].id").value(com.jayway.jsonpath.JsonPath.<Integer>read(first, "$.jobId")));
    }

    /** Without an owner the current user's jobs are listed. */
    @Test
    void currentUsersJobsByDefault() throws Exception {
        String project = createProject();
        WorkflowFixtures.upload(mvc, project, "docs", "a.txt", "a");
        String job = WorkflowFixtures.submit(mvc, project, "admin", "admin", "docs/a.txt");
        // Admin may own other jobs too, so the check uses hasItem rather than a count or position;
        // the limit of 1000 keeps the new job on the page.
        mvc.perform(get("/projects/" + project + "/workflow-list").param("limit", "1000"))
            .andExpect(jsonPath("$.items[*].owner", Matchers.everyItem(Matchers.is("admin"))))
            .andExpect(jsonPath("$.items[*].id", Matchers.hasItem(com.jayway.jsonpath.JsonPath.<Integer>read(job, "$.jobId"))));
    }
}
