/*
 * Tests the legacy template endpoints and the migrate and revert jobs for a legacy site.
 * TemplateFixtures helpers write files with attributes, submit them and run jobs. Templates are
 * written into LEGACY_WORKAREA, then listed, named, restored and exported under
 * /sitepublisher_templates. Site tests build a project whose site legacy has one fixed-layout page
 * and one freestyle page. analyze yields a report id that migrate consumes, turning only the fixed
 * page into a regular page with a template. analyzeRevert reports on a migrated site. Each job is
 * run and checked for COMPLETED before its report is read.
 */
package com.hp.wcm.wcmservice.controller;

import static com.hp.wcm.wcmservice.controller.TemplateFixtures.LEGACY_WORKAREA;
import static com.hp.wcm.wcmservice.controller.TemplateFixtures.body;
import static com.hp.wcm.wcmservice.controller.TemplateFixtures.runJob;
import static com.hp.wcm.wcmservice.controller.TemplateFixtures.send;
import static com.hp.wcm.wcmservice.controller.TemplateFixtures.submit;
import static com.hp.wcm.wcmservice.controller.TemplateFixtures.workarea;
import static com.hp.wcm.wcmservice.controller.TemplateFixtures.write;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.not;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.hp.wcm.wcmservice.utils.VPathEncodeUtil;
import com.jayway.jsonpath.JsonPath;

class SitePublisherControllerTest extends WebAppTest {

    /** A legacy template in the legacy template branch, as a Site Publisher install left it; gives its path. */
    private String legacyTemplate() throws Exception {
        // uniqueName keeps each test's template apart in the workarea that all the template tests
        // write into.
        String path = "templates/" + uniqueName("legacy") + ".template";
        // The trailing key and value pair sets the file's TeamSite/LiveSite/Type attribute to
        // template.
        write(LEGACY_WORKAREA + "/" + path, "<Page Name=\"legacy\" Template=\"true\"><Properties/></Page>",
            "TeamSite/LiveSite/Type", "template");
        return path;
    }

    private String legacyList(String path, boolean deleted) {
        // query is the file name without folder or extension: the text after the first slash up to
        // the first dot, so templates/legacy7.template gives legacy7. deleted chooses whether live
        // or deleted files are listed.
        return "{\"workarea\":\"shared\",\"recursive\":true,\"limit\":-1,\"deleted\":" + deleted + ",\"query\":\""
            + path.substring(path.indexOf('/') + 1, path.indexOf('.')) + "\"}";
    }

    /**
     * A project with a Site Publisher site: a page on the fixed layout fixed.layout (areas top and main) with a
     * component in main, and a freestyle page; gives the project.
     */
    private String sitePublisherSite() throws Exception {
        String project = createProject();
        // Creates the site legacy; its pages below are written straight into the site folder
        // rather than through the page endpoints.
        TemplateFixtures.site(mvc, project, "legacy", "default", "default");
        String site = workarea(project) + "/sites/legacy/";
        // The layout that the fixed page points at through FixedLayoutCanvasPath, with the areas
        // top and main.
        write(workarea(project) + "/fixed.layout", "<Layout><Area ID=\"top\"/><Area ID=\"main\"/></Layout>");
        // This page has a fixed layout canvas and one component placed in area main at index 0,
        // and analysis lists it as migrateable.
        write(site + "fixed.page", "<Page ID=\"p1\" Name=\"fixed\" Template=\"false\"><Properties><PageLayoutConfigInfo"
            + " PageTypeID=\"default\" LayoutID=\"fixed1\" FixedLayoutCanvasPath=\"fixed.layout\"/></Properties><Components>"
            + "<Component Name=\"Basic Content\" VPath=\"Basic/Basic Content.component\" ID=\"c1\" DisplayName=\"Basic Content\">"
            + "<Data><Datum ID=\"content\" Name=\"Content\" Type=\"TextArea\" Exposed=\"true\">kept</Datum></Data><Stylesheets/>"
            + "<ContainerProperties FixedLayoutAreaId=\"main\" FixedLayoutAreaIndex=\"0\"/></Component></Components></Page>",
            "TeamSite/LiveSite/Type", "page", "TeamSite/LiveSite/Name", "fixed", "TeamSite/LiveSite/Site", "legacy");
        // This page has no fixed layout canvas, so analysis reports it as a freestyle error page
        // and it stays a legacy_page after migration.
        write(site + "free.page", "<Page ID=\"p2\" Name=\"free\" Template=\"false\"><Properties><PageLayoutConfigInfo"
            + " PageTypeID=\"default\" LayoutID=\"default\"/></Properties><Components/></Page>",
            "TeamSite/LiveSite/Type", "page", "TeamSite/LiveSite/Name", "free", "TeamSite/LiveSite/Site", "legacy");
        return project;
    }

