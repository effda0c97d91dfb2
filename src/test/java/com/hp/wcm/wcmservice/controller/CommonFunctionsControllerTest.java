/*
 * Tests the common folder endpoints for the media view: full and partial trees, existence checks,
 * create, rename, delete and folder associations. Setup makes a new project, uploads a file into
 * /assets and creates f1 under it, so each test starts with /assets/f1 present. Folder arguments
 * are passed through id, while the JSON results show plain paths such as /assets/f1. exists wraps
 * the existence check so tests can assert a folder's presence before and after a change.
 */
package com.hp.wcm.wcmservice.controller;

import static com.hp.wcm.wcmservice.controller.AssetFixture.id;
import static com.hp.wcm.wcmservice.controller.AssetFixture.upload;
import static com.hp.wcm.wcmservice.controller.AssetFixture.wa;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.endsWith;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CommonFunctionsControllerTest extends WebAppTest {

    private String project;
    private String common;

    @BeforeEach
    void folders() throws Exception {
        project = createProject();
        common = "/projects/" + project + "/common";
        // Uploading a.txt puts /assets in place before f1 is created under it.
        upload(mvc, project, "/assets", "a.txt", "hello");
        // Creation answers with the parent's tree, whose children must include the new f1.
        mvc.perform(post(common + "/folder/create").param("type", "media").param("parentFolder", id("/assets"))
            .param("newFolderName", "f1").param("objectId", id("/assets"))).andExpect(status().isOk())
            .andExpect(jsonPath("$.children[*].text", contains("f1")));
    }

    private void exists(String folder, boolean expected) throws Exception {
        // The answer is plain text true or false, compared as a string.
        mvc.perform(get(common + "/checkIfFolderExists").param("folder", id(folder)))
            .andExpect(status().isOk()).andExpect(content().string(String.valueOf(expected)));
    }

    @Test
    void fullTreeListsTheViewFolders() throws Exception {
        // The media view's top folders are /assets and /templatedata in that order, and f1 appears
        // under /assets.
        mvc.perform(get(common + "/fullFolderTree").param("type", "media")).andExpect(status().isOk())
            .andExpect(jsonPath("$.children[*].id", contains("/assets", "/templatedata")))
            .andExpect(jsonPath("$.children[0].children[*].id", contains("/assets/f1")));
    }

    @Test
    void subTreeStartsAtTheFolder() throws Exception {
        // With recursive=false the folder's direct children are still listed.
        mvc.perform(get(common + "/folderTree").param("type", "media").param("folder", id("/assets")).param("recursive", "false"))
            .andExpect(status().isOk()).andExpect(jsonPath("$.id").value("/assets"))
            .andExpect(jsonPath("$.children[*].text", contains("f1")));
        // A view type that is not configured gives a 500 whose message names the type.
        mvc.perform(get(common + "/folderTree").param("type", "views")).andExpect(status().isInternalServerError())
            .andExpect(jsonPath("$.messages[0]").value("Unsupported view: [views] is not configured"));
    }

    @Test
    void checksWhetherTheFolderExists() throws Exception {
        exists("/assets/f1", true);
        exists("/assets/f9", false);
    }

    @Test
    void createRefusesAnExistingName() throws Exception {
        exists("/assets/f1", true);
        // Creating a name that already exists gives a 500 with the AlreadyExists key.
        mvc.perform(post(common + "/folder/create").param("type", "media").param("parentFolder", id("/assets"))
            .param("newFolderName", "f1").param("objectId", id("/assets"))).andExpect(status().isInternalServerError())
            .andExpect(jsonPath("$.messages[0]").value("Service.Commonfunctions.Folders.AlreadyExists.Error"));
    }

    @Test
    void renamesTheFolder() throws Exception {
        // For rename, parentFolder and objectId name the folder itself, and the answer is the
        // renamed folder's node.
        mvc.perform(put(common + "/folder/rename").param("type", "media").param("parentFolder", id("/assets/f1"))
            .param("selectedFolderName", "f1").param("newFolderName", "f2").param("objectId", id("/assets/f1")))
            .andExpect(status().isOk()).andExpect(jsonPath("$.id").value("/assets/f2"));
        exists("/assets/f1", false);
        exists("/assets/f2", true);
    }

    @Test
    void deletesTheFolder() throws Exception {
        // Delete answers with the parent's node, /assets, and the folder no longer exists
        // afterwards.
        mvc.perform(delete(common + "/folder/delete").param("type", "media").param("parentFolder", id("/assets/f1"))
            .param("selectedFolderName", "f1").param("objectId", id("/assets/f1")))
            .andExpect(status().isOk()).andExpect(jsonPath("$.id").value("/assets"));
        exists("/assets/f1", false);
    }

    @Test
    void folderAssociationsNameTheFolder() throws Exception {
        // The request carries a French Accept-Language header; selectedFolderVpath ends with the
        // work-area path plus the folder, and a new folder has no associations.
        mvc.perform(get(common + "/folder/associations").header("Accept-Language", "fr-FR,en;q=0.5")
            .param("parentFolder", id("/assets/f1")).param("foldername", "f1"))
            .andExpect(status().isOk())
            .andExpect(jsonPath("$.selectedFolderVpath", endsWith(wa(project) + "/assets/f1")))
            .andExpect(jsonPath("$.associations.totalCount").value(0));
    }
}
