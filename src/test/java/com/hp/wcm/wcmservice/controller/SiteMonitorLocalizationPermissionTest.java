/*
 * Asks GET /projects/{projectId}/permissions about one operation and checks the verdict returned
 * in the body. The tests take away, one at a time, each thing the verdict rests on: locales saved
 * on the project, a site named master, and a role on the project's branch. The permission helper
 * sends the request as a given user through a request post-processor and checks that operationId
 * is echoed. masterSite creates the master site with locale en_US.
 */
package com.hp.wcm.wcmservice.controller;

import static com.hp.wcm.wcmservice.controller.LocalizationFixtures.as;
import static com.hp.wcm.wcmservice.controller.LocalizationFixtures.grant;
import static com.hp.wcm.wcmservice.controller.LocalizationFixtures.saveLocales;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.RequestPostProcessor;

/** The checker of item.site.page.monitorLocalization, asked through GET /projects/{projectId}/permissions. */
class SiteMonitorLocalizationPermissionTest extends WebAppTest {

    private static final String OPERATION = "item.site.page.monitorLocalization";

    /**
     * Every call expects 200, even when the answer is NEVER_ALLOWED, because the verdict is
     * carried in the body.
     */
    private ResultActions permission(String project, RequestPostProcessor user) throws Exception {
        return mvc.perform(get("/projects/" + project + "/permissions").param("operationId", OPERATION).with(user))
            .andExpect(status().isOk()).andExpect(jsonPath("$.operationId").value(OPERATION));
    }

    private void masterSite(String project) throws Exception {
        // The site is named master, and its locale en_US is one of the locales saved on the
        // globalized project.
        mvc.perform(post("/projects/" + project + "/sites/newSite").contentType(MediaType.APPLICATION_JSON)
            .content("{\"name\":\"master\",\"locale\":\"en_US\",\"server\":\"localhost\",\"domain\":\"example.com\"}"))
            .andExpect(status().isOk());
    }

    @Test
    void allowedOnAGlobalizedProjectWithAMasterSite() throws Exception {
        String project = createProject();
        // Two saved locales plus the master site are enough for admin to be allowed.
        saveLocales(mvc, project, "en_US", "fr_FR");
        masterSite(project);
        permission(project, as("admin")).andExpect(jsonPath("$.permission").value("ALLOWED"));
    }

    @Test
    void deniedWithoutGlobalizationAMasterSiteOrTheRoleOnTheProject() throws Exception {
        String notGlobalized = createProject();
        masterSite(notGlobalized);
        // Without locales, a master site alone is not enough.
        permission(notGlobalized, as("admin")).andExpect(jsonPath("$.permission").value("NEVER_ALLOWED"));

        String project = createProject();
        saveLocales(mvc, project, "en_US", "fr_FR");
        // Locales without a master site are not enough either.
        permission(project, as("admin")).andExpect(jsonPath("$.permission").value("NEVER_ALLOWED"));

        masterSite(project);
        String user = uniqueName("user");
        // Once both exist, a fresh user is still refused until granted the author role on the
        // branch /default/main/{project}.
        permission(project, as(user)).andExpect(jsonPath("$.permission").value("NEVER_ALLOWED"));
        grant(user, "/default/main/" + project, "author");
        permission(project, as(user)).andExpect(jsonPath("$.permission").value("ALLOWED"));
    }
}
