/*
 * Checks the file-version endpoints under /projects/{project}/versions against one file that has
 * two submitted revisions before each test. The @BeforeEach runs the upload and submit pair twice,
 * so revision 1 holds "first" (5 bytes) and revision 2 holds "second" (6 bytes). The listing,
 * revert and setPrivate tests all address that file through the id built once from its
 * workarea-relative path.
 */
package com.hp.wcm.wcmservice.controller;

import static com.hp.wcm.wcmservice.controller.AssetFixture.body;
import static com.hp.wcm.wcmservice.controller.AssetFixture.id;
import static com.hp.wcm.wcmservice.controller.AssetFixture.submit;
import static com.hp.wcm.wcmservice.controller.AssetFixture.upload;
import static com.hp.wcm.wcmservice.controller.AssetFixture.wa;
import static org.hamcrest.Matchers.contains;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;

import com.jayway.jsonpath.JsonPath;

class VersionControllerTest extends WebAppTest {

    private String project;
    private String versions;
    /**
     * The id is built from the relative path alone, so it is the same for each test's fresh
     * project; the project is given by the URL.
     */
    private final String fileId = id("assets/a.txt");

    /** Two submitted revisions of a file: "first", then "second". */
    @BeforeEach
    void revisions() throws Exception {
        project = createProject();
        versions = "/projects/" + project + "/versions";
        upload(mvc, project, "/assets", "a.txt", "first");
        submit(mvc, project, "assets/a.txt");
        upload(mvc, project, "/assets", "a.txt", "second");
        submit(mvc, project, "assets/a.txt");
    }

    @Test
    void listsTheSubmittedRevisionsLatestFirst() throws Exception {
        // Items come latest first: versionNo 2 then 1, and sizes 6 then 5 bytes, matching "second"
        // and "first".
        mvc.perform(get(versions + "/fileVersions").param("fileid", fileId)).andExpect(status().isOk())
            .andExpect(jsonPath("$.items[*].versionNo", contains(2, 1)))
            .andExpect(jsonPath("$.items[*].size", contains(6, 5)));
        // A file id with no versions gives a 500 with a message key rather than an empty list.
        mvc.perform(get(versions + "/fileVersions").param("fileid", id("assets/none.txt")))
            .andExpect(status().isInternalServerError()).andExpect(jsonPath("$.messages[0]").value("Service.Versions.Error"));
    }

    /** Each revision keeps the comment that it was submitted with. */
    @Test
    void eachRevisionKeepsItsSubmitComment() throws Exception {
        // Adds a third revision, submitted straight through the workflow endpoint with its own
        // comment.
        upload(mvc, project, "/assets", "a.txt", "third");
        mvc.perform(post("/workflow/submit").contentType(MediaType.APPLICATION_JSON).content("{\"areavpath\":\"" + wa(project)
            + "\",\"files\":[\"assets/a.txt\"],\"comment\":\"rev three\",\"creator\":\"admin\"}"))
            .andExpect(status().isOk());
        // The listing now has three items, newest first; the setup's two revisions both show "c",
        // and comment and revisionComment hold the same text for each item.
        mvc.perform(get(versions + "/fileVersions").param("fileid", fileId))
            .andExpect(jsonPath("$.items[*].comment", contains("rev three", "c", "c")))
            .andExpect(jsonPath("$.items[*].revisionComment", contains("rev three", "c", "c")));
    }

    @Test
    void revertBringsBackTheRevisionContent() throws Exception {
        // The filter picks the vpath of revision 1, the one holding "first"; revert takes that
        // vpath as its versionId.
        List<String> paths = JsonPath.read(body(mvc, get(versions + "/fileVersions").param("fileid", fileId)),
            "$.items[?(@.versionNo == 1)].vpath");
        mvc.perform(get(versions + "/revert").param("fileid", fileId).param("versionId", paths.get(0))).andExpect(status().isOk());
        // After the revert, the file's current content is revision 1's.
        mvc.perform(get("/projects/" + project + "/assets/" + fileId + "/file")).andExpect(content().string("first"));
    }

    @Test
    void setPrivateMarksTheFilePrivateToTheWorkarea() throws Exception {
        // privateState is passed as the text "true"; the asset description then reports
        // privateToWorkarea as true.
        mvc.perform(get(versions + "/setPrivate").param("fileid", fileId).param("privateState", "true")).andExpect(status().isOk());
        mvc.perform(get("/projects/" + project + "/assets/asset/" + fileId)).andExpect(jsonPath("$.privateToWorkarea").value(true));
    }
}
