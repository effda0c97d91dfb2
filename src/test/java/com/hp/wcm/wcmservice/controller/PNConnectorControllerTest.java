/*
 * Checks the push notification endpoints under both of their paths. configureConnector sets the
 * connector settings as system properties before any test. The details endpoint echoes them back
 * as strings and has no serverKey. The push endpoint accepts a title with or without a message but
 * refuses an empty body.
 */
package com.hp.wcm.wcmservice.controller;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;

/** The push notification connector's settings come from the connector registry (wcm.connector.pushnotification.*). */
class PNConnectorControllerTest extends WebAppTest {

    @BeforeAll
    static void configureConnector() {
        System.setProperty("wcm.connector.pushnotification.server", "https://push.localhost");
        System.setProperty("wcm.connector.pushnotification.userName", "pusher");
        System.setProperty("wcm.connector.pushnotification.isEnabled", "true");
        // Every setting is a string and comes back as a string: isEnabled is "true" and senderId
        // is "42", not a boolean or a number.
        System.setProperty("wcm.connector.pushnotification.senderId", "42");
    }

    @Test
    void detailsAreTheConnectorSettings() throws Exception {
        // serverKey is never set above, and the answer has no such field.
        mvc.perform(get("/pushnotification")).andExpect(status().isOk())
            .andExpect(jsonPath("$.server").value("https://push.localhost"))
            .andExpect(jsonPath("$.userName").value("pusher")).andExpect(jsonPath("$.isEnabled").value("true"))
            .andExpect(jsonPath("$.senderId").value("42")).andExpect(jsonPath("$.serverKey").doesNotExist());
    }

    @Test
    void detailsUnderTheOtherPath() throws Exception {
        mvc.perform(get("/PNConnectorDetails")).andExpect(status().isOk())
            .andExpect(jsonPath("$.server").value("https://push.localhost"));
    }

    @Test
    void notificationIsSent() throws Exception {
        // A push with a title and a message only has to be accepted; no delivery is checked.
        mvc.perform(post("/pushnotification/dopush").contentType(MediaType.APPLICATION_JSON)
            .content("{\"title\":\"Hello\",\"message\":\"World\"}")).andExpect(status().isOk());
    }

    @Test
    void notificationUnderTheOtherPathAndAnEmptyOneIsRefused() throws Exception {
        mvc.perform(post("/PNConnectorDetails/dopush").contentType(MediaType.APPLICATION_JSON)
            .content("{\"title\":\"Hello\"}")).andExpect(status().isOk());
        // The first push, with just a title, is accepted; an empty object has neither title nor
        // message and is refused with a 500 whose message mentions empty.
        mvc.perform(post("/pushnotification/dopush").contentType(MediaType.APPLICATION_JSON).content("{}"))
            .andExpect(status().isInternalServerError())
            .andExpect(jsonPath("$.messages[0]").value(org.hamcrest.Matchers.containsString("empty")));
    }
}
