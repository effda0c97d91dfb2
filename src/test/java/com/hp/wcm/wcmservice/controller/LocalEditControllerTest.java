/*
 * Tests the /localEdit endpoints used for editing a workarea file outside the browser: document
 * info, download, lock, prepareEditOpen, multipart upload, authCheck and the status words they
 * answer on failure. Each test makes its own project holding docs/note.txt through file() and
 * works on that vpath. Lock owners come out as "admin", the user these requests run as.
 */
package com.hp.wcm.wcmservice.controller;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

class LocalEditControllerTest extends WebAppTest {

    /**
     * Creates a project, uploads the text as docs/note.txt and returns the file's full workarea
     * vpath.
     */
    private String file(String content) throws Exception {
        String project = createProject();
        WorkflowFixtures.upload(mvc, project, "docs", "note.txt", content);
        return WorkflowFixtures.workarea(project) + "/docs/note.txt";
    }

    /**
     * Builds the multipart upload. versionEtag is the version the client claims to hold: empty in
     * the replace test, "0-1" in the stale case. overwrite is sent as "true" or "false", and
     * versionId is always empty here.
     */
    private MockHttpServletRequestBuilder upload(String vpath, String content, String etag, boolean overwrite) {
        return multipart("/localEdit").file(new MockMultipartFile("file", "note.txt", "text/plain", content.getBytes()))
            .param("vpath", vpath).param("versionEtag", etag).param("versionId", "").param("overwrite", String.valueOf(overwrite));
    }

    @Test
    void documentInfo() throws Exception {
        String vpath = file("hello");
        // A size of 5 is the byte length of "hello". lockOwner is absent because nothing has
        // locked the fresh file.
        mvc.perform(get("/localEdit/getDocumentInfo").param("vpath", vpath)).andExpect(status().isOk())
            .andExpect(jsonPath("$.status").value("success")).andExpect(jsonPath("$.fileInfo.name").value("note.txt"))
            .andExpect(jsonPath("$.fileInfo.size").value(5)).andExpect(jsonPath("$.fileInfo.lockOwner").doesNotExist());
    }

    @Test
    void downloadGivesTheContent() throws Exception {
        String vpath = file("hello");
        // The content comes back as an attachment under the file's own name, with the outcome
        // repeated in the X-CS-Status header.
        mvc.perform(get("/localEdit").param("vpath", vpath)).andExpect(status().isOk())
            .andExpect(content().string("hello")).andExpect(header().string("X-CS-Status", "success"))
            .andExpect(header().string("Content-Disposition", "attachment; filename=\"note.txt\""));
    }

    @Test
    void lockIsKept() throws Exception {
        String vpath = file("hello");
        mvc.perform(post("/localEdit/lock").param("vpath", vpath)).andExpect(jsonPath("$.status").value("success"));
        // The lock stays in place after the request and is reported as owned by the requesting
        // user, admin.
        mvc.perform(get("/localEdit/getDocumentInfo").param("vpath", vpath)).andExpect(jsonPath("$.fileInfo.lockOwner").value("admin"));
    }

    @Test
    void prepareEditOpenReserves() throws Exception {
        String vpath = file("hello");
        // With doreserve=true, opening for edit also locks the file for the caller.
        mvc.perform(post("/localEdit/prepareEditOpen").param("vpath", vpath).param("doreserve", "true"))
            .andExpect(status().isOk()).andExpect(jsonPath("$.status").value("success"))
            .andExpect(jsonPath("$.fileInfo.lockOwner").value("admin"));
    }

    @Test
    void uploadReplacesTheContent() throws Exception {
        String vpath = file("hello");
        // An empty etag with overwrite=true replaces the file, which the following download
        // confirms.
        mvc.perform(upload(vpath, "bye", "", true)).andExpect(jsonPath("$.status").value("success"));
        mvc.perform(get("/localEdit").param("vpath", vpath)).andExpect(content().string("bye"));
    }

    @Test
    void authCheck() throws Exception {
        mvc.perform(get("/localEdit/authCheck")).andExpect(jsonPath("$.status").value("success"));
        mvc.perform(post("/localEdit/authCheck")).andExpect(jsonPath("$.status").value("success"));
    }

    /** Failures come back as 200 with the error in the status; prepareEditOpen answers its own status words. */
    @Test
    void failuresAreAnsweredInTheStatus() throws Exception {
        String vpath = file("hello");
        // Same folder and workarea but a file name that was never uploaded.
        String missing = vpath.replace("note.txt", "none.txt");
        mvc.perform(get("/localEdit").param("vpath", missing)).andExpect(status().isOk())
            .andExpect(header().string("X-CS-Status", "LocalEditService.fileNotFound.fileDoesNotExist"))
            .andExpect(jsonPath("$.status").value("LocalEditService.fileNotFound.fileDoesNotExist"));
        // prepareEditOpen reports a missing file with its own word, not the LocalEditService key
        // that download uses.
        mvc.perform(post("/localEdit/prepareEditOpen").param("vpath", missing).param("doreserve", "true"))
            .andExpect(jsonPath("$.status").value("document_not_found"));
        // A stale etag without overwrite is refused as out of date, and the next download proves
        // the content is still "hello".
        mvc.perform(upload(vpath, "stale", "0-1", false)).andExpect(jsonPath("$.status").value("LocalEditService.outOfDate"));
        mvc.perform(get("/localEdit").param("vpath", vpath)).andExpect(content().string("hello"));
        // For a vpath like /default/main/<project>/WORKAREA/default/docs/note.txt, splitting on
        // "/" gives "", "default", "main", <project>, …, so index 3 is the project name.
        String project = vpath.split("/")[3];
        // Submitting puts the file into staging, so the STAGING vpath below names an existing file
        // that is not in a workarea.
        WorkflowFixtures.submit(mvc, project, "admin", null, "docs/note.txt");
        mvc.perform(post("/localEdit/lock").param("vpath", vpath.replace("/WORKAREA/default", "/STAGING")))
            .andExpect(jsonPath("$.status").value("LocalEditService.invalidFileState.notInWorkarea"));
    }
}
