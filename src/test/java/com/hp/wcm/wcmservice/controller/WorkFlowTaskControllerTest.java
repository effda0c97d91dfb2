package com.hp.wcm.wcmservice.controller;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.Test;

class WorkFlowTaskControllerTest extends WebAppTest {

    @Test
    void reviewTaskOfTheCurrentUserInTheProject() throws Exception {
        String project = createProject();
        String other = createProject();
        WorkflowFixtures.upload(mvc, project, "docs", "a.txt", "a");
        WorkflowFixtures.upload(mvc, other, "docs", "a.txt", "a");
        WorkflowFixtures.submit(mvc, project, "admin", "admin", "docs/a.txt");
        WorkflowFixtures.submit(mvc, other, "admin", "admin", "docs/a.txt");
        WorkflowFixtures.submit(mvc, project, "admin", uniqueName("g5rev"), "docs/a.txt");
        mvc.perform(get("/projects/" + project + "/workflow-tasks")).andExpect(status().isOk())
            .andExpect(jsonPath("$.totalCount").value(1)).andExpect(jsonPath("$.items[0].name").value("Review"))
            .andExpect(jsonPath("$.items[0].type").value("usertask")).andExpect(jsonPath("$.items[0].area").value(project))
            .andExpect(jsonPath("$.items[0].jobDescription").value("Submit after review"));
        mvc.perform(get("/projects/" + project + "/workflow-tasks").param("type", "alltask"))
            .andExpect(jsonPath("$.totalCount").value(1)).andExpect(jsonPath("$.items[0].area").value(project));
    }

    @Test
    void unknownTaskTypeIsRefused() throws Exception {
        String project = createProject();
        mvc.perform(get("/projects/" + project + "/workflow-tasks").param("type", "anytask"))
            .andExpect(status().isInternalServerError())
            .andExpect(jsonPath("$.messages[0]").value("Service.WorkFlowTask.TypeParameter.Error"));
    }
}
