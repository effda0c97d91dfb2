/*
 * Drives the campaign endpoints through MockMvc. It covers campaign records tied to lead lists and
 * per-project asset collections changed by append, replace, purge and delete. It also covers CSV
 * export, the campaign system list, workflow submission, membership checks and name validation.
 * createCampaign makes a lead list first and feeds its id into the campaign, so every campaign
 * test depends on lead-list creation succeeding. Asset tests build a project with two uploaded
 * text files, send work-area paths via changeAssets and read them back through assets. Collections
 * are keyed by the campaign name in the request, so spring and autumn stay apart within one
 * project.
 */
package com.hp.wcm.wcmservice.controller;

import static com.hp.wcm.wcmservice.controller.TargetingFixtures.upload;
import static com.hp.wcm.wcmservice.controller.TargetingFixtures.workarea;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.ResultActions;

import com.hp.wcm.wcmservice.utils.VPathEncodeUtil;
import com.jayway.jsonpath.JsonPath;

class CampaignControllerTest extends WebAppTest {

    /**
     * Page vpath stored in each created campaign's collateral; the list, details and channels
     * tests expect it back, and the purge test uses it as a page of an active campaign.
     */
    private static final String PAGE = "/default/main/p/WORKAREA/default/sites/s/home.page";

    /** Creates an e-mail campaign sent to a new lead list, whose collateral points at PAGE; gives its id. */
    private String createCampaign(String name, String leadListName) throws Exception {
        // The lead list is posted with an empty leadListId, and the response carries the generated
        // id, read below with JsonPath.
        String list = mvc.perform(post("/lead-list").contentType(MediaType.APPLICATION_JSON)
            .content("{\"leadListId\":\"\",\"name\":\"" + leadListName + "\",\"active\":true,\"leads\":[]}"))
            .andReturn().getResponse().getContentAsString();
        // setupCollaterals is sent as a JSON string that itself holds JSON, so its quotes are
        // escaped twice: each \\\" in the Java literal yields \" in the request, which the outer
        // JSON reads as a quote inside that string value.
        String collateral = "[{\\\"channelReferenceId\\\":\\\"email\\\",\\\"searlizedFormData\\\":{\\\"page\\\":\\\"" + PAGE + "\\\"}}]";
        // A new campaign must come back active, and the campaignId taken from this response is
        // what the other tests look up.
        String body = mvc.perform(post("/campaign").contentType(MediaType.APPLICATION_JSON)
            .content("{\"name\":\"" + name + "\",\"description\":\"d\",\"selectedChannels\":[{\"channelReferenceId\":\"email\"}],"
                + "\"setupChannels\":[{\"channelReferenceId\":\"email\",\"leadListIdArray\":[\"" + JsonPath.read(list, "$.leadListId")
                + "\"]}],\"setupCollaterals\":\"" + collateral + "\"}"))
            .andExpect(status().isOk()).andExpect(jsonPath("$.active").value(true)).andReturn().getResponse().getContentAsString();
        return JsonPath.read(body, "$.campaignId");
    }

    /**
     * Joins the files into a JSON array of work-area paths and posts it to the named action on the
     * project's collection, requiring HTTP 200; the body's status and messages are left for the
     * caller to check.
     */
    private ResultActions changeAssets(String project, String action, String campaign, String... files) throws Exception {
        StringBuilder paths = new StringBuilder();
        for (String file : files) {
            // A comma goes before every path but the first, so files a and b give ["W/a","W/b"],
            // with W the work-area path.
            paths.append(paths.length() == 0 ? "" : ",").append('"').append(workarea(project)).append('/').append(file).append('"');
        }
        return mvc.perform(post("/campaign/{p}/do/{action}", project, action).param("campaign", campaign)
            .contentType(MediaType.APPLICATION_JSON).content("[" + paths + "]")).andExpect(status().isOk());
    }

    /**
     * Lists one campaign's collection in the project and requires HTTP 200; callers check
     * totalCount, currentCount and items.
     */
    private ResultActions assets(String project, String campaign) throws Exception {
        return mvc.perform(get("/campaign/{p}/assets", project).param("campaign", campaign)).andExpect(status().isOk());
    }

