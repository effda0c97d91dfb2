/*
 * Checks the logger endpoints: reading a logger by name, listing all loggers, and setting or
 * clearing a level through the path segment after the name. Three tests take a new logger name
 * from uniqueName, so a level set in one test does not leak into another. The last test instead
 * changes the level of LoggerController's own logger and checks, through commons-logging, that the
 * service's logging follows it.
 */
package com.hp.wcm.wcmservice.controller;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hamcrest.Matchers;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;

class LoggerControllerTest extends WebAppTest {

    /** Through log4j 2, a logger's level is the one in effect (its own, else its parent's), and the root is named "". */
    private static final String ROOT_LEVEL = org.apache.log4j.Logger.getRootLogger().getLevel().toString();

    @Test
    void namedLoggerIsReadAndListed() throws Exception {
        String name = uniqueName("logger");
        // A trailing slash with no level only reads the logger; a fresh name has no level of its
        // own, so the root's level shows and its parent is the root, named "".
        mvc.perform(get("/loggers/" + name + "/")).andExpect(status().isOk())
            .andExpect(jsonPath("$.name").value(name)).andExpect(jsonPath("$.level").value(ROOT_LEVEL))
            .andExpect(jsonPath("$.parent").value(""));
        mvc.perform(get("/loggers")).andExpect(status().isOk())
            .andExpect(jsonPath("$[*].name", Matchers.hasItem(name)));
    }

    @Test
    void setsALevel() throws Exception {
        String name = uniqueName("logger");
        // The level segment is sent lower case and comes back upper case, so "debug" sets DEBUG.
        mvc.perform(get("/loggers/" + name + "/debug")).andExpect(status().isOk())
            .andExpect(jsonPath("$.name").value(name)).andExpect(jsonPath("$.level").value("DEBUG"));
        mvc.perform(get("/loggers/" + name + "/")).andExpect(jsonPath("$.level").value("DEBUG"))
            .andExpect(jsonPath("$.effectiveLevel").value("DEBUG"));
    }

    /** A name that is no level clears the logger's own level, so it takes its parent's again. */
    @Test
    void anUnknownLevelClearsTheLevel() throws Exception {
        String name = uniqueName("logger");
        mvc.perform(get("/loggers/" + name + "/ERROR")).andExpect(jsonPath("$.level").value("ERROR"));
        // Trace: ERROR is set first, then LOUD, which is no level, still answers 200 and drops the
        // logger back from ERROR to the root's level.
        mvc.perform(get("/loggers/" + name + "/LOUD")).andExpect(status().isOk()).andExpect(jsonPath("$.level").value(ROOT_LEVEL))
            .andExpect(jsonPath("$.effectiveLevel").value(ROOT_LEVEL));
    }

    /** The level set is the one that the service's own loggers (commons-logging) log at. */
    @Test
    void theServiceLogsAtTheLevelSet() throws Exception {
        String name = LoggerController.class.getName();
        Log log = LogFactory.getLog(LoggerController.class);
        mvc.perform(get("/loggers/" + name + "/debug")).andExpect(jsonPath("$.level").value("DEBUG"));
        // The same Log obtained before both calls sees debug switch on and then off, so it follows
        // the live level of the logger.
        Assertions.assertTrue(log.isDebugEnabled());
        mvc.perform(get("/loggers/" + name + "/info")).andExpect(jsonPath("$.level").value("INFO"));
        Assertions.assertFalse(log.isDebugEnabled());
    }
}
