/*
 * Posts a JSON report in the browser's csp-report shape to /csp/report and checks only that the
 * answer is 200.
 */
package com.hp.wcm.wcmservice.controller;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;

class CspLoggingControllerTest extends WebAppTest {

    @Test
    void reportIsAccepted() throws Exception {
        mvc.perform(post("/csp/report").contentType(MediaType.APPLICATION_JSON)
            .content("{\"csp-report\":{\"blocked-uri\":\"x\"}}")).andExpect(status().isOk());
    }
}
