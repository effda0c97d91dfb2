/*
 * Exercises the thumbnail endpoints of the service through MockMvc: creating a thumbnail from a
 * screenshot, generating renderer input for a site's templates, for chosen templates and for
 * components, deleting that input, and scaling uploaded images with a cached copy. The setup gives
 * each test a fresh project with one site template and keeps the template's vpath and its sibling
 * thumbnail vpath in shared fields. It also records a start time that the renderer-input lookup
 * uses to skip files written by earlier tests. Returned images are decoded with ImageIO, so sizes
 * are checked rather than bytes, except where the exact bytes matter.
 */
package com.hp.wcm.wcmservice.controller;

import static com.hp.wcm.wcmservice.controller.AssetFixture.png;
import static com.hp.wcm.wcmservice.controller.AssetFixture.screenshot;
import static com.hp.wcm.wcmservice.controller.AssetFixture.siteWithTemplate;
import static com.hp.wcm.wcmservice.controller.AssetFixture.upload;
import static com.hp.wcm.wcmservice.controller.AssetFixture.wa;
import static java.nio.file.attribute.PosixFilePermission.OTHERS_WRITE;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.empty;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Optional;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;

import com.hp.wcm.wcmservice.config.ThumbnailConfig;

class ThumbnailControllerTest extends WebAppTest {

    private String project;
    private String template;
    private String templateThumbnail;
    /**
     * Start of the current test in milliseconds, rounded down to a whole second; only renderer
     * inputs modified at or after it count as this test's.
     */
    private long start;

    @BeforeEach
    void site() throws Exception {
        // Truncating to the second, for example 12345 becoming 12000, keeps a file written within
        // this same second from looking older where the file system stores modification times in
        // whole seconds.
        start = System.currentTimeMillis() / 1000 * 1000;
        project = createProject();
        siteWithTemplate(mvc, project);
        template = wa(project) + "/sites/site1/templates/t1.template";
        templateThumbnail = wa(project) + "/sites/site1/templates/t1.png";
    }

    private BufferedImage image(byte[] bytes) throws Exception {
        // ImageIO.read gives null instead of throwing when no reader accepts the bytes, so a later
        // size check would then fail with a NullPointerException.
        return ImageIO.read(new ByteArrayInputStream(bytes));
    }

    /** The input file that the service wrote for the renderer (during this test) and that names the thumbnail path. */
    private Optional<File> rendererInput(String thumbnailPath) throws Exception {
        // The folder is the tmp subfolder of wcm.iw.home, or of wcm-home under java.io.tmpdir when
        // that property is unset; listFiles gives null when the folder does not exist.
        File[] inputs = new File(System.getProperty("wcm.iw.home", System.getProperty("java.io.tmpdir") + "/wcm-home"), "tmp")
            .listFiles((dir, name) -> name.startsWith("thumbnaildata"));
        for (File input : inputs == null ? new File[0] : inputs) {
            // The JSON is matched as raw text, so only inputs that write the path key with no
            // space around the colon are found.
            if (input.lastModified() >= start
                && new String(Files.readAllBytes(input.toPath())).contains("\"path\":\"" + thumbnailPath + "\"")) {
                return Optional.of(input);
            }
        }
        return Optional.empty();
    }

    @Test
    void createsTheThumbnailFromAScreenshot() throws Exception {
        // The response body is the thumbnail vpath itself; the thumbnail is then fetched by the
        // vpath of its parent file, not by its own.
        mvc.perform(get("/create-thumbnail").param("vpath", templateThumbnail).param("tempPath", screenshot())
            .param("parentFileVPath", template)).andExpect(status().isOk()).andExpect(content().string(templateThumbnail));
        BufferedImage thumbnail = image(mvc.perform(get("/get-thumbnail").param("vPath", template)).andExpect(status().isOk())
            .andReturn().getResponse().getContentAsByteArray());
        assertEquals(200, thumbnail.getHeight());
    }

    @Test
    void aFileWithoutThumbnailHasNone() throws Exception {
        mvc.perform(get("/get-thumbnail").param("vPath", template)).andExpect(status().isNotFound());
        // A screenshot path that does not exist yields 500 with this message, and the lookup after
        // it shows that the failed call left no thumbnail behind.
        mvc.perform(get("/create-thumbnail").param("vpath", templateThumbnail).param("tempPath", "/nonexistent/shot.png")
            .param("parentFileVPath", template)).andExpect(status().isInternalServerError())
            .andExpect(jsonPath("$.messages[0]").value("IO Exception during creation of thumbnail image"));
        mvc.perform(get("/get-thumbnail").param("vPath", template)).andExpect(status().isNotFound());
    }

