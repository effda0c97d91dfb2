/*
 * Checks that the principal manager's combined listing, reached by a POST with no body, answers
 * roles, users and groups under Roles, Users and Groups, each an array of objects carrying a name.
 */
package com.hp.wcm.wcmservice.controller;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.Test;

class PrincipalManagerControllerTest extends WebAppTest {

    @Test
    void rolesUsersAndGroups() throws Exception {
        String group = uniqueName("pmgroup");
        String member = uniqueName("pmuser");
        // The group is added with one member so that both the group and the new user must appear;
        // hasItems leaves any other entries free.
        WorkflowFixtures.addGroup(group, member);
        mvc.perform(post("/principalManager/getAllTsUsersGroupsRoles")).andExpect(status().isOk())
            .andExpect(jsonPath("$.Roles[*].name", Matchers.hasItems("author", "editor", "reviewer", "admin")))
            .andExpect(jsonPath("$.Users[*].name", Matchers.hasItems("admin", member)))
            .andExpect(jsonPath("$.Groups[*].name", Matchers.hasItem(group)));
    }
}
