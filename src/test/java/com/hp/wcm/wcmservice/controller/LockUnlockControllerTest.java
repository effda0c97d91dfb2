/*
 * Exercises a project's file lock and unlock endpoints through MockMvc. Before each test a fresh
 * project gets one uploaded text file, and that file's workarea vpath is kept in file. The first
 * two tests post that path as the paths parameter and then read the asset back to check its locked
 * state. The third posts a path with no file behind it, which must be reported under errors rather
 * than as a failed request.
 */
package com.hp.wcm.wcmservice.controller;

import static com.hp.wcm.wcmservice.controller.AssetFixture.id;
import static com.hp.wcm.wcmservice.controller.AssetFixture.upload;
import static com.hp.wcm.wcmservice.controller.AssetFixture.wa;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;

class LockUnlockControllerTest extends WebAppTest {

    /**
     * Id of the project made fresh for each test by asset().
     */
    private String project;
    /**
     * Full vpath of the uploaded file: the workarea path from wa(project) followed by
     * /assets/a.txt. The lock endpoints take this form, while the asset read below takes
     * id("assets/a.txt").
     */
    private String file;

    @BeforeEach
    void asset() throws Exception {
        project = createProject();
        upload(mvc, project, "/assets", "a.txt", "hello");
        file = wa(project) + "/assets/a.txt";
    }

    @Test
    void lockMarksTheFileLockedByTheUser() throws Exception {
        // The lock call takes paths and comment as request parameters and sends an empty JSON
        // object as the body; success lists each locked path.
        mvc.perform(post("/projects/" + project + "/files/lock").param("paths", file).param("comment", "editing")
            .contentType(MediaType.APPLICATION_JSON).content("{}"))
            .andExpect(status().isOk()).andExpect(jsonPath("$.success[0]").value(file));
        // The asset is read back by the id of its workarea-relative path, not by the full vpath,
        // and must show as locked by admin.
        mvc.perform(get("/projects/" + project + "/assets/asset/" + id("assets/a.txt")))
            .andExpect(jsonPath("$.locked").value(true)).andExpect(jsonPath("$.lockOwner").value("admin"));
    }

    @Test
    void unlockReleasesTheLock() throws Exception {
        mvc.perform(post("/projects/" + project + "/files/lock").param("paths", file).param("comment", "editing")
            .contentType(MediaType.APPLICATION_JSON).content("{}")).andExpect(status().isOk());
        mvc.perform(post("/projects/" + project + "/files/unlock").param("paths", file)
            .contentType(MediaType.APPLICATION_JSON).content("{}"))
            .andExpect(status().isOk()).andExpect(jsonPath("$.success[0]").value(file));
        mvc.perform(get("/projects/" + project + "/assets/asset/" + id("assets/a.txt"))).andExpect(jsonPath("$.locked").value(false));
    }

    @Test
    void missingFilesAreReportedAsErrors() throws Exception {
        // A path in the project's workarea with no file behind it; the request still answers 200
        // and the path appears as a key of the errors map.
        String missing = wa(project) + "/assets/none.txt";
        mvc.perform(post("/projects/" + project + "/files/lock").param("paths", missing).param("comment", "c")
            .contentType(MediaType.APPLICATION_JSON).content("{}"))
            .andExpect(status().isOk()).andExpect(jsonPath("$.errors['" + missing + "']").exists());
    }
}
