/*
 * Tests the form endpoints of a project: creating a form from JSON form data, reading it back,
 * listing, updating, checking name uniqueness, preview, rendering frameworks, and assigning forms
 * of the global project to other projects. formData builds one form with a single email item whose
 * label varies, and create posts it with that label also given as a localizable field. The form
 * lands at iwov-resources/forms/<name>/<name>.form. Tagged projects are passed as one string in
 * which each project name ends with a semicolon.
 */
package com.hp.wcm.wcmservice.controller;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.not;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.ResultActions;

class EUFormControllerTest extends WebAppTest {

    private static String formData(String label) {
        // The item's label is the only part that varies; tests read it back through asJson to see
        // which write took effect.
        return "{\"name\":\"f\",\"rootContainer\":{\"ecenabled\":false,\"additionalAttribute\":\"\",\"layout\":\"vertical\","
            + "\"action\":\"/submit\",\"islivesite\":false,\"itemOrContainer\":[{\"elementType\":\"Item\",\"name\":\"email\","
            + "\"label\":\"" + label + "\",\"pathid\":\"email\",\"text\":{\"hinttext\":\"you@example.com\"}}]}}";
    }

    private ResultActions create(String project, String form, String label, String taggedProjects) throws Exception {
        // An empty folderPath on create puts the form in a folder named after formName, which is
        // why later calls pass the form name as folderPath.
        return mvc.perform(post("/projects/" + project + "/euforms/createEUForm").param("formData", formData(label))
            .param("formName", form).param("folderPath", "").param("localizableFields", "{\"email.label\":\"" + label + "\"}")
            .param("taggedProjects", taggedProjects));
    }

    private ResultActions asJson(String project, String form) throws Exception {
        // fromStaging false asks for the workarea copy, where the form was just written.
        return mvc.perform(post("/projects/" + project + "/euforms/getEUFormAsJson").param("formName", form)
            .param("folderPath", form).param("fromStaging", "false"));
    }

    private ResultActions list(String project, String request) throws Exception {
        return mvc.perform(post("/projects/" + project + "/euforms/getEUForms").contentType(MediaType.APPLICATION_JSON)
            .content(request));
    }

    @Test
    void createdFormIsReadBack() throws Exception {
        String project = createProject();
        create(project, "contact", "E-mail", "").andExpect(status().isOk()).andExpect(jsonPath("$.status").value("SUCCESS"));
        asJson(project, "contact").andExpect(status().isOk())
            .andExpect(jsonPath("$.formdata.rootContainer.itemOrContainer[0].label").value("E-mail"))
            .andExpect(jsonPath("$.formdata.rootContainer.itemOrContainer[0].text.hinttext").value("you@example.com"));
    }

    @Test
    void formsOfTheProjectAreListed() throws Exception {
        String project = createProject();
        create(project, "contact", "E-mail", "");
        // recursive searches the forms folder tree, where the one created form is found.
        list(project, "{\"recursive\":true}").andExpect(status().isOk()).andExpect(jsonPath("$.totalCount").value(1))
            .andExpect(jsonPath("$.items[0].workareaRelativePath").value("iwov-resources/forms/contact/contact.form"));
    }

    @Test
    void updatedFormIsReadBack() throws Exception {
        String project = createProject();
        create(project, "contact", "E-mail", "");
        mvc.perform(post("/projects/" + project + "/euforms/updateEUForm").param("formData", formData("Mail"))
            .param("formName", "contact").param("folderPath", "contact").param("localizableFields", "{\"email.label\":\"Mail\"}"))
            .andExpect(status().isOk()).andExpect(jsonPath("$.status").value("SUCCESS"));
        asJson(project, "contact").andExpect(jsonPath("$.formdata.rootContainer.itemOrContainer[0].label").value("Mail"));
    }

    @Test
    void globalFormKnowsItsAssignedProjects() throws Exception {
        String global = AppFixtures.globalProject(mvc);
        String project = createProject();
        String form = uniqueName("shared");
        // The trailing semicolon is part of the stored value and comes back unchanged.
        create(global, form, "E-mail", project + ";").andExpect(jsonPath("$.status").value("SUCCESS"));
        mvc.perform(post("/projects/" + global + "/euforms/getEUFormAssignedProjects").param("formName", form)
            .param("folderPath", form)).andExpect(status().isOk()).andExpect(jsonPath("$.taggedProjects").value(project + ";"));
    }

    @Test
    void assignedProjectsOfAGlobalFormAreUpdated() throws Exception {
        String global = AppFixtures.globalProject(mvc);
        String first = createProject();
        String second = createProject();
        String form = uniqueName("shared");
        create(global, form, "E-mail", first + ";");
        // The full new list is sent, first included, and it is read back exactly as sent.
        mvc.perform(post("/projects/" + global + "/euforms/updateEUFormAssignedProjects").param("formName", form)
            .param("folderPath", form).param("taggedProjects", first + ";" + second + ";"))
            .andExpect(status().isOk()).andExpect(jsonPath("$.status").value("SUCCESS"));
        mvc.perform(post("/projects/" + global + "/euforms/getEUFormAssignedProjects").param("formName", form)
            .param("folderPath", form)).andExpect(jsonPath("$.taggedProjects").value(first + ";" + second + ";"));
    }

