/*
 * Exercises the project copy and association endpoints. The BeforeEach method gives each test a
 * fresh project holding assets/a.txt with the content "hello". Each test posts copy, copyAndRename
 * or hasAssociations with query parameters and an empty JSON body. Where content matters, it reads
 * the file back through the asset file URL to confirm what was written.
 */
package com.hp.wcm.wcmservice.controller;

import static com.hp.wcm.wcmservice.controller.AssetFixture.id;
import static com.hp.wcm.wcmservice.controller.AssetFixture.screenshot;
import static com.hp.wcm.wcmservice.controller.AssetFixture.upload;
import static com.hp.wcm.wcmservice.controller.AssetFixture.wa;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.startsWith;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;

class FileCopyControllerTest extends WebAppTest {

    private String project;
    /**
     * Base URL of the project's file operations; the tests append /copy, /copyAndRename or
     * /hasAssociations to it.
     */
    private String files;
    private String file;

    @BeforeEach
    void asset() throws Exception {
        project = createProject();
        files = "/projects/" + project + "/files";
        upload(mvc, project, "/assets", "a.txt", "hello");
        // Full workarea virtual path of the uploaded asset, used as the copy source and as the
        // parent of the thumbnail.
        file = wa(project) + "/assets/a.txt";
    }

    @Test
    void copiesAndOverwritesOnlyWhenAsked() throws Exception {
        // Puts a file of the same name but different content at the destination, so the overwrite
        // flag alone decides the outcome.
        upload(mvc, project, "/other", "a.txt", "old");
        // A refused copy still answers 200; the conflict appears in the errors map, keyed by the
        // source vpath.
        mvc.perform(post(files + "/copy").param("srcPaths", file).param("destPath", wa(project) + "/other").param("overwrite", "false")
            .contentType(MediaType.APPLICATION_JSON).content("{}"))
            .andExpect(status().isOk()).andExpect(jsonPath("$.errors['" + file + "']", startsWith("file exists")));
        mvc.perform(post(files + "/copy").param("srcPaths", file).param("destPath", wa(project) + "/other").param("overwrite", "true")
            .contentType(MediaType.APPLICATION_JSON).content("{}"))
            .andExpect(status().isOk()).andExpect(jsonPath("$.success", contains(wa(project) + "/other/a.txt")));
        // Reading back "hello" rather than "old" shows that the second copy replaced the existing
        // file.
        mvc.perform(get("/projects/" + project + "/assets/" + id("other/a.txt") + "/file")).andExpect(content().string("hello"));
    }

    @Test
    void copyAndRenameGivesTheCopyAFreeName() throws Exception {
        // The destination is the source's own folder, where a.txt is already taken, so the copy is
        // expected under the next free name, a_1.txt.
        mvc.perform(post(files + "/copyAndRename").param("srcPaths", file).param("destPath", wa(project) + "/assets")
            .contentType(MediaType.APPLICATION_JSON).content("{}"))
            .andExpect(status().isOk()).andExpect(jsonPath("$.success", contains(wa(project) + "/assets/a_1.txt")));
        mvc.perform(get("/projects/" + project + "/assets/" + id("assets/a_1.txt") + "/file")).andExpect(content().string("hello"));
    }

    @Test
    void hasAssociationsOfTheGivenType() throws Exception {
        // Creates a thumbnail for a.txt from a screenshot temp file, so a.txt gains an association
        // of type Thumbnail.
        mvc.perform(get("/create-thumbnail").param("vpath", wa(project) + "/assets/a_thumb.png").param("tempPath", screenshot())
            .param("parentFileVPath", file)).andExpect(status().isOk());
        mvc.perform(post(files + "/hasAssociations").param("vPaths", file).param("type", "Thumbnail")
            .contentType(MediaType.APPLICATION_JSON).content("{}")).andExpect(content().string("true"));
        // A type with no association on the file answers false, so the check depends on the type
        // and not on any association.
        mvc.perform(post(files + "/hasAssociations").param("vPaths", file).param("type", "Sitepub.Deployable")
            .contentType(MediaType.APPLICATION_JSON).content("{}")).andExpect(content().string("false"));
    }
}
