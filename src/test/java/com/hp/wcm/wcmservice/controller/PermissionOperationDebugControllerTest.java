/*
 * Exercises operation-level permission debugging. The /permission-operation-debug/operation/{id}
 * path with a permission parameter forces a state for an operation id, and the same path without
 * it reads the state. The base path lists the forced operations and /clear empties them. The test
 * forces file.localedit to NEVER_ALLOWED and checks that the local-edit document info request is
 * then refused, while it succeeds after clearing. Clearing sits in the finally block so a failing
 * assertion cannot leave the forced state in place for later tests.
 */
package com.hp.wcm.wcmservice.controller;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.Test;

class PermissionOperationDebugControllerTest extends WebAppTest {

    /** A state forced for an operation decides the handlers guarded by it, until the cache is cleared. */
    @Test
    void forcedStateGuardsTheOperationUntilCleared() throws Exception {
        String project = createProject();
        // The uploaded file is the document the vpath below points at, so the request after
        // clearing has a real file to describe.
        WorkflowFixtures.upload(mvc, project, "docs", "d.txt", "x");
        String vpath = WorkflowFixtures.workarea(project) + "/docs/d.txt";
        try {
            mvc.perform(get("/permission-operation-debug/operation/file.localedit").param("permission", "NEVER_ALLOWED"))
                .andExpect(status().isOk()).andExpect(jsonPath("$.operationId").value("file.localedit"))
                .andExpect(jsonPath("$.permissionState").value("NEVER_ALLOWED")).andExpect(jsonPath("$.debug").value(true));
            mvc.perform(get("/permission-operation-debug/operation/file.localedit")).andExpect(status().isOk())
                .andExpect(jsonPath("$.permissionState").value("NEVER_ALLOWED"));
            mvc.perform(get("/permission-operation-debug"))
                .andExpect(jsonPath("$[*].operationId", Matchers.hasItem("file.localedit")));
            // With the state forced, getDocumentInfo answers 403, which ties the operation id
            // file.localedit to this handler.
            mvc.perform(get("/localEdit/getDocumentInfo").param("vpath", vpath)).andExpect(status().isForbidden());
        } finally {
            mvc.perform(get("/permission-operation-debug/clear")).andExpect(status().isOk())
                .andExpect(jsonPath("$.length()").value(0));
        }
        // After clearing, the same request reaches the handler and answers the uploaded file's
        // name.
        mvc.perform(get("/localEdit/getDocumentInfo").param("vpath", vpath)).andExpect(status().isOk())
            .andExpect(jsonPath("$.fileInfo.name").value("d.txt"));
        // Once cleared, reading the operation answers 200 with an empty body, unlike the uri
        // variant, which answers a default entry.
        mvc.perform(get("/permission-operation-debug/operation/file.localedit")).andExpect(status().isOk())
            .andExpect(content().string(""));
    }
}
