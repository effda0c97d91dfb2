/*
 * Checks the status id lists of the publish and submit status endpoints, with and without
 * deleted=true. Hamcrest's contains needs the exact ids in the exact order, so any added, removed
 * or reordered status fails these tests.
 */
package com.hp.wcm.wcmservice.controller;

import static org.hamcrest.Matchers.contains;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.Test;

class StatusControllerTest extends WebAppTest {

    @Test
    void getPublishStatusesListsThePageStatuses() throws Exception {
        mvc.perform(get("/publishStatuses")).andExpect(status().isOk())
            .andExpect(jsonPath("$[*].id").value(contains("published", "pending", "changed", "never")));
    }

    @Test
    void getSubmitStatusesListsTheSubmitStatuses() throws Exception {
        mvc.perform(get("/submitStatuses")).andExpect(status().isOk())
            .andExpect(jsonPath("$[*].id").value(contains("submitted", "pending", "changed", "never")));
    }

    @Test
    void theDeletedViewHasItsOwnStatuses() throws Exception {
        // With deleted=true both endpoints return only pending and changed, in that order.
        mvc.perform(get("/publishStatuses").param("deleted", "true"))
            .andExpect(jsonPath("$[*].id").value(contains("pending", "changed")));
        mvc.perform(get("/submitStatuses").param("deleted", "true"))
            .andExpect(jsonPath("$[*].id").value(contains("pending", "changed")));
    }
}
