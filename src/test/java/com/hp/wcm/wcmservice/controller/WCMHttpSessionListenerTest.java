/*
 * Tests how the session listener cleans up secure files uploaded for hybrid apps, which are kept
 * per session under tmp/HybridApps/{sessionId} in the IW home. One test uploads for two sessions,
 * destroys one and checks that only its folder is removed. The other points the wcm.iw.home system
 * property at a temporary home and checks that the startup clean empties the folder but keeps it.
 */
package com.hp.wcm.wcmservice.controller;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import javax.servlet.http.HttpSessionEvent;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;

import com.hp.wcm.wcmservice.session.WCMHttpSessionListener;
import com.melvaza.serverutils100.InstalledLocations;

class WCMHttpSessionListenerTest extends WebAppTest {

    /** A session that uploaded an app's secure file, and the folder that keeps the session's files. */
    private File sessionWithSecureFile(MockHttpSession session, String project) throws Exception {
        // The upload goes under the app uid, so the file lands at {session
        // folder}/app1/release.jks; one byte of content is enough.
        mvc.perform(multipart("/projects/" + project + "/uploadSecureFile")
            .file(new MockMultipartFile("file", "release.jks", "application/octet-stream", new byte[] { 1 }))
            .param("uid", "app1").session(session)).andExpect(status().isOk());
        // The folder path is built here rather than read from the response, so it has to match
        // where the upload stores files.
        return new File(InstalledLocations.getIWHome(), "tmp/HybridApps/" + session.getId());
    }

    @Test
    void anEndedSessionLosesOnlyItsOwnSecureFiles() throws Exception {
        String project = createProject();
        // Random session ids keep each session's folder apart from the others', across tests and
        // across runs.
        MockHttpSession ended = new MockHttpSession(null, "session-" + UUID.randomUUID());
        MockHttpSession other = new MockHttpSession(null, "session-" + UUID.randomUUID());
        File endedFiles = sessionWithSecureFile(ended, project);
        File otherFiles = sessionWithSecureFile(other, project);
        assertTrue(new File(endedFiles, "app1/release.jks").isFile());

        new WCMHttpSessionListener().sessionDestroyed(new HttpSessionEvent(ended));

        assertFalse(endedFiles.exists());
        assertTrue(new File(otherFiles, "app1/release.jks").isFile());
        // Destroys the second session too, so that its folder does not stay behind in the shared
        // IW home.
        new WCMHttpSessionListener().sessionDestroyed(new HttpSessionEvent(other));
    }

    @Test
    void startingEmptiesTheSecureFilesFolder() throws Exception {
        Path home = Files.createTempDirectory("wcm-home");
        Path left = Files.createDirectories(home.resolve("tmp/HybridApps/old-session/app1")).resolve("release.jks");
        Files.write(left, new byte[] { 1 });
        // The old value is restored afterwards, or the property is cleared if it had none, so that
        // later tests keep their own home.
        String before = System.getProperty("wcm.iw.home");
        System.setProperty("wcm.iw.home", home.toString());
        try {
            new WCMHttpSessionListener().cleanHybridAppTempSecureFilesDirectory();
        } finally {
            if (before == null) {
                System.clearProperty("wcm.iw.home");
            } else {
                System.setProperty("wcm.iw.home", before);
            }
        }
        // The folder itself is kept; only its contents, such as the old session's folder, are
        // removed.
        assertTrue(Files.isDirectory(home.resolve("tmp/HybridApps")));
        assertFalse(Files.exists(home.resolve("tmp/HybridApps/old-session")));
    }
}
