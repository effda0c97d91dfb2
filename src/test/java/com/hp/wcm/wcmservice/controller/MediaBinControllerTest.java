/*
 * Drives a project's media bin endpoints against a media folder built on disk once for the class.
 * mediaServer writes three folders and a saved search file with fixed modification times, then
 * points the service at the folder through the wcm.mediabin.dir system property. Collections are
 * the folders, assets are their files, and newer files list first. The helpers collectionId and
 * assetId look ids up by display text from the listing endpoints, so tests never build ids
 * themselves. The last tests bind workarea files to assets through extended attributes to check
 * change detection, and cover paging, an unknown collection and a preview target outside the
 * folder.
 */
package com.hp.wcm.wcmservice.controller;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.startsWith;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.jayway.jsonpath.JsonPath;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.factory.CSFactory;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSExtendedAttribute;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.cssdk.filesys.CSVPath;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.Locale;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;

/**
 * The media server holds the files of a folder: Photos with sunset.jpg and the newer beach.jpg, Docs with report.pdf,
 * Logos with logo.png, and the saved search Beach.
 */
class MediaBinControllerTest extends WebAppTest {

    private static Path media;
    /**
     * Created lazily by base() on first use and then shared across the tests of the class.
     */
    private static String project;

    @BeforeAll
    static void mediaServer() throws Exception {
        media = Files.createTempDirectory("mediabin");
        Files.createDirectories(media.resolve("Photos"));
        Files.createDirectories(media.resolve("Docs"));
        Files.createDirectories(media.resolve("Logos"));
        // Times are milliseconds since the epoch and only their order matters: beach.jpg at
        // 2,000,000 is newer than sunset.jpg at 1,000,000, so beach.jpg lists first in Photos.
        write("Logos/logo.png", "logo", 1_000_000L);
        write("Photos/sunset.jpg", "sunset", 1_000_000L);
        write("Photos/beach.jpg", "beach", 2_000_000L);
        write("Docs/report.pdf", "report", 3_000_000L);
        // The top-level .search file is the saved search Beach; its text beach makes it match
        // beach.jpg alone.
        write("Beach.search", "beach", 4_000_000L);
        // The service finds the media folder through this system property.
        System.setProperty("wcm.mediabin.dir", media.toString());
    }

    /**
     * Writes the UTF-8 content first and then sets the modification time, because the write itself
     * would leave the file stamped with the current time.
     */
    private static void write(String path, String content, long modified) throws Exception {
        Files.write(media.resolve(path), content.getBytes(StandardCharsets.UTF_8));
        Files.setLastModifiedTime(media.resolve(path), FileTime.fromMillis(modified));
    }

    /**
     * Gives the mediabin path prefix of the shared project, ending in a slash so endpoint names
     * can be appended directly.
     */
    private String base() throws Exception {
        if (project == null) {
            project = createProject();
        }
        return "/projects/" + project + "/mediabin/";
    }

    /**
     * Lists the static collections and takes the id of the first item whose text equals name; with
     * no match, get(0) throws. The name is pasted into a JSONPath filter, so it must hold no
     * single quote.
     */
    private String collectionId(String name) throws Exception {
        String body = mvc.perform(get(base() + "staticCollections")).andReturn().getResponse().getContentAsString();
        return JsonPath.<net.minidev.json.JSONArray>read(body, "$.items[?(@.text == '" + name + "')].id").get(0).toString();
    }

    /**
     * Resolves the collection first, then lists its assets and takes the id of the asset whose
     * text is name, which costs two requests.
     */
    private String assetId(String collection, String name) throws Exception {
        String body = mvc.perform(get(base() + "listCollectionAssets").param("identifier", collectionId(collection)))
            .andReturn().getResponse().getContentAsString();
        return JsonPath.<net.minidev.json.JSONArray>read(body, "$.response.items[?(@.text == '" + name + "')].id").get(0)
            .toString();
    }

