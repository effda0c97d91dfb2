/*
 * Checks /assettypes: the media category lists its types by name in the order audio, image, video;
 * "image", a type and not a category, is refused with status 500 and Service.AssetTypes.Error; and
 * leaving out the category parameter gives 400.
 */
package com.hp.wcm.wcmservice.controller;

import static org.hamcrest.Matchers.contains;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.Test;

class AssetTypesControllerTest extends WebAppTest {

    @Test
    void listsTheTypesOfACategory() throws Exception {
        mvc.perform(get("/assettypes").param("category", "media")).andExpect(status().isOk())
            .andExpect(jsonPath("$[*].name", contains("audio", "image", "video")));
    }

    @Test
    void refusesUnknownAndMissingCategories() throws Exception {
        mvc.perform(get("/assettypes").param("category", "image")).andExpect(status().isInternalServerError())
            .andExpect(jsonPath("$.messages[0]").value("Service.AssetTypes.Error"));
        mvc.perform(get("/assettypes")).andExpect(status().isBadRequest());
    }
}
