/*
 * Checks GET /reviewers, which answers a JSON envelope whose success, authorized and data fields
 * list reviewer ids. Tests build users and groups through WorkflowFixtures, tie a project to a
 * group and grant branch roles. They then ask for the reviewers of the project's workarea.
 * uniqueName keeps each run's users and groups apart.
 */
package com.hp.wcm.wcmservice.controller;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.Test;

class ReviewerControllerTest extends WebAppTest {

    /** The members of the workarea's group that hold the reviewer role on the branch, by display name. */
    @Test
    void reviewersOfTheWorkarea() throws Exception {
        String group = uniqueName("revgroup");
        String zed = uniqueName("zed");
        String amy = uniqueName("amy");
        String bob = uniqueName("bob");
        String outsider = uniqueName("outsider");
        // outsider is put in a different group, so the reviewer role granted to them below must
        // not make them a reviewer of this workarea.
        WorkflowFixtures.addGroup(group, zed, amy, bob);
        WorkflowFixtures.addGroup(uniqueName("othergroup"), outsider);
        String project = WorkflowFixtures.createProject(mvc, uniqueName("revproject"), group);
        // Only zed and amy qualify, because bob holds only the author role and outsider is not in
        // the workarea's group.
        WorkflowFixtures.runSparPermissions(project, group, "user:" + zed + ":reviewer", "user:" + amy + ":reviewer",
            "user:" + bob + ":author", "user:" + outsider + ":reviewer");
        // contains also checks order, so amy must come before zed even though zed was added to the
        // group first.
        mvc.perform(get("/reviewers").param("workarea", WorkflowFixtures.workarea(project))).andExpect(status().isOk())
            .andExpect(jsonPath("$.success").value(true)).andExpect(jsonPath("$.authorized").value(true))
            .andExpect(jsonPath("$.data[*].id", Matchers.contains(amy, zed)));
    }

    @Test
    void withoutWorkareaTheDefaultReviewers() throws Exception {
        // With no workarea parameter, the answer lists iwmaster and then root, in that order.
        mvc.perform(get("/reviewers")).andExpect(status().isOk())
            .andExpect(jsonPath("$.data[*].id", Matchers.contains("iwmaster", "root")));
    }

    /** A workarea with no group is an error; an unknown workarea gives an empty answer. */
    @Test
    void workareaWithoutGroupOrUnknown() throws Exception {
        String project = createProject();
        // createProject ties no group to the project, which yields a 500 carrying the reviewers
        // error key.
        mvc.perform(get("/reviewers").param("workarea", WorkflowFixtures.workarea(project)))
            .andExpect(status().isInternalServerError()).andExpect(jsonPath("$.messages[0]").value("Service.Reviewers.View.Error"));
        // The workarea of a project that was never created answers 200 with success false and an
        // empty data array.
        mvc.perform(get("/reviewers").param("workarea", WorkflowFixtures.workarea(uniqueName("none"))))
            .andExpect(status().isOk()).andExpect(jsonPath("$.success").value(false)).andExpect(jsonPath("$.data.length()").value(0));
    }
}
