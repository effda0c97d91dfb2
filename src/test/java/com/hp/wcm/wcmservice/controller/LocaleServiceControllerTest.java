/*
 * Tests the locale service endpoints. They list countries and languages named in the caller's
 * locale and save a project's master and child locales. They tell which locales an asset can still
 * be localized into and create localized copies of files and forms. They also report service
 * failures as 500 with a message key, and enforce operation rights for another user. g11nProject
 * gives a fresh project with master en_US and children fr_FR and de_DE. Assets are referred to by
 * ids that VPathEncodeUtil builds from their workarea-relative paths.
 */
package com.hp.wcm.wcmservice.controller;

import static com.hp.wcm.wcmservice.controller.LocalizationFixtures.as;
import static com.hp.wcm.wcmservice.controller.LocalizationFixtures.saveLocales;
import static com.hp.wcm.wcmservice.controller.LocalizationFixtures.upload;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.endsWith;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.hasSize;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.ResultActions;

import com.hp.wcm.wcmservice.utils.VPathEncodeUtil;

class LocaleServiceControllerTest extends WebAppTest {

    /** A project with master en_US and child locales fr_FR and de_DE. */
    private String g11nProject() throws Exception {
        String project = createProject();
        saveLocales(mvc, project, "en_US", "fr_FR", "de_DE");
        return project;
    }

    /**
     * Posts one asset id and any number of locale ids. The answer carries a results array with one
     * entry per localized copy, holding its success flag, locale and vpath.
     */
    private ResultActions localize(String project, String assetId, String... locales) throws Exception {
        return mvc.perform(post("/projects/" + project + "/localizeassets").contentType(MediaType.APPLICATION_JSON)
            .content("{\"assetIds\":[\"" + assetId + "\"],\"localeIds\":[\"" + String.join("\",\"", locales) + "\"]}"));
    }

    @Test
    void countriesAreNamedInTheCallersLanguage() throws Exception {
        // The request locale set here, not Accept-Language, decides the language of the display
        // names.
        mvc.perform(get("/locale/countries").locale(Locale.GERMAN)).andExpect(status().isOk())
            .andExpect(jsonPath("$[?(@.code == 'DE')].displayName").value("Deutschland"));
    }

    @Test
    void languagesAreNamedInTheCallersLanguage() throws Exception {
        mvc.perform(get("/locale/languages").locale(Locale.ENGLISH)).andExpect(status().isOk())
            .andExpect(jsonPath("$[?(@.code == 'fr')].displayName").value("French"));
    }

    @Test
    void savedLocalesSetTheMasterLocale() throws Exception {
        String project = createProject();
        saveLocales(mvc, project, "en_US", "fr_FR");
        // The master locale's display name follows the request locale, so English gives "English
        // (United States)".
        mvc.perform(get("/projects/" + project + "/masterlocale").locale(Locale.ENGLISH)).andExpect(status().isOk())
            .andExpect(jsonPath("$.localeId").value("en_US"))
            .andExpect(jsonPath("$.displayName").value("English (United States)"));
    }

    @Test
    void projectLocalesAreTheChildLocales() throws Exception {
        mvc.perform(get("/projects/" + g11nProject() + "/locales")).andExpect(status().isOk())
            .andExpect(jsonPath("$[*].localeId", contains("fr_FR", "de_DE")));
    }

    @Test
    void allProjectLocalesStartWithTheMaster() throws Exception {
        mvc.perform(get("/projects/" + g11nProject() + "/all_locales")).andExpect(status().isOk())
            .andExpect(jsonPath("$[*].localeId", contains("en_US", "fr_FR", "de_DE")));
    }

    @Test
    void aFileConvertsToEveryLocaleButItsOwn() throws Exception {
        String project = g11nProject();
        // Localizing into fr_FR creates assets/a_fr_FR.html. For that copy the other project
        // locales are the master and de_DE, but not fr_FR itself.
        localize(project, upload(mvc, project, "assets", "a.html", "<p>a</p>"), "fr_FR").andExpect(status().isOk());
        mvc.perform(get("/projects/" + project + "/convertProjectLocales").param("vpath", "assets/a_fr_FR.html"))
            .andExpect(status().isOk()).andExpect(jsonPath("$[*].localeId", contains("en_US", "de_DE")));
    }

    @Test
    void anAssetIsLocalizableInEveryChildLocale() throws Exception {
        String project = g11nProject();
        String asset = upload(mvc, project, "assets", "a.html", "<p>a</p>");
        // A fresh asset has no localized copies yet, so every child locale is offered.
        mvc.perform(get("/projects/" + project + "/asset/" + asset + "/availablelocales")).andExpect(status().isOk())
            .andExpect(jsonPath("$[*].localeId", contains("fr_FR", "de_DE")));
    }

    @Test
    void assetsAreLocalizableInTheLocalesThatOneOfThemLacks() throws Exception {
        String project = g11nProject();
        String a = upload(mvc, project, "assets", "a.html", "<p>a</p>");
        String b = upload(mvc, project, "assets", "b.html", "<p>b</p>");
        localize(project, a, "fr_FR", "de_DE").andExpect(status().isOk());
        // Asset a already exists in both child locales, so for a alone nothing is left to offer.
        mvc.perform(get("/projects/" + project + "/assets/availablelocales").param("assetIds", a))
            .andExpect(status().isOk()).andExpect(jsonPath("$").isEmpty());
        // Adding b, which has no copies, brings back both locales. A locale is offered when at
        // least one of the selected assets lacks it.
        mvc.perform(get("/projects/" + project + "/assets/availablelocales").param("assetIds", a, b))
            .andExpect(status().isOk()).andExpect(jsonPath("$[*].localeId", contains("fr_FR", "de_DE")));
    }

