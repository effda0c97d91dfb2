/*
 * Drives the verbalization endpoints under /projects/{project}/rules/verbalization/. These turn
 * JSON condition and action trees into English text, save them as .conditions and .actions files
 * in the project's workarea, and read them back for editing. Each test creates its own project
 * first, so the names saved there cannot collide with another test's. The two save helpers have to
 * run before the edit, duplicate and error tests, which expect the file at folder/name plus the
 * extension. Failures come back as an insertError key or, for an edit that cannot load, in the
 * errorJson request attribute.
 */
package com.hp.wcm.wcmservice.controller;

import static com.hp.wcm.wcmservice.controller.TargetingFixtures.workarea;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.request;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.Test;
import org.springframework.test.web.servlet.MvcResult;

class VerbalizationControllerTest extends WebAppTest {

    /**
     * A single comparison condition; every endpoint here verbalizes it as "age is at least 18", so
     * ">=" reads as "is at least".
     */
    private static final String ADULT = "{\"attribute\":\"age\",\"operator\":\">=\",\"value\":18}";
    /**
     * A list holding one show action; it is verbalized as show banner "summer", and createAction
     * echoes it back unchanged.
     */
    private static final String SHOW = "[{\"type\":\"show\",\"banner\":\"summer\"}]";

    /**
     * Each endpoint name is appended to this prefix, so the trailing slash is needed.
     */
    private String base(String project) {
        return "/projects/" + project + "/rules/verbalization/";
    }

    /**
     * Saves ADULT in create mode into the workarea's conditions folder, where the later tests
     * expect it as name plus ".conditions". The response carries the verbalization of what was
     * saved.
     */
    private void saveCondition(String project, String name) throws Exception {
        mvc.perform(post(base(project) + "saveCondition").param("vpath", workarea(project) + "/iwov-resources/conditions")
            .param("name", name).param("editMode", "create").param("conditions", ADULT))
            .andExpect(status().isOk()).andExpect(jsonPath("$.verbalization").value("age is at least 18"));
    }

    /**
     * Saves SHOW as a new action; a successful save answers with an empty JSON object, while a
     * failed one answers with an insertError key.
     */
    private void saveAction(String project, String name) throws Exception {
        mvc.perform(post(base(project) + "saveAction").param("vpath", workarea(project) + "/iwov-resources/actions")
            .param("name", name).param("editMode", "create").param("actions", SHOW))
            .andExpect(status().isOk()).andExpect(content().string("{}"));
    }

    @Test
    void createStartsAConditionAndEchoesTheVpath() throws Exception {
        String project = createProject();
        // The vpath given here is not a real file; create only echoes it back, so any string
        // works.
        mvc.perform(post(base(project) + "create").param("vpath", "x/y").param("conditions", ADULT))
            .andExpect(status().isOk()).andExpect(jsonPath("$.editMode").value("create"))
            .andExpect(jsonPath("$.verbalization").value("age is at least 18")).andExpect(jsonPath("$.vpath").value("x/y"));
    }

    @Test
    void verbalizationPutsConditionsIntoWords() throws Exception {
        String project = createProject();
        // An "or" node joins its children's verbalizations with "or", and an "in" operator lists
        // its values quoted and also joined by "or".
        mvc.perform(post(base(project) + "verbalization")
            .param("conditions", "{\"operator\":\"or\",\"conditions\":[" + ADULT + ",{\"attribute\":\"country\",\"operator\":\"in\",\"value\":[\"FR\",\"DE\"]}]}"))
            .andExpect(status().isOk())
            .andExpect(jsonPath("$.verbalization").value("age is at least 18 or country is one of \"FR\" or \"DE\""));
    }

    @Test
    void verbalizationListsTheViolationsOfAnIncompleteCondition() throws Exception {
        String project = createProject();
        // A comparison with no value is not verbalized: the response lists a violation message and
        // leaves out the verbalization field.
        mvc.perform(post(base(project) + "verbalization").param("conditions", "{\"attribute\":\"age\",\"operator\":\">\"}"))
            .andExpect(jsonPath("$.violations[0]").value("The condition on age has no value"))
            .andExpect(jsonPath("$.verbalization").doesNotExist());
    }

