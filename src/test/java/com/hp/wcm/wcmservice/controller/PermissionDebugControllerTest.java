/*
 * Drives the permission-debug endpoints through MockMvc. A GET of /permission-debug followed by a
 * target uri records a forced status for that uri, or reads it back. The bare path lists the
 * entries, and /permission-debug/clear empties them. Entries stay set across requests, and an
 * entry with debug on makes a real request to its uri answer the forced status. So each test keys
 * its entries to a fresh project name or clears them.
 */
package com.hp.wcm.wcmservice.controller;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.Test;

class PermissionDebugControllerTest extends WebAppTest {

    @Test
    void statusSetForAnUriIsReadBackListedAndCleared() throws Exception {
        String project = uniqueName("dbg");
        String uri = "/projects/" + project + "/sites";
        // The set call ends in a slash but the echoed url has none, so the entry is stored under
        // the uri without it; status and debug travel as request parameters.
        mvc.perform(get("/permission-debug" + uri + "/").param("status", "403").param("debug", "false"))
            .andExpect(status().isOk()).andExpect(jsonPath("$.url").value(uri)).andExpect(jsonPath("$.status").value(403));
        // Without parameters the same path reads the stored entry back, and debug stays false as
        // it was set.
        mvc.perform(get("/permission-debug" + uri)).andExpect(status().isOk())
            .andExpect(jsonPath("$.status").value(403)).andExpect(jsonPath("$.debug").value(false));
        mvc.perform(get("/permission-debug")).andExpect(status().isOk())
            .andExpect(jsonPath("$[*].url", Matchers.hasItem(uri)));
        // Clear answers the list left behind, which must be empty.
        mvc.perform(get("/permission-debug/clear")).andExpect(status().isOk()).andExpect(jsonPath("$.length()").value(0));
    }

    /** A request to an uri being debugged answers the status set for it, without reaching the handler. */
    @Test
    void aRequestToAnUriBeingDebuggedAnswersTheStatusSet() throws Exception {
        String uri = "/projects/" + createProject() + "/workflow-list";
        // Setting only a status leaves debug true in the echoed entry, which arms it for real
        // requests to the uri.
        mvc.perform(get("/permission-debug" + uri).param("status", "409")).andExpect(jsonPath("$.debug").value(true));
        // The conflict comes back with an empty body, showing the workflow-list handler never
        // wrote a response.
        mvc.perform(get(uri)).andExpect(status().isConflict()).andExpect(content().string(""));
    }

    /** An uri that nothing was set for reads as allowed (200) without debug. */
    @Test
    void unknownUriReadsAsAllowed() throws Exception {
        // An uri never set answers a default entry, status 200 with debug false, rather than an
        // error.
        mvc.perform(get("/permission-debug/projects/" + uniqueName("dbg"))).andExpect(status().isOk())
            .andExpect(jsonPath("$.status").value(200)).andExpect(jsonPath("$.debug").value(false));
    }
}
