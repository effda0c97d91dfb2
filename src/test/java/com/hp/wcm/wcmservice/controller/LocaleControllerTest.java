/*
 * Checks that /locale and /locale/language take the locale from the first tag in Accept-Language,
 * answered as JSON under "locale" or as plain text, and fall back to the request locale, en, when
 * the header is absent.
 */
package com.hp.wcm.wcmservice.controller;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.Test;

class LocaleControllerTest extends WebAppTest {

    @Test
    void localeIsTheFirstAcceptedLanguage() throws Exception {
        // Only order counts: fr-FR is listed first, and en with q=0.9 is ignored.
        mvc.perform(get("/locale").header("Accept-Language", "fr-FR,en;q=0.9")).andExpect(status().isOk())
            .andExpect(jsonPath("$.locale").value("fr-FR"));
    }

    @Test
    void localeLanguageIsTheFirstAcceptedLanguageAsText() throws Exception {
        mvc.perform(get("/locale/language").header("Accept-Language", "de-DE,en")).andExpect(status().isOk())
            .andExpect(content().string("de-DE"));
    }

    @Test
    void withoutAcceptedLanguagesTheRequestLocaleIsGiven() throws Exception {
        // MockMvc requests default to English, so without the header both endpoints answer "en".
        mvc.perform(get("/locale")).andExpect(status().isOk()).andExpect(content().string("{\"locale\":\"en\"}"));
        mvc.perform(get("/locale/language")).andExpect(status().isOk()).andExpect(content().string("en"));
    }
}
