/*
 * Tests POST /projects/{project}/acl/push. It takes a JSON array of file vpaths and starts a
 * workflow on them from the model uploaded to iw/models/runtime_access_control.xml. The push
 * helper builds that array. The successful test then finds the started job in the project's
 * workflow list by its jobId. Each failure answers 500 with its own message key.
 */
package com.hp.wcm.wcmservice.controller;

import static com.hp.wcm.wcmservice.controller.LocalizationFixtures.upload;
import static com.hp.wcm.wcmservice.controller.LocalizationFixtures.workarea;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.ResultActions;

import com.jayway.jsonpath.JsonPath;

class RuntimeAccessControlControllerTest extends WebAppTest {

    /** A workflow model that waits in a review task on the attached files. */
    private static final String MODEL = "<workflow name=\"Runtime Access Control\" owner=\"${$IW_USER}\" description=\"acl\">"
        + "<usertask name=\"Review\" owner=\"${$IW_USER}\"><areavpath v=\"${$IW_WORKAREA}\"/><files/></usertask>"
        + "<endtask name=\"End\"/></workflow>";

    /**
     * Joins the vpaths into a JSON string array by hand, sending [] when there are none; the
     * vpaths are not escaped, so they must contain no quotes.
     */
    private ResultActions push(String project, String... vpaths) throws Exception {
        return mvc.perform(post("/projects/" + project + "/acl/push").contentType(MediaType.APPLICATION_JSON)
            .content(vpaths.length == 0 ? "[]" : "[\"" + String.join("\",\"", vpaths) + "\"]"));
    }

    @Test
    void pushStartsTheAccessControlWorkflowOnTheFiles() throws Exception {
        String project = createProject();
        // The model sits at this folder and name in the project's workarea; the error test's
        // project has no such upload.
        upload(mvc, project, "iw/models", "runtime_access_control.xml", MODEL);
        upload(mvc, project, "secure", "acl.xml", "<acl/>");
        // The answer describes the new job: valid, active in its Review task, and counting two
        // tasks, Review and End.
        String status = push(project, workarea(project) + "/secure/acl.xml").andExpect(status().isOk())
            .andExpect(jsonPath("$.valid").value(true)).andExpect(jsonPath("$.active").value(true))
            .andExpect(jsonPath("$.activeTaskName").value("Review")).andExpect(jsonPath("$.numberOfTasks").value(2))
            .andReturn().getResponse().getContentAsString();
        // The job id is read as an int so it can be placed unquoted into the JSONPath filter
        // below.
        int jobId = JsonPath.read(status, "$.jobId");
        mvc.perform(get("/projects/" + project + "/workflow-list"))
            .andExpect(jsonPath("$.items[?(@.id == " + jobId + ")].name").value("Runtime Access Control"));
    }

    @Test
    void badInputAndAMissingModelAnswer500WithTheirIndicator() throws Exception {
        String project = createProject();
        // An empty file list gives the empty-list key.
        push(project).andExpect(status().isInternalServerError())
            .andExpect(jsonPath("$.messages[0]").value("Service.RuntimeAccessControl.EmptyList.Error"));
        // A file in another project's workarea gives the invalid-vpath key.
        push(project, workarea(createProject()) + "/a.xml").andExpect(status().isInternalServerError())
            .andExpect(jsonPath("$.messages[0]").value("Service.RuntimeAccessControl.InvalidVPath.Error"));
        // A vpath in this project's own workarea, but with no model uploaded, gives the
        // trigger-job key.
        push(project, workarea(project) + "/a.xml").andExpect(status().isInternalServerError())
            .andExpect(jsonPath("$.messages[0]").value("Service.RuntimeAccessControl.TriggerJob.Error"));
    }
}
