/*
 * Checks the check-file endpoint against a new project holding one uploaded asset. A virtual path
 * that was uploaded reports exists true with a modification time, and a path never uploaded
 * reports exists false.
 */
package com.hp.wcm.wcmservice.controller;

import static com.hp.wcm.wcmservice.controller.AssetFixture.upload;
import static com.hp.wcm.wcmservice.controller.AssetFixture.wa;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.Test;

class FileControllerTest extends WebAppTest {

    @Test
    void reportsWhetherTheFileExistsAndWhenItChanged() throws Exception {
        String project = createProject();
        // One second is taken off so the greaterThan check still passes when the stored timestamp
        // is up to a second behind the test's own clock reading.
        long before = System.currentTimeMillis() - 1000;
        upload(mvc, project, "/assets", "a.txt", "hello");
        mvc.perform(get("/check-file").param("vpath", wa(project) + "/assets/a.txt")).andExpect(status().isOk())
            .andExpect(jsonPath("$.exists").value(true))
            .andExpect(jsonPath("$.modificationDate", Matchers.greaterThan(before)));
        // none.txt is never uploaded; only the exists flag is checked here, not the status.
        mvc.perform(get("/check-file").param("vpath", wa(project) + "/assets/none.txt"))
            .andExpect(jsonPath("$.exists").value(false));
    }
}
