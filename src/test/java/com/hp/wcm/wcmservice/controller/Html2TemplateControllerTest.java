/*
 * Tests HTML-to-template import for a site named imported in a new project. The upload helper zips
 * one HTML page with css/site.css and posts it. fileId encodes a page path under
 * importHTML/imported as the id used in URLs, and template creates a template bound to an uploaded
 * page. The tests read files back, list pages, save and read drafts, save components and check the
 * resulting layout, and check that bad input is refused.
 */
package com.hp.wcm.wcmservice.controller;

import static com.hp.wcm.wcmservice.controller.TemplateFixtures.body;
import static com.hp.wcm.wcmservice.controller.TemplateFixtures.holder;
import static com.hp.wcm.wcmservice.controller.TemplateFixtures.send;
import static org.hamcrest.Matchers.hasSize;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockMultipartFile;

import com.hp.wcm.wcmservice.utils.VPathEncodeUtil;
import com.jayway.jsonpath.JsonPath;

class Html2TemplateControllerTest extends WebAppTest {

    private String project;
    private String url;

    @BeforeEach
    void site() throws Exception {
        project = createProject();
        TemplateFixtures.site(mvc, project, "imported", "default", "default");
        url = "/html2template/projects/" + project + "/sites/imported";
    }

    /** Uploads a zip of an HTML page with its stylesheet. */
    private void upload(String page) throws Exception {
        // The zip is built in memory; closing the stream in try-with-resources finishes the
        // archive before toByteArray reads it.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(page));
            // The page has an absolute base href and a relative image, so loadHTMLFile can check
            // that the base is rewritten.
            zip.write(("<html><head><base href=\"http://example.com/\"/><title>t</title></head><body>"
                + "<img src=\"img/logo.png\"/></body></html>").getBytes());
            zip.putNextEntry(new ZipEntry("css/site.css"));
            zip.write("body {}".getBytes());
        }
        mvc.perform(multipart(url + "/upload").file(new MockMultipartFile("file", "site.zip", "application/zip", bytes.toByteArray())))
            .andExpect(jsonPath("$.status").value("SUCCESS"));
    }

    private String fileId(String page) {
        // The id is the encoded path under importHTML/imported, where the upload places the zip's
        // entries.
        return VPathEncodeUtil.encode("importHTML/imported/" + page);
    }

    /** Creates an html2template template from the uploaded page; gives the template's URL under /html2template. */
    private String template(String page) throws Exception {
        String name = uniqueName("html");
        // html2Template true with htmlFileId binds the new template to the uploaded page.
        body(mvc, post(TemplateFixtures.templatesUrl(project, "imported") + "/newTemplate"), "{\"name\":\"" + name
            + "\",\"baseTemplateId\":\"blank\",\"pageTypeId\":\"default\",\"layoutId\":\"default\",\"html2Template\":true,"
            + "\"htmlFileId\":\"" + fileId(page) + "\"}");
        return name;
    }

    @Test
    void upload() throws Exception {
        upload("index.html");
        // Non-HTML files from the zip are served verbatim through the same file-id URL.
        mvc.perform(get(url + "/" + fileId("css/site.css"))).andExpect(content().string("body {}"));
    }

    @Test
    void getHTMLFileList() throws Exception {
        upload("index.html");
        upload("about.html");
        // Each upload also holds site.css, yet only the two pages are counted, so the listing
        // holds HTML files only.
        mvc.perform(get(url + "/html-files")).andExpect(jsonPath("$.totalCount").value(2)).andExpect(jsonPath("$.items", hasSize(2)));
        mvc.perform(get(url + "/html-files").param("query", "about")).andExpect(jsonPath("$.items[0].name").value("about.html"))
            .andExpect(jsonPath("$.items[0].id").value(fileId("about.html")));
    }

    @Test
    void loadHTMLFile() throws Exception {
        upload("index.html");
        String html = body(mvc, get(url + "/" + fileId("index.html")));
        // The base href must point at the workarea import folder, and the page's original host
        // must be gone.
        assertTrue(html.contains("<base href=\"") && html.contains("/default/main/" + project + "/WORKAREA/default/importHTML/imported/\"/>"), html);
        assertTrue(!html.contains("http://example.com/"), html);
        // The split counts occurrences, for example "a<html>b" gives two pieces, so one
        // occurrence; limit -1 keeps trailing empty pieces, so a match at the very end still
        // counts.
        assertEquals(1, html.split("<html>", -1).length - 1, html);
    }

    @Test
    void getBaseComponent() throws Exception {
        String component = body(mvc, get("/html2template/get-base-component")
            .param("componentVPath", "/iwadmin/main/livesite/component/STAGING/Basic/Basic Content.component"));
        // Keys for the component's attributes carry an @ prefix in the returned JSON.
        assertEquals("Basic Content", JsonPath.read(component, "$.Component.@Name"));
        // The VPath is answered relative to the component folder, without the staging prefix used
        // in the request.
        assertEquals("Basic/Basic Content.component", JsonPath.read(component, "$.Component.@VPath"));
    }

    @Test
    void saveDraft() throws Exception {
        upload("index.html");
        String template = template("index.html");
        // The draft is stored as sent: the same JSON string is read back by getDraft.
        send(mvc, post(url + "/templates/" + template + "/saveDraft"), "[{\"section\":0}]").andExpect(jsonPath("$.status").value("SUCCESS"));
        mvc.perform(get(url + "/templates/" + template + "/getDraft")).andExpect(content().string("[{\"section\":0}]"));
    }

    @Test
    void retrieveDraft() throws Exception {
        upload("index.html");
        String template = template("index.html");
        // A new template starts with an empty draft array and is flagged as html2Template.
        mvc.perform(get(url + "/templates/" + template + "/getDraft")).andExpect(content().string("[]"));
        mvc.perform(get(TemplateFixtures.templatesUrl(project, "imported") + "/" + template)).andExpect(jsonPath("$.html2Template").value(true));
    }

    @Test
    void saveTemplateComponents() throws Exception {
        upload("index.html");
        String template = template("index.html");
        // Shared start of each component, all in section 0 at width 6; the three differ only by
        // column and position in the column.
        String basic = "{\"componentName\":\"Basic/Basic Content.component\",\"section\":0,\"width\":6,";
        // Column 0 gets one component, and column 1 gets two, stacked at indexes 0 and 1.
        send(mvc, post(url + "/templates/" + template + "/saveComponents"), "{\"cssFiles\":[\"css/site.css\"],\"jsFiles\":[],\"components\":["
            + basic + "\"column\":0,\"indexInColumn\":0,\"datum\":\"<p>left</p>\"}," + basic + "\"column\":1,\"indexInColumn\":0,"
            + "\"datum\":\"<p>right</p>\"}," + basic + "\"column\":1,\"indexInColumn\":1,\"datum\":\"<p>below</p>\"}]}")
            .andExpect(jsonPath("$.status").value("SUCCESS"));
        String templateUrl = TemplateFixtures.templatesUrl(project, "imported") + "/" + template;
        String read = body(mvc, get(templateUrl));
        // A css file named relative to the zip becomes a page resource under /importHTML/imported.
        assertEquals("/importHTML/imported/css/site.css", JsonPath.read(read, "$.pageProperties.resources[0].path"));
        String components = body(mvc, get(templateUrl + "/components"));
        // Components come back in the order they were saved, each with its HTML as the first datum
        // value.
        assertEquals(List.of("<p>left</p>", "<p>right</p>", "<p>below</p>"), JsonPath.read(components, "$[*].dataDatums[0].value"));
        List<String> ids = JsonPath.read(components, "$[*].id");
        // Deleting the third component, the lower one in column 1, answers the updated layout.
        String layout = JsonPath.read(body(mvc, delete(templateUrl + "/component/" + ids.get(2))), "$.updatedLayout");
        // After the delete, the left and right components still share one row.
        assertEquals(holder(layout, ids.get(0), "row"), holder(layout, ids.get(1), "row"));
        // Each remaining column keeps its width of 6.
        assertTrue(layout.contains("id=\"" + holder(layout, ids.get(0), "column") + "\" data-width=\"6\""), layout);
        assertTrue(layout.contains("id=\"" + holder(layout, ids.get(1), "column") + "\" data-width=\"6\""), layout);
        // Saving components leaves the draft empty.
        mvc.perform(get(url + "/templates/" + template + "/getDraft")).andExpect(content().string("[]"));
    }

    // ---- rules

    @Test
    void filesOutsideTheWorkareaAreRefused() throws Exception {
        upload("index.html");
        // A path that climbs out of the import folder with .. is refused as a 500 with a message
        // key.
        mvc.perform(get(url + "/" + VPathEncodeUtil.encode("importHTML/../../x.html"))).andExpect(status().isInternalServerError())
            .andExpect(jsonPath("$.messages[0]").value("Service.Html2Template.Error"));
        // An empty zip is refused as well.
        mvc.perform(multipart(url + "/upload").file(new MockMultipartFile("file", "empty.zip", "application/zip", new byte[0])))
            .andExpect(status().isInternalServerError());
    }
}
