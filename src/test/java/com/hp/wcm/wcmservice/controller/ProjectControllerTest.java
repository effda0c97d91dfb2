package com.hp.wcm.wcmservice.controller;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.Test;

class ProjectControllerTest extends WebAppTest {

    @Test
    void createdProjectIsListed() throws Exception {
        String project = createProject();
        mvc.perform(get("/projects")).andExpect(status().isOk())
            .andExpect(jsonPath("$.items[?(@.id == '" + project + "')].workAreaVPath")
                .value("/default/main/" + project + "/WORKAREA/default"));
    }
}
