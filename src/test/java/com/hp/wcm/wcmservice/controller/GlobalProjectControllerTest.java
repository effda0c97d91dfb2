/*
 * Tests the global endpoints that list, read, restore, copy and export the assets and templates of
 * the shared global project. Setup creates an ordinary project, then looks up the global project's
 * id and workarea vpath. The helpers upload a text asset into a fresh folder or create a template
 * in the global site. Most tests follow one order: create in the workarea, query with
 * usingSubmitted and get nothing or an error, submit with submitFrom, then query again. The delete
 * and restore tests submit first so that there is a submitted copy to bring back.
 */
package com.hp.wcm.wcmservice.controller;

import static com.hp.wcm.wcmservice.controller.SiteFixtures.globalSite;
import static com.hp.wcm.wcmservice.controller.SiteFixtures.globalProject;
import static com.hp.wcm.wcmservice.controller.SiteFixtures.submitFrom;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.containsString;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.nio.charset.StandardCharsets;

import javax.servlet.ServletException;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import com.hp.wcm.wcmservice.utils.VPathEncodeUtil;

class GlobalProjectControllerTest extends WebAppTest {

    private String global;
    private String globalWorkarea;

    @BeforeEach
    void findGlobalProject() throws Exception {
        createProject();
        global = globalProject(mvc, "id");
        globalWorkarea = globalProject(mvc, "workAreaVPath");
    }

    /**
     * Sends the body string verbatim with a JSON content type. Callers build JSON by
     * concatenation, so the names put into it must not contain quotes or backslashes.
     */
    private ResultActions json(MockHttpServletRequestBuilder request, String body) throws Exception {
        return mvc.perform(request.contentType(MediaType.APPLICATION_JSON).content(body));
    }

    /** Uploads a text asset into a new folder of the global project; gives its workarea-relative path. */
    private String uploadGlobalAsset(String name) throws Exception {
        // A unique folder for each call keeps assets from different tests apart in the shared
        // global project, so a query by name matches one item.
        String folder = uniqueName("shared");
        mvc.perform(multipart("/projects/" + global + "/assets/file")
            .file(new MockMultipartFile("file", name, "text/plain", "hello".getBytes(StandardCharsets.UTF_8)))
            .param("path", "/" + folder).param("fileName", name)).andExpect(status().isOk());
        // The result is workarea-relative with no leading slash. Callers prefix globalWorkarea and
        // a slash to get the full vpath, or encode it as an asset id.
        return folder + "/" + name;
    }

    private String createGlobalTemplate() throws Exception {
        // Makes sure the global site is in place before a template is created under it.
        globalSite(mvc);
        String name = uniqueName("gt");
        json(post("/projects/" + global + "/sites/globalsite/templates/newTemplate"), "{\"name\":\"" + name
            + "\",\"baseTemplateId\":\"blank\",\"layoutId\":\"embedded-a\",\"pageTypeId\":\"-ls-pt-lo-def-\"}")
            .andExpect(status().isOk());
        // The returned name is the template id used in /global/template/{id} and in the restore
        // list.
        return name;
    }

    @Test
    void getAssetsListsTheGlobalWorkareaOrItsStaging() throws Exception {
        String name = uniqueName("a") + ".txt";
        String path = uploadGlobalAsset(name);
        // The JSON is left unclosed so each request can add more fields before the closing brace.
        String query = "{\"recursive\":true,\"query\":\"" + name + "\"";
        json(post("/global/assets"), query + "}").andExpect(status().isOk())
            .andExpect(jsonPath("$.items[*].workareaRelativePath").value(contains(path)));
        // Before submission the submitted view has no match, so totalCount is 0.
        json(post("/global/assets"), query + ",\"usingSubmitted\":true}").andExpect(jsonPath("$.totalCount").value(0));
        submitFrom(mvc, globalWorkarea, path);
        json(post("/global/assets"), query + ",\"usingSubmitted\":true}")
            .andExpect(jsonPath("$.items[*].submitStatus").value(contains("submitted")));
    }

    @Test
    void getAssetAnswersTheAssetOfTheId() throws Exception {
        String path = uploadGlobalAsset("b.txt");
        // The asset id in the URL is the encoded workarea-relative path.
        String id = VPathEncodeUtil.encode(path);
        mvc.perform(get("/global/asset/" + id).param("usingSubmitted", "false")).andExpect(status().isOk())
            .andExpect(jsonPath("$.name").value("b.txt")).andExpect(jsonPath("$.size").value(5));
        // An asset that was never submitted is missing from the submitted view, which is answered
        // as a 500 carrying a message key.
        mvc.perform(get("/global/asset/" + id).param("usingSubmitted", "true")).andExpect(status().isInternalServerError())
            .andExpect(jsonPath("$.messages[0]").value("Service.AssetDetails.Error"));
    }

    @Test
    void restoreDeletedAssetsBringsBackTheSubmittedAsset() throws Exception {
        String name = uniqueName("c") + ".txt";
        String path = uploadGlobalAsset(name);
        // Submitting before the delete leaves a submitted version that the restore can bring back.
        submitFrom(mvc, globalWorkarea, path);
        json(post("/projects/" + global + "/files/delete"), "[\"" + globalWorkarea + "/" + path + "\"]")
            .andExpect(jsonPath("$.success[0]").value(globalWorkarea + "/" + path));
        // With deleted true, the listing includes the deleted asset and shows its deleted flag.
        json(post("/global/assets"), "{\"recursive\":true,\"deleted\":true,\"query\":\"" + name + "\"}")
            .andExpect(jsonPath("$.items[*].deleted").value(contains(true)));

        // Assets are restored by workarea-relative path, not by full vpath.
        json(post("/global/assets/restore"), "[\"" + path + "\"]").andExpect(status().isOk())
            .andExpect(jsonPath("$[0].statusMessage").value("updated"));
        json(post("/global/assets"), "{\"recursive\":true,\"query\":\"" + name + "\"}")
            .andExpect(jsonPath("$.items[*].deleted").value(contains(false)));
    }

