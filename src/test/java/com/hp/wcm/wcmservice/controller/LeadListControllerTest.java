/*
 * Exercises the /lead-list endpoints end to end. Lists are created from JSON and read back through
 * the listing, details, find and all-leads calls. Leads are added and removed, and CSV files are
 * uploaded and exported. Lists are disabled and enabled again, and list names are checked for
 * uniqueness. Each test builds its names and emails with uniqueName, so rows left by other tests
 * in the same store do not match its queries. createList returns the new id, which the later
 * requests in a test rely on.
 */
package com.hp.wcm.wcmservice.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.nio.charset.StandardCharsets;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;

import com.jayway.jsonpath.JsonPath;

class LeadListControllerTest extends WebAppTest {

    /**
     * Lead JSON that varies only by email. The fixed dateOfBirth text "03/04/1990" is what the
     * details, upload and export tests expect back unchanged.
     */
    private static String lead(String email) {
        return "{\"firstName\":\"Ann\",\"lastName\":\"Lee\",\"email\":\"" + email + "\",\"dateOfBirth\":\"03/04/1990\",\"active\":true}";
    }

    /**
     * Gives a distinct address per call, so find and the list filters hit only this test's lead.
     */
    private static String email() {
        return uniqueName("lead") + "@example.com";
    }

    /** Creates a list holding the leads and gives its id. */
    private String createList(String name, String... leads) throws Exception {
        // An empty leadListId creates a new list. The id assigned by the service is then read from
        // the response body rather than chosen by the test.
        String body = mvc.perform(post("/lead-list").contentType(MediaType.APPLICATION_JSON)
            .content("{\"leadListId\":\"\",\"name\":\"" + name + "\",\"description\":\"d\",\"active\":true,\"leads\":["
                + String.join(",", leads) + "]}"))
            .andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
        // The id comes back as a JSON string and is used as-is in later paths and bodies.
        return JsonPath.read(body, "$.leadListId");
    }

    /**
     * The action is the last path segment, "add" or "remove" in these tests. The response body is
     * returned so a caller can inspect the list's leads after the change.
     */
    private String changeLeads(String action, String listId, String email) throws Exception {
        return mvc.perform(post("/lead-list/lead/" + action).contentType(MediaType.APPLICATION_JSON)
            .content("{\"leadListId\":\"" + listId + "\",\"leads\":[" + lead(email) + "]}"))
            .andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
    }

    @Test
    void createdListIsListed() throws Exception {
        String name = uniqueName("list");
        String id = createList(name, lead(email()));
        // The filter expression yields an array of names, so the match uses contains(name) rather
        // than a plain value.
        mvc.perform(get("/lead-list")).andExpect(status().isOk())
            .andExpect(jsonPath("$[?(@.leadListId == '" + id + "')].name").value(Matchers.contains(name)));
    }

    @Test
    void detailsGiveTheListAndItsLeads() throws Exception {
        String email = email();
        String id = createList(uniqueName("list"), lead(email));
        mvc.perform(get("/lead-list/{id}/details", id)).andExpect(status().isOk())
            .andExpect(jsonPath("$.active").value(true)).andExpect(jsonPath("$.leads[0].email").value(email))
            .andExpect(jsonPath("$.leads[0].dateOfBirth").value("03/04/1990"));
    }

    @Test
    void editChangesTheListsDetails() throws Exception {
        String id = createList(uniqueName("list"), lead(email()));
        String name = uniqueName("renamed");
        mvc.perform(put("/lead-list").contentType(MediaType.APPLICATION_JSON)
            .content("{\"leadListId\":\"" + id + "\",\"name\":\"" + name + "\",\"description\":\"new\",\"active\":true}"))
            .andExpect(status().isOk()).andExpect(jsonPath("$.name").value(name));
        mvc.perform(get("/lead-list/{id}/details", id)).andExpect(jsonPath("$.name").value(name))
            .andExpect(jsonPath("$.description").value("new"));
    }

    @Test
    void editingAnUnknownListFails() {
        Exception e = assertThrows(Exception.class, () -> mvc.perform(put("/lead-list").contentType(MediaType.APPLICATION_JSON)
            .content("{\"leadListId\":\"" + uniqueName("none") + "\",\"name\":\"n\",\"description\":\"d\",\"active\":true}")));
        // An id that no list has makes the edit fail with a NullPointerException as the cause,
        // rather than an error response; the test fixes that behaviour.
        assertEquals(NullPointerException.class, e.getCause().getClass());
    }

    @Test
    void addedLeadJoinsTheList() throws Exception {
        String first = email();
        String second = email();
        String id = createList(uniqueName("list"), lead(first));
        String leads = changeLeads("add", id, second);
        // The add response holds every lead of the list in order: the original lead first, then
        // the one just added.
        assertEquals(java.util.Arrays.asList(first, second), JsonPath.read(leads, "$[*].email"));
    }

    @Test
    void removedLeadLeavesTheList() throws Exception {
        String first = email();
        String second = email();
        String id = createList(uniqueName("list"), lead(first), lead(second));
        changeLeads("remove", id, first);
        mvc.perform(get("/lead-list/{id}/details", id)).andExpect(jsonPath("$.leads[*].email").value(Matchers.contains(second)));
    }

    @Test
    void findGivesTheLeadOfTheEmail() throws Exception {
        String email = email();
        createList(uniqueName("list"), lead(email));
        mvc.perform(get("/lead-list/lead/find").param("email", email)).andExpect(status().isOk())
            .andExpect(jsonPath("$.email").value(email)).andExpect(jsonPath("$.lastName").value("Lee"));
    }

