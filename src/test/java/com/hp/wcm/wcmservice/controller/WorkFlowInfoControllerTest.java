/*
 * Tests the workflow info endpoints: the list of workflow types, a project's models of one type
 * read from iw/models/{type}, and whether a type has any model. Models are uploaded into a fresh
 * project before they are listed.
 */
package com.hp.wcm.wcmservice.controller;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.Test;

class WorkFlowInfoControllerTest extends WebAppTest {

    @Test
    void workflowTypes() throws Exception {
        mvc.perform(get("/workflow/types")).andExpect(status().isOk()).andExpect(jsonPath("$", Matchers.contains("new_job")));
    }

    @Test
    void modelsOfTheProjectSortedAndPaged() throws Exception {
        String project = createProject();
        // Uploaded out of name order, so that the sort below has something to reorder.
        WorkflowFixtures.upload(mvc, project, "iw/models/new_job", "beta.xml", "<model/>");
        WorkflowFixtures.upload(mvc, project, "iw/models/new_job", "alpha.xml", "<model/>");
        WorkflowFixtures.upload(mvc, project, "iw/models/new_job", "gamma.xml", "<model/>");
        // "-name" sorts by name descending, and names are listed without the .xml extension.
        mvc.perform(get("/projects/" + project + "/workflows/new_job").param("sort", "-name")).andExpect(status().isOk())
            .andExpect(jsonPath("$.totalCount").value(3)).andExpect(jsonPath("$.items[*].name", Matchers.contains("gamma", "beta", "alpha")));
        // With no sort given, names run alpha, beta, gamma; offset 1 and limit 1 skip alpha and
        // return only beta.
        mvc.perform(get("/projects/" + project + "/workflows/new_job").param("offset", "1").param("limit", "1"))
            .andExpect(jsonPath("$.currentCount").value(1)).andExpect(jsonPath("$.items[*].name", Matchers.contains("beta")));
    }

    @Test
    void hasWorkflowsOnlyForTypesWithModels() throws Exception {
        String project = createProject();
        WorkflowFixtures.upload(mvc, project, "iw/models/new_job", "alpha.xml", "<model/>");
        mvc.perform(get("/projects/" + project + "/hasworkflows/new_job")).andExpect(content().string("true"));
        // A type the project has no model for answers false rather than an error.
        mvc.perform(get("/projects/" + project + "/hasworkflows/other_job")).andExpect(content().string("false"));
    }
}