    /** Runs the migration analysis of the legacy site; gives the report id. */
    private String analyze(String project) throws Exception {
        // The analyze call only registers the job; runJob runs it, and the report id is the id
        // from the first answer.
        String job = body(mvc, get("/projects/" + project + "/sitepublisher_migrate/legacy/analyze"));
        assertEquals("COMPLETED", JsonPath.read(runJob(mvc, job), "$.status"));
        return JsonPath.read(job, "$.id").toString();
    }

    private void migrate(String project, String report) throws Exception {
        // create takes the report to act on, plus the page type and layout for what it creates.
        String job = body(mvc, get("/projects/" + project + "/sitepublisher_migrate/legacy/create").param("reportId", report)
            .param("pageTypeId", "default").param("layoutId", "default"));
        assertEquals("COMPLETED", JsonPath.read(runJob(mvc, job), "$.status"));
    }

    /** Runs the revert analysis of the legacy site; gives the report id. */
    private String analyzeRevert(String project) throws Exception {
        String job = body(mvc, get("/projects/" + project + "/sitepublisher_revert/legacy/analyze"));
        assertEquals("COMPLETED", JsonPath.read(runJob(mvc, job), "$.status"));
        return JsonPath.read(job, "$.id").toString();
    }

    /**
     * A site that has already been migrated, the starting point for the revert tests.
     */
    private String migrated() throws Exception {
        String project = sitePublisherSite();
        migrate(project, analyze(project));
        return project;
    }

    private String pageType(String project, String page) throws Exception {
        // The page is addressed by its encoded workarea-relative path, and type tells legacy_page
        // apart from page.
        return JsonPath.read(body(mvc, get("/projects/" + project + "/sites/legacy/pages/"
            + VPathEncodeUtil.encode("sites/legacy/" + page + ".page"))), "$.type");
    }

    @Test
    void getLegacyTemplates() throws Exception {
        String path = legacyTemplate();
        // The listing must include this template's path, and its first item must have the type
        // legacy_template.
        send(mvc, post("/sitepublisher_templates"), legacyList(path, false)).andExpect(status().isOk())
            .andExpect(jsonPath("$.items[*].workareaRelativePath", hasItem(path)))
            .andExpect(jsonPath("$.items[0].type").value("legacy_template"));
    }

    @Test
    void uniqueName() throws Exception {
        String path = legacyTemplate();
        // templateVPath is relative to the shared workarea; an existing path is not unique, and
        // one with no file behind it is.
        mvc.perform(get("/sitepublisher_templates/uniquename").param("templateVPath", "shared/" + path))
            .andExpect(jsonPath("$.unique").value(false));
        mvc.perform(get("/sitepublisher_templates/uniquename").param("templateVPath", "shared/templates/none.template"))
            .andExpect(jsonPath("$.unique").value(true));
    }

    @Test
    void getLegacyTemplateWorkareas() throws Exception {
        // The workareas offered must include shared, the one these templates are written into.
        mvc.perform(get("/sitepublisher_templates/workareas")).andExpect(jsonPath("$[*].id", hasItem("shared")));
    }

    @Test
    void restoreDeletedLegacyTemplates() throws Exception {
        String path = legacyTemplate();
        // The template is submitted before it is deleted, so that afterwards the deleted listing
        // can find it.
        submit(mvc, LEGACY_WORKAREA, path);
        // A new project serves for the delete call, because the file is named by its full vpath.
        body(mvc, post("/projects/" + createProject() + "/files/delete"), "[\"" + LEGACY_WORKAREA + "/" + path + "\"]");
        send(mvc, post("/sitepublisher_templates"), legacyList(path, true))
            .andExpect(jsonPath("$.items[*].workareaRelativePath", hasItem(path)));
        // Restore takes pairs of workarea and encoded template id, and answers with a status for
        // each item.
        send(mvc, post("/sitepublisher_templates/restore"), "[{\"workareaVPath\":\"" + LEGACY_WORKAREA + "\",\"templateId\":\""
            + VPathEncodeUtil.encode(path) + "\"}]").andExpect(jsonPath("$[0].statusMessage").value("updated"));
        send(mvc, post("/sitepublisher_templates"), legacyList(path, false))
            .andExpect(jsonPath("$.items[*].workareaRelativePath", hasItem(path)));
    }

    @Test
    void deletedLegacyTemplatesAreCounted() throws Exception {
        String path = legacyTemplate();
        submit(mvc, LEGACY_WORKAREA, path);
        body(mvc, post("/projects/" + createProject() + "/files/delete"), "[\"" + LEGACY_WORKAREA + "/" + path + "\"]");
        // The query is unique to this template, so exactly one deleted file matches.
        send(mvc, post("/sitepublisher_templates"), legacyList(path, true)).andExpect(jsonPath("$.totalCount").value(1))
            .andExpect(jsonPath("$.currentCount").value(1)).andExpect(jsonPath("$.items[*].workareaRelativePath").value(contains(path)));
    }

