/*
 * Tests the project's associations endpoints around an association made fresh before each test:
 * a.txt is uploaded and /create-thumbnail stores a PNG at a_thumb.png with a.txt as its parent.
 * Requests name the thumbnail by vpath, and the listing returns the files associated with it. The
 * export helper posts a JSON list of vpaths to an export path plus a format and returns the body,
 * which the tests check for chosen items, CSV quoting and the columns of a folder export.
 */
package com.hp.wcm.wcmservice.controller;

import static com.hp.wcm.wcmservice.controller.AssetFixture.body;
import static com.hp.wcm.wcmservice.controller.AssetFixture.screenshot;
import static com.hp.wcm.wcmservice.controller.AssetFixture.upload;
import static com.hp.wcm.wcmservice.controller.AssetFixture.wa;
import static org.hamcrest.Matchers.contains;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.web.util.NestedServletException;

class AssociationControllerTest extends WebAppTest {

    /**
     * Base URL of the project's association endpoints, which one test also splits to recover the
     * project name.
     */
    private String associations;
    private String file;
    /**
     * Vpath of the thumbnail requests are made for; one test points it at a second thumbnail
     * before exporting.
     */
    private String thumbnail;

    /** A file and the thumbnail that /create-thumbnail associates with it. */
    @BeforeEach
    void association() throws Exception {
        String project = createProject();
        associations = "/projects/" + project + "/associations";
        upload(mvc, project, "/assets", "a.txt", "hello");
        file = wa(project) + "/assets/a.txt";
        thumbnail = wa(project) + "/assets/a_thumb.png";
        // screenshot supplies a real PNG file as tempPath, and parentFileVPath ties the new
        // thumbnail to a.txt.
        mvc.perform(get("/create-thumbnail").param("vpath", thumbnail).param("tempPath", screenshot()).param("parentFileVPath", file))
            .andExpect(status().isOk());
    }

    private String export(String path, String format, String items) throws Exception {
        // The thumbnail goes as the vpath parameter with an Accept-Language header, and the
        // request must answer 200 for a body to come back.
        return body(mvc, post(associations + path + format).header("Accept-Language", "en-US,en;q=0.8").param("vpath", thumbnail)
            .contentType(MediaType.APPLICATION_JSON).content(items));
    }

    @Test
    void listsTheAssociatedFiles() throws Exception {
        mvc.perform(post(associations).header("Accept-Language", "en-US").param("vpath", thumbnail)
            .contentType(MediaType.APPLICATION_JSON).content("{}"))
            .andExpect(status().isOk()).andExpect(jsonPath("$.items[*].name", contains("a.txt")));
    }

    @Test
    void exportWritesTheChosenAssociations() throws Exception {
        String csv = export("/export/", "csv", "[\"" + file + "\"]");
        assertTrue(csv.contains("a.txt"), csv);
        // Listing the thumbnail's own vpath, which is not one of its associated files, makes the
        // export fail with the exception escaping MockMvc.
        assertThrows(NestedServletException.class, () -> export("/export/", "csv", "[\"" + thumbnail + "\"]"));
    }

    /** Text holding a comma is quoted and a missing text is left empty, so the row keeps the header's columns. */
    @Test
    void exportQuotesTextHoldingACommaAndLeavesMissingTextEmpty() throws Exception {
        // Splitting "/projects/<project>/associations" on "/" gives "", "projects", then the
        // project name at index 2.
        String project = associations.split("/")[2];
        upload(mvc, project, "/assets", "b,c.txt", "hello");
        thumbnail = wa(project) + "/assets/b,c_thumb.png";
        mvc.perform(get("/create-thumbnail").param("vpath", thumbnail).param("tempPath", screenshot())
            .param("parentFileVPath", wa(project) + "/assets/b,c.txt")).andExpect(status().isOk());
        String csv = export("/export/", "csv", "[\"" + wa(project) + "/assets/b,c.txt\"]");
        // The modification date varies from run to run, so it is replaced by DATE before
        // comparing. Fields holding a comma (name, relative path, primary asset name, vpath) are
        // quoted, and the missing locale, submit status and lock owner stay empty, keeping all
        // fourteen header columns.
        assertEquals("name,locale,modUser,modDate,publishStatus,submitStatus,workareaRelativePath,locked,lockOwner,deleted,type,"
            + "privateToWorkarea,primaryAssetName,vpath\n\"b,c.txt\",,admin,DATE,never,,\"assets/b,c.txt\",false,,false,txt,false,"
            + "\"b,c_thumb.png\",\"//localhost" + wa(project) + "/assets/b,c.txt\"\n",
            csv.replaceFirst(",admin,[^,]*,never,", ",admin,DATE,never,"));
    }

    @Test
    void folderExportWritesNamesAndPathsOnly() throws Exception {
        // Lines are split on an optional carriage return before each line feed; the header must
        // have exactly three columns and the next line must name a.txt.
        String[] lines = export("/folder/export/", "csv", "[]").split("\r?\n");
        assertEquals(3, lines[0].split(",").length, lines[0]);
        assertTrue(lines[1].contains("a.txt"), lines[1]);
        // Unlike the asset export, an unsupported format here is answered with status 500 and a
        // format error key rather than an escaping exception.
        mvc.perform(post(associations + "/folder/export/doc").header("Accept-Language", "en-US").param("vpath", thumbnail)
            .contentType(MediaType.APPLICATION_JSON).content("[]"))
            .andExpect(status().isInternalServerError())
            .andExpect(jsonPath("$.messages[0]").value("Service.Export.Format.Unsupported.Error"));
    }
}
