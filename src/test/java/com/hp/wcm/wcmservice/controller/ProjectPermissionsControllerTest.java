/*
 * Checks the permission query endpoints with and without a project in the path. A POST takes a
 * list of objects with their operations and answers one entry for each distinct operation per
 * object. A GET answers a single operation id. An operation whose checker needs the project, like
 * base.modifyjob, answers NEVER_ALLOWED when asked without one. An id the platform does not define
 * answers NOT_APPLICABLE.
 */
package com.hp.wcm.wcmservice.controller;

import static org.hamcrest.Matchers.contains;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;

class ProjectPermissionsControllerTest extends WebAppTest {

    /** Decided by its checker, which needs the project of the request. */
    private static final String PROJECT_OPERATION = "base.modifyjob";

    @Test
    void getPermissionsAnswersEachOperationOnObjectOnce() throws Exception {
        // Object a asks project.edit twice but gets it once; the entry without objectId and the
        // one with an empty id fold into a single entry with a null objectId, so three entries
        // come back.
        mvc.perform(post("/projects/" + createProject() + "/permissions").contentType(MediaType.APPLICATION_JSON)
            .content("[{\"objectId\":\"a\",\"operations\":[\"project.edit\",\"" + PROJECT_OPERATION + "\",\"project.edit\"]},"
                + "{\"operations\":[\"project.edit\"]},{\"objectId\":\"\",\"operations\":[\"project.edit\"]}]"))
            .andExpect(status().isOk())
            .andExpect(jsonPath("$[*].operationId").value(contains("project.edit", PROJECT_OPERATION, "project.edit")))
            .andExpect(jsonPath("$[*].objectId").value(contains("a", "a", null)))
            .andExpect(jsonPath("$[*].permission").value(contains("ALLOWED", "ALLOWED", "ALLOWED")));
    }

    @Test
    void getPermissionsWithoutAProjectLeavesProjectOperationsOut() throws Exception {
        // Without a project, project.create is still allowed while the project operation is never
        // allowed.
        mvc.perform(post("/permissions").contentType(MediaType.APPLICATION_JSON)
            .content("[{\"objectId\":\"a\",\"operations\":[\"project.create\",\"" + PROJECT_OPERATION + "\"]}]"))
            .andExpect(status().isOk()).andExpect(jsonPath("$[*].permission").value(contains("ALLOWED", "NEVER_ALLOWED")));
    }

    @Test
    void getPermissionAnswersTheOperationInTheProject() throws Exception {
        // The objectId is echoed back along with the operation and its ALLOWED state.
        mvc.perform(get("/projects/" + createProject() + "/permissions").param("operationId", PROJECT_OPERATION)
            .param("objectId", "x")).andExpect(status().isOk()).andExpect(jsonPath("$.operationId").value(PROJECT_OPERATION))
            .andExpect(jsonPath("$.objectId").value("x")).andExpect(jsonPath("$.permission").value("ALLOWED"));
        // An unknown project in the path answers 500 with the not-found key instead of a
        // permission.
        mvc.perform(get("/projects/" + uniqueName("nosuch") + "/permissions").param("operationId", PROJECT_OPERATION))
            .andExpect(status().isInternalServerError()).andExpect(jsonPath("$.messages[0]").value("Service.ProjectNotFound"));
    }

    /** An operation id that the platform does not define, or none, is not applicable. */
    @Test
    void getPermissionOfAnUnknownOperationIsNotApplicable() throws Exception {
        String project = createProject();
        // An undefined id and an empty one both answer 200 with NOT_APPLICABLE, echoing the id as
        // sent.
        for (String id : new String[] {"no.such.operation", ""}) {
            mvc.perform(get("/projects/" + project + "/permissions").param("operationId", id)).andExpect(status().isOk())
                .andExpect(jsonPath("$.operationId").value(id)).andExpect(jsonPath("$.permission").value("NOT_APPLICABLE"));
        }
    }

    @Test
    void getPermissionWithoutAProjectAnswersTheOperation() throws Exception {
        // The single form matches the list form: project.create is allowed without a project.
        mvc.perform(get("/permissions").param("operationId", "project.create")).andExpect(status().isOk())
            .andExpect(jsonPath("$.permission").value("ALLOWED"));
        // The project operation answers NEVER_ALLOWED here because no project is in the path.
        mvc.perform(get("/permissions").param("operationId", PROJECT_OPERATION))
            .andExpect(jsonPath("$.permission").value("NEVER_ALLOWED"));
    }
}