    @Test
    void copyGlobalAssetsCopiesTheSubmittedAssetIntoTheProject() throws Exception {
        String project = createProject();
        String path = uploadGlobalAsset("d.txt");
        // The same request builder is performed twice, before and after submission.
        MockHttpServletRequestBuilder copy = post("/global/assets/copy").param("projectId", project)
            .param("targetDir", "/imported").param("sourceIds", VPathEncodeUtil.encode(path));
        // Copying fails while the asset exists only in the global workarea.
        mvc.perform(copy).andExpect(status().isInternalServerError())
            .andExpect(jsonPath("$.messages[0]").value("Service.GlobalAssetCopy.Error"));
        submitFrom(mvc, globalWorkarea, path);
        mvc.perform(copy).andExpect(status().isOk()).andExpect(jsonPath("$.status").value("SUCCESS"));
        // Besides the imported file, the listing is expected to hold exactly two blog template
        // files; contains requires these three paths in this order.
        json(post("/projects/" + project + "/assets"), "{\"recursive\":true}")
            .andExpect(jsonPath("$.items[*].workareaRelativePath").value(contains("imported/d.txt",
                "templatedata/blog/default-blog/presentation/default-blog.xsl", "templatedata/blog/default-blog/datacapture.cfg")));
    }

    @Test
    void getTemplatesListsTheGlobalSitesTemplates() throws Exception {
        String template = createGlobalTemplate();
        // Left unclosed so the second request can add usingSubmitted.
        String query = "{\"query\":\"" + template + "\"";
        json(post("/global/templates"), query + "}").andExpect(status().isOk())
            .andExpect(jsonPath("$.items[*].id").value(contains(template)))
            .andExpect(jsonPath("$.items[0].siteId").value("globalsite"));
        // The new template is not yet submitted, so the submitted view finds nothing.
        json(post("/global/templates"), query + ",\"usingSubmitted\":true}").andExpect(jsonPath("$.totalCount").value(0));
    }

    @Test
    void getTemplateAnswersTheTemplateOfTheId() throws Exception {
        String template = createGlobalTemplate();
        // The name carries the .template extension, while the id used in the URL does not.
        mvc.perform(get("/global/template/" + template).param("usingSubmitted", "false")).andExpect(status().isOk())
            .andExpect(jsonPath("$.name").value(template + ".template"))
            .andExpect(jsonPath("$.workareaRelativePath").value("sites/globalsite/templates/" + template + ".template"));
        mvc.perform(get("/global/template/" + template).param("usingSubmitted", "true"))
            .andExpect(status().isInternalServerError())
            .andExpect(jsonPath("$.messages[0]").value("Service.Template.NotFound.Error"));
        // Submitting the template file by its workarea path makes it visible to the usingSubmitted
        // read.
        submitFrom(mvc, globalWorkarea, "sites/globalsite/templates/" + template + ".template");
        mvc.perform(get("/global/template/" + template).param("usingSubmitted", "true")).andExpect(status().isOk())
            .andExpect(jsonPath("$.submitStatus").value("submitted"));
    }

    @Test
    void restoreDeletedTemplatesBringsBackTheSubmittedTemplate() throws Exception {
        String template = createGlobalTemplate();
        String file = "sites/globalsite/templates/" + template + ".template";
        submitFrom(mvc, globalWorkarea, file);
        // The delete result is not asserted; the deleted listing that follows shows whether it
        // took effect.
        json(post("/projects/" + global + "/files/delete"), "[\"" + globalWorkarea + "/" + file + "\"]");
        json(post("/global/templates"), "{\"deleted\":true,\"query\":\"" + template + "\"}")
            .andExpect(jsonPath("$.items[*].id").value(contains(template)));

        // Templates are restored by id, whereas assets are restored by path.
        json(post("/global/templates/restore"), "[\"" + template + "\"]").andExpect(status().isOk())
            .andExpect(jsonPath("$[0].statusMessage").value("updated"));
        json(post("/global/templates"), "{\"query\":\"" + template + "\"}")
            .andExpect(jsonPath("$.items[*].deleted").value(contains(false)));
    }

    @Test
    void getAllowedPageTypesKeepsTheEmbeddedGridLayouts() throws Exception {
        SiteFixtures.installPageTypes();
        // Of the installed page types, only pt-grid is expected to be allowed, and its only
        // remaining layout is embedded-12.
        mvc.perform(get("/global/templates/allowed-page-types")).andExpect(status().isOk())
            .andExpect(jsonPath("$[*].id").value(containsInAnyOrder("pt-grid")))
            .andExpect(jsonPath("$[0].layouts[*].id").value(containsInAnyOrder("embedded-12")));
    }

    @Test
    void exportWritesTheTemplatesAsCsv() throws Exception {
        String template = createGlobalTemplate();
        String vpath = globalWorkarea + "/sites/globalsite/templates/" + template + ".template";
        // The leading newline ensures the template's row follows another line, so it is a data row
        // and not the first line.
        json(post("/global/templates/export/csv"), "[\"" + vpath + "\"]").andExpect(status().isOk())
            .andExpect(content().string(containsString("\n" + template + ".template,")));
        // An unsupported format does not become an error response: the exception escapes MockMvc
        // as a ServletException, and its cause carries the message key.
        ServletException refused = assertThrows(ServletException.class,
            () -> json(post("/global/templates/export/pdf"), "[\"" + vpath + "\"]"));
        assertEquals("Service.Export.Format.Unsupported.Error", refused.getCause().getMessage());
    }
}
