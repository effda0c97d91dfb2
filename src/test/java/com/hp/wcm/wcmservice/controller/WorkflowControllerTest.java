/*
 * Tests the submit and publish workflow endpoints and the list of deployment targets. Submit picks
 * its template by whether a reviewer is given, and takes the creator from the body or else from
 * the iw_user cookie. Publish starts a model the project keeps under iw/models. Each test reads
 * the resulting jobs back through workflow-list or current-workitems of a fresh project, filtered
 * by a unique creator or comment so that other tests' jobs do not match.
 */
package com.hp.wcm.wcmservice.controller;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.cookie;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import javax.servlet.http.Cookie;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;

class WorkflowControllerTest extends WebAppTest {

    /** A publish model as a project keeps it in its workarea: the job takes the form's values. */
    private static final String PUBLISH_MODEL = "<model><workflow name=\"Publish\" owner=\"${$IW_USER}\""
        + " description=\"${JobDescription}\"><usertask name=\"Deploy to ${TargetNodes}\" owner=\"${$IW_USER}\" start=\"t\">"
        + "<areavpath v=\"${$IW_WORKAREA}\"/><files/></usertask><endtask name=\"End\"/></workflow></model>";

    @Test
    void targetsOfTheDeploymentService() throws Exception {
        // The two target ids may come in any order, and production's display name is "Production".
        mvc.perform(get("/workflow/targets")).andExpect(status().isOk())
            .andExpect(jsonPath("$[*].id", Matchers.containsInAnyOrder("development", "production")))
            .andExpect(jsonPath("$[?(@.id == 'production')].name").value("Production"));
    }

    /** The default template's submit task submits the files at once, so they are no longer modified. */
    @Test
    void submitSubmitsTheFiles() throws Exception {
        String project = createProject();
        WorkflowFixtures.upload(mvc, project, "docs", "a.txt", "a");
        WorkflowFixtures.upload(mvc, project, "docs", "b.txt", "b");
        // No reviewer is given, so the default template runs: two tasks, one already completed
        // when the response returns. The whole body is checked as text so that it is shown if the
        // test fails.
        String body = WorkflowFixtures.submit(mvc, project, uniqueName("creator"), null, "docs/a.txt");
        org.junit.jupiter.api.Assertions.assertTrue(body.contains("\"valid\":true") && body.contains("\"numberOfTasks\":2")
            && body.contains("\"completedTasks\":1"), body);
        // Only a.txt was submitted, so b.txt is still listed as a current work item, next to
        // default-blog.xsl and datacapture.cfg, which a new project already lists.
        mvc.perform(get("/projects/" + project + "/current-workitems"))
            .andExpect(jsonPath("$.items[*].name", Matchers.contains("b.txt", "default-blog.xsl", "datacapture.cfg")));
    }

    /** With a reviewer the review template is used; without a creator the iw_user cookie names him. */
    @Test
    void submitWithReviewerAndCookieCreator() throws Exception {
        String project = createProject();
        String creator = uniqueName("creator");
        WorkflowFixtures.upload(mvc, project, "docs", "a.txt", "a");
        // The body has a reviewer but no creator, so the creator comes from the iw_user cookie;
        // the review template gives three tasks, and the active one is a user task named Review.
        mvc.perform(post("/workflow/submit").contentType(MediaType.APPLICATION_JSON).cookie(new Cookie("iw_user", creator))
            .content("{\"reviewer\":\"admin\",\"areavpath\":\"" + WorkflowFixtures.workarea(project) + "\",\"files\":[\"docs/a.txt\"]}"))
            .andExpect(status().isOk()).andExpect(jsonPath("$.activeTaskName").value("Review"))
            .andExpect(jsonPath("$.userTask").value(true)).andExpect(jsonPath("$.numberOfTasks").value(3));
        // Listing jobs by the cookie's name finds the job, which shows the creator was taken from
        // the cookie; its description comes from the review template.
        mvc.perform(get("/projects/" + project + "/workflow-list").param("jobowner", creator))
            .andExpect(jsonPath("$.items[0].description").value("Submit after review"));
    }

    /** A submit that fails (no such file) keeps no job. */
    @Test
    void aFailedSubmitKeepsNoJob() throws Exception {
        String project = createProject();
        String creator = uniqueName("creator");
        // The file was never uploaded, so the job request fails with a 500 and a message key.
        mvc.perform(post("/workflow/submit").contentType(MediaType.APPLICATION_JSON).content("{\"creator\":\"" + creator
            + "\",\"areavpath\":\"" + WorkflowFixtures.workarea(project) + "\",\"files\":[\"docs/none.txt\"]}"))
            .andExpect(status().isInternalServerError())
            .andExpect(jsonPath("$.messages[0]").value("Service.Submit.RequestJob.Error"));
        // No job is left for the unique creator, so the listing returns an empty item list rather
        // than an error.
        mvc.perform(get("/projects/" + project + "/workflow-list").param("jobowner", creator))
            .andExpect(status().isOk()).andExpect(jsonPath("$.items.length()").value(0));
    }

    @Test
    void publishStartsTheRegisteredModel() throws Exception {
        String project = createProject();
        WorkflowFixtures.upload(mvc, project, "docs", "a.txt", "a");
        // The model is uploaded into the workarea as iw/models/publish.xml, which is where this
        // publish request finds it.
        WorkflowFixtures.upload(mvc, project, "iw/models", "publish.xml", PUBLISH_MODEL);
        String comment = uniqueName("publish");
        // The creator here comes from the cookie and the comment fills ${JobDescription}; the
        // response also sets the job-id cookie.
        mvc.perform(post("/workflow/publish").contentType(MediaType.APPLICATION_JSON).cookie(new Cookie("iw_user", "admin"))
            .content("{\"deployOnly\":false,\"environment\":\"staging\",\"areavpath\":\"" + WorkflowFixtures.workarea(project)
                + "\",\"files\":[\"docs/a.txt\"],\"comment\":\"" + comment + "\"}"))
            .andExpect(status().isOk()).andExpect(jsonPath("$.valid").value(true))
            .andExpect(jsonPath("$.activeTaskName").value("Deploy to development"))
            .andExpect(cookie().exists(WorkflowController.COOKIE_JOB_ID_KEY));
        // The unique comment picks this job out from admin's other jobs, and its name, Publish,
        // comes from the model.
        mvc.perform(get("/projects/" + project + "/workflow-list").param("jobowner", "admin"))
            .andExpect(jsonPath("$.items[?(@.description == '" + comment + "')].name").value("Publish"));
    }

    /** Publish now takes its own model; a project that lacks it gets the service's error. */
    @Test
    void publishNowWithoutItsModelFails() throws Exception {
        String project = createProject();
        WorkflowFixtures.upload(mvc, project, "docs", "a.txt", "a");
        // deployOnly true selects the publish-now path; this project holds only docs/a.txt, so the
        // response is a 500 whose body has status ERROR.
        mvc.perform(post("/workflow/publish").contentType(MediaType.APPLICATION_JSON).content("{\"creator\":\"admin\","
            + "\"deployOnly\":true,\"areavpath\":\"" + WorkflowFixtures.workarea(project) + "\",\"files\":[\"docs/a.txt\"]}"))
            .andExpect(status().isInternalServerError()).andExpect(jsonPath("$.status").value("ERROR"));
    }
}