    @Test
    void generatesTheThumbnailsOfTheSiteTemplates() throws Exception {
        // With no thumbnail yet, the template is listed exactly once, under the vpath of its
        // thumbnail.
        mvc.perform(get("/projects/" + project + "/sites/site1/generate-thumbnail")).andExpect(status().isOk())
            .andExpect(jsonPath("$[*].path", contains(templateThumbnail)));
        // The input holds the user's session: others may read it (the renderer runs as the user), not change it.
        assertFalse(Files.getPosixFilePermissions(rendererInput(templateThumbnail).get().toPath()).contains(OTHERS_WRITE));
        mvc.perform(get("/create-thumbnail").param("vpath", templateThumbnail).param("tempPath", screenshot())
            .param("parentFileVPath", template)).andExpect(status().isOk());
        // Once the thumbnail exists, generating again lists nothing, so only templates still
        // lacking one are returned.
        mvc.perform(get("/projects/" + project + "/sites/site1/generate-thumbnail")).andExpect(jsonPath("$", empty()));
    }

    @Test
    void generatesTheThumbnailsOfTheChosenTemplates() throws Exception {
        // Templates are chosen by bare name; the parent path in the answer is the template vpath
        // prefixed with //localhost.
        mvc.perform(post("/projects/" + project + "/sites/site1/generate-thumbnail").contentType(MediaType.APPLICATION_JSON)
            .content("{\"templates\":[\"t1\"],\"pages\":[],\"hybridApps\":[]}")).andExpect(status().isOk())
            .andExpect(jsonPath("$[0].path").value(templateThumbnail))
            .andExpect(jsonPath("$[0].parentFileVPath").value("//localhost" + template));
    }

    @Test
    void generatesTheThumbnailsOfComponents() throws Exception {
        // Components are named by full vpath; the renderer url is the preview path followed by
        // that vpath and .seed.
        mvc.perform(post("/components/generate-thumbnail").contentType(MediaType.APPLICATION_JSON)
            .content("{\"components\":[\"" + template + "\"]}")).andExpect(status().isOk())
            .andExpect(jsonPath("$[0].path").value(templateThumbnail))
            .andExpect(jsonPath("$[0].url").value("http://localhost/iw-preview/component" + template + ".seed"));
    }

    @Test
    void deletesTheRendererInputOnlyInsideTheTemporaryFolder() throws Exception {
        mvc.perform(get("/projects/" + project + "/sites/site1/generate-thumbnail")).andExpect(status().isOk());
        File input = rendererInput(templateThumbnail).get();
        mvc.perform(get("/delete-input-thumbnail").param("jsonPath", input.getPath())).andExpect(content().string("Success"));
        assertFalse(input.exists());
        // createTempFile places this file directly in java.io.tmpdir, outside the service's tmp
        // folder, while it still carries the thumbnaildata prefix.
        File outside = File.createTempFile("thumbnaildata", ".json");
        mvc.perform(get("/delete-input-thumbnail").param("jsonPath", outside.getPath())).andExpect(status().isInternalServerError());
        // Deleting it here both cleans up and proves that the refused call left it in place.
        assertTrue(outside.delete());
    }

    @Test
    void scalesAnImageDownAndDropsTheScaledCopy() throws Exception {
        // A 40 by 20 image scaled into a 10 by 10 box must come back 10 wide.
        upload(mvc, project, "/assets", "big.png", png(40, 20));
        String vpath = wa(project) + "/assets/big.png";
        BufferedImage scaled = image(mvc.perform(get("/getThumbnailImage").param("vpath", vpath).param("height", "10").param("width", "10"))
            .andExpect(status().isOk()).andReturn().getResponse().getContentAsByteArray());
        assertEquals(10, scaled.getWidth());
        // The scaled copy is cached under the thumbnail home at the vpath with the size put before
        // the extension, so /assets/big.png becomes /assets/big10x10.png.
        File cached = new File(new ThumbnailConfig().getThumbnailHomeDir() + vpath.replace(".png", "10x10.png"));
        assertTrue(cached.exists(), cached.getPath());
        // Deletion takes the same size parameters, since they select which cached copy is dropped.
        mvc.perform(get("/deleteThumbnailImage").param("vpath", vpath).param("height", "10").param("width", "10"))
            .andExpect(content().string("Success"));
        assertFalse(cached.exists());
    }

    @Test
    void anImageSmallerThanAskedIsGivenAsItIs() throws Exception {
        byte[] small = png(4, 4);
        upload(mvc, project, "/assets", "small.png", small);
        byte[] answer = mvc.perform(get("/getThumbnailImage").param("vpath", wa(project) + "/assets/small.png")
            .param("height", "10").param("width", "10")).andExpect(status().isOk()).andReturn().getResponse().getContentAsByteArray();
        // A 4 by 4 image already fits inside 10 by 10, so the stored bytes come back unchanged
        // rather than re-encoded.
        assertArrayEquals(small, answer);
        // An asset that was never uploaded gives 404.
        mvc.perform(get("/getThumbnailImage").param("vpath", wa(project) + "/assets/none.png").param("height", "10").param("width", "10"))
            .andExpect(status().isNotFound());
    }
}
