/*
 * Exercises the content source endpoints against a local folder source under code 1, whose root is
 * a temporary directory named through the wcm.contentsource.dir system property before any test
 * runs. The tree holds docs with a.txt and an empty sub folder, plus top.png and note at the root,
 * and every test reads this one tree. Requests go through call, which adds the code, an empty
 * class name and a JSON options string. Folder ids are taken from the rootFolders listing rather
 * than built by hand, and an import runs as a registered job that is then started and awaited
 * through the workflow fixtures.
 */
package com.hp.wcm.wcmservice.controller;

import static com.hp.wcm.wcmservice.controller.AssetFixture.body;
import static com.hp.wcm.wcmservice.controller.AssetFixture.wa;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.not;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import com.jayway.jsonpath.JsonPath;

/** The content source of the stand-in serves a folder (wcm.contentsource.dir) under the code 1. */
class ContentSourcesControllerTest extends WebAppTest {

    /**
     * Root of the served tree; it is kept so tests can change files in it, such as the
     * modification time of a.txt.
     */
    private static Path source;

    @BeforeAll
    static void sourceFolder() throws Exception {
        source = Files.createTempDirectory("wcm-contentsource");
        // The source reads its root folder from this property.
        System.setProperty("wcm.contentsource.dir", source.toString());
        Files.createDirectories(source.resolve("docs/sub"));
        Files.write(source.resolve("docs/a.txt"), "alpha".getBytes(StandardCharsets.UTF_8));
        // note has no extension and is typed other, while top.png is typed image; the one byte
        // contents only keep the files from being empty.
        Files.write(source.resolve("top.png"), new byte[] { 1 });
        Files.write(source.resolve("note"), new byte[] { 2 });
    }

    private static MockHttpServletRequestBuilder call(MockHttpServletRequestBuilder request, String options) {
        // options carries the per-call JSON, such as the listing type, limit, page token or query.
        return request.param("code", "1").param("className", "").param("options", options);
    }

    private String docsId() throws Exception {
        // docs is the only folder at the root, so the first id in the listing is always that of
        // docs.
        return JsonPath.read(body(mvc, call(get("/contentsource/rootFolders"), "{\"type\":\"folder\"}")), "$[0].id");
    }

    @Test
    void listsTheEnabledSource() throws Exception {
        mvc.perform(get("/contentsource/getConfiguredContentSources")).andExpect(status().isOk())
            .andExpect(jsonPath("$[0].code").value("1")).andExpect(jsonPath("$[0].name").value("Local folder"))
            .andExpect(jsonPath("$[0].providerType").value("folder"));
    }

    @Test
    void listsTheRootFolders() throws Exception {
        // Only folders are listed as roots, so the files at the top are left out; docs has a sub
        // folder and is not a leaf.
        mvc.perform(call(get("/contentsource/rootFolders"), "{\"type\":\"folder\"}")).andExpect(status().isOk())
            .andExpect(jsonPath("$[*].text", contains("docs"))).andExpect(jsonPath("$[0].leaf").value(false));
    }

    @Test
    void givesAFolderWithItsSubFolders() throws Exception {
        mvc.perform(call(get("/contentsource/folder/" + docsId()), "{}")).andExpect(status().isOk())
            .andExpect(jsonPath("$.text").value("docs")).andExpect(jsonPath("$.children[*].text", contains("sub")));
    }

    @Test
    void listsTheRootAssetsTypedByExtension() throws Exception {
        // Names come sorted with note before top.png, and the two types are checked in that same
        // order.
        mvc.perform(call(get("/contentsource/rootAssets"), "{\"type\":\"asset\"}")).andExpect(status().isOk())
            .andExpect(jsonPath("$.items[*].name", contains("note", "top.png"))).andExpect(jsonPath("$.items[0].type").value("other"))
            .andExpect(jsonPath("$.items[1].type").value("image")).andExpect(jsonPath("$.totalCount").value(2));
    }

    @Test
    void listsTheAssetsOfAFolder() throws Exception {
        mvc.perform(call(get("/contentsource/folder/" + docsId() + "/assets"), "{}")).andExpect(status().isOk())
            .andExpect(jsonPath("$.items[*].name", contains("a.txt"))).andExpect(jsonPath("$.totalCount").value(1));
    }

    @Test
    void searchesTheAssetsUnderAFolder() throws Exception {
        // A search from root with the query A.T finds a.txt, so the match does not depend on case.
        mvc.perform(call(get("/contentsource/folder/root/searchAssets"), "{\"query\":\"A.T\"}")).andExpect(status().isOk())
            .andExpect(jsonPath("$.items[*].name", contains("a.txt")));
    }

