/*
 * Tests the cloud segment endpoints of a project under a named cloud source: save, list, read by
 * id, delete, status and portfolios, plus their error replies. cloud builds the base path, and
 * save posts a JSON array of segments and leaves the status checks to each test. Every test
 * creates its own project, and the list checks rely on it starting with no segments. Failures come
 * back in two shapes: some are HTTP 200 with success false and a message key, while refused input
 * gets a 4xx status.
 */
package com.hp.wcm.wcmservice.controller;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.ResultActions;

class CloudSegmentControllerTest extends WebAppTest {

    /**
     * Base path of one cloud source for a project; the source is a path segment, and a name the
     * service does not know is refused with 500.
     */
    private String cloud(String project) {
        return "/projects/" + project + "/cloud/optimost";
    }

    private ResultActions save(String project, String json) throws Exception {
        return mvc.perform(post(cloud(project) + "/segments/save").contentType(MediaType.APPLICATION_JSON).content(json));
    }

    @Test
    void savedSegmentIsListed() throws Exception {
        String project = createProject();
        // The save reply echoes the saved segments, and the list then gives back the id and
        // auditId as sent.
        save(project, "[{\"id\":\"a1\",\"name\":\"Buyers\",\"auditId\":\"u1\"}]").andExpect(status().isOk())
            .andExpect(jsonPath("$.success").value(true)).andExpect(jsonPath("$.segments[0].name").value("Buyers"));
        mvc.perform(get(cloud(project) + "/segments")).andExpect(status().isOk())
            .andExpect(jsonPath("$.segments[*].id").value(Matchers.contains("a1")))
            .andExpect(jsonPath("$.segments[0].auditId").value("u1"));
    }

    @Test
    void segmentDetailsAreReadById() throws Exception {
        String project = createProject();
        save(project, "[{\"id\":\"a1\",\"name\":\"Buyers\"},{\"id\":\"a2\",\"name\":\"Sellers\"}]");
        mvc.perform(get(cloud(project) + "/segments/a2")).andExpect(status().isOk())
            .andExpect(jsonPath("$.segments[*].name").value(Matchers.contains("Sellers")));
        // An unknown id still answers HTTP 200, with the failure shown as success false and the
        // NotFound key.
        mvc.perform(get(cloud(project) + "/segments/a9")).andExpect(status().isOk())
            .andExpect(jsonPath("$.success").value(false)).andExpect(jsonPath("$.message").value("Service.CloudSegment.NotFound"));
    }

    @Test
    void statusTellsTheSourceIsEnabled() throws Exception {
        mvc.perform(get(cloud(createProject()) + "/status")).andExpect(status().isOk())
            .andExpect(jsonPath("$.cloudSource").value("optimost")).andExpect(jsonPath("$.enabled").value(true));
    }

    @Test
    void portfoliosAreThoseOfTheSourceSettings() throws Exception {
        mvc.perform(get(cloud(createProject()) + "/portfolios")).andExpect(status().isOk())
            .andExpect(jsonPath("$.success").value(true)).andExpect(jsonPath("$.portfolios").isEmpty());
    }

    @Test
    void deletedSegmentIsNoLongerListed() throws Exception {
        String project = createProject();
        save(project, "[{\"id\":\"a1\",\"name\":\"Buyers\"},{\"id\":\"a2\",\"name\":\"Sellers\"}]");
        // Delete answers with the removed segments, here a1, and the list afterwards holds only
        // a2.
        mvc.perform(post(cloud(project) + "/segments/delete").contentType(MediaType.APPLICATION_JSON).content("[\"a1\"]"))
            .andExpect(status().isOk()).andExpect(jsonPath("$.segments[*].id").value(Matchers.contains("a1")));
        mvc.perform(get(cloud(project) + "/segments")).andExpect(jsonPath("$.segments[*].id").value(Matchers.contains("a2")));
    }

    @Test
    void savingAgainUpdatesTheSegmentOfThatId() throws Exception {
        String project = createProject();
        save(project, "[{\"id\":\"a1\",\"name\":\"Buyers\",\"auditId\":\"u1\"}]");
        // Saving an existing id updates that segment in place: the name stays Buyers while auditId
        // becomes u2.
        save(project, "[{\"id\":\"a1\",\"name\":\"Ignored\",\"auditId\":\"u2\"}]").andExpect(jsonPath("$.success").value(true));
        mvc.perform(get(cloud(project) + "/segments")).andExpect(jsonPath("$.segments[*].name").value(Matchers.contains("Buyers")))
            .andExpect(jsonPath("$.segments[0].auditId").value("u2"));
    }

    @Test
    void badInputIsRefusedAndNothingIsSaved() throws Exception {
        String project = createProject();
        // A segment with no id is refused with 400 and the InvalidInput key.
        save(project, "[{\"name\":\"NoId\"}]").andExpect(status().isBadRequest())
            .andExpect(jsonPath("$.message").value("Service.CloudSegment.InvalidInput"));
        // A portfolioId that the source settings do not hold is refused with 400 and the
        // UnknownPortfolio key.
        save(project, "[{\"id\":\"p1\",\"portfolioId\":\"42\"}]").andExpect(status().isBadRequest())
            .andExpect(jsonPath("$.message").value("Service.CloudSegment.UnknownPortfolio"));
        // Two segments sharing a name in one request are refused with 409 and the NameExists key.
        save(project, "[{\"id\":\"d1\",\"name\":\"Same\"},{\"id\":\"d2\",\"name\":\"Same\"}]").andExpect(status().isConflict())
            .andExpect(jsonPath("$.message").value("Service.CloudSegment.NameExists"));
        // None of the refused saves stored anything, not even the first segment of the duplicate
        // pair.
        mvc.perform(get(cloud(project) + "/segments")).andExpect(jsonPath("$.segments").isEmpty());
        // Deleting an unknown id gives success false with the NotFound key.
        mvc.perform(post(cloud(project) + "/segments/delete").contentType(MediaType.APPLICATION_JSON).content("[\"zz\"]"))
            .andExpect(jsonPath("$.success").value(false)).andExpect(jsonPath("$.message").value("Service.CloudSegment.NotFound"));
    }

    @Test
    void unknownSourceIsRefused() throws Exception {
        // An unknown source is a 500 whose message sits in a messages array, unlike the single
        // message field of the other errors.
        mvc.perform(get("/projects/" + createProject() + "/cloud/nosuch/segments")).andExpect(status().isInternalServerError())
            .andExpect(jsonPath("$.messages[0]").value("Service.CloudSegment.UnknownSource"));
    }
}