    /**
     * Gives each asset test its own project holding docs/a.txt and docs/b.txt, so the collections
     * start empty.
     */
    private String projectWithFiles() throws Exception {
        String project = createProject();
        upload(mvc, project, "docs", "a.txt", "alpha");
        upload(mvc, project, "docs", "b.txt", "beta");
        return project;
    }

    @Test
    void createdCampaignIsListed() throws Exception {
        String name = uniqueName("campaign");
        String id = createCampaign(name, uniqueName("list"));
        // Filtering by id in JSONPath yields an array, so the name and page are matched with
        // contains rather than as a plain value.
        mvc.perform(get("/campaign")).andExpect(status().isOk())
            .andExpect(jsonPath("$[?(@.campaignId == '" + id + "')].name").value(Matchers.contains(name)))
            .andExpect(jsonPath("$[?(@.campaignId == '" + id + "')].pages[0]").value(Matchers.contains(PAGE)));
    }

    @Test
    void detailsGiveTheCampaignsChannelsAndPages() throws Exception {
        String name = uniqueName("campaign");
        String id = createCampaign(name, uniqueName("list"));
        mvc.perform(get("/campaign/{id}/details", id)).andExpect(status().isOk()).andExpect(jsonPath("$.name").value(name))
            .andExpect(jsonPath("$.channels").value(Matchers.contains("email"))).andExpect(jsonPath("$.pages").value(Matchers.contains(PAGE)));
    }

    @Test
    void channelsGiveTheAudienceAndCollateral() throws Exception {
        String list = uniqueName("list");
        String id = createCampaign(uniqueName("campaign"), list);
        mvc.perform(get("/campaign/{id}/channels", id)).andExpect(status().isOk())
            .andExpect(jsonPath("$[0].channelReferenceId").value("email")).andExpect(jsonPath("$[0].selectedLeadLists[0].name").value(list))
            .andExpect(jsonPath("$[0].selectedCollateral.collateralInstance.page").value(PAGE));
    }

    @Test
    void deletedCampaignIsInactiveAndNoLongerListed() throws Exception {
        String id = createCampaign(uniqueName("campaign"), uniqueName("list"));
        // Delete answers with the record marked inactive, and the listing then leaves it out
        // entirely.
        mvc.perform(delete("/campaign/{id}", id)).andExpect(status().isOk()).andExpect(jsonPath("$.active").value(false));
        mvc.perform(get("/campaign")).andExpect(jsonPath("$[?(@.campaignId == '" + id + "')]").isEmpty());
    }

    @Test
    void appendedAssetsAreListed() throws Exception {
        String project = projectWithFiles();
        // Appending two files reports SUCCESS, and the listing shows each item as ready; the same
        // project under another campaign name still reads as empty.
        changeAssets(project, "append", "spring", "docs/a.txt", "docs/b.txt").andExpect(jsonPath("$.status").value("SUCCESS"));
        assets(project, "spring").andExpect(jsonPath("$.totalCount").value(2))
            .andExpect(jsonPath("$.items[*].name").value(Matchers.containsInAnyOrder("a.txt", "b.txt")))
            .andExpect(jsonPath("$.items[0].campaignStatus").value("ready"));
        assets(project, "autumn").andExpect(jsonPath("$.totalCount").value(0));
    }

    @Test
    void assetsAreFilteredByNameAndPaged() throws Exception {
        String project = projectWithFiles();
        changeAssets(project, "append", "spring", "docs/a.txt", "docs/b.txt");
        // query matches on the name, so b keeps only b.txt.
        mvc.perform(get("/campaign/{p}/assets", project).param("campaign", "spring").param("query", "b"))
            .andExpect(jsonPath("$.items[*].name").value(Matchers.contains("b.txt")));
        // totalCount stays 2 for the whole collection while currentCount counts the one item on
        // this page; with sort=name, offset 1 and limit 1 the page holds a.txt.
        mvc.perform(get("/campaign/{p}/assets", project).param("campaign", "spring").param("sort", "name").param("limit", "1")
            .param("offset", "1")).andExpect(jsonPath("$.totalCount").value(2)).andExpect(jsonPath("$.currentCount").value(1))
            .andExpect(jsonPath("$.items[*].name").value(Matchers.contains("a.txt")));
    }