    @Test
    void export() throws Exception {
        String path = legacyTemplate();
        String csv = body(mvc, post("/sitepublisher_templates/export/csv"), "[\"" + LEGACY_WORKAREA + "/" + path + "\"]");
        // Row 0 is the header. The data row starts with the path minus its templates/ folder and
        // ends with the workarea name shared.
        String row = csv.split("\n")[1];
        assertTrue(row.startsWith(path.substring(path.indexOf('/') + 1) + ",") && row.endsWith(",shared"), row);
    }

    @Test
    void createAnalyzeSitePubSiteJob() throws Exception {
        String project = sitePublisherSite();
        // Right after the call the job is only REGISTERED; once run, it reports two tasks.
        String job = body(mvc, get("/projects/" + project + "/sitepublisher_migrate/legacy/analyze"));
        assertEquals("REGISTERED", JsonPath.read(job, "$.status"));
        assertEquals(2, (int) JsonPath.read(runJob(mvc, job), "$.taskCount"));
    }

    @Test
    void getSitePubAnalysisMigrationTemplates() throws Exception {
        String report = analyze(sitePublisherSite());
        // Only the fixed page counts for migration, and its template group is of type LAYOUT.
        mvc.perform(get("/projects/sitepublisher_migrate/report/" + report + "/templates")).andExpect(status().isOk())
            .andExpect(jsonPath("$.reportId").value(report)).andExpect(jsonPath("$.totalMigrationPageCount").value(1))
            .andExpect(jsonPath("$.templates[0].name").value("fixed")).andExpect(jsonPath("$.templates[0].groupType").value("LAYOUT"))
            .andExpect(jsonPath("$.templates[0].pageCount").value(1));
    }

    @Test
    void getSitePubAnalysisTemplatePages() throws Exception {
        String report = analyze(sitePublisherSite());
        // A template in the report is addressed by its encoded layout path, here fixed.layout.
        mvc.perform(get("/projects/sitepublisher_migrate/report/" + report + "/templates/" + VPathEncodeUtil.encode("fixed.layout")
            + "/pages")).andExpect(jsonPath("$.totalCount").value(1))
            .andExpect(jsonPath("$.items[0].areaRelativePath").value("sites/legacy/fixed.page"))
            .andExpect(jsonPath("$.items[0].migrateable").value(true));
    }

    @Test
    void getSitePubAnalysisErrorPages() throws Exception {
        String report = analyze(sitePublisherSite());
        // The freestyle page is reported as an error page of type freestyle.
        mvc.perform(get("/projects/sitepublisher_migrate/report/" + report + "/error_pages")).andExpect(jsonPath("$.totalCount").value(1))
            .andExpect(jsonPath("$.items[0].areaRelativePath").value("sites/legacy/free.page"))
            .andExpect(jsonPath("$.items[0].errorType").value("freestyle"));
    }

    @Test
    void createStartSitePubMigrationJob() throws Exception {
        String project = sitePublisherSite();
        // Before migration the fixed page is a legacy_page. After it, only that page becomes a
        // page, and a template named fixed exists in the site.
        assertEquals("legacy_page", pageType(project, "fixed"));
        migrate(project, analyze(project));
        assertEquals("page", pageType(project, "fixed"));
        assertEquals("legacy_page", pageType(project, "free"));
        mvc.perform(get("/projects/" + project + "/sites/legacy/templates/fixed")).andExpect(status().isOk());
    }

    @Test
    void createAnalyzeSitePubRevertJob() throws Exception {
        String project = migrated();
        String job = body(mvc, get("/projects/" + project + "/sitepublisher_revert/legacy/analyze"));
        assertEquals("COMPLETED", JsonPath.read(runJob(mvc, job), "$.status"));
    }

    @Test
    void getSitePubAnalysisRevertTemplates() throws Exception {
        // The revert report lists the template that migration created.
        String report = analyzeRevert(migrated());
        mvc.perform(get("/projects/sitepublisher_revert/report/" + report + "/templates")).andExpect(jsonPath("$.totalCount").value(1))
            .andExpect(jsonPath("$.items[0].areaRelativePath").value("sites/legacy/templates/fixed.template"));
    }

    @Test
    void getSitePubAnalysisRevertPages() throws Exception {
        String report = analyzeRevert(migrated());
        // The revert report also lists the page that migration turned into a regular page.
        mvc.perform(get("/projects/sitepublisher_revert/report/" + report + "/pages")).andExpect(jsonPath("$.totalCount").value(1))
            .andExpect(jsonPath("$.items[0].areaRelativePath").value("sites/legacy/fixed.page"));
    }

