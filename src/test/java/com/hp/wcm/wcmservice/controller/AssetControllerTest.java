/*
 * Exercises the project's asset endpoints end to end through MockMvc, each test on a fresh project
 * that the before-each hook creates. Tests fill the workarea through the AssetFixture helpers
 * (upload, submit, setAttribute, siteWithTemplate) and read it back through the listing, details,
 * folder, tags, file, name check, restore, export, suggest and keyword calls. Several failure
 * cases expect status 500 with a message key in messages[0], while one expects the exception to
 * escape MockMvc instead. The chunk helper drives the offset-based multipart upload that two tests
 * use to build one file from two parts.
 */
package com.hp.wcm.wcmservice.controller;

import static com.hp.wcm.wcmservice.controller.AssetFixture.body;
import static com.hp.wcm.wcmservice.controller.AssetFixture.id;
import static com.hp.wcm.wcmservice.controller.AssetFixture.setAttribute;
import static com.hp.wcm.wcmservice.controller.AssetFixture.siteWithTemplate;
import static com.hp.wcm.wcmservice.controller.AssetFixture.submit;
import static com.hp.wcm.wcmservice.controller.AssetFixture.upload;
import static com.hp.wcm.wcmservice.controller.AssetFixture.wa;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.not;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.web.util.NestedServletException;

class AssetControllerTest extends WebAppTest {

    /**
     * Name of the project created for the current test; assets holds the base URL of its asset
     * endpoints, rebuilt before each test so no test sees another's files.
     */
    private String project;
    private String assets;

    @BeforeEach
    void project() throws Exception {
        project = createProject();
        assets = "/projects/" + project + "/assets";
    }

    @Test
    void uploadedFileExistsUnderItsName() throws Exception {
        upload(mvc, project, "/assets", "a.txt", "hello");
        // The folder goes as a request parameter and the names as a JSON array, and the answer is
        // a boolean array in the same order: uploaded a.txt gives true, absent b.txt gives false.
        mvc.perform(post(assets + "/checkIfAssetExists").param("path", "/assets")
            .contentType(MediaType.APPLICATION_JSON).content("[\"a.txt\",\"b.txt\"]"))
            .andExpect(status().isOk()).andExpect(content().string("[true,false]"));
    }

    @Test
    void uploadRejectsPathsLeavingTheWorkarea() throws Exception {
        // "/assets/../.." climbs two levels above the assets folder and so out of the workarea;
        // the expected message carries the path without its leading slash.
        mvc.perform(multipart(assets + "/file").file(new MockMultipartFile("file", "x.txt", "text/plain", new byte[] { 1 }))
            .param("path", "/assets/../..").param("fileName", "x.txt"))
            .andExpect(status().isInternalServerError()).andExpect(jsonPath("$.messages[0]").value("Invalid path: assets/../.."));
    }

    @Test
    void listsAssetsByFolderAndCategory() throws Exception {
        upload(mvc, project, "/assets", "a.txt", "hello");
        upload(mvc, project, "/assets", "b.css", "p {}");
        upload(mvc, project, "/img", "c.png", AssetFixture.png(4, 4));
        // A recursive listing with no other filter expects a total of 5, more than the three
        // uploaded files, so the count takes in entries beyond them.
        mvc.perform(post(assets).contentType(MediaType.APPLICATION_JSON).content("{\"recursive\":true}"))
            .andExpect(jsonPath("$.totalCount").value(5));
        // The folder filter takes the encoded id of the folder, not its path, and returns only the
        // two files uploaded directly into assets.
        mvc.perform(post(assets).contentType(MediaType.APPLICATION_JSON).content("{\"folder\":\"" + id("assets") + "\"}"))
            .andExpect(jsonPath("$.items[*].name", containsInAnyOrder("a.txt", "b.css")));
        // The category filter "media:image" keeps only c.png, which png(4, 4) fills with real PNG
        // bytes.
        mvc.perform(post(assets).contentType(MediaType.APPLICATION_JSON).content("{\"recursive\":true,\"categories\":\"media:image\"}"))
            .andExpect(jsonPath("$.items[*].name", containsInAnyOrder("c.png")));
    }

    @Test
    void assetDetails() throws Exception {
        upload(mvc, project, "/assets", "a.txt", "hello");
        // The details report the extension as type and "resources" as the category of a .txt file.
        mvc.perform(get(assets + "/asset/" + id("assets/a.txt"))).andExpect(status().isOk())
            .andExpect(jsonPath("$.name").value("a.txt")).andExpect(jsonPath("$.type").value("txt"))
            .andExpect(jsonPath("$.category").value("resources")).andExpect(jsonPath("$.ownerName").value("admin"));
        // An id for a file that was never uploaded gives status 500 with the generic details error
        // key, not a 404.
        mvc.perform(get(assets + "/asset/" + id("assets/none.txt")))
            .andExpect(status().isInternalServerError()).andExpect(jsonPath("$.messages[0]").value("Service.AssetDetails.Error"));
    }