    @Test
    void staticCollectionsAreTheMediaFolders() throws Exception {
        // Three folders make three collections; the .search file at the top level is not one. Each
        // preview URL goes through the vmbRedirect endpoint.
        mvc.perform(get(base() + "staticCollections")).andExpect(status().isOk()).andExpect(jsonPath("$.totalCount").value(3))
            .andExpect(jsonPath("$.items[*].text", containsInAnyOrder("Photos", "Docs", "Logos")))
            .andExpect(jsonPath("$.items[0].previewURL", startsWith("vmbRedirect?target=")));
    }

    @Test
    void collectionAssetsNewestFirst() throws Exception {
        // Photos holds two files listed newest first: beach.jpg at 2,000,000 before sunset.jpg at
        // 1,000,000. Format shows the extension upper-cased, JPG.
        mvc.perform(get(base() + "listCollectionAssets").param("identifier", collectionId("Photos")))
            .andExpect(status().isOk()).andExpect(jsonPath("$.pagerID").isNotEmpty())
            .andExpect(jsonPath("$.response.totalCount").value(2))
            .andExpect(jsonPath("$.response.items[*].text", contains("beach.jpg", "sunset.jpg")))
            .andExpect(jsonPath("$.response.items[0].properties.Format").value("JPG"));
    }

    @Test
    void savedSearchesAreListed() throws Exception {
        mvc.perform(get(base() + "listSavedSearches")).andExpect(status().isOk())
            .andExpect(jsonPath("$.items[*].text", contains("Beach")));
    }

    @Test
    void savedSearchAssetsMatchItsText() throws Exception {
        String body = mvc.perform(get(base() + "listSavedSearches")).andReturn().getResponse().getContentAsString();
        // The saved search id is taken from the listing rather than built, and its assets are only
        // the files matching its text, here beach.jpg.
        mvc.perform(get(base() + "listSavedSearchAssets").param("identifier", (String) JsonPath.read(body, "$.items[0].id")))
            .andExpect(status().isOk()).andExpect(jsonPath("$.response.items[*].text", contains("beach.jpg")));
    }

    @Test
    void selectiveTasksGroupTheAssetsByFormat() throws Exception {
        String beach = assetId("Photos", "beach.jpg");
        String report = assetId("Docs", "report.pdf");
        // The body is a JSON array of asset ids; the two assets have different formats, so they
        // make two groups, each with an Original retrieval task named after its format.
        mvc.perform(post(base() + "getSelectiveTasks").contentType(MediaType.APPLICATION_JSON)
            .content("[\"" + beach + "\",\"" + report + "\"]")).andExpect(status().isOk())
            .andExpect(jsonPath("$.totalCount").value(2))
            .andExpect(jsonPath("$.items[*].assets[*].name", containsInAnyOrder("beach.jpg", "report.pdf")))
            .andExpect(jsonPath("$.items[*].retrievalTasks[*].name", containsInAnyOrder("Original JPG", "Original PDF")));
    }

    @Test
    void allAssetsFilteredByName() throws Exception {
        // filterConstraint matches part of the name across all folders: sun hits sunset.jpg only.
        mvc.perform(get(base() + "getAllAssets").param("filterConstraint", "sun")).andExpect(status().isOk())
            .andExpect(jsonPath("$.pagerID").isNotEmpty())
            .andExpect(jsonPath("$.response.items[*].text", contains("sunset.jpg")));
    }

    @Test
    void previewIsTheMediaFile() throws Exception {
        String body = mvc.perform(get(base() + "listCollectionAssets").param("identifier", collectionId("Docs")))
            .andReturn().getResponse().getContentAsString();
        String preview = JsonPath.read(body, "$.response.items[0].previewURL");
        // The preview URL carries the target URL-encoded after its first equals sign; decoding
        // that part gives the target vmbRedirect expects, and the answer is the raw bytes of
        // report.pdf.
        String target = URLDecoder.decode(preview.substring(preview.indexOf('=') + 1), StandardCharsets.UTF_8.name());
        byte[] content = mvc.perform(get(base() + "vmbRedirect").param("target", target)).andExpect(status().isOk())
            .andReturn().getResponse().getContentAsByteArray();
        assertArrayEquals("report".getBytes(StandardCharsets.UTF_8), content);
    }

