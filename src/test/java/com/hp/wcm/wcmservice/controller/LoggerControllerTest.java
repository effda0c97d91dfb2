package com.hp.wcm.wcmservice.controller;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.Test;

class LoggerControllerTest extends WebAppTest {

    @Test
    void namedLoggerIsReadAndListed() throws Exception {
        String name = uniqueName("g5logger");
        mvc.perform(get("/loggers/" + name + "/")).andExpect(status().isOk())
            .andExpect(jsonPath("$.name").value(name)).andExpect(jsonPath("$.level").doesNotExist())
            .andExpect(jsonPath("$.parent").value("root"));
        mvc.perform(get("/loggers")).andExpect(status().isOk())
            .andExpect(jsonPath("$[*].name", Matchers.hasItem(name)));
    }

    /** setLogger is not in the controller's permission map, so the interceptor refuses it. */
    @Test
    void settingALevelIsRefused() throws Exception {
        mvc.perform(get("/loggers/" + uniqueName("g5logger") + "/DEBUG")).andExpect(status().isForbidden());
    }
}