    @Test
    void localizingAnAssetMakesItsCopyInTheLocale() throws Exception {
        String project = g11nProject();
        String asset = upload(mvc, project, "assets", "a.html", "<p>a</p>");
        localize(project, asset, "fr_FR").andExpect(status().isOk())
            .andExpect(jsonPath("$.results[0].success").value(true))
            .andExpect(jsonPath("$.results[0].locale.localeId").value("fr_FR"))
            .andExpect(jsonPath("$.results[0].vpath", endsWith("/WORKAREA/default/assets/a_fr_FR.html")));
        // After the fr_FR copy exists, only de_DE remains available for the asset.
        mvc.perform(get("/projects/" + project + "/asset/" + asset + "/availablelocales"))
            .andExpect(jsonPath("$[*].localeId", contains("de_DE")));
    }

    @Test
    void aFormIsLocalizedThroughItsMessagesFile() throws Exception {
        String project = g11nProject();
        createContactForm(project);
        // Forms are localized by writing a messages file per locale in the form's
        // contact_iwformdata_v1 folder, not by copying the .form file.
        localize(project, VPathEncodeUtil.encode("iwov-resources/forms/contact/contact.form"), "fr_FR")
            .andExpect(status().isOk()).andExpect(jsonPath("$.results[0].success").value(true))
            .andExpect(jsonPath("$.results[0].vpath", endsWith("/contact_iwformdata_v1/contact_fr_FR.messages")));
    }

    @Test
    void aFormLocalizedIntoTwoLocalesReportsEachMessagesFileOnceUnderItsLocale() throws Exception {
        String project = g11nProject();
        createContactForm(project);
        // Two locales give exactly two results, one messages file each, in the order the locales
        // were requested.
        localize(project, VPathEncodeUtil.encode("iwov-resources/forms/contact/contact.form"), "fr_FR", "de_DE")
            .andExpect(status().isOk()).andExpect(jsonPath("$.results", hasSize(2)))
            .andExpect(jsonPath("$.results[*].success", contains(true, true)))
            .andExpect(jsonPath("$.results[*].locale.localeId", contains("fr_FR", "de_DE")))
            .andExpect(jsonPath("$.results[0].vpath", endsWith("/contact_iwformdata_v1/contact_fr_FR.messages")))
            .andExpect(jsonPath("$.results[1].vpath", endsWith("/contact_iwformdata_v1/contact_de_DE.messages")));
    }

    /** Makes the form "contact" with one localizable field in the project. */
    private void createContactForm(String project) throws Exception {
        // Form JSON with a single item, email. localizableFields marks its label as the text to be
        // localized, which gives the messages files something to hold.
        String form = "{\"name\":\"f\",\"rootContainer\":{\"ecenabled\":false,\"additionalAttribute\":\"\","
            + "\"layout\":\"vertical\",\"action\":\"/submit\",\"islivesite\":false,\"itemOrContainer\":[{\"elementType\":"
            + "\"Item\",\"name\":\"email\",\"label\":\"Mail\",\"pathid\":\"email\",\"text\":{\"hinttext\":\"x\"}}]}}";
        mvc.perform(post("/projects/" + project + "/euforms/createEUForm").param("formData", form)
            .param("formName", "contact").param("folderPath", "").param("localizableFields", "{\"email.label\":\"Mail\"}"))
            .andExpect(status().isOk());
    }

    @Test
    void serviceErrorsAnswer500WithTheirIndicator() throws Exception {
        String project = createProject();
        // Before any locales are saved, asking for the master locale fails with the not-configured
        // key.
        mvc.perform(get("/projects/" + project + "/masterlocale")).andExpect(status().isInternalServerError())
            .andExpect(jsonPath("$.messages[0]").value("locale.service.error.g11n_not_configured"));
        saveLocales(mvc, project, "en_US", "fr_FR");
        // Once en_US is the master, saving with de_DE as master is refused, because the master
        // locale cannot change.
        mvc.perform(post("/projects/" + project + "/savelocales/masterlocale/de_DE")
            .contentType(MediaType.APPLICATION_JSON).content("[\"fr_FR\"]")).andExpect(status().isInternalServerError())
            .andExpect(jsonPath("$.messages[0]").value("locale.service.error.master_locale_cannot_change"));
        // An asset id that names no file in the project is reported as an invalid asset.
        mvc.perform(get("/projects/" + project + "/asset/bm8uaHRtbA/availablelocales"))
            .andExpect(status().isInternalServerError())
            .andExpect(jsonPath("$.messages[0]").value("locale.service.error.invalid_asset"));
    }

    @Test
    void localizingLeavesOutIdsThatAreNoFile() throws Exception {
        String project = g11nProject();
        // The same unknown id in a localize request is skipped rather than failing: the answer is
        // 200 with an empty body.
        localize(project, "bm8uaHRtbA", "fr_FR").andExpect(status().isOk()).andExpect(content().string(""));
    }

    @Test
    void configuringAndListingNeedTheirOperationsReadingLocalesDoesNot() throws Exception {
        String project = g11nProject();
        String user = uniqueName("user");
        // as() makes the request run as a user who was given no role. Saving locales and listing
        // countries are forbidden to that user, while reading the project's locales still
        // succeeds.
        mvc.perform(post("/projects/" + project + "/savelocales/masterlocale/en_US").with(as(user))
            .contentType(MediaType.APPLICATION_JSON).content("[\"it_IT\"]")).andExpect(status().isForbidden());
        mvc.perform(get("/locale/countries").with(as(user))).andExpect(status().isForbidden());
        mvc.perform(get("/projects/" + project + "/locales").with(as(user))).andExpect(status().isOk())
            .andExpect(jsonPath("$[*].localeId", hasItem("fr_FR")));
    }
}
