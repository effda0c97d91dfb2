package com.hp.wcm.wcmservice.controller;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import org.apache.tools.ant.BuildException;
import org.hamcrest.Matchers;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;

/** The Ant task com.hp.wcm.wcmservice.utils.Spar2BranchPermissionsTask, run from a build file. */
class Spar2BranchPermissionsTaskTest extends WebAppTest {

    /**
     * Run by Ant in a JVM of its own: the entries are kept in the store, where the service and a second run (given the
     * archive's name) find them.
     */
    @Test
    void setsTheWorkareaGroupAndTheBranchRoles() throws Exception {
        String project = createProject();
        String group = uniqueName("spargroup");
        String reviewer = uniqueName("reviewer");
        String author = uniqueName("author");
        WorkflowFixtures.addGroup(group, reviewer, author);
        WorkflowFixtures.runSparPermissions(project, group, "user:" + reviewer + ":reviewer", "User:" + author + ":author",
            "group:" + group + ":editor", "user:" + author + ":nosuchrole");
        mvc.perform(get("/projects")).andExpect(jsonPath("$.items[?(@.id == '" + project + "')].group").value(group));
        mvc.perform(get("/reviewers").param("workarea", WorkflowFixtures.workarea(project)))
            .andExpect(jsonPath("$.data[*].id", Matchers.contains(reviewer)));
        mvc.perform(get("/projects/" + project + "/permissions").param("operationId", "project.edit")
            .with(LocalizationFixtures.as(reviewer))).andExpect(jsonPath("$.permission").value("ALLOWED"));
        Assertions.assertTrue(WorkflowFixtures.runSparPermissions(project + ".spar", group, "user:" + reviewer + ":reviewer")
            .contains("The association already exists between principal '" + reviewer + "' and role 'reviewer'"));
    }

    /** A group or user that the settings do not name is reported missing and fails the build. */
    @Test
    void unknownGroupsAndUsersFailTheBuild() throws Exception {
        String project = createProject();
        String group = uniqueName("spargroup");
        WorkflowFixtures.addGroup(group, uniqueName("member"));
        String ghost = uniqueName("ghost");
        Assertions.assertTrue(Assertions.assertThrows(BuildException.class,
            () -> WorkflowFixtures.runSparPermissions(project, ghost)).getMessage()
            .contains("Failed to find group: '" + ghost + "'"));
        Assertions.assertTrue(Assertions.assertThrows(BuildException.class,
            () -> WorkflowFixtures.runSparPermissions(project, group, "user:" + ghost + ":reviewer")).getMessage()
            .contains("Failed to find the JSON-specified user '" + ghost + "'"));
    }

    /** A principal that is neither user nor group, or a missing branch, fails the build. */
    @Test
    void badEntriesFailTheBuild() throws Exception {
        String project = createProject();
        Assertions.assertThrows(BuildException.class,
            () -> WorkflowFixtures.runSparPermissions(project, uniqueName("spargroup"), "role:x:reviewer"));
        Assertions.assertThrows(BuildException.class,
            () -> WorkflowFixtures.runSparPermissions(uniqueName("nobranch"), uniqueName("spargroup")));
    }
}
