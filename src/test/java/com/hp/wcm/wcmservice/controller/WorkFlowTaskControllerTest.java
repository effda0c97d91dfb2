/*
 * Tests the workflow task listing of a project. By default it lists the current user's tasks, and
 * with type "alltask" it lists all tasks; both are paged by offset and limit, and an unknown type
 * is refused. Tasks come from submitting a file through WorkflowFixtures, and a job in a second
 * project checks that tasks stay within their own project.
 */
package com.hp.wcm.wcmservice.controller;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.Test;

import com.jayway.jsonpath.JsonPath;

class WorkFlowTaskControllerTest extends WebAppTest {

    @Test
    void reviewTaskOfTheCurrentUserInTheProject() throws Exception {
        String project = createProject();
        String other = createProject();
        WorkflowFixtures.upload(mvc, project, "docs", "a.txt", "a");
        WorkflowFixtures.upload(mvc, other, "docs", "a.txt", "a");
        WorkflowFixtures.submit(mvc, project, "admin", "admin", "docs/a.txt");
        WorkflowFixtures.submit(mvc, other, "admin", "admin", "docs/a.txt");
        WorkflowFixtures.submit(mvc, project, "admin", uniqueName("rev"), "docs/a.txt");
        // Only one task is counted: the other project's job is left out, and so is the task from
        // the submit that used the unique name.
        mvc.perform(get("/projects/" + project + "/workflow-tasks")).andExpect(status().isOk())
            .andExpect(jsonPath("$.totalCount").value(1)).andExpect(jsonPath("$.items[0].name").value("Review"))
            .andExpect(jsonPath("$.items[0].type").value("usertask")).andExpect(jsonPath("$.items[0].area").value(project))
            .andExpect(jsonPath("$.items[0].jobDescription").value("Submit after review"));
        // alltask also counts one task here, and it belongs to this project.
        mvc.perform(get("/projects/" + project + "/workflow-tasks").param("type", "alltask"))
            .andExpect(jsonPath("$.totalCount").value(1)).andExpect(jsonPath("$.items[0].area").value(project));
    }

    /** All tasks: the page is cut from the project's tasks sorted newest first, and the total counts them all. */
    @Test
    void allTasksPageOfTheSortedTasks() throws Exception {
        String project = createProject();
        WorkflowFixtures.upload(mvc, project, "docs", "a.txt", "a");
        // Four jobs from four submits of the same file, with their ids kept in submission order.
        int[] jobs = new int[4];
        for (int i = 0; i < jobs.length; i++) {
            jobs[i] = JsonPath.read(WorkflowFixtures.submit(mvc, project, "admin", "admin", "docs/a.txt"), "$.jobId");
            // The short pause gives each job its own creation time, so the newest-first order is
            // fixed.
            Thread.sleep(5);
        }
        // Newest first the jobs run 3, 2, 1, 0; offset 1 and limit 2 give jobs[2] and jobs[1],
        // while totalCount still reports all 4.
        mvc.perform(get("/projects/" + project + "/workflow-tasks").param("type", "alltask").param("offset", "1")
            .param("limit", "2")).andExpect(status().isOk())
            .andExpect(jsonPath("$.totalCount").value(4)).andExpect(jsonPath("$.currentCount").value(2))
            .andExpect(jsonPath("$.items[*].name", Matchers.contains("Review", "Review")))
            .andExpect(jsonPath("$.items[*].parentWorkFlowId", Matchers.contains(jobs[2], jobs[1])));
    }

    @Test
    void unknownTaskTypeIsRefused() throws Exception {
        String project = createProject();
        // "anytask" is not an accepted type, so the request gets a 500 with the type-parameter
        // message key.
        mvc.perform(get("/projects/" + project + "/workflow-tasks").param("type", "anytask"))
            .andExpect(status().isInternalServerError())
            .andExpect(jsonPath("$.messages[0]").value("Service.WorkFlowTask.TypeParameter.Error"));
    }
}
