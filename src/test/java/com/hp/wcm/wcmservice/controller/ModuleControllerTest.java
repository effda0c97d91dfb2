/*
 * Exercises the global module endpoints: import of a zip archive, update of a module into a new
 * version, query listing, and restore of deleted modules from staging. find posts a recursive
 * query and checks for 200, and the tests read names and paths from its items. An imported module
 * named n lives at iwov-resources/modules/n/n.module, with its files under a sibling folder
 * n_iwmodfiles_k, where k is 1 at import and 2 after one update. The last tests cover archive
 * validation, a path that climbs out of the modules folder, and the permissions a plain user
 * lacks.
 */
package com.hp.wcm.wcmservice.controller;

import static com.hp.wcm.wcmservice.controller.PageFixtures.body;
import static com.hp.wcm.wcmservice.controller.PageFixtures.importModule;
import static com.hp.wcm.wcmservice.controller.PageFixtures.json;
import static com.hp.wcm.wcmservice.controller.PageFixtures.moduleArchive;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.endsWith;
import static org.hamcrest.Matchers.hasSize;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.io.ByteArrayOutputStream;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.ResultActions;

import com.hp.wcm.wcmservice.utils.VPathEncodeUtil;
import com.jayway.jsonpath.JsonPath;
import com.melvaza.cssdk.common.CSClient;

class ModuleControllerTest extends WebAppTest {

    /**
     * Posts a recursive query for name and expects 200; the name goes into the JSON unescaped, and
     * matching is on part of the name, as listsTheModulesThatMatchTheQuery shows.
     */
    private ResultActions find(String name) throws Exception {
        return mvc.perform(json(post("/global/modules"), "{\"query\":\"" + name + "\",\"recursive\":true}"))
            .andExpect(status().isOk());
    }

    @Test
    void importsAModuleArchive() throws Exception {
        String name = uniqueName("mod");
        // Imported with no module id, under the folder /name; the answer carries the import OK
        // message key.
        String result = importModule(mvc, null, "/" + name, name + ".zip", moduleArchive("hello"));
        assertEquals("Service.Module.Import.OK", JsonPath.read(result, "$.messages[0]"));
        // The module file is name.module in its own folder, and its files sit in name_iwmodfiles_1
        // for the first version.
        find(name).andExpect(jsonPath("$.items[*].name", contains(name + ".module")))
            .andExpect(jsonPath("$.items[0].workareaRelativePath").value("iwov-resources/modules/" + name + "/" + name
                + ".module"))
            .andExpect(jsonPath("$.items[0].rootDirectoryVPath", endsWith("/" + name + "/" + name + "_iwmodfiles_1")));
    }

    @Test
    void updatesAModuleIntoTheFilesOfItsNextVersion() throws Exception {
        String name = uniqueName("mod");
        // The module comes already submitted, and its id is passed so that the import updates it
        // instead of making a new one.
        String id = PageFixtures.submittedModule(mvc, name);
        String result = importModule(mvc, id, "", name + "-2.zip", moduleArchive("hello again"));
        assertEquals("SUCCESS", JsonPath.read(result, "$.status"));
        // There is still one module with the same id, now pointing at the files of version 2.
        find(name).andExpect(jsonPath("$.items", hasSize(1)))
            .andExpect(jsonPath("$.items[0].id").value(id))
            .andExpect(jsonPath("$.items[0].rootDirectoryVPath", endsWith("/" + name + "_iwmodfiles_2")));
    }

    @Test
    void listsTheModulesThatMatchTheQuery() throws Exception {
        String name = uniqueName("mod");
        importModule(mvc, null, "/" + name, name + ".zip", moduleArchive("a"));
        importModule(mvc, null, "/" + name, name + "x.zip", moduleArchive("b"));
        // A query of namex matches only the second module, while name matches both, so the count
        // is 2.
        find(name + "x").andExpect(jsonPath("$.items[*].name", contains(name + "x.module")));
        find(name).andExpect(jsonPath("$.totalCount").value(2));
    }

