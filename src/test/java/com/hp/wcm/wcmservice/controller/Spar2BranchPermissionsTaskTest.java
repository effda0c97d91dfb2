package com.hp.wcm.wcmservice.controller;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;

/** The Ant task com.hp.wcm.wcmservice.utils.Spar2BranchPermissionsTask, run from a build file. */
class Spar2BranchPermissionsTaskTest extends WebAppTest {

    @Test
    void setsTheWorkareaGroupAndTheBranchRoles() throws Exception {
        String project = createProject();
        String group = uniqueName("g5spargroup");
        String reviewer = uniqueName("g5reviewer");
        String author = uniqueName("g5author");
        WorkflowFixtures.addGroup(group, reviewer, author);
        WorkflowFixtures.runSparPermissions(project, group, "user:" + reviewer + ":reviewer", "User:" + author + ":author",
            "group:" + group + ":editor", "user:" + author + ":nosuchrole");
        mvc.perform(get("/projects")).andExpect(jsonPath("$.items[?(@.id == '" + project + "')].group").value(group));
        mvc.perform(get("/reviewers").param("workarea", WorkflowFixtures.workarea(project)))
            .andExpect(jsonPath("$.data[*].id", Matchers.contains(reviewer)));
    }

    /** A principal that is neither user nor group, or a missing branch, fails the build. */
    @Test
    void badEntriesFailTheBuild() throws Exception {
        String project = createProject();
        Assertions.assertThrows(org.apache.tools.ant.BuildException.class,
            () -> WorkflowFixtures.runSparPermissions(project, uniqueName("g5spargroup"), "role:x:reviewer"));
        Assertions.assertThrows(org.apache.tools.ant.BuildException.class,
            () -> WorkflowFixtures.runSparPermissions(uniqueName("g5nobranch"), uniqueName("g5spargroup")));
    }
}