    @Test
    void deleteDisablesTheList() throws Exception {
        String id = createList(uniqueName("list"), lead(email()));
        // Delete answers the list with active false and keeps it, so its details stay readable and
        // also show it inactive.
        mvc.perform(delete("/lead-list/{id}", id)).andExpect(status().isOk()).andExpect(jsonPath("$.active").value(false));
        mvc.perform(get("/lead-list/{id}/details", id)).andExpect(jsonPath("$.active").value(false));
    }

    @Test
    void uploadReadsTheLeadsOfACsvFile() throws Exception {
        String email = email();
        // CSV header names in upper case, one data row, with the date kept as text.
        String csv = "FIRSTNAME,LASTNAME,EMAIL,DATEOFBIRTH\nAnn,Lee," + email + ",03/04/1990\n";
        mvc.perform(multipart("/lead-list/lead/upload").file(new MockMultipartFile("file", "leads.csv", "text/csv",
            csv.getBytes(StandardCharsets.UTF_8))).param("path", "/x").param("fileName", "leads.csv"))
            .andExpect(status().isOk()).andExpect(jsonPath("$[0].email").value(email))
            .andExpect(jsonPath("$[0].dateOfBirth").value("03/04/1990"));
    }

    @Test
    void uploadRefusesFilesWithoutTheLeadColumns() {
        // Two bad headers: the first spells one column in mixed case and the second lacks
        // DATEOFBIRTH. Each must be refused with its own message.
        for (String header : new String[] { "firstName,LASTNAME,EMAIL,DATEOFBIRTH", "FIRSTNAME,LASTNAME,EMAIL" }) {
            Exception e = assertThrows(Exception.class, () -> mvc.perform(multipart("/lead-list/lead/upload")
                .file(new MockMultipartFile("file", "l.csv", "text/csv", (header + "\nA,B,a@b.c,\n").getBytes(StandardCharsets.UTF_8)))
                .param("path", "/x").param("fileName", "l.csv")));
            // "firstName,…".startsWith("first") is true, so the first header expects "Invalid
            // headers". "FIRSTNAME,…" fails the case-sensitive check, so it expects "Missing
            // required fields".
            assertEquals(header.startsWith("first") ? "Invalid headers" : "Missing required fields", e.getCause().getMessage());
        }
    }

    @Test
    void exportWritesTheListsLeadsAsCsv() throws Exception {
        String email = email();
        String id = createList(uniqueName("list"), lead(email));
        // Export gives seven columns with CRLF line ends. The lead has no Twitter handle or custom
        // fields, so those are empty between the commas.
        mvc.perform(post("/lead-list/lead/export").contentType(MediaType.APPLICATION_JSON).content("{\"leadListId\":\"" + id + "\"}"))
            .andExpect(status().isOk()).andExpect(jsonPath("$.csvData").value(
                "FIRSTNAME,LASTNAME,EMAIL,TWITTERHANDLE,DATEOFBIRTH,CUSTOMFIELD1,CUSTOMFIELD2\r\nAnn,Lee," + email + ",,03/04/1990,,\r\n"));
    }

    @Test
    void validateFormTellsWhetherTheNameIsFree() throws Exception {
        String name = uniqueName("list");
        createList(name, lead(email()));
        // The exact existing name is reported as taken; appending "x" gives a name no list has.
        mvc.perform(get("/lead-list/{name}/validate-form", name)).andExpect(jsonPath("$.isUnique").value(false));
        mvc.perform(get("/lead-list/{name}/validate-form", name + "x")).andExpect(jsonPath("$.isUnique").value(true));
    }

    @Test
    void postingAnExistingListReplacesItsLeads() throws Exception {
        String first = email();
        String second = email();
        String id = createList(uniqueName("list"), lead(first));
        // Posting with an existing id replaces both the name and the whole lead set rather than
        // appending. The check below expects only the second lead.
        mvc.perform(post("/lead-list").contentType(MediaType.APPLICATION_JSON).content("{\"leadListId\":\"" + id
            + "\",\"name\":\"n\",\"active\":true,\"leads\":[" + lead(second) + "]}")).andExpect(status().isOk());
        mvc.perform(get("/lead-list/{id}/details", id)).andExpect(jsonPath("$.leads[*].email").value(Matchers.contains(second)))
            .andExpect(jsonPath("$.name").value("n"));
    }

    @Test
    void allLeadsHoldTheLeadsOfEveryList() throws Exception {
        String first = email();
        String second = email();
        createList(uniqueName("list"), lead(first));
        createList(uniqueName("list"), lead(second));
        // hasItems rather than contains, since lists from other tests also contribute leads to the
        // all-leads answer.
        mvc.perform(get("/lead-list/lead/all")).andExpect(status().isOk())
            .andExpect(jsonPath("$[*].email").value(Matchers.hasItems(first, second)));
    }

    @Test
    void enableMakesADisabledListActiveAgainWithItsLeads() throws Exception {
        String email = email();
        String id = createList(uniqueName("list"), lead(email));
        mvc.perform(delete("/lead-list/{id}", id)).andExpect(jsonPath("$.active").value(false));
        // Enabling is a GET on the list's enable path. The check that follows shows the leads
        // survive the disable and enable round trip.
        mvc.perform(get("/lead-list/{id}/enable", id)).andExpect(status().isOk()).andExpect(jsonPath("$.active").value(true));
        mvc.perform(get("/lead-list/{id}/details", id)).andExpect(jsonPath("$.active").value(true))
            .andExpect(jsonPath("$.leads[*].email").value(Matchers.contains(email)));
    }
}
