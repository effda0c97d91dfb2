/*
 * Sends spar archives to the multipart import endpoint through upload and compares the stored
 * bytes with what installed reads back from the install folder under the platform's home. Tests
 * cover a whole upload, a file sent in two parts that are joined by offset, a file name with an
 * encoded path separator that is refused, and a 403 when the wcm.user system property is set to a
 * fresh user name.
 */
package com.hp.wcm.wcmservice.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.melvaza.serverutils100.InstalledLocations;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.UUID;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.ResultActions;

/** A spar upload lands in the install folder of the platform's home, in parts when it is sent in parts. */
class SparImportControllerTest extends WebAppTest {

    /**
     * Sends one piece as the "file" part, with offset and fileSize as text parameters; in this
     * class a fileSize of -1 marks an upload sent whole.
     */
    private ResultActions upload(String fileName, String part, long offset, long fileSize) throws Exception {
        return mvc.perform(multipart("/projects/spar/import")
            .file(new MockMultipartFile("file", fileName, "application/zip", part.getBytes(StandardCharsets.UTF_8)))
            .param("fileName", fileName).param("path", "/").param("offset", String.valueOf(offset))
            .param("fileSize", String.valueOf(fileSize)));
    }

    /**
     * Reads install/<fileName> under InstalledLocations.getIWHome() as UTF-8; if the file is
     * absent the read throws and the test fails.
     */
    private static String installed(String fileName) throws Exception {
        return new String(Files.readAllBytes(Paths.get(InstalledLocations.getIWHome(), "install", fileName)),
            StandardCharsets.UTF_8);
    }

    @Test
    void uploadedSparIsInTheInstallFolder() throws Exception {
        String name = "site-" + UUID.randomUUID() + ".spar";
        // The first message of the reply echoes the stored file name.
        upload(name, "spar content", 0, -1).andExpect(status().isOk()).andExpect(jsonPath("$.messages[0]").value(name));
        assertEquals("spar content", installed(name));
    }

    @Test
    void partsAreJoinedAndBadNamesRefused() throws Exception {
        String name = "parts-" + UUID.randomUUID() + ".spar";
        // "first " is 6 bytes at offset 0 of 12, so the file is not yet complete and the reply
        // names the .filepart file.
        upload(name, "first ", 0, 12).andExpect(jsonPath("$.messages[0]").value(name + ".filepart"));
        // Offset 6 plus 6 more bytes reaches the size of 12, so the reply now names the final
        // file.
        upload(name, "second", 6, 12).andExpect(jsonPath("$.messages[0]").value(name));
        assertEquals("first second", installed(name));
        // "..%2F" is the URL-encoded "../"; the refusal comes as HTTP 200 with status ERROR, not
        // as an HTTP error.
        upload("..%2F" + name, "escape", 0, -1).andExpect(status().isOk()).andExpect(jsonPath("$.status").value("ERROR"))
            .andExpect(jsonPath("$.messages[0]", Matchers.startsWith("Invalid spar file name")));
    }

    @Test
    void importNeedsTheImportRight() throws Exception {
        System.setProperty("wcm.user", uniqueName("visitor"));
        try {
            upload("refused-" + UUID.randomUUID() + ".spar", "x", 0, -1).andExpect(status().isForbidden());
        } finally {
            // Clearing the property in finally keeps it from leaking into later tests in the same
            // JVM.
            System.clearProperty("wcm.user");
        }
    }
}