    @Test
    void savedConditionIsReadBackByEditCondition() throws Exception {
        String project = createProject();
        saveCondition(project, "adult");
        String vpath = workarea(project) + "/iwov-resources/conditions/adult.conditions";
        // editCondition takes both the full vpath and the path relative to the workarea; in the
        // default edit mode the response echoes the full vpath.
        mvc.perform(post(base(project) + "editCondition").param("vpath", vpath)
            .param("relativeVPath", "iwov-resources/conditions/adult.conditions")).andExpect(status().isOk())
            .andExpect(jsonPath("$.vpath").value(vpath)).andExpect(jsonPath("$.editMode").value("edit"))
            .andExpect(jsonPath("$.verbalization").value("age is at least 18"));
    }

    @Test
    void createActionStartsAnAction() throws Exception {
        String project = createProject();
        mvc.perform(post(base(project) + "createAction").param("vpath", "a/b").param("actions", SHOW))
            .andExpect(status().isOk()).andExpect(jsonPath("$.actions").value(SHOW))
            .andExpect(jsonPath("$.verbalization").value("show banner \"summer\"")).andExpect(jsonPath("$.vpath").value("a/b"));
    }

    @Test
    void savedActionIsReadBackByEditAction() throws Exception {
        String project = createProject();
        saveAction(project, "show");
        // The action file is named after the save's name parameter, so saving "show" gives
        // show.actions.
        mvc.perform(post(base(project) + "editAction").param("vpath", workarea(project) + "/iwov-resources/actions/show.actions"))
            .andExpect(status().isOk()).andExpect(jsonPath("$.actions", Matchers.containsString("\"summer\"")))
            .andExpect(jsonPath("$.verbalization").value("show banner \"summer\""));
    }

    @Test
    void duplicatesAndUnreadableFilesGiveTheirErrors() throws Exception {
        String project = createProject();
        saveCondition(project, "adult");
        saveAction(project, "show");
        // Saving the same name again in create mode is refused with a duplicate-name key; only the
        // body is checked, not the status.
        mvc.perform(post(base(project) + "saveAction").param("vpath", workarea(project) + "/iwov-resources/actions")
            .param("name", "show").param("editMode", "create").param("actions", SHOW))
            .andExpect(jsonPath("$.insertError").value("Actions.Error.Create.DuplicateName"));
        // With no editMode and an actions value that is not JSON, the save fails with the generic
        // save key rather than a duplicate error.
        mvc.perform(post(base(project) + "saveAction").param("vpath", workarea(project) + "/iwov-resources/actions")
            .param("name", "other").param("actions", "not json"))
            .andExpect(jsonPath("$.insertError").value("Actions.Error.Save"));
        // Conditions have their own duplicate key, separate from the one for actions.
        mvc.perform(post(base(project) + "saveCondition").param("vpath", workarea(project) + "/iwov-resources/conditions")
            .param("name", "adult").param("editMode", "create").param("conditions", ADULT))
            .andExpect(jsonPath("$.insertError").value("Conditions.Error.Create.DuplicateName"));
        // An edit that cannot load writes nothing and leaves the error for the page in errorJson.
        MvcResult result = mvc.perform(post(base(project) + "editCondition")
            .param("vpath", workarea(project) + "/iwov-resources/conditions/none.conditions")
            .param("relativeVPath", "iwov-resources/conditions/none.conditions"))
            .andExpect(status().isOk()).andExpect(request().attribute("errorJson",
                Matchers.containsString("Conditions.Error.Load"))).andReturn();
        assertEquals("", result.getResponse().getContentAsString());
    }

    @Test
    void duplicateModeEchoesTheFolderOfTheCondition() throws Exception {
        String project = createProject();
        saveCondition(project, "adult");
        String vpath = workarea(project) + "/iwov-resources/conditions/adult.conditions";
        // In duplicate mode the echoed vpath is the folder that holds the condition, with the file
        // name dropped: .../conditions/adult.conditions gives .../conditions.
        mvc.perform(post(base(project) + "editCondition").param("vpath", vpath).param("editMode", "duplicate")
            .param("relativeVPath", "iwov-resources/conditions/adult.conditions"))
            .andExpect(jsonPath("$.vpath").value(workarea(project) + "/iwov-resources/conditions"))
            .andExpect(jsonPath("$.editMode").value("duplicate"));
    }
}
