/*
 * Tests the complete project download. The helper fetches the archive, checks that it is sent as
 * an attachment named after the project with .spar, and reads the entry names from the zip bytes.
 * The first test adds a site, so the site's file must be in the archive next to the manifest. An
 * unknown project must give a 500 with no attachment header and an empty body.
 */
package com.hp.wcm.wcmservice.controller;

import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.Test;

class ContentExportControllerTest extends WebAppTest {

    private List<String> download(String project) throws Exception {
        byte[] zip = mvc.perform(get("/projects/" + project + "/contentExport/downloadCompleteProject")
            .param("isCompleteProject", "true")).andExpect(status().isOk())
            .andExpect(header().string("Content-Disposition", Matchers.startsWith("attachment; filename=" + project + ".spar")))
            .andReturn().getResponse().getContentAsByteArray();
        List<String> entries = new ArrayList<String>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            // Reads entries until getNextEntry returns null; only the names are kept, and entry
            // contents are skipped.
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                entries.add(entry.getName());
            }
        }
        return entries;
    }

    @Test
    void projectIsDownloadedWithItsFiles() throws Exception {
        String project = createProject();
        String site = uniqueName("site");
        AppFixtures.createSite(mvc, project, site);
        List<String> entries = download(project);
        assertThat(entries, hasItem("META-INF/manifest.xml"));
        // Only the end of the site file's path is fixed, so it is matched with endsWith, and a
        // failure message lists every entry.
        assertTrue(entries.stream().anyMatch(e -> e.endsWith("sites/" + site + "/default.site")), entries.toString());
    }

    @Test
    void unknownProjectFails() throws Exception {
        mvc.perform(get("/projects/" + uniqueName("nosuchproject") + "/contentExport/downloadCompleteProject")
            .param("isCompleteProject", "true")).andExpect(status().isInternalServerError())
            .andExpect(header().doesNotExist("Content-Disposition")).andExpect(content().bytes(new byte[0]));
    }
}
