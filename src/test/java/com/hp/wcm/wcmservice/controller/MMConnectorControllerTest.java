/*
 * Tests the media management connector endpoints against assets kept in a temporary folder, whose
 * path and connector settings (URL, user, password, client id, adaptive media URL) a @BeforeAll
 * step sets as system properties. rootFolderId resolves a root folder's id by name from the folder
 * listing, and assetsOf lists that folder's assets by the id, so most tests start from those two
 * helpers. The tests cover the folder tree, asset listing and preview, text search, importing an
 * asset into a workarea and spotting a newer version of it, and refused previews and imports. One
 * test rewrites Docs/guide.pdf, so that file's content and time change for the rest of the run.
 */
package com.hp.wcm.wcmservice.controller;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.endsWith;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.hasSize;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.jayway.jsonpath.JsonPath;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The media management server (its settings in the connector registry) serves the files of a folder: Images with
 * logo.png and a sub folder Icons with icon.png, Docs with guide.pdf.
 */
class MMConnectorControllerTest extends WebAppTest {

    private static Path media;

    @BeforeAll
    static void mediaServer() throws Exception {
        // Layout: Images holds logo.png and banner.png, Images/Icons holds icon.png, and Docs
        // holds guide.pdf; the counts and orders checked below follow from it.
        media = Files.createTempDirectory("mm-media");
        Files.createDirectories(media.resolve("Images/Icons"));
        Files.createDirectories(media.resolve("Docs"));
        Files.write(media.resolve("Images/logo.png"), "logo".getBytes(StandardCharsets.UTF_8));
        Files.write(media.resolve("Images/banner.png"), "banner".getBytes(StandardCharsets.UTF_8));
        Files.write(media.resolve("Images/Icons/icon.png"), "icon".getBytes(StandardCharsets.UTF_8));
        Files.write(media.resolve("Docs/guide.pdf"), "guide".getBytes(StandardCharsets.UTF_8));
        System.setProperty("wcm.mediamanagement.dir", media.toString());
        // The connector URL points at the sessions resource on localhost.
        System.setProperty("wcm.connector.mediamanagement.mediaManagementURL", "http://localhost:8080/otmmapi/v6/sessions");
        System.setProperty("wcm.connector.mediamanagement.userName", "mmuser");
        System.setProperty("wcm.connector.mediamanagement.password", "mmpass");
        // The client id appears as the clid query parameter in the adaptive media URLs checked
        // below.
        System.setProperty("wcm.connector.mediamanagement.clientID", "client7");
        System.setProperty("wcm.connector.mediamanagement.adaptiveMediaURL", "http://localhost:8080/adaptivemedia");
    }

    /**
     * Filters the root listing by name with a JSONPath filter, which always yields an array;
     * get(0) throws IndexOutOfBoundsException when no root folder has that name.
     */
    private String rootFolderId(String name) throws Exception {
        String body = mvc.perform(get("/OTMM/folders")).andReturn().getResponse().getContentAsString();
        return JsonPath.<net.minidev.json.JSONArray>read(body,
            "$.folders_resource.folder_list[?(@.name == '" + name + "')].asset_id").get(0).toString();
    }

    private String assetsOf(String folder) throws Exception {
        // Asks for the first page of at most 10 assets in ascending name order and returns the raw
        // JSON body.
        return mvc.perform(get("/OTMM/folders/" + rootFolderId(folder) + "/assets").param("offset", "0")
            .param("limit", "10").param("sort", "asc_NAME")).andExpect(status().isOk()).andReturn().getResponse()
            .getContentAsString();
    }

    @Test
    void rootFoldersAreListed() throws Exception {
        // contains checks both content and order, so exactly Docs and then Images must be the root
        // folders.
        mvc.perform(get("/OTMM/folders")).andExpect(status().isOk())
            .andExpect(jsonPath("$.folders_resource.folder_list[*].name", contains("Docs", "Images")));
    }

    @Test
    void subFoldersOfAFolder() throws Exception {
        // Images has one child, Icons, which is a leaf because it has no sub folders of its own.
        mvc.perform(get("/OTMM/folders/" + rootFolderId("Images")).param("folderName", "Images"))
            .andExpect(status().isOk()).andExpect(jsonPath("$.text").value("Images"))
            .andExpect(jsonPath("$.leaf").value(false))
            .andExpect(jsonPath("$.children[*].text", contains("Icons")))
            .andExpect(jsonPath("$.children[0].leaf").value(true));
    }

    @Test
    void assetsOfAFolder() throws Exception {
        String body = assetsOf("Images");
        // Only the files directly in Images count, so icon.png inside Icons is excluded and the
        // total is 2.
        assertEquals(2, (int) JsonPath.read(body, "$.totalCount"));
        // Sorting by asc_NAME puts banner.png ahead of logo.png.
        assertEquals("[\"banner.png\",\"logo.png\"]", JsonPath.read(body, "$.items[*].name").toString());
        assertEquals(true, JsonPath.read(body, "$.items[0].importPermission"));
        assertEquals("image/png", JsonPath.read(body, "$.items[0].format"));
        String id = JsonPath.read(body, "$.items[0].id");
        // The adaptive media URL is the configured base + /rendition?id=<asset id>&clid=client7.
        assertEquals("http://localhost:8080/adaptivemedia/rendition?id=" + id + "&clid=client7",
            JsonPath.read(body, "$.items[0].adaptiveMediaURL"));
    }

