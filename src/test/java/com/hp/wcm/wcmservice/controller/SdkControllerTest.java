/*
 * Checks GET /sdk/validAndroidSdk. It reports true only after android.jar exists in the android-17
 * platforms folder that sits beside the home folder. The test creates that folder layout, asks
 * once with the jar absent and once with it present, and removes the jar afterwards.
 */
package com.hp.wcm.wcmservice.controller;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

class SdkControllerTest extends WebAppTest {

    @Test
    void validSdkNeedsAnInstalledAndroidPlatform() throws Exception {
        // the platform's install puts the application libraries beside its home folder (setting wcm.iw.home)
        Path home = Paths.get(System.getProperty("wcm.iw.home", System.getProperty("java.io.tmpdir") + "/wcm-home"));
        // The SDK folder is resolved against the parent of home, not home itself.
        Path platform = home.toAbsolutePath().getParent().resolve("ApplicationLibraries/android-sdk/platforms/android-17");
        Files.createDirectories(home);
        Files.createDirectories(platform);
        Path jar = platform.resolve("android.jar");
        // Removes any jar left by an earlier run, so the first request sees it missing.
        Files.deleteIfExists(jar);
        try {
            mvc.perform(get("/sdk/validAndroidSdk")).andExpect(status().isOk())
                .andExpect(jsonPath("$.validAndroidSdk").value(false));
            Files.createFile(jar);
            mvc.perform(get("/sdk/validAndroidSdk")).andExpect(jsonPath("$.validAndroidSdk").value(true));
        } finally {
            // Deleting the jar in finally keeps later tests from seeing a valid SDK.
            Files.deleteIfExists(jar);
        }
    }
}
