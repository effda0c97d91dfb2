/*
 * Tests the component listing against the components installed in the Basic folder. The first test
 * checks the fields of one item, and the second filters by folder, name query, sort and paging.
 * Folder arguments go through VPathEncodeUtil.encode, the same encoding the items' ids are
 * expected in.
 */
package com.hp.wcm.wcmservice.controller;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.hasItems;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.Test;

import com.hp.wcm.wcmservice.utils.VPathEncodeUtil;

class ComponentControllerTest extends WebAppTest {

    /**
     * Encoded Basic folder, passed as the folder argument in the filter tests.
     */
    private static final String BASIC = VPathEncodeUtil.encode("Basic");

    @Test
    void listsTheInstalledComponents() throws Exception {
        // limit 100 lets both Basic items fit on one page along with whatever else is installed.
        mvc.perform(get("/components").param("limit", "100")).andExpect(status().isOk())
            .andExpect(jsonPath("$.items[*].name", hasItems("Basic Content", "Basic Image")))
            .andExpect(jsonPath("$.items[?(@.name == 'Basic Content')].id")
                .value(VPathEncodeUtil.encode("Basic/Basic Content.component")))
            .andExpect(jsonPath("$.items[?(@.name == 'Basic Content')].vpath")
                .value("//localhost/iwadmin/main/livesite/component/STAGING/Basic/Basic Content.component"))
            .andExpect(jsonPath("$.items[?(@.name == 'Basic Content')].description").value("Text shown as entered"));
    }

    @Test
    void componentsAreFilteredByNameFolderAndPage() throws Exception {
        mvc.perform(get("/components").param("folder", BASIC).param("query", "image"))
            .andExpect(jsonPath("$.items[*].name", contains("Basic Image")));
        mvc.perform(get("/components").param("folder", BASIC).param("basic", "true").param("sort", "name"))
            .andExpect(jsonPath("$.items[*].name", containsInAnyOrder("Basic Content", "Basic Image")));
        // totalCount counts both matches in the folder while currentCount is the one item on the
        // page.
        mvc.perform(get("/components").param("folder", BASIC).param("limit", "1").param("offset", "1").param("sort", "name"))
            .andExpect(jsonPath("$.totalCount").value(2)).andExpect(jsonPath("$.currentCount").value(1));
        // An unknown folder answers 200 with no items rather than an error.
        mvc.perform(get("/components").param("folder", VPathEncodeUtil.encode("Missing")))
            .andExpect(status().isOk()).andExpect(jsonPath("$.totalCount").value(0));
    }
}
