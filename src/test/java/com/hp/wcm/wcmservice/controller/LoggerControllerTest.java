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

    @Test
    void setsALevel() throws Exception {
        String name = uniqueName("g5logger");
        mvc.perform(get("/loggers/" + name + "/debug")).andExpect(status().isOk())
            .andExpect(jsonPath("$.name").value(name)).andExpect(jsonPath("$.level").value("DEBUG"));
        mvc.perform(get("/loggers/" + name + "/")).andExpect(jsonPath("$.level").value("DEBUG"))
            .andExpect(jsonPath("$.effectiveLevel").value("DEBUG"));
    }

    /** A name that is no level clears the logger's own level, so it takes its parent's again. */
    @Test
    void anUnknownLevelClearsTheLevel() throws Exception {
        String name = uniqueName("g5logger");
        mvc.perform(get("/loggers/" + name + "/ERROR")).andExpect(jsonPath("$.level").value("ERROR"));
        mvc.perform(get("/loggers/" + name + "/LOUD")).andExpect(status().isOk()).andExpect(jsonPath("$.level").doesNotExist())
            .andExpect(jsonPath("$.effectiveLevel").value(org.apache.log4j.Logger.getRootLogger().getLevel().toString()));
    }
}
