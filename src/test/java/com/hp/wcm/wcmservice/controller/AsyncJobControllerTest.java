/*
 * Tests /jobs together with the asynchronous jobs that project endpoints register: a job is
 * registered through its endpoint, started through /jobs, and polled until done with
 * WorkflowFixtures helpers, after which its JSON state (status, error, progress, dates, current
 * task) is read with JsonPath. siteOfNewProject gives each test a fresh project holding one site,
 * so no job sees another test's work. Several tests chain jobs, passing an analysis job's id as
 * the report id of a later migrate or revert job.
 */
package com.hp.wcm.wcmservice.controller;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;

import com.jayway.jsonpath.JsonPath;

/** /jobs, and the project's asynchronous jobs that it starts: registered by their endpoints, run through /jobs. */
class AsyncJobControllerTest extends WebAppTest {

    private String siteOfNewProject(String site) throws Exception {
        String project = createProject();
        WorkflowFixtures.createSite(mvc, project, site);
        return project;
    }

    /**
     * An expected error of null asserts that the job reported no error.
     */
    private static void assertState(String job, String status, String error) {
        Assertions.assertEquals(status, JsonPath.read(job, "$.status"), job);
        Assertions.assertEquals(error, JsonPath.read(job, "$.error"), job);
    }

    @Test
    void registeredJobIsListedAndRead() throws Exception {
        String project = siteOfNewProject("site1");
        // Registering returns the job's id without running it, so the listing shows it as
        // REGISTERED with progress 0.
        String id = WorkflowFixtures.register(mvc, "/projects/" + project + "/sitepublisher_migrate/site1/analyze");
        mvc.perform(get("/jobs")).andExpect(status().isOk())
            .andExpect(jsonPath("$[?(@.id == " + id + ")].status").value("REGISTERED"));
        // The description is a message key, not display text.
        mvc.perform(get("/jobs/" + id)).andExpect(jsonPath("$.description").value("sitepub.migrate.analyze.analyzeJobLabel"))
            .andExpect(jsonPath("$.progress").value(0));
    }

    @Test
    void unknownJobReadsEmpty() throws Exception {
        // Reading an id no job has answers 200 with an empty body rather than 404.
        mvc.perform(get("/jobs/1")).andExpect(status().isOk()).andExpect(content().string(""));
    }

    /** A job that has run is not run again by start, but is by restart. */
    @Test
    void startRunsOnceRestartRunsAgain() throws Exception {
        String project = siteOfNewProject("site1");
        String id = WorkflowFixtures.register(mvc, "/projects/" + project + "/sitepublisher_revert/site1/analyze");
        // start returns the id passed to waitFor, which polls until the job finishes and returns
        // its final JSON.
        String first = WorkflowFixtures.waitFor(mvc, WorkflowFixtures.start(mvc, id));
        assertState(first, "COMPLETED", null);
        // A second start on a completed job answers 200 but does not run it again, as the
        // unchanged startedDate shows.
        mvc.perform(post("/jobs/" + id + "/start")).andExpect(status().isOk());
        Assertions.assertEquals(JsonPath.<Long>read(first, "$.startedDate"),
            JsonPath.<Long>read(WorkflowFixtures.waitFor(mvc, id), "$.startedDate"));
        // The pause lets the restart's start time be strictly later than the first run's, which
        // the final assertion needs.
        Thread.sleep(5);
        mvc.perform(post("/jobs/" + id + "/restart")).andExpect(status().isOk());
        String again = WorkflowFixtures.waitFor(mvc, id);
        assertState(again, "COMPLETED", null);
        Assertions.assertTrue(JsonPath.<Long>read(again, "$.startedDate") > JsonPath.<Long>read(first, "$.startedDate"), again);
    }

    /** AnalyzeSitePubSiteJob: its report, named by the job, lists the site's SitePublisher templates (none here). */
    @Test
    void analyzeSitePubSiteJob() throws Exception {
        String project = siteOfNewProject("site1");
        String id = WorkflowFixtures.register(mvc, "/projects/" + project + "/sitepublisher_migrate/site1/analyze");
        String job = WorkflowFixtures.waitFor(mvc, WorkflowFixtures.start(mvc, id));
        assertState(job, "COMPLETED", null);
        // A completed analysis reports progress 100.
        Assertions.assertEquals(100, (int) JsonPath.read(job, "$.progress"));
        // The report is read by the job's id under a path without the project, and a site with no
        // templates gives empty counts.
        mvc.perform(get("/projects/sitepublisher_migrate/report/" + id + "/templates")).andExpect(status().isOk())
            .andExpect(jsonPath("$.reportId").value(id)).andExpect(jsonPath("$.templates.length()").value(0))
            .andExpect(jsonPath("$.totalMigrationPageCount").value(0));
    }

