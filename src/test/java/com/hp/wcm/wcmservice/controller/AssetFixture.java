/*
 * Static helpers shared by the controller tests: builders of workarea vpaths and encoded ids, and
 * calls that put assets, sites and submits into a project through the service's endpoints. Each
 * endpoint helper asserts status 200, so a failed setup stops the test at the step that failed.
 * Three helpers work outside the endpoints: png builds image bytes in memory, screenshot writes
 * those bytes to a temporary file, and setAttribute writes an extended attribute straight through
 * the platform's file client.
 */
package com.hp.wcm.wcmservice.controller;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.RequestBuilder;

import com.hp.wcm.wcmservice.utils.VPathEncodeUtil;
import com.melvaza.cssdk.filesys.CSExtendedAttribute;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.factory.CSFactory;

/** Puts assets, sites and submits into a project through the service's endpoints, as a caller would. */
final class AssetFixture {

    private AssetFixture() {
    }

    /** The vpath of the project's workarea. */
    static String wa(String project) {
        // For example project "p1" gives /default/main/p1/WORKAREA/default.
        return "/default/main/" + project + "/WORKAREA/default";
    }

    /** The id that the service gives a workarea-relative path. */
    static String id(String path) {
        // Uses the encoding the service applies, so tests can build the ids it expects in URLs,
        // e.g. id("assets/a.txt") for the asset a.txt in folder assets.
        return VPathEncodeUtil.encode(path);
    }

    static String body(MockMvc mvc, RequestBuilder request) throws Exception {
        // Performs the request, requires status 200 and returns the response body as a string.
        return mvc.perform(request).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
    }

    static void upload(MockMvc mvc, String project, String folder, String name, byte[] content) throws Exception {
        // Sends the bytes as the multipart part "file", with the folder as "path" and the name as
        // "fileName"; the content type is always application/octet-stream whatever the extension.
        mvc.perform(multipart("/projects/" + project + "/assets/file")
            .file(new MockMultipartFile("file", name, "application/octet-stream", content))
            .param("path", folder).param("fileName", name)).andExpect(status().isOk());
    }

    static void upload(MockMvc mvc, String project, String folder, String name, String text) throws Exception {
        // UTF-8 is named so the uploaded bytes do not depend on the platform's default charset.
        upload(mvc, project, folder, name, text.getBytes(StandardCharsets.UTF_8));
    }

    /** Submits workarea files to staging through the submit workflow. */
    static void submit(MockMvc mvc, String project, String file) throws Exception {
        // The comment "c" and creator "admin" are fixed, and the workflow's answer must report
        // valid as true.
        mvc.perform(post("/workflow/submit").contentType(MediaType.APPLICATION_JSON)
            .content("{\"areavpath\":\"" + wa(project) + "\",\"files\":[\"" + file + "\"],\"comment\":\"c\",\"creator\":\"admin\"}"))
            .andExpect(status().isOk()).andExpect(jsonPath("$.valid").value(true));
    }

    /** Creates a site with one template (t1 in sites/site1/templates). */
    static void siteWithTemplate(MockMvc mvc, String project) throws Exception {
        // The base URL ends in a slash so the site and template paths can be appended directly.
        String sites = "/projects/" + project + "/sites/";
        mvc.perform(post(sites + "newSite").contentType(MediaType.APPLICATION_JSON)
            .content("{\"name\":\"site1\",\"description\":\"d\",\"server\":\"localhost\",\"domain\":\"example.com\"}"))
            .andExpect(status().isOk());
        mvc.perform(post(sites + "site1/templates/newTemplate").contentType(MediaType.APPLICATION_JSON)
            .content("{\"name\":\"t1\",\"baseTemplateId\":\"blank\",\"layoutId\":\"embedded-a\",\"pageTypeId\":\"-ls-pt-lo-def-\"}"))
            .andExpect(status().isOk());
    }

    static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The image is blank, all pixels zero, in TYPE_INT_RGB; only its size and PNG encoding
        // matter to the callers.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** A screenshot file as the renderer leaves it for /create-thumbnail. */
    static String screenshot() throws Exception {
        // Writes a 400 by 300 PNG to a new temporary file and returns its file-system path, which
        // callers pass to /create-thumbnail as tempPath.
        File file = File.createTempFile("shot", ".png");
        Files.write(file.toPath(), png(400, 300));
        return file.getPath();
    }

    /** Sets an extended attribute the way the platform's metadata form does (no endpoint of the service sets it). */
    static void setAttribute(String vpath, String name, String value) throws Exception {
        // Opens the file with the current user's client in the English locale; the cast requires
        // the vpath to name a plain file, and the one-element array sets a single attribute.
        CSSimpleFile file = (CSSimpleFile) new CSFactory().getClientForCurrentUser(Locale.ENGLISH).getFile(new CSVPath(vpath));
        file.setExtendedAttributes(new CSExtendedAttribute[] { new CSExtendedAttribute(name, value) });
    }
}
