/*
 * Drives the store and branch listing endpoints through MockMvc and checks their JSON with
 * JsonPath filter expressions. One test finds the default store, another follows a new project's
 * branch from hidden to listed once a sub-project is put under its vpath, and a third lists the
 * branches under the store node. Test data comes from createProject and uniqueName of WebAppTest,
 * and mvc is the MockMvc it provides.
 */
package com.hp.wcm.wcmservice.controller;

import static org.hamcrest.Matchers.empty;
import static org.hamcrest.Matchers.hasItem;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;

class TeamSiteStoreControllerTest extends WebAppTest {

    @Test
    void getStoresListsTheDefaultStore() throws Exception {
        mvc.perform(get("/stores")).andExpect(status().isOk())
            .andExpect(jsonPath("$[?(@.id == '/default')].type").value(hasItem("STORE")));
    }

    @Test
    void getBranchesListsProjectBranchesOnlyWithSubBranches() throws Exception {
        String project = createProject();
        String branch = "/default/main/" + project;
        // Before any sub-project exists, the filter on the project's branch id matches nothing, so
        // the result is an empty array rather than a failure.
        mvc.perform(get("/branches").param("query", project)).andExpect(status().isOk())
            .andExpect(jsonPath("$[?(@.id == '" + branch + "')]").value(empty()));
        // Putting a project whose vpath is the branch gives the branch a sub-branch, which is what
        // makes the next query list it by its name.
        mvc.perform(put("/projects").contentType(MediaType.APPLICATION_JSON)
            .content("{\"name\":\"" + uniqueName("sub") + "\",\"vpath\":\"" + branch + "\"}")).andExpect(status().isOk());

        mvc.perform(get("/branches").param("query", project))
            .andExpect(jsonPath("$[?(@.id == '" + branch + "')].name").value(hasItem(project)));
        mvc.perform(get("/branches").param("node", branch)).andExpect(status().isOk()).andExpect(jsonPath("$").value(empty()));
        // An unknown child node is answered with status 500 and the message key in messages[0],
        // not with an empty list.
        mvc.perform(get("/branches").param("node", branch + "/nosuch")).andExpect(status().isInternalServerError())
            .andExpect(jsonPath("$.messages[0]").value("Service.Branch.Notfound.Error"));
    }

    @Test
    void getBranchesOfAStoreListsItsBranches() throws Exception {
        mvc.perform(get("/branches").param("node", "/default").param("nodeType", "STORE")).andExpect(status().isOk())
            .andExpect(jsonPath("$[*].id").value(hasItem("/default/main")));
    }
}