    @Test
    void importFoldersLeaveOutTheReservedFolders() throws Exception {
        upload(mvc, project, "/assets", "a.txt", "x");
        upload(mvc, project, "/iw", "b.txt", "x");
        upload(mvc, project, "/iwov-resources/segments", "s.segment", "x");
        upload(mvc, project, "/iwov-resources/modules", "m.txt", "x");
        // Files land in four top-level folders, yet the tree lists only assets and iwov-resources,
        // leaving out iw, and under iwov-resources only modules, leaving out segments.
        mvc.perform(get(assets + "/folders")).andExpect(status().isOk())
            .andExpect(jsonPath("$.children[*].text", containsInAnyOrder("assets", "iwov-resources")))
            .andExpect(jsonPath("$.children[?(@.text == 'iwov-resources')].children[*].text", containsInAnyOrder("modules")));
    }

    @Test
    void tagsAreTheMetadataAttributes() throws Exception {
        upload(mvc, project, "/assets", "a.txt", "hello");
        // No endpoint sets metadata, so the attributes are written straight to the file; the Title
        // attribute comes back as tags.Title and the indexed Author/1/Name attribute as
        // authors[0].Name, index 1 becoming the first entry.
        setAttribute(wa(project) + "/assets/a.txt", "TeamSite/Metadata/Title", "Greeting");
        setAttribute(wa(project) + "/assets/a.txt", "TeamSite/Metadata/Author/1/Name", "Ann");
        mvc.perform(get(assets + "/" + id("assets/a.txt") + "/tags")).andExpect(status().isOk())
            .andExpect(jsonPath("$.tags.Title").value("Greeting")).andExpect(jsonPath("$.authors[0].Name").value("Ann"));
    }

    /**
     * Sends one part of big.txt at the given byte offset, always declaring the full size as 10,
     * the sum of the two five-byte parts the tests send.
     */
    private void chunk(String text, long offset) throws Exception {
        mvc.perform(multipart(assets + "/file").file(new MockMultipartFile("file", "big.txt", "text/plain", text.getBytes()))
            .param("path", "/assets").param("fileName", "big.txt").param("offset", String.valueOf(offset)).param("fileSize", "10"))
            .andExpect(status().isOk());
    }

    @Test
    void cancelRemovesAnUnfinishedUpload() throws Exception {
        // With 5 of the 10 declared bytes received, big.txt is not yet reported as an existing
        // asset.
        chunk("hello", 0);
        mvc.perform(post(assets + "/checkIfAssetExists").param("path", "/assets")
            .contentType(MediaType.APPLICATION_JSON).content("[\"big.txt\"]")).andExpect(content().string("[false]"));
        // The first cancel removes the partial upload and answers true; the second finds nothing
        // left and answers false.
        mvc.perform(get(assets + "/cancel").param("filename", "big.txt").param("path", "/assets")).andExpect(content().string("true"));
        mvc.perform(get(assets + "/cancel").param("filename", "big.txt").param("path", "/assets")).andExpect(content().string("false"));
    }

    @Test
    void scannedChunksMakeOneFile() throws Exception {
        // Parts at offsets 0 and 5 fill all 10 declared bytes, and the exported file is their
        // concatenation.
        chunk("hello", 0);
        chunk("world", 5);
        mvc.perform(get(assets + "/" + id("assets/big.txt") + "/file")).andExpect(content().string("helloworld"));
    }

    @Test
    void exportSendsTheFile() throws Exception {
        upload(mvc, project, "/assets", "my file.txt", "hello");
        // The space in the file name comes back in Content-Disposition encoded as a plus sign.
        mvc.perform(get(assets + "/" + id("assets/my file.txt") + "/file")).andExpect(status().isOk())
            .andExpect(content().string("hello"))
            .andExpect(header().string("Content-Disposition", containsString("filename=\"my+file.txt\"")));
    }

    @Test
    void nameIsUniqueOnlyWhenNoOtherAssetHasIt() throws Exception {
        upload(mvc, project, "/assets", "a.txt", "hello");
        // Asking with the asset's own current name reports not unique, and a name no asset has
        // reports unique.
        String validate = assets + "/asset/" + id("assets/a.txt") + "/validate-name";
        mvc.perform(get(validate).param("assetname", "a.txt")).andExpect(jsonPath("$.unique").value(false));
        mvc.perform(get(validate).param("assetname", "b.txt")).andExpect(jsonPath("$.unique").value(true));
    }

    @Test
    void experienceCenterTracksTheAsset() throws Exception {
        upload(mvc, project, "/assets", "a.txt", "hello");
        // The flag and the additional-attributes string stored here are returned unchanged by the
        // details endpoint below.
        mvc.perform(post(assets + "/experienceCenter/" + id("assets/a.txt")).param("fileName", "a.txt").param("isECEnabled", "true")
            .param("assetVpath", wa(project) + "/assets/a.txt").param("srcType", "x").param("assetRltvpath", "assets/a.txt")
            .param("additionalAttributes", "{\"k\":1}")).andExpect(status().isOk());
        mvc.perform(get(assets + "/asset/" + id("assets/a.txt")))
            .andExpect(jsonPath("$.isECEnabled").value(true)).andExpect(jsonPath("$.additionalAttributes").value("{\"k\":1}"));
    }

