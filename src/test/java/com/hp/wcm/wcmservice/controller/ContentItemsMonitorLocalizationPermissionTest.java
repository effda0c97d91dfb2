/*
 * Asks the permissions endpoint whether the content items localization monitor operation is
 * allowed, and checks the verdict under three conditions: the project has locales saved, a file
 * exists in the category folder templatedata/items, and the user holds a role on the project
 * branch. The templating.cfg is swapped once for the whole class so that it offers only the items
 * category, and it is put back after all tests. For that reason the static saved value must be set
 * in BeforeAll before any test asks for a permission.
 */
package com.hp.wcm.wcmservice.controller;

import static com.hp.wcm.wcmservice.controller.LocalizationFixtures.as;
import static com.hp.wcm.wcmservice.controller.LocalizationFixtures.grant;
import static com.hp.wcm.wcmservice.controller.LocalizationFixtures.saveLocales;
import static com.hp.wcm.wcmservice.controller.LocalizationFixtures.templatingCfg;
import static com.hp.wcm.wcmservice.controller.LocalizationFixtures.upload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.RequestPostProcessor;

/**
 * The checker of item.asset.contentItems.monitorLocalization, asked through GET /projects/{projectId}/permissions,
 * with a templating.cfg that offers the category items.
 */
class ContentItemsMonitorLocalizationPermissionTest extends WebAppTest {

    private static final String OPERATION = "item.asset.contentItems.monitorLocalization";

    /** The templating.cfg that was there before this class. */
    private static String saved;

    @BeforeAll
    static void offerCategory() throws Exception {
        // templatingCfg returns the earlier content, which restore writes back so that other test
        // classes do not see this configuration.
        saved = templatingCfg("<templating prune-missing-files=\"true\"><category name=\"items\"/></templating>");
    }

    @AfterAll
    static void restore() throws Exception {
        templatingCfg(saved);
    }

    private ResultActions permission(String project, RequestPostProcessor user) throws Exception {
        // Every call must answer 200 and echo the operation id; the verdict itself is read from
        // $.permission by the callers.
        return mvc.perform(get("/projects/" + project + "/permissions").param("operationId", OPERATION).with(user))
            .andExpect(status().isOk()).andExpect(jsonPath("$.operationId").value(OPERATION));
    }

    /** Puts a content item in the category's folder of the workarea. */
    private void contentItem(String project) throws Exception {
        upload(mvc, project, "templatedata/items", "item.xml", "<item/>");
    }

    @Test
    void allowedOnAGlobalizedProjectWithContentItemCategories() throws Exception {
        String project = createProject();
        // Two locales make the project globalized; without saveLocales the same steps give
        // NEVER_ALLOWED, as the next test shows.
        saveLocales(mvc, project, "en_US", "fr_FR");
        contentItem(project);
        permission(project, as("admin")).andExpect(jsonPath("$.permission").value("ALLOWED"));
    }

    @Test
    void deniedWithoutGlobalizationACategoryFolderOrTheRoleOnTheProject() throws Exception {
        String notGlobalized = createProject();
        contentItem(notGlobalized);
        // Not globalized: an item in the category folder is not enough on its own.
        permission(notGlobalized, as("admin")).andExpect(jsonPath("$.permission").value("NEVER_ALLOWED"));

        String project = createProject();
        saveLocales(mvc, project, "en_US", "fr_FR");
        // Globalized, but with no item in the category folder yet.
        permission(project, as("admin")).andExpect(jsonPath("$.permission").value("NEVER_ALLOWED"));

        contentItem(project);
        String user = uniqueName("user");
        // A fresh user holds no role on the branch yet, so even with locales and an item the
        // answer is NEVER_ALLOWED.
        permission(project, as(user)).andExpect(jsonPath("$.permission").value("NEVER_ALLOWED"));
        // The author role on the project branch is the only thing that changes between this check
        // and the next, and it turns the verdict to ALLOWED.
        grant(user, "/default/main/" + project, "author");
        permission(project, as(user)).andExpect(jsonPath("$.permission").value("ALLOWED"));
    }
}
