/*
 * Exercises the current-user endpoints through the MockMvc from WebAppTest, whose requests pass
 * the sign-in filter and security chain and are expected to arrive as "admin". One test reads the
 * signed-in user; the other repeats the userid parameter and expects one entry per id, in the
 * order asked.
 */
package com.hp.wcm.wcmservice.controller;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.Test;

class UserControllerTest extends WebAppTest {

    @Test
    void currentUserIsTheSignedInOne() throws Exception {
        mvc.perform(get("/current-user")).andExpect(status().isOk()).andExpect(jsonPath("$.name").value("admin"))
            .andExpect(jsonPath("$.displayName").value("admin"));
    }

    @Test
    void displayNamesOfTheUsersAsked() throws Exception {
        // uniqueName gives an id no other test uses, and the response is expected to give its
        // display name as the id itself.
        String other = uniqueName("user");
        mvc.perform(get("/current-user/displaynames").param("userid", "admin").param("userid", other))
            .andExpect(status().isOk()).andExpect(jsonPath("$.length()").value(2))
            .andExpect(jsonPath("$[0].name").value("admin")).andExpect(jsonPath("$[1].name").value(other))
            .andExpect(jsonPath("$[1].displayName").value(other));
    }
}
