/*
 * Exercises the csFileTree endpoints against a new project for each test. Setup stores rule files
 * under the project's resource folders, and each test lists one kind of rule through MockMvc and
 * checks the text of the JSON nodes. The fields hold the project name, the endpoint base and the
 * resource folder path, and every test builds its requests from them. A listing keeps only files
 * of the asked kind, and the actions listing nests files under their folder nodes. A vpath that
 * names a file lists the folder that holds it.
 */
package com.hp.wcm.wcmservice.controller;

import static com.hp.wcm.wcmservice.controller.AssetFixture.siteWithTemplate;
import static com.hp.wcm.wcmservice.controller.AssetFixture.upload;
import static com.hp.wcm.wcmservice.controller.AssetFixture.wa;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.empty;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CSFileTreeControllerTest extends WebAppTest {

    private String project;
    /**
     * Endpoint base built from the project name, so project p1 gives /projects/p1/csFileTree; each
     * test appends the kind of rule it lists.
     */
    private String tree;
    private String resources;

    /** Rule files of each kind, and a file of none, in the project's resource folders. */
    @BeforeEach
    void rules() throws Exception {
        project = createProject();
        tree = "/projects/" + project + "/csFileTree";
        // vpath prefix of the resource folders inside the project's work area; tests append a
        // folder, so the segments test reads resources + /segments.
        resources = wa(project) + "/iwov-resources";
        upload(mvc, project, "/iwov-resources/segments", "s1.segment", "<segment/>");
        // This file has no rule extension, and the segment listing must leave it out, so contains
        // sees only s1.segment.
        upload(mvc, project, "/iwov-resources/segments", "notes.txt", "x");
        upload(mvc, project, "/iwov-resources/conditions", "c1.conditions", "<conditions/>");
        // Stored one folder deep so the actions tree shows a folder node that holds the file as
        // its child.
        upload(mvc, project, "/iwov-resources/actions/group", "a1.actions", "<actions/>");
    }

    @Test
    void segmentsListsTheSegmentFiles() throws Exception {
        mvc.perform(get(tree + "/segments").param("vpath", resources + "/segments")).andExpect(status().isOk())
            .andExpect(jsonPath("$[*].text", contains("s1.segment")));
    }

    @Test
    void segmentsOfASiteKeepOnlyItsEnabledSegments() throws Exception {
        // With a site in place and projectID and siteID passed, the listing is cut down to the
        // site's enabled segments, which here leaves none.
        siteWithTemplate(mvc, project);
        mvc.perform(get(tree + "/segments").param("vpath", resources + "/segments").param("projectID", project)
            .param("siteID", "site1")).andExpect(status().isOk()).andExpect(jsonPath("$", empty()));
    }

    @Test
    void conditionsListsTheConditionFiles() throws Exception {
        mvc.perform(get(tree + "/conditions").param("vpath", resources + "/conditions")).andExpect(status().isOk())
            .andExpect(jsonPath("$[*].text", contains("c1.conditions")));
    }

    @Test
    void actionsListsTheActionFoldersAndFiles() throws Exception {
        mvc.perform(get(tree + "/actions").param("vpath", resources + "/actions")).andExpect(status().isOk())
            .andExpect(jsonPath("$[0].text").value("group"))
            .andExpect(jsonPath("$[0].childNodes[*].text", contains("a1.actions")));
    }

    @Test
    void aFileVpathListsTheFolderThatHoldsIt() throws Exception {
        // A vpath ending in a file name is widened to its parent folder and gives the same list as
        // the folder itself.
        mvc.perform(get(tree + "/conditions").param("vpath", resources + "/conditions/c1.conditions")).andExpect(status().isOk())
            .andExpect(jsonPath("$[*].text", contains("c1.conditions")));
        // A folder that does not exist gives HTTP 200 with an empty array, not an error.
        mvc.perform(get(tree + "/conditions").param("vpath", resources + "/none")).andExpect(status().isOk())
            .andExpect(jsonPath("$", empty()));
    }
}