    /** MigrateSitePubJob: backs the site up, groups its templates and migrates its pages from the analysis report. */
    @Test
    void migrateSitePubJob() throws Exception {
        String project = siteOfNewProject("site1");
        String report = WorkflowFixtures.register(mvc, "/projects/" + project + "/sitepublisher_migrate/site1/analyze");
        WorkflowFixtures.waitFor(mvc, WorkflowFixtures.start(mvc, report));
        // runJob registers the job with the given parameter pairs and runs it to the end; the
        // analysis job's id serves as reportId.
        String job = WorkflowFixtures.runJob(mvc, "/projects/" + project + "/sitepublisher_migrate/site1/create",
            "reportId", report, "pageTypeId", "standard", "layoutId", "fixed");
        assertState(job, "COMPLETED", null);
        // The completed migration counts 3 completed tasks.
        Assertions.assertEquals(3, (int) JsonPath.read(job, "$.completedTasks"), job);
    }

    @Test
    void migrateSitePubJobWithoutReportFails() throws Exception {
        String project = siteOfNewProject("site1");
        // Report id "1" was produced by no analysis in this project, and the job fails while its
        // current task is still the backup task.
        String job = WorkflowFixtures.runJob(mvc, "/projects/" + project + "/sitepublisher_migrate/site1/create",
            "reportId", "1", "pageTypeId", "standard", "layoutId", "fixed");
        Assertions.assertEquals("FAILED", JsonPath.read(job, "$.status"), job);
        Assertions.assertEquals("sitepub.migrate.backup.backupTaskLabel", JsonPath.read(job, "$.currentTask"), job);
    }

    /** AnalyzeSitePubRevertJob, then RevertSitePubJob on its report: the site is reverted. */
    @Test
    void analyzeSitePubRevertAndRevertSitePubJobs() throws Exception {
        String project = siteOfNewProject("site1");
        String report = WorkflowFixtures.register(mvc, "/projects/" + project + "/sitepublisher_revert/site1/analyze");
        assertState(WorkflowFixtures.waitFor(mvc, WorkflowFixtures.start(mvc, report)), "COMPLETED", null);
        mvc.perform(get("/projects/sitepublisher_revert/report/" + report + "/templates")).andExpect(status().isOk())
            .andExpect(jsonPath("$.totalCount").value(0));
        // This endpoint takes the report id as "reportid", lower case, unlike the create
        // endpoint's "reportId".
        String job = WorkflowFixtures.runJob(mvc, "/projects/" + project + "/sitepublisher_revert/site1/revert", "reportid", report);
        assertState(job, "COMPLETED", null);
        // The job's message ends with the path of the site's default.site file.
        Assertions.assertTrue(JsonPath.<String>read(job, "$.message").endsWith("/sites/site1/default.site"), job);
    }

    /** UpdatePagesTemplatesJob: an unknown page stops the job before any update; no templates is done at once. */
    @Test
    void updatePagesTemplatesJob() throws Exception {
        String project = siteOfNewProject("site1");
        // updatePages answers with the registered job's id, which is started and waited for; the
        // unknown page "nopage" makes the job fail with the not-found error key.
        String pages = WorkflowFixtures.waitFor(mvc, WorkflowFixtures.start(mvc, JsonPath.read(mvc.perform(
            post("/projects/" + project + "/sites/site1/pages/updatePages").contentType(MediaType.APPLICATION_JSON)
                .content("{\"pageIds\":[\"nopage\"]}")).andReturn().getResponse().getContentAsString(), "$.id").toString()));
        assertState(pages, "FAILED", "sites.pageTemplateUpdate.notFoundError");
        // An empty page list completes the template update job at once.
        String templates = WorkflowFixtures.waitFor(mvc, WorkflowFixtures.start(mvc, JsonPath.read(mvc.perform(
            post("/projects/" + project + "/sites/site1/templates/updateTemplates").contentType(MediaType.APPLICATION_JSON)
                .content("{\"pageIds\":[]}")).andReturn().getResponse().getContentAsString(), "$.id").toString()));
        assertState(templates, "COMPLETED", null);
        // The template update job carries the same description key as the page update job.
        Assertions.assertEquals("sites.pageTemplateUpdate.jobLabel", JsonPath.read(templates, "$.description"));
    }
}
