/*
 * Tests the segment endpoints under /projects/{project}/segments, which tie a saved segment rule
 * to the project's sites. setUpSegmentAndSite fills the project and site fields with a fresh
 * project, one site and a rule at SEGMENT. It must run before the helpers, because segments,
 * select and loadSites read those fields. select posts chosen sites through saveSegmentSites, and
 * loadSites reads them back. getSegmentSites lists sites by the file id, while updateSegmentSites
 * takes a JSON body.
 */
package com.hp.wcm.wcmservice.controller;

import static com.hp.wcm.wcmservice.controller.TargetingFixtures.createSite;
import static com.hp.wcm.wcmservice.controller.TargetingFixtures.fileId;
import static com.hp.wcm.wcmservice.controller.TargetingFixtures.saveRule;
import static com.hp.wcm.wcmservice.controller.TargetingFixtures.workarea;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.ResultActions;

class SegmentControllerTest extends WebAppTest {

    /**
     * Workarea-relative path of the segment rule; fileId turns it into the value for the {id} path
     * segment.
     */
    private static final String SEGMENT = "iwov-resources/segments/vip.segment";

    /**
     * Both fields stay null until setUpSegmentAndSite runs in the test.
     */
    private String project;
    private String site;

    private void setUpSegmentAndSite() throws Exception {
        project = createProject();
        site = uniqueName("site");
        createSite(mvc, project, site);
        saveRule(mvc, project, SEGMENT, "{\"conditions\":{\"attribute\":\"age\",\"operator\":\">\",\"value\":30},\"actions\":[]}");
    }

    private String segments() {
        return "/projects/" + project + "/segments";
    }

    /**
     * sites is spliced raw between the brackets of segmentSites, so it holds zero or more JSON
     * objects separated by commas. Every save must answer 200, so failures show only in
     * updateError.
     */
    private ResultActions select(String sites) throws Exception {
        return mvc.perform(post(segments() + "/saveSegmentSites").param("vpath", workarea(project) + "/" + SEGMENT)
            .param("json", "{\"segmentSites\":[" + sites + "]}")).andExpect(status().isOk());
    }

    private ResultActions loadSites() throws Exception {
        return mvc.perform(post(segments() + "/loadSegmentSites").param("vpath", workarea(project) + "/" + SEGMENT))
            .andExpect(status().isOk());
    }

    @Test
    void getSegmentSitesListsTheSitesWithTheSegmentsState() throws Exception {
        setUpSegmentAndSite();
        // A new segment is listed for the project's one site but is not yet enabled; previewPath
        // points at that site's default.png in the workarea.
        mvc.perform(get(segments() + "/{id}/getSegmentSites", fileId(SEGMENT))).andExpect(status().isOk())
            .andExpect(jsonPath("$.totalCount").value(1)).andExpect(jsonPath("$.items[0].siteId").value(site))
            .andExpect(jsonPath("$.items[0].isEnabled").value(false))
            .andExpect(jsonPath("$.items[0].previewPath").value(workarea(project) + "/sites/" + site + "/default.png"));
    }

    @Test
    void loadSegmentSitesListsTheSites() throws Exception {
        setUpSegmentAndSite();
        loadSites().andExpect(jsonPath("$.segmentSites[*].siteName").value(Matchers.contains(site)))
            .andExpect(jsonPath("$.segmentSites[0].selected").value(false));
    }

    @Test
    void saveSegmentSitesEnablesTheSegmentOnTheSite() throws Exception {
        setUpSegmentAndSite();
        // The selection shows up in both views: selected in the load answer and isEnabled in the
        // getSegmentSites list.
        select("{\"siteId\":\"" + site + "\",\"selected\":true}").andExpect(jsonPath("$.updateError").doesNotExist());
        loadSites().andExpect(jsonPath("$.segmentSites[0].selected").value(true));
        mvc.perform(get(segments() + "/{id}/getSegmentSites", fileId(SEGMENT)))
            .andExpect(jsonPath("$.items[0].isEnabled").value(true));
    }

    @Test
    void updateSegmentSitesSwitchesTheSegmentOff() throws Exception {
        setUpSegmentAndSite();
        select("{\"siteId\":\"" + site + "\",\"selected\":true}");
        // updateSegmentSites uses isEnabled where saveSegmentSites uses selected; a later load
        // also sees the site switched off.
        mvc.perform(post(segments() + "/updateSegmentSites").contentType(MediaType.APPLICATION_JSON)
            .content("{\"vpath\":\"" + workarea(project) + "/" + SEGMENT + "\",\"segmentSites\":[{\"siteId\":\"" + site
                + "\",\"isEnabled\":false}]}"))
            .andExpect(status().isOk()).andExpect(jsonPath("$.currentCount").value(1))
            .andExpect(jsonPath("$.items[0].isEnabled").value(false));
        loadSites().andExpect(jsonPath("$.segmentSites[0].selected").value(false));
    }

    @Test
    void savingForAnUnknownSiteAnswersTheEnableDisableError() throws Exception {
        setUpSegmentAndSite();
        // An unknown siteId gives the enable/disable key.
        select("{\"siteId\":\"nosuch\",\"selected\":true}").andExpect(jsonPath("$.updateError").value("Segment.Error.EnableDisable"));
        // An empty segmentSites list is accepted without an error.
        select("").andExpect(jsonPath("$.updateError").doesNotExist());
        // A body with no segmentSites field is refused with the same key as an unknown site.
        mvc.perform(post(segments() + "/saveSegmentSites").param("vpath", workarea(project) + "/" + SEGMENT).param("json", "{}"))
            .andExpect(jsonPath("$.updateError").value("Segment.Error.EnableDisable"));
    }
}