    @Test
    void replaceAndPurgeChangeTheCollection() throws Exception {
        String project = projectWithFiles();
        changeAssets(project, "append", "spring", "docs/a.txt");
        // replace drops what was there, so after appending a.txt and replacing with b.txt only
        // b.txt remains; purging b.txt then empties the collection.
        changeAssets(project, "replace", "spring", "docs/b.txt");
        assets(project, "spring").andExpect(jsonPath("$.items[*].name").value(Matchers.contains("b.txt")));
        changeAssets(project, "purge", "spring", "docs/b.txt");
        assets(project, "spring").andExpect(jsonPath("$.totalCount").value(0));
    }

    @Test
    void purgeSkipsPagesOfActiveCampaignsAndAppendSkipsUnmigratedPages() throws Exception {
        String project = projectWithFiles();
        upload(mvc, project, "docs", "x.page", "<page/>");
        // Makes an active campaign whose collateral points at PAGE, so PAGE counts as a page of an
        // active campaign in the purge below.
        createCampaign(uniqueName("campaign"), uniqueName("list"));
        // The uploaded x.page is skipped by append, giving WARNING with the message 1 of 2 assets
        // skipped for append, and only a.txt joins.
        changeAssets(project, "append", "spring", "docs/a.txt", "docs/x.page")
            .andExpect(jsonPath("$.status").value("WARNING")).andExpect(jsonPath("$.messages[0]").value("1 of 2 assets skipped for append"));
        // PAGE belongs to the active campaign and is skipped, while a.txt is purged, so the
        // collection ends empty.
        mvc.perform(post("/campaign/{p}/do/purge", project).param("campaign", "spring").contentType(MediaType.APPLICATION_JSON)
            .content("[\"" + PAGE + "\",\"" + workarea(project) + "/docs/a.txt\"]"))
            .andExpect(jsonPath("$.messages[0]").value("1 of 2 assets skipped for purge"));
        assets(project, "spring").andExpect(jsonPath("$.totalCount").value(0));
        // The rename action is answered with HTTP 200 and status ERROR in the body.
        changeAssets(project, "rename", "spring", "docs/a.txt").andExpect(jsonPath("$.status").value("ERROR"));
    }

    @Test
    void deleteRemovesTheCampaignCollection() throws Exception {
        String project = projectWithFiles();
        changeAssets(project, "append", "spring", "docs/a.txt");
        // delete is a GET that drops the whole collection for that campaign name.
        mvc.perform(get("/campaign/{p}/delete", project).param("campaign", "spring")).andExpect(status().isOk())
            .andExpect(jsonPath("$.status").value("SUCCESS"));
        assets(project, "spring").andExpect(jsonPath("$.totalCount").value(0));
    }

    @Test
    void exportWritesTheAssetsAsCsv() throws Exception {
        String project = projectWithFiles();
        // Export takes a JSON array of vpaths and writes CSV text that names each file.
        mvc.perform(post("/campaign/assets/export/csv").contentType(MediaType.APPLICATION_JSON)
            .content("[\"" + workarea(project) + "/docs/a.txt\"]")).andExpect(status().isOk())
            .andExpect(content().string(Matchers.containsString("a.txt")));
        // An unsupported format does not become an HTTP error response; MockMvc rethrows it, and
        // the cause carries the message key.
        Exception e = assertThrows(Exception.class, () -> mvc.perform(post("/campaign/assets/export/pdf")
            .contentType(MediaType.APPLICATION_JSON).content("[\"" + workarea(project) + "/docs/a.txt\"]")));
        assertEquals("Service.Export.Format.Unsupported.Error", e.getCause().getMessage());
    }

