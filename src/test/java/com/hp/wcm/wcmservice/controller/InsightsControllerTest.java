/*
 * Tests the /insights endpoints through MockMvc. The first two tests check whether an Insights or
 * RMA service counts as configured: each system property is set only for the duration of one
 * request. The generate tests post one workarea file to /insights/generate in a fresh project.
 * They show that a tag workflow model stored in the workarea under iw/models decides whether a job
 * starts or the call fails.
 */
package com.hp.wcm.wcmservice.controller;

import static com.hp.wcm.wcmservice.controller.TargetingFixtures.workarea;
import static com.hp.wcm.wcmservice.controller.TargetingFixtures.upload;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.ResultActions;

import com.hp.wcm.wcmservice.service.workflow.WorkFlowInstantiationServiceException;

class InsightsControllerTest extends WebAppTest {

    /**
     * Sets the named system property to a dummy URL, asks /insights/isConfigured and compares the
     * body with "true" or "false". The finally block clears the property even when the expectation
     * fails, so later requests never see it. A null setting sets nothing and checks the answer
     * when neither property is set by this helper.
     */
    private void expectConfigured(String setting, boolean configured) throws Exception {
        if (setting != null) {
            System.setProperty(setting, "http://localhost/" + setting);
        }
        try {
            mvc.perform(get("/insights/isConfigured")).andExpect(status().isOk()).andExpect(content().string(String.valueOf(configured)));
        } finally {
            if (setting != null) {
                System.clearProperty(setting);
            }
        }
    }

    @Test
    void isConfiguredFollowsTheInsightsConnector() throws Exception {
        // Runs with no property first, so the expected false reflects no configured URL.
        expectConfigured(null, false);
        expectConfigured("wcm.insights.url", true);
    }

    @Test
    void anRmaServiceAlsoCountsAsConfigured() throws Exception {
        expectConfigured("wcm.rma.url", true);
    }

    /**
     * Tag workflow template with ${...} placeholders for the user, job description and workarea.
     * It has one user task and one end task, which is why a started job reports two tasks with
     * "Tag Assets" active.
     */
    private static final String MODEL = "<workflow name=\"Insights Tag\" owner=\"${$IW_USER}\" description=\"${JobDescription}\">"
        + "<usertask name=\"Tag Assets\" owner=\"${$IW_USER}\"><areavpath v=\"${$IW_WORKAREA}\"/><files/></usertask>"
        + "<endtask name=\"End\"/></workflow>";

    /**
     * Posts the workarea vpath, the single file docs/a.txt and a comment. No expectations are
     * attached here, so each caller decides whether to check a response or an exception.
     */
    private ResultActions generate(String project) throws Exception {
        return mvc.perform(post("/insights/generate").contentType(MediaType.APPLICATION_JSON)
            .content("{\"areavpath\":\"" + workarea(project) + "\",\"files\":[\"docs/a.txt\"],\"comment\":\"tag\"}"));
    }

    @Test
    void generateStartsTheTagJobOnTheFiles() throws Exception {
        String project = createProject();
        // The model must be uploaded as iw/models/insights_tag.xml before generating; the failing
        // test leaves this step out.
        upload(mvc, project, "iw/models", "insights_tag.xml", MODEL);
        upload(mvc, project, "docs", "a.txt", "alpha");
        generate(project).andExpect(status().isOk()).andExpect(jsonPath("$.valid").value(true))
            .andExpect(jsonPath("$.jobId").value(Matchers.greaterThan(0))).andExpect(jsonPath("$.numberOfTasks").value(2))
            .andExpect(jsonPath("$.activeTaskName").value("Tag Assets"));
    }

    @Test
    void generateFailsWhereTheWorkareaHasNoTagModel() throws Exception {
        String project = createProject();
        upload(mvc, project, "docs", "a.txt", "alpha");
        // The controller does not turn the failure into an error response, so perform itself
        // throws, and the workflow service's exception is carried as the cause.
        Exception e = assertThrows(Exception.class, () -> generate(project));
        assertTrue(e.getCause() instanceof WorkFlowInstantiationServiceException);
    }
}
