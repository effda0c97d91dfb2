/*
 * Exercises the rules provider listing over HTTP. Each test creates a fresh project and stores
 * segment rules under its workarea through saveRule. It then asks GET
 * /projects/{project}/rules/provider/get to list the folder named by vpath, or the subfolder named
 * by parent. The assertions read the JSON array of entries by name, id, leaf and provider.
 */
package com.hp.wcm.wcmservice.controller;

import static com.hp.wcm.wcmservice.controller.TargetingFixtures.saveRule;
import static com.hp.wcm.wcmservice.controller.TargetingFixtures.workarea;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.Test;

class ProviderControllerTest extends WebAppTest {

    /**
     * A minimal rule with one age condition and no actions; the listing tests only need the files
     * to exist, so the content itself is never checked.
     */
    private static final String RULE = "{\"conditions\":{\"attribute\":\"age\",\"operator\":\">\",\"value\":30},\"actions\":[]}";

    @Test
    void getListsTheEntriesOfTheFolder() throws Exception {
        String project = createProject();
        // Two rules, one directly in the folder and one a level deeper, so the listing shows one
        // file and the folder gold, not top.segment itself.
        saveRule(mvc, project, "iwov-resources/segments/vip.segment", RULE);
        saveRule(mvc, project, "iwov-resources/segments/gold/top.segment", RULE);
        // gold comes back as a non-leaf entry, and entries carry the provider name that was passed
        // as the name parameter.
        mvc.perform(get("/projects/" + project + "/rules/provider/get").param("name", "segments")
            .param("vpath", workarea(project) + "/iwov-resources/segments")).andExpect(status().isOk())
            .andExpect(jsonPath("$[*].name").value(Matchers.containsInAnyOrder("vip.segment", "gold")))
            .andExpect(jsonPath("$[?(@.name == 'gold')].leaf").value(Matchers.contains(false)))
            .andExpect(jsonPath("$[?(@.name == 'vip.segment')].provider").value(Matchers.contains("segments")));
    }

    @Test
    void parentNamesTheSubFolderToListAndAMissingFolderListsNothing() throws Exception {
        String project = createProject();
        saveRule(mvc, project, "iwov-resources/segments/gold/top.segment", RULE);
        // With parent set, the gold subfolder is listed instead of the vpath folder, so the only
        // id is the rule's workarea-relative path.
        mvc.perform(get("/projects/" + project + "/rules/provider/get").param("name", "segments")
            .param("vpath", workarea(project) + "/iwov-resources/segments").param("parent", "iwov-resources/segments/gold"))
            .andExpect(jsonPath("$[*].id").value(Matchers.contains("iwov-resources/segments/gold/top.segment")));
        // A vpath under a folder that does not exist still answers 200, with an empty JSON array
        // rather than an error.
        mvc.perform(get("/projects/" + project + "/rules/provider/get").param("name", "segments")
            .param("vpath", workarea(project) + "/none")).andExpect(status().isOk()).andExpect(content().string("[]"));
    }
}