    @Test
    void restoreBringsBackTheSubmittedFile() throws Exception {
        upload(mvc, project, "/assets", "a.txt", "hello");
        upload(mvc, project, "/assets", "new.txt", "never submitted");
        // Only a.txt is submitted to staging; new.txt exists only in the workarea, which is the
        // difference restore is checked against.
        submit(mvc, project, "assets/a.txt");
        mvc.perform(post("/projects/" + project + "/files/delete").contentType(MediaType.APPLICATION_JSON)
            .content("[\"" + wa(project) + "/assets/a.txt\",\"" + wa(project) + "/assets/new.txt\"]")).andExpect(status().isOk());
        // After deletion, a listing of deleted items finds a.txt.
        mvc.perform(post(assets).contentType(MediaType.APPLICATION_JSON).content("{\"deleted\":true,\"recursive\":true}"))
            .andExpect(jsonPath("$.items[*].name", hasItem("a.txt")));
        // Restore answers one result per path in the request's order: a.txt is "updated", while
        // new.txt, never submitted, gets status code 2.
        mvc.perform(post(assets + "/restore").contentType(MediaType.APPLICATION_JSON).content("[\"assets/a.txt\",\"assets/new.txt\"]"))
            .andExpect(status().isOk())
            .andExpect(jsonPath("$[0].statusMessage").value("updated"))
            .andExpect(jsonPath("$[1].statusCode").value(2));
        // The restored content is the submitted "hello".
        mvc.perform(get(assets + "/" + id("assets/a.txt") + "/file")).andExpect(content().string("hello"));
    }

    @Test
    void exportWritesTheListedAssetsAsCsv() throws Exception {
        upload(mvc, project, "/assets", "a.txt", "hello");
        // CSV export takes workarea vpaths and writes a header row starting with "name" and then a
        // row for each asset.
        String csv = body(mvc, post(assets + "/export/csv").contentType(MediaType.APPLICATION_JSON)
            .content("[\"" + wa(project) + "/assets/a.txt\"]"));
        org.junit.jupiter.api.Assertions.assertTrue(csv.startsWith("name,") && csv.contains("a.txt,"), csv);
        // An unsupported format such as "doc" is not answered with an error body here; the
        // exception escapes MockMvc wrapped in NestedServletException.
        assertThrows(NestedServletException.class, () -> mvc.perform(post(assets + "/export/doc")
            .contentType(MediaType.APPLICATION_JSON).content("[]")));
    }

    @Test
    void suggestsTheAssetsMatchingTheQuery() throws Exception {
        // suggest needs a source such as the template that siteWithTemplate creates.
        siteWithTemplate(mvc, project);
        upload(mvc, project, "/assets", "sea.txt", "the ocean is blue");
        upload(mvc, project, "/assets", "sand.txt", "the desert is dry");
        String template = id("sites/site1/templates/t1.template");
        // Neither file name contains "ocean", so the single match sea.txt is found by its content.
        mvc.perform(post(assets + "/suggest").contentType(MediaType.APPLICATION_JSON)
            .content("{\"sourceType\":\"site-template\",\"sourceId\":\"" + template + "\",\"query\":\"ocean\"}"))
            .andExpect(status().isOk()).andExpect(jsonPath("$.items[*].name", containsInAnyOrder("sea.txt")));
        // Leaving out sourceId and query gives status 500 with the suggest input error key.
        mvc.perform(post(assets + "/suggest").contentType(MediaType.APPLICATION_JSON).content("{\"sourceType\":\"site-template\"}"))
            .andExpect(status().isInternalServerError()).andExpect(jsonPath("$.messages[0]").value("Service.Assets.Suggest.Input_error"));
    }

    @Test
    void suggestsKeywordsFromTheTemplateAttributes() throws Exception {
        siteWithTemplate(mvc, project);
        String template = id("sites/site1/templates/t1.template");
        // The template is first marked tracked through the same experience-center call the assets
        // use.
        mvc.perform(post(assets + "/experienceCenter/" + template).param("fileName", "t1.template").param("isECEnabled", "true")
            .param("assetVpath", wa(project) + "/sites/site1/templates/t1.template").param("srcType", "x")
            .param("assetRltvpath", "sites/site1/templates/t1.template").param("additionalAttributes", "tracked")).andExpect(status().isOk());
        // Keywords come from the template's attributes, each tagged with its source attribute: the
        // name attribute yields "t1", and no keyword comes from the isTracked flag.
        mvc.perform(get(assets + "/suggestkeyword").param("sourceId", template).param("sourceType", "site-template"))
            .andExpect(status().isOk())
            .andExpect(jsonPath("$[?(@.source == 'TeamSite/LiveSite/Name')].keyword", hasItem("t1")))
            .andExpect(jsonPath("$[*].source", not(hasItem("isTracked"))));
        // The same id with source type "image" yields an empty array rather than an error.
        mvc.perform(get(assets + "/suggestkeyword").param("sourceId", template).param("sourceType", "image"))
            .andExpect(status().isOk()).andExpect(content().string("[]"));
    }
}