    @Test
    void nameIsUniqueUntilTheFormExists() throws Exception {
        String project = createProject();
        String unique = "/projects/" + project + "/euforms/uniquename";
        // Before the form exists the name is free; afterwards the same name and folder are taken.
        mvc.perform(get(unique).param("formName", "contact").param("folderPath", "contact")).andExpect(status().isOk())
            .andExpect(jsonPath("$.unique").value(true));
        create(project, "contact", "E-mail", "");
        mvc.perform(get(unique).param("formName", "contact").param("folderPath", "contact"))
            .andExpect(jsonPath("$.unique").value(false));
    }

    @Test
    void renderingFrameworksAreThoseOfTheConfiguredLayouts() throws Exception {
        AppFixtures.installPageTypes();
        mvc.perform(get("/projects/" + createProject() + "/euforms/renderingFrameworkInfo")).andExpect(status().isOk())
            .andExpect(jsonPath("$[?(@.id == 'embedded-12')].frameworkPath[0]").value("grid/fw.css"))
            .andExpect(jsonPath("$[*].id", not(hasItem("plain"))));
    }

    @Test
    void previewPointsAtTheFormFile() throws Exception {
        String project = createProject();
        create(project, "contact", "E-mail", "");
        mvc.perform(post("/projects/" + project + "/euforms/euformPreview").param("formName", "contact")
            .param("folderPath", "contact")).andExpect(status().isOk())
            .andExpect(jsonPath("$.previewURL[0]", containsString("/" + project + "/WORKAREA/default/iwov-resources/forms/contact/contact.form")));
    }

    @Test
    void globalFormsAreListedOnlyForTheirProjectsAndAssignmentIsGlobalOnly() throws Exception {
        String global = AppFixtures.globalProject(mvc);
        String tagged = createProject();
        String other = createProject();
        String form = uniqueName("shared");
        create(global, form, "E-mail", tagged + ";");
        // isGlobal asks for the global project's forms too; limit 1000 keeps the shared form on
        // the first page among the others the global project may hold.
        String request = "{\"recursive\":true,\"isGlobal\":true,\"limit\":1000}";
        list(tagged, request).andExpect(jsonPath("$.items[*].name", hasItem(form + ".form")));
        // A project that is not in the tag list does not see the form.
        list(other, request).andExpect(jsonPath("$.items[*].name", not(hasItem(form + ".form"))));
        create(other, "local", "E-mail", "");
        // Asking a project that is not global for its assigned projects is an error, even for its
        // own form.
        mvc.perform(post("/projects/" + other + "/euforms/getEUFormAssignedProjects").param("formName", "local")
            .param("folderPath", "local")).andExpect(status().isInternalServerError())
            .andExpect(jsonPath("$.messages[0]").value("service.euform.Errors.getAssignedProjects"));
    }

    @Test
    void missingFormsAndBadDataAreErrors() throws Exception {
        String project = createProject();
        asJson(project, "nothing").andExpect(status().isInternalServerError())
            .andExpect(jsonPath("$.messages[0]").value("Service.euform.Errors.FormFileNotExist"));
        // Form data without a rootContainer cannot be created.
        mvc.perform(post("/projects/" + project + "/euforms/createEUForm").param("formData", "{\"name\":\"f\"}")
            .param("formName", "broken").param("folderPath", "").param("localizableFields", "{}"))
            .andExpect(status().isInternalServerError()).andExpect(jsonPath("$.messages[0]").value("Service.euform.Errors.createform"));
        // The failed create left nothing behind, so the name is still free.
        mvc.perform(get("/projects/" + project + "/euforms/uniquename").param("formName", "broken").param("folderPath", "broken"))
            .andExpect(jsonPath("$.unique").value(true));
    }

    @Test
    void creatingAndPreviewingNeedTheCreateRight() throws Exception {
        String project = createProject();
        create(project, "contact", "E-mail", "");
        // wcm.user sets the caller for the following requests; it is cleared in finally so later
        // tests do not run as this visitor.
        System.setProperty("wcm.user", uniqueName("visitor"));
        try {
            create(project, "other", "E-mail", "").andExpect(status().isForbidden());
            mvc.perform(post("/projects/" + project + "/euforms/euformPreview").param("formName", "contact")
                .param("folderPath", "contact")).andExpect(status().isForbidden());
            // Reading stays allowed for the visitor; only creating and previewing need the create
            // right.
            asJson(project, "contact").andExpect(status().isOk());
        } finally {
            System.clearProperty("wcm.user");
        }
    }
}