    @Test
    void getSitePubRevertErrorPages() throws Exception {
        String report = analyzeRevert(migrated());
        // The freestyle page was never migrated, so on revert it is an unmigrated error page.
        mvc.perform(get("/projects/sitepublisher_revert/report/" + report + "/error_pages"))
            .andExpect(jsonPath("$.items[0].areaRelativePath").value("sites/legacy/free.page"))
            .andExpect(jsonPath("$.items[0].errorType").value("unmigrated"));
    }

    @Test
    void getSitePubRevertErrorTemplates() throws Exception {
        String project = migrated();
        // A template added after migration shows up in the revert report as an unmigrated error
        // template.
        TemplateFixtures.blankTemplate(mvc, project, "legacy", "added");
        String report = analyzeRevert(project);
        mvc.perform(get("/projects/sitepublisher_revert/report/" + report + "/error_templates")).andExpect(jsonPath("$.totalCount").value(1))
            .andExpect(jsonPath("$.items[0].areaRelativePath").value("sites/legacy/templates/added.template"))
            .andExpect(jsonPath("$.items[0].errorType").value("unmigrated"));
    }

    @Test
    void revertAnalysisHasEveryTemplateOfALargerSite() throws Exception {
        String project = migrated();
        List<String> added = new ArrayList<String>();
        // Eleven added templates: the report must list all 11 as errors, while the migrated
        // template stays the only regular one.
        for (int i = 0; i < 11; i++) {
            TemplateFixtures.blankTemplate(mvc, project, "legacy", "added" + i);
            added.add("sites/legacy/templates/added" + i + ".template");
        }
        String report = analyzeRevert(project);
        mvc.perform(get("/projects/sitepublisher_revert/report/" + report + "/templates")).andExpect(jsonPath("$.totalCount").value(1))
            .andExpect(jsonPath("$.items[*].areaRelativePath").value(contains("sites/legacy/templates/fixed.template")));
        mvc.perform(get("/projects/sitepublisher_revert/report/" + report + "/error_templates")).andExpect(jsonPath("$.totalCount").value(11))
            .andExpect(jsonPath("$.items[*].areaRelativePath").value(containsInAnyOrder(added.toArray())));
    }

    @Test
    void revertErrorTemplatesFromAnOffsetWithoutALimitAreTheRest() throws Exception {
        String project = migrated();
        TemplateFixtures.blankTemplate(mvc, project, "legacy", "added0");
        TemplateFixtures.blankTemplate(mvc, project, "legacy", "added1");
        String report = analyzeRevert(project);
        // offset 1 with no limit gives everything from the second item onward: totalCount 2,
        // currentCount 1, and the one left is added1.
        mvc.perform(get("/projects/sitepublisher_revert/report/" + report + "/error_templates").param("offset", "1"))
            .andExpect(status().isOk()).andExpect(jsonPath("$.totalCount").value(2)).andExpect(jsonPath("$.currentCount").value(1))
            .andExpect(jsonPath("$.items[*].areaRelativePath").value(contains("sites/legacy/templates/added1.template")))
            .andExpect(jsonPath("$.items[0].errorType").value("unmigrated"));
    }

    @Test
    void createRevertSitePubSiteJob() throws Exception {
        String project = migrated();
        String report = analyzeRevert(project);
        // revert takes the revert report through the reportid parameter; afterwards the fixed page
        // is a legacy_page again.
        String job = body(mvc, get("/projects/" + project + "/sitepublisher_revert/legacy/revert").param("reportid", report));
        assertEquals("COMPLETED", JsonPath.read(runJob(mvc, job), "$.status"));
        assertEquals("legacy_page", pageType(project, "fixed"));
    }

    // ---- rules

    @Test
    void unknownReportsAndFormatsAreRefused() throws Exception {
        // A report id that was never created answers 500 with the migration not-found key.
        mvc.perform(get("/projects/sitepublisher_migrate/report/" + uniqueName("9") + "/templates"))
            .andExpect(status().isInternalServerError())
            .andExpect(jsonPath("$.messages[0]").value("Service.Sitepub.MigrationReport.NotFound.Error"));
        String migration = analyze(sitePublisherSite());
        // A migration report id is not a revert report, so the revert endpoint answers with the
        // revert not-found key.
        mvc.perform(get("/projects/sitepublisher_revert/report/" + migration + "/error_pages"))
            .andExpect(jsonPath("$.messages[0]").value("Service.Sitepub.RevertReport.NotFound.Error"));
        // An unsupported export format does not come back as a response; perform throws, and the
        // message key is on the exception's cause.
        Exception refused = assertThrows(Exception.class, () -> send(mvc, post("/sitepublisher_templates/export/doc"), "[]"));
        assertTrue(refused.getCause().getMessage().contains("Service.Export.Format.Unsupported.Error"));
    }
}