    @Test
    void listGivesTheCampaignSystemAndWhetherItsConnectorIsSetUp() throws Exception {
        // The connector's settings miss a secret and a URL, so no connection is tried.
        System.setProperty("wcm.connector.marketo.clientId", "id");
        // The property is cleared in finally so a failed assertion cannot leave it set for later
        // tests; once it is cleared, the same call fails with 500.
        try {
            mvc.perform(get("/campaign/list")).andExpect(status().isOk()).andExpect(jsonPath("$[0].name").value("Marketo"))
                .andExpect(jsonPath("$[0].connectionValid").value(false));
        } finally {
            System.clearProperty("wcm.connector.marketo.clientId");
        }
        mvc.perform(get("/campaign/list")).andExpect(status().isInternalServerError());
    }

    @Test
    void submitStartsTheCampaignPublishModelOnTheFiles() throws Exception {
        String project = projectWithFiles();
        // The model uploaded into iw/models has ${...} placeholders that are filled at submit, so
        // channel email turns the user task name into Send by email.
        upload(mvc, project, "iw/models", "campaign_publish.xml", "<model><workflow name=\"Campaign\" owner=\"${$IW_USER}\""
            + " description=\"${JobDescription}\"><usertask name=\"Send by ${channel}\" owner=\"${$IW_USER}\" start=\"t\">"
            + "<areavpath v=\"${$IW_WORKAREA}\"/><files/></usertask><endtask name=\"End\"/></workflow></model>");
        String comment = uniqueName("campaignjob");
        // The unique comment becomes the job description, which lets the workflow list below find
        // exactly this job.
        mvc.perform(post("/campaign/submit").contentType(MediaType.APPLICATION_JSON).content("{\"creator\":\"admin\",\"areavpath\":\""
            + workarea(project) + "\",\"files\":[\"" + workarea(project) + "/docs/a.txt\"],\"channel\":\"email\",\"comment\":\""
            + comment + "\"}")).andExpect(status().isOk()).andExpect(jsonPath("$.valid").value(true))
            .andExpect(jsonPath("$.activeTaskName").value("Send by email"));
        mvc.perform(get("/projects/" + project + "/workflow-list").param("jobowner", "admin"))
            .andExpect(jsonPath("$.items[?(@.description == '" + comment + "')].name").value(Matchers.contains("Campaign")));
    }

    @Test
    void submitInAProjectWithoutTheModelFails() throws Exception {
        String project = projectWithFiles();
        // With no campaign_publish.xml in the project, submit answers 500 with status ERROR.
        mvc.perform(post("/campaign/submit").contentType(MediaType.APPLICATION_JSON).content("{\"creator\":\"admin\",\"areavpath\":\""
            + workarea(project) + "\",\"files\":[\"" + workarea(project) + "/docs/a.txt\"]}"))
            .andExpect(status().isInternalServerError()).andExpect(jsonPath("$.status").value("ERROR"));
    }

    @Test
    void containsTellsWhetherTheAssetIsInTheCampaignCollection() throws Exception {
        String project = projectWithFiles();
        changeAssets(project, "append", "spring", "docs/a.txt");
        // vpath is passed encoded; the answer is true only for a file in this project's collection
        // under this campaign name, so b.txt and the autumn collection both give false.
        mvc.perform(get("/campaign/{p}/contains", project).param("campaign", "spring").param("vpath", VPathEncodeUtil.encode(workarea(project) + "/docs/a.txt")))
            .andExpect(status().isOk()).andExpect(content().string("true"));
        mvc.perform(get("/campaign/{p}/contains", project).param("campaign", "spring").param("vpath", VPathEncodeUtil.encode(workarea(project) + "/docs/b.txt")))
            .andExpect(content().string("false"));
        mvc.perform(get("/campaign/{p}/contains", project).param("campaign", "autumn").param("vpath", VPathEncodeUtil.encode(workarea(project) + "/docs/a.txt")))
            .andExpect(content().string("false"));
    }

    @Test
    void validateFormTellsWhetherTheCampaignNameIsFree() throws Exception {
        String name = uniqueName("campaign");
        createCampaign(name, uniqueName("list"));
        // The name of an existing campaign is not unique, and appending x gives a free one.
        mvc.perform(get("/campaign/{name}/validate-form", name)).andExpect(status().isOk()).andExpect(jsonPath("$.isUnique").value(false));
        mvc.perform(get("/campaign/{name}/validate-form", name + "x")).andExpect(jsonPath("$.isUnique").value(true));
    }
}
