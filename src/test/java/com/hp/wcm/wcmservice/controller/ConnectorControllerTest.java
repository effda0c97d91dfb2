/*
 * Checks that the connector endpoints read their values from wcm.connector.* system properties and
 * turn a missing setting into a service error.
 */
package com.hp.wcm.wcmservice.controller;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.Test;

/** The analytics connectors' settings come from the platform's connector registry (wcm.connector.* settings). */
class ConnectorControllerTest extends WebAppTest {

    @Test
    void googleClientIdIsTheConnectorSetting() throws Exception {
        // A unique id shows that the reply comes from this very setting.
        String clientId = uniqueName("UA-");
        System.setProperty("wcm.connector.googleanalytics.clientId", clientId);
        mvc.perform(get("/connector/google")).andExpect(status().isOk()).andExpect(jsonPath("$.id").value(clientId));
    }

    @Test
    void optimostAccountIsTheConnectorSetting() throws Exception {
        System.setProperty("wcm.connector.optimost.account.id", "4711");
        System.setProperty("wcm.connector.optimost.account.key", "secret");
        mvc.perform(get("/connector/optimost")).andExpect(status().isOk())
            .andExpect(jsonPath("$.id").value("4711")).andExpect(jsonPath("$.key").value("secret"));
        // The registry's "null" text means not set.
        System.setProperty("wcm.connector.optimost.account.key", "null");
        // The id is still given, while key is left out of the JSON rather than sent as text.
        mvc.perform(get("/connector/optimost")).andExpect(status().isOk())
            .andExpect(jsonPath("$.id").value("4711")).andExpect(jsonPath("$.key").doesNotExist());
    }

    @Test
    void unconfiguredConnectorIsAServiceError() throws Exception {
        // Cleared first because the earlier test sets this property without clearing it; the reply
        // is then a 500 with status ERROR and a message naming the connector key.
        System.clearProperty("wcm.connector.googleanalytics.clientId");
        mvc.perform(get("/connector/google")).andExpect(status().isInternalServerError())
            .andExpect(jsonPath("$.status").value("ERROR"))
            .andExpect(jsonPath("$.messages[0]").value(Matchers.containsString("googleanalytics is not configured")));
    }
}
