/*
 * Tests group search and the listing of all groups. Groups and their users are created through
 * WorkflowFixtures with unique names, so repeated runs against the same store don't collide.
 */
package com.hp.wcm.wcmservice.controller;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.Test;

class GroupControllerTest extends WebAppTest {

    @Test
    void searchFindsTheGroupByName() throws Exception {
        String group = uniqueName("searchgroup");
        WorkflowFixtures.addGroup(group, uniqueName("u"));
        // The group is attached to a new project before the search is made.
        WorkflowFixtures.createProject(mvc, uniqueName("groupproject"), group);
        mvc.perform(get("/groups").param("groupId", group)).andExpect(status().isOk())
            .andExpect(jsonPath("$", Matchers.contains(group)));
        // An unknown group id answers an empty array, not an error.
        mvc.perform(get("/groups").param("groupId", uniqueName("nogroup"))).andExpect(jsonPath("$.length()").value(0));
    }

    @Test
    void allGroupsWithTheirMembersCount() throws Exception {
        String group = uniqueName("allgroup");
        WorkflowFixtures.addGroup(group, uniqueName("u"), uniqueName("u"));
        // The filter yields a list. With one matching group, Spring compares its single element,
        // so a userCount of 2 matches the two users added above.
        mvc.perform(get("/groups/all")).andExpect(status().isOk())
            .andExpect(jsonPath("$[?(@.name == '" + group + "')].location").value("TeamSite"))
            .andExpect(jsonPath("$[?(@.name == '" + group + "')].userCount").value(2));
    }
}