    /** Imports a.txt into a project's workarea through the job, then reads it back. */
    private String importAsset(String project) throws Exception {
        // a.txt is the only asset of docs, so the first item's id is its id.
        String id = JsonPath.read(body(mvc, call(get("/contentsource/folder/" + docsId() + "/assets"), "{}")), "$.items[0].id");
        // The target is the workarea root, given as workareaRelativePath /; the job answer must be
        // REGISTERED before it is started.
        String job = body(mvc, call(post("/contentsource/importAssets"), "{\"vpath\":\"" + wa(project) + "\"}")
            .contentType(MediaType.APPLICATION_JSON).content("[{\"id\":\"" + id + "\",\"name\":\"a.txt\",\"workareaRelativePath\":\"/\"}]"));
        assertEquals("REGISTERED", JsonPath.read(job, "$.status"));
        // start returns the job handle, and waitFor gives back the job JSON once it ends; callers
        // read its status.
        return WorkflowFixtures.waitFor(mvc, WorkflowFixtures.start(mvc, JsonPath.read(job, "$.id").toString()));
    }

    @Test
    void importsAssetsIntoTheStore() throws Exception {
        String project = createProject();
        assertEquals("COMPLETED", JsonPath.read(importAsset(project), "$.status"));
        mvc.perform(get("/projects/" + project + "/assets/" + AssetFixture.id("a.txt") + "/file")).andExpect(status().isOk())
            .andExpect(result -> assertEquals("alpha", result.getResponse().getContentAsString()));
    }

    @Test
    void listsTheImportedAssetsChangedAtTheSource() throws Exception {
        String project = createProject();
        importAsset(project);
        MockHttpServletRequestBuilder modified = call(get("/contentsource/modifiedAssets"), "{}").param("vpath", wa(project));
        // Right after the import the file counts as unchanged at the source.
        mvc.perform(modified).andExpect(status().isOk()).andExpect(jsonPath("$[*].name", not(hasItem("a.txt"))));
        Path a = source.resolve("docs/a.txt");
        // Moving the modification time five seconds ahead marks the file as changed; the version
        // reported is that new time in milliseconds.
        a.toFile().setLastModified(a.toFile().lastModified() + 5000);
        mvc.perform(modified).andExpect(status().isOk()).andExpect(jsonPath("$[*].name", contains("a.txt")))
            .andExpect(jsonPath("$[0].version").value(String.valueOf(a.toFile().lastModified())));
    }

    /** The total is given only on the last page; a page token means more follow. */
    @Test
    void pagesGiveATokenUntilTheLast() throws Exception {
        // With limit 1 the first page holds note alone and pageToken 1 names the offset of the
        // next item.
        mvc.perform(call(get("/contentsource/rootAssets"), "{\"type\":\"asset\",\"limit\":1}"))
            .andExpect(jsonPath("$.items[*].name", contains("note"))).andExpect(jsonPath("$.pageToken").value("1"))
            .andExpect(jsonPath("$.totalCount").value(0));
        mvc.perform(call(get("/contentsource/rootAssets"), "{\"type\":\"asset\",\"limit\":1,\"pageToken\":\"1\"}"))
            .andExpect(jsonPath("$.items[*].name", contains("top.png"))).andExpect(jsonPath("$.pageToken").doesNotExist())
            .andExpect(jsonPath("$.totalCount").value(2));
    }

    /** Only enabled sources are listed. */
    @Test
    void aDisabledSourceIsNotListed() throws Exception {
        // The property holds for the whole process, so it is cleared in finally whether or not the
        // assertion holds; otherwise later tests would find no source listed.
        System.setProperty("wcm.contentsource.status", "false");
        try {
            mvc.perform(get("/contentsource/getConfiguredContentSources")).andExpect(status().isOk())
                .andExpect(jsonPath("$[*].code", not(hasItem("1"))));
        } finally {
            System.clearProperty("wcm.contentsource.status");
        }
    }

    /** Changes are looked for only in a store directory, and only items of the source are served. */
    @Test
    void modifiedAssetsNeedADirectoryAndItemsMustExist() throws Exception {
        String project = createProject();
        importAsset(project);
        // A file vpath instead of a folder gives a 500 whose message names that path.
        mvc.perform(call(get("/contentsource/modifiedAssets"), "{}").param("vpath", wa(project) + "/a.txt"))
            .andExpect(status().isInternalServerError()).andExpect(jsonPath("$.messages[0]").value("Not a directory: " + wa(project) + "/a.txt"));
        mvc.perform(call(get("/contentsource/modifiedAssets"), "{}").param("vpath", wa(project) + "/none"))
            .andExpect(status().isInternalServerError()).andExpect(jsonPath("$.messages[0]").value("Node not found at: " + wa(project) + "/none"));
        // A folder id that is not one of the source's items also gives a 500.
        mvc.perform(call(get("/contentsource/folder/bm9uZQ"), "{}")).andExpect(status().isInternalServerError());
    }
}