    @Test
    void restoresADeletedModuleWithItsFilesFromStaging() throws Exception {
        String name = uniqueName("mod");
        PageFixtures.submittedModule(mvc, name);
        String path = "iwov-resources/modules/" + name + "/" + name + ".module";
        // Deletes the module file and its version 1 files folder from the global workarea; the
        // folder path is built by replacing .module with _iwmodfiles_1.
        body(mvc, json(post("/projects/" + SiteFixtures.globalProject(mvc, "id") + "/files/delete"),
            "[\"" + PageFixtures.GLOBAL_WORKAREA + "/" + path + "\",\"" + PageFixtures.GLOBAL_WORKAREA + "/"
                + path.replace(".module", "_iwmodfiles_1") + "\"]"));
        find(name).andExpect(jsonPath("$.items", hasSize(0)));
        // Restore takes workarea-relative paths and brings both items back from staging, giving
        // one status per item.
        mvc.perform(json(post("/global/modules/restore"), "[\"" + path + "\"]")).andExpect(status().isOk())
            .andExpect(jsonPath("$[*].statusMessage", contains("updated", "updated")));
        find(name).andExpect(jsonPath("$.items[*].name", contains(name + ".module")));
    }

    @Test
    void restoringAModuleThatWasNeverSubmittedFails() throws Exception {
        String name = uniqueName("mod");
        importModule(mvc, null, "/" + name, name + ".zip", moduleArchive("draft"));
        // A module that was only imported and never submitted has nothing in staging, so restore
        // fails with a 500.
        mvc.perform(json(post("/global/modules/restore"), "[\"iwov-resources/modules/" + name + "/" + name + ".module\"]"))
            .andExpect(status().isInternalServerError()).andExpect(jsonPath("$.messages[0]").value("Service.Modules.Restore.Error"));
    }

    @Test
    void anArchiveWithoutItsConfigOrAboveTheModulesFolderIsNotImported() throws Exception {
        String name = uniqueName("mod");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // An archive holding only index.html lacks the module configuration, so validation refuses
        // it with ERROR and nothing is listed.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("index.html"));
            zip.write("<html><head></head><body>x</body></html>".getBytes());
        }
        String result = importModule(mvc, null, "/" + name, name + ".zip", bytes.toByteArray());
        assertEquals("ERROR", JsonPath.read(result, "$.status"));
        assertEquals("Service.Module.Import.FileValidationError", JsonPath.read(result, "$.messages[0]"));
        find(name).andExpect(jsonPath("$.items", hasSize(0)));
        byte[] archive = moduleArchive("x");
        // A valid archive sent under /../name, which climbs out of the modules folder, is refused
        // with the generic import error.
        mvc.perform(multipart("/global/modules/import").file(new MockMultipartFile("file", name + ".zip",
            "application/zip", archive)).param("path", "/../" + name).param("fileName", name + ".zip")
            .param("fileSize", String.valueOf(archive.length))).andExpect(status().isInternalServerError())
            .andExpect(jsonPath("$.messages[0]").value("Service.Module.Import.GenericError"));
    }

    @Test
    void importingAndUpdatingNeedTheirPermissionsWhileListingIsOpen() throws Exception {
        // Passing a fresh user name in the iw.csclient request attribute makes each request run as
        // that user.
        String user = uniqueName("visitor");
        byte[] archive = moduleArchive("x");
        mvc.perform(multipart("/global/modules/import").file(new MockMultipartFile("file", "v.zip", "application/zip",
            archive)).param("path", "/v").param("fileName", "v.zip")
            .requestAttr("iw.csclient", new CSClient(user, Locale.ENGLISH))).andExpect(status().isForbidden());
        // Update is addressed by the module path encoded with VPathEncodeUtil and is refused with
        // 403 for the same user.
        mvc.perform(multipart("/global/modules/update/" + VPathEncodeUtil.encode("iwov-resources/modules/v/v.module"))
            .file(new MockMultipartFile("file", "v.zip", "application/zip", archive)).param("path", "")
            .param("fileName", "v.zip").requestAttr("iw.csclient", new CSClient(user, Locale.ENGLISH)))
            .andExpect(status().isForbidden());
        // Listing with an empty query, as the same user, is expected to go through.
        body(mvc, json(post("/global/modules"), "{}").requestAttr("iw.csclient", new CSClient(user, Locale.ENGLISH)));
    }
}
