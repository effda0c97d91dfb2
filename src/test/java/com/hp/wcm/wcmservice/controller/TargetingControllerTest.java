/*
 * Each test makes a project that holds one segment rule file, saved through the rule editor, and
 * then calls a targeting endpoint on it. The tests cover the segment listing with and without a
 * cloud segment metadata filter, a read by encoded file id, name validation, CSV export, and the
 * error replies for an absent item and an unsupported export format. Paths are built from
 * TargetingFixtures.workarea, so the vpaths checked depend on its layout.
 */
package com.hp.wcm.wcmservice.controller;

import static com.hp.wcm.wcmservice.controller.TargetingFixtures.fileId;
import static com.hp.wcm.wcmservice.controller.TargetingFixtures.saveRule;
import static com.hp.wcm.wcmservice.controller.TargetingFixtures.workarea;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;

class TargetingControllerTest extends WebAppTest {

    /**
     * One condition, age > 30, and no actions; the tests check only the file the rule is saved to,
     * never the rule body.
     */
    private static final String RULE = "{\"conditions\":{\"attribute\":\"age\",\"operator\":\">\",\"value\":30},\"actions\":[]}";

    /**
     * Returns a new project that holds iwov-resources/segments/vip.segment.
     */
    private String projectWithSegment() throws Exception {
        String project = createProject();
        saveRule(mvc, project, "iwov-resources/segments/vip.segment", RULE);
        return project;
    }

    @Test
    void getFilesListsTheProjectsSegments() throws Exception {
        String project = projectWithSegment();
        // A BROWSE listing without filters finds exactly one item, the saved segment, with its
        // name, extension and workarea-relative path.
        mvc.perform(post("/projects/" + project + "/targeting/segments").contentType(MediaType.APPLICATION_JSON)
            .content("{\"deleted\":false,\"mode\":\"BROWSE\"}")).andExpect(status().isOk())
            .andExpect(jsonPath("$.totalCount").value(1)).andExpect(jsonPath("$.items[0].name").value("vip.segment"))
            .andExpect(jsonPath("$.items[0].extension").value("segment"))
            .andExpect(jsonPath("$.items[0].workareaRelativePath").value("iwov-resources/segments/vip.segment"));
    }

    @Test
    void getFilesKeepsCloudSegmentsApartFromTheProjectsOwn() throws Exception {
        String project = projectWithSegment();
        // Saving the cloud segment with id a7, name Buyers and auditId u7 should produce a file
        // named Buyers.segment.
        mvc.perform(post("/projects/" + project + "/cloud/optimost/segments/save").contentType(MediaType.APPLICATION_JSON)
            .content("[{\"id\":\"a7\",\"name\":\"Buyers\",\"auditId\":\"u7\"}]")).andExpect(status().isOk());
        // The EQ filter on the CloudSegment metadata value Optimost selects only segments saved
        // through the cloud endpoint.
        String cloudOnly = "{\"deleted\":false,\"mode\":\"BROWSE\",\"metadataFilters\":"
            + "[{\"name\":\"TeamSite/Metadata/CloudSegment\",\"operator\":\"EQ\",\"value\":\"Optimost\"}]}";
        mvc.perform(post("/projects/" + project + "/targeting/segments").contentType(MediaType.APPLICATION_JSON)
            .content(cloudOnly)).andExpect(jsonPath("$.items[*].name").value(Matchers.contains("Buyers.segment")))
            .andExpect(jsonPath("$.items[0].audienceId").value("a7")).andExpect(jsonPath("$.items[0].auditId").value("u7"));
        // Without the filter only vip.segment is listed, so cloud segments stay out of the
        // project's own listing.
        mvc.perform(post("/projects/" + project + "/targeting/segments").contentType(MediaType.APPLICATION_JSON)
            .content("{\"deleted\":false,\"mode\":\"BROWSE\"}"))
            .andExpect(jsonPath("$.items[*].name").value(Matchers.contains("vip.segment")));
    }

    @Test
    void getTargetingItemReadsTheItemById() throws Exception {
        String project = projectWithSegment();
        // fileId encodes the workarea-relative path; the returned vpath must end with the workarea
        // followed by that path.
        mvc.perform(get("/projects/" + project + "/targeting/segments/{id}", fileId("iwov-resources/segments/vip.segment")))
            .andExpect(status().isOk()).andExpect(jsonPath("$.name").value("vip.segment"))
            .andExpect(jsonPath("$.vpath").value(Matchers.endsWith(workarea(project) + "/iwov-resources/segments/vip.segment")))
            .andExpect(jsonPath("$.owner").value("admin"));
    }

    @Test
    void validateNameTellsWhetherTheNameIsTakenBesideTheItem() throws Exception {
        String project = projectWithSegment();
        String id = fileId("iwov-resources/segments/vip.segment");
        // Asking about the name the item already has answers unique false.
        mvc.perform(get("/projects/" + project + "/targeting/segments/validate-name").param("targetingid", id)
            .param("targetingvalue", "vip.segment")).andExpect(status().isOk()).andExpect(jsonPath("$.unique").value(false));
        // A name not in use beside the item answers unique true.
        mvc.perform(get("/projects/" + project + "/targeting/segments/validate-name").param("targetingid", id)
            .param("targetingvalue", "new.segment")).andExpect(jsonPath("$.unique").value(true));
    }

    @Test
    void exportWritesTheItemsAsCsv() throws Exception {
        String project = projectWithSegment();
        // The body is a JSON array of full vpaths; the CSV starts with a header beginning "name,"
        // and holds a row beginning "vip.segment,".
        mvc.perform(post("/projects/" + project + "/targeting/export/csv").contentType(MediaType.APPLICATION_JSON)
            .content("[\"" + workarea(project) + "/iwov-resources/segments/vip.segment\"]")).andExpect(status().isOk())
            .andExpect(content().string(Matchers.containsString("vip.segment,")))
            .andExpect(content().string(Matchers.startsWith("name,")));
    }

    @Test
    void unknownItemsAndFormatsAreRefused() throws Exception {
        String project = projectWithSegment();
        // The id of a segment that was never saved gives 500 with the message key
        // Service.Targeting.Error.
        mvc.perform(get("/projects/" + project + "/targeting/segments/{id}", fileId("iwov-resources/segments/none.segment")))
            .andExpect(status().isInternalServerError()).andExpect(jsonPath("$.messages[0]").value("Service.Targeting.Error"));
        // "doc" is not an accepted export format, so the same item list is refused with a 500.
        mvc.perform(post("/projects/" + project + "/targeting/export/doc").contentType(MediaType.APPLICATION_JSON)
            .content("[\"" + workarea(project) + "/iwov-resources/segments/vip.segment\"]"))
            .andExpect(status().isInternalServerError())
            .andExpect(jsonPath("$.messages[0]").value("Service.Export.Format.Unsupported.Error"));
    }
}