    @Test
    void documentsCountInTheTotal() throws Exception {
        String body = assetsOf("Docs");
        // A PDF counts in the total just as images do.
        assertEquals(1, (int) JsonPath.read(body, "$.totalCount"));
        assertEquals("[\"guide.pdf\"]", JsonPath.read(body, "$.items[*].name").toString());
    }

    @Test
    void assetPreviewIsTheFile() throws Exception {
        // Under asc_NAME, item 1 of Images is logo.png, so its preview must return the bytes
        // "logo".
        String preview = JsonPath.read(assetsOf("Images"), "$.items[1].path");
        byte[] content = mvc.perform(get("/OTMM/mmredirect").param("target", preview)).andExpect(status().isOk())
            .andReturn().getResponse().getContentAsByteArray();
        assertArrayEquals("logo".getBytes(StandardCharsets.UTF_8), content);
    }

    @Test
    void searchFindsAssetsWithTheirFolderPath() throws Exception {
        rootFolderId("Images");
        // Search is not limited to a root folder: it finds icon.png in Images/Icons and reports
        // its path from the media root, file name included.
        mvc.perform(get("/OTMM/search/text").param("offset", "0").param("limit", "10").param("keyword", "icon")
            .param("sort", "asc_NAME")).andExpect(status().isOk()).andExpect(jsonPath("$.totalCount").value(1))
            .andExpect(jsonPath("$.items[0].name").value("icon.png"))
            .andExpect(jsonPath("$.items[0].mmfolderPath").value("Images/Icons/icon.png"));
    }

    @Test
    void importedAssetIsReportedChangedOnceTheServerHasANewVersion() throws Exception {
        String project = createProject();
        String area = "/default/main/" + project + "/WORKAREA/default";
        String body = assetsOf("Docs");
        String id = JsonPath.read(body, "$.items[0].id");
        // Import takes the target workarea, the asset's preview path, its id and the file name to
        // store it under.
        mvc.perform(get("/OTMM/asset").param("path", area).param("assetURL", (String) JsonPath.read(body, "$.items[0].path"))
            .param("assetId", id).param("assetName", "guide.pdf")).andExpect(status().isOk())
            .andExpect(jsonPath("$.status").value("SUCCESS"));
        // The imported file is stored at the workarea root with the content of the source file.
        assertEquals("guide", mvc.perform(get("/localEdit").param("vpath", area + "/guide.pdf")).andExpect(status().isOk())
            .andReturn().getResponse().getContentAsString());
        // Right after the import, no asset is reported as changed.
        mvc.perform(get("/OTMM/getChangedMMAssets").param("vpath", area)).andExpect(status().isOk())
            .andExpect(jsonPath("$", hasSize(0)));
        Path guide = media.resolve("Docs/guide.pdf");
        Files.write(guide, "guide, second edition".getBytes(StandardCharsets.UTF_8));
        // The modification time is pushed 5000 ms ahead so the rewritten file is dated later than
        // the import.
        Files.setLastModifiedTime(guide, FileTime.fromMillis(System.currentTimeMillis() + 5000));
        // The changed asset is reported with its id, its vpath in the workarea and "/" as its
        // workarea-relative folder.
        mvc.perform(get("/OTMM/getChangedMMAssets").param("vpath", area)).andExpect(status().isOk())
            .andExpect(jsonPath("$[*].id", contains(id))).andExpect(jsonPath("$[0].vpath", endsWith(area + "/guide.pdf")))
            .andExpect(jsonPath("$[*].workareaRelativePath", hasItem("/")));
    }

    @Test
    void foreignPreviewsAndImportsOfUnknownAssetsOrOutsideAWorkareaAreRefused() throws Exception {
        // A preview target on another host is refused with the Connection key.
        mvc.perform(get("/OTMM/mmredirect").param("target", "http://media.elsewhere.test/otmmapi/v6/renditions/1"))
            .andExpect(status().isInternalServerError())
            .andExpect(jsonPath("$.messages[0]").value("Service.Mediamanagement.Connection.Error"));
        String id = JsonPath.read(assetsOf("Images"), "$.items[0].id");
        String area = "/default/main/" + createProject() + "/WORKAREA/default";
        // Two cases: a real asset id sent to a workarea that does not exist, and an unknown id
        // sent to a real workarea; both give the Import key.
        for (String[] pathAndId : new String[][] { { "/default/main/no-such-branch/WORKAREA/none", id }, { area, "no-such-asset" } }) {
            mvc.perform(get("/OTMM/asset").param("path", pathAndId[0]).param("assetURL", "renditions/" + pathAndId[1])
                .param("assetId", pathAndId[1]).param("assetName", "a.png")).andExpect(status().isInternalServerError())
                .andExpect(jsonPath("$.messages[0]").value("Service.Otmm.Asset.Import.Error"));
        }
    }
}
