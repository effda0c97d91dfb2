/*
 * Drives the rule endpoints under /projects/{project}/site/rule: save, load and getDescription,
 * each addressed by a workarea vpath. Rules go in as JSON in the json parameter. They come back
 * parsed under rule, or rendered as an English sentence under description. Most failures answer
 * with a message key in insertError rather than an HTTP error; the missing-right case answers 403.
 * Tests that load or describe a rule first store it through saveRule.
 */
package com.hp.wcm.wcmservice.controller;

import static com.hp.wcm.wcmservice.controller.TargetingFixtures.saveRule;
import static com.hp.wcm.wcmservice.controller.TargetingFixtures.workarea;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.Test;

class RuleControllerTest extends WebAppTest {

    /**
     * A nested rule: an and group holding one age condition, plus one action that shows the gold
     * banner. The > operator is rendered as "greater than 30" in the expected description.
     */
    private static final String RULE =
        "{\"conditions\":{\"operator\":\"and\",\"conditions\":[{\"attribute\":\"age\",\"operator\":\">\",\"value\":30}]},"
            + "\"actions\":[{\"type\":\"show\",\"banner\":\"gold\"}]}";

    @Test
    void savedRuleIsDescribed() throws Exception {
        String project = createProject();
        String vpath = workarea(project) + "/iwov-resources/segments/vip.segment";
        // editMode create marks the save as a new file; the answer echoes the vpath and gives the
        // rendered description.
        mvc.perform(post("/projects/" + project + "/site/rule/save").param("vpath", vpath).param("editMode", "create")
            .param("json", RULE)).andExpect(status().isOk())
            .andExpect(jsonPath("$.vpath").value(vpath))
            .andExpect(jsonPath("$.description").value("If age is greater than 30, then show banner \"gold\"."));
    }

    @Test
    void loadGivesTheSavedRule() throws Exception {
        String project = createProject();
        saveRule(mvc, project, "iwov-resources/segments/vip.segment", RULE);
        // ruleType is echoed back, and the stored JSON keeps its nesting, so
        // conditions.conditions[0] reaches the inner age condition.
        mvc.perform(post("/projects/" + project + "/site/rule/load").param("ruleType", "segment")
            .param("vpath", workarea(project) + "/iwov-resources/segments/vip.segment")).andExpect(status().isOk())
            .andExpect(jsonPath("$.ruleType").value("segment"))
            .andExpect(jsonPath("$.rule.conditions.conditions[0].attribute").value("age"))
            .andExpect(jsonPath("$.rule.actions[0].banner").value("gold"));
    }

    @Test
    void getDescriptionDescribesTheStoredRule() throws Exception {
        String project = createProject();
        saveRule(mvc, project, "iwov-resources/segments/vip.segment", RULE);
        // getDescription reads the saved file rather than a request body, yet must give the same
        // sentence that save returned.
        mvc.perform(post("/projects/" + project + "/site/rule/getDescription")
            .param("vpath", workarea(project) + "/iwov-resources/segments/vip.segment")).andExpect(status().isOk())
            .andExpect(jsonPath("$.description").value("If age is greater than 30, then show banner \"gold\"."));
    }

    @Test
    void badRulesAndMissingFilesAnswerTheirErrors() throws Exception {
        String project = createProject();
        String vpath = workarea(project) + "/iwov-resources/segments/vip.segment";
        saveRule(mvc, project, "iwov-resources/segments/vip.segment", RULE);
        // saveRule has already created this file, so creating it again is refused with the
        // duplicate-name key.
        mvc.perform(post("/projects/" + project + "/site/rule/save").param("vpath", vpath).param("editMode", "create")
            .param("json", RULE)).andExpect(jsonPath("$.insertError").value("Rule.Error.Create.DuplicateName"));
        // Here the json parameter is not JSON, which gives the invalid-rule key.
        mvc.perform(post("/projects/" + project + "/site/rule/save").param("vpath", vpath).param("json", "not json"))
            .andExpect(jsonPath("$.insertError").value("Rule.Error.InvalidRule"));
        // A vpath with no file behind it gives the same load key from both load and
        // getDescription.
        mvc.perform(post("/projects/" + project + "/site/rule/load").param("vpath", vpath + ".missing"))
            .andExpect(jsonPath("$.insertError").value("Rule.Error.Load"));
        mvc.perform(post("/projects/" + project + "/site/rule/getDescription").param("vpath", vpath + ".missing"))
            .andExpect(jsonPath("$.insertError").value("Rule.Error.Load"));
    }

    @Test
    void savingNeedsTheTargetingRightWhileLoadingIsOpen() throws Exception {
        String project = createProject();
        String vpath = workarea(project) + "/iwov-resources/segments/vip.segment";
        saveRule(mvc, project, "iwov-resources/segments/vip.segment", RULE);
        // The wcm.user property makes the following requests run as a fresh user who has been
        // granted nothing on the project. The finally block clears the property so later tests are
        // not affected.
        System.setProperty("wcm.user", uniqueName("author"));
        try {
            // Saving needs the targeting right, which this user lacks, so the answer is 403.
            mvc.perform(post("/projects/" + project + "/site/rule/save").param("vpath", vpath).param("json", RULE))
                .andExpect(status().isForbidden());
            // Loading has no such check and still returns the stored rule.
            mvc.perform(post("/projects/" + project + "/site/rule/load").param("vpath", vpath))
                .andExpect(status().isOk()).andExpect(jsonPath("$.rule.actions[0].type").value("show"));
        } finally {
            System.clearProperty("wcm.user");
        }
    }
}