    @Test
    void changedAssetsAreThoseWithANewerRevision() throws Exception {
        String logo = assetId("Logos", "logo.png");
        // A client for the current user opens the project's default workarea, where a file is made
        // and bound to the logo asset.
        CSClient client = new CSFactory().getClientForCurrentUser(Locale.ROOT);
        CSWorkarea area = (CSWorkarea) client.getRoot()
            .lookupByVPath(new CSVPath("/default/main/" + project + "/WORKAREA/default"));
        CSSimpleFile file = area.getRootDir().createChildSimpleFile("logo.png");
        // The ID attribute binds the file to the asset, and the Tag attribute holds the asset id
        // followed by :1; with the media file untouched, the next request counts it as unchanged.
        file.setExtendedAttributes(new CSExtendedAttribute[] { new CSExtendedAttribute("MediaBin/ID", logo),
            new CSExtendedAttribute("MediaBin/Tag", logo + ":1") });
        // Nothing has changed yet, so the list is empty.
        mvc.perform(get(base() + "getChangedMBAssets")).andExpect(status().isOk()).andExpect(jsonPath("$", hasSize(0)));
        // Rewriting the media file with a later time, 5,000,000, makes the bound file show as
        // Modified.
        write("Logos/logo.png", "new logo", 5_000_000L);
        mvc.perform(get(base() + "getChangedMBAssets")).andExpect(status().isOk())
            .andExpect(jsonPath("$[*].id", contains(logo))).andExpect(jsonPath("$[0].status").value("Modified"));
    }

    @Test
    void changedAssetsLeaveOutFoldersAndFilesWithoutAnAsset() throws Exception {
        String sunset = assetId("Photos", "sunset.jpg");
        // A project of its own, so only the files made in this test are in its workarea.
        String other = createProject();
        CSDir images = ((CSWorkarea) new CSFactory().getClientForCurrentUser(Locale.ROOT).getRoot()
            .lookupByVPath(new CSVPath("/default/main/" + other + "/WORKAREA/default"))).getRootDir().createChildDirectory("images");
        // The images folder and notes.txt, which has no asset attributes, are both left out, so
        // sunset.jpg is the only name listed.
        images.createChildSimpleFile("notes.txt");
        images.createChildSimpleFile("sunset.jpg").setExtendedAttributes(new CSExtendedAttribute[] {
            new CSExtendedAttribute("MediaBin/ID", sunset), new CSExtendedAttribute("MediaBin/Tag", sunset + ":0") });
        mvc.perform(get("/projects/" + other + "/mediabin/getChangedMBAssets")).andExpect(status().isOk())
            .andExpect(jsonPath("$[*].name", contains("sunset.jpg")));
    }

    @Test
    void pagingUnknownCollectionsAndForeignPreviews() throws Exception {
        String photos = collectionId("Photos");
        // With limit 1 the first page holds one item, and the pagerID it returns is passed back to
        // read on.
        String pager = JsonPath.read(mvc.perform(get(base() + "listCollectionAssets").param("identifier", photos)
            .param("limit", "1")).andReturn().getResponse().getContentAsString(), "$.pagerID");
        // Offset 1 of the same pager gives the second item, sunset.jpg, while totalCount still
        // counts both files.
        mvc.perform(get(base() + "listCollectionAssets").param("identifier", photos).param("pagerID", pager)
            .param("offset", "1").param("limit", "1")).andExpect(jsonPath("$.response.totalCount").value(2))
            .andExpect(jsonPath("$.response.items[*].text", contains("sunset.jpg")));
        // An identifier that matches no collection comes back as a 500 with the connection error
        // message key.
        mvc.perform(get(base() + "listCollectionAssets").param("identifier", "{no-such-collection}"))
            .andExpect(status().isInternalServerError())
            .andExpect(jsonPath("$.messages[0]").value("Service.mediabin.connection.error"));
        // A target that climbs out of the media folder through .. is answered 200 with an empty
        // body instead of any file.
        assertEquals(0, mvc.perform(get(base() + "vmbRedirect").param("target", "/MediaBin/../etc/passwd"))
            .andExpect(status().isOk()).andReturn().getResponse().getContentLength());
    }
}
