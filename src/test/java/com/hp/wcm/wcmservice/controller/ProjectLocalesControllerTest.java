/*
 * Checks the locale listing at /g11n/{project}/locales after saving locales through
 * /projects/{project}/savelocales/masterlocale/{locale}, whose body lists the other locales. The
 * listing puts the master locale first, then the saved ones in the order sent. It pages them by
 * offset and limit while totalCount keeps the full count.
 */
package com.hp.wcm.wcmservice.controller;

import static org.hamcrest.Matchers.contains;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;

class ProjectLocalesControllerTest extends WebAppTest {

    /**
     * Makes a project whose master is en_US with fr_FR and de_DE beside it, three locales in all.
     */
    private String projectWithLocales() throws Exception {
        String project = createProject();
        mvc.perform(post("/projects/" + project + "/savelocales/masterlocale/en_US").contentType(MediaType.APPLICATION_JSON)
            .content("[\"fr_FR\",\"de_DE\"]")).andExpect(status().isOk());
        return project;
    }

    @Test
    void getLocalesListsTheMasterLocaleFirst() throws Exception {
        mvc.perform(get("/g11n/" + projectWithLocales() + "/locales")).andExpect(status().isOk())
            .andExpect(jsonPath("$.totalCount").value(3))
            .andExpect(jsonPath("$.items[*].id").value(contains("en_US", "fr_FR", "de_DE")))
            .andExpect(jsonPath("$.items[*].masterLocale").value(contains(true, false, false)));
    }

    @Test
    void getLocalesPagesTheLocalesOfProjectsThatHaveThem() throws Exception {
        // Offset 1 and limit 1 skip en_US and yield only fr_FR, while totalCount still reports 3.
        mvc.perform(get("/g11n/" + projectWithLocales() + "/locales").param("offset", "1").param("limit", "1"))
            .andExpect(jsonPath("$.totalCount").value(3)).andExpect(jsonPath("$.items[*].id").value(contains("fr_FR")));
        // A project with no saved locales answers an empty listing rather than an error.
        mvc.perform(get("/g11n/" + createProject() + "/locales")).andExpect(status().isOk())
            .andExpect(jsonPath("$.totalCount").value(0));
        // An unknown project answers 500 with the project-not-found key.
        mvc.perform(get("/g11n/" + uniqueName("nosuch") + "/locales")).andExpect(status().isInternalServerError())
            .andExpect(jsonPath("$.messages[0]").value("Service.ProjectNotFound"));
    }
}
