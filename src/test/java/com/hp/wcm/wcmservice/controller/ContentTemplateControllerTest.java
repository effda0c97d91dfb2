/*
 * Tests the content template endpoints that create, read, validate and update a category data type
 * named news, in a fresh project with a unique category for each test. newsType builds the create
 * request and is also used by ContentItemControllerTest. DCT is the data capture template already
 * escaped for embedding in that JSON string, which is why tests compare against it with the
 * backslashes removed. Most tests create the type first and then read it back through details, so
 * a change to the request format has to keep both in step.
 */
package com.hp.wcm.wcmservice.controller;

import static com.hp.wcm.wcmservice.controller.TemplateFixtures.body;
import static com.hp.wcm.wcmservice.controller.TemplateFixtures.send;
import static com.hp.wcm.wcmservice.controller.TemplateFixtures.workarea;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.jayway.jsonpath.JsonPath;
import com.melvaza.cssdk.common.CSClient;

class ContentTemplateControllerTest extends WebAppTest {

    /**
     * Backslash quote escapes keep the XML's attribute quotes valid inside the JSON string built
     * by newsType.
     */
    static final String DCT = "<data-capture-requirements name=\\\"news\\\"><ruleset name=\\\"news\\\"><item name=\\\"title\\\">"
        + "<text/></item></ruleset></data-capture-requirements>";

    private String project;
    private String url;
    private String category;

    @BeforeEach
    void project() throws Exception {
        TemplateFixtures.iwConfig();
        project = createProject();
        url = "/projects/" + project + "/contentTemplate";
        category = uniqueName("category");
    }

    /** The request that makes the category's data type "news" with its data capture template in the project. */
    static String newsType(String project, String category, int itemsPerPage) {
        // locations lists the project branch, while currentWorkAreaPath is its workarea; only
        // itemsPerPage differs between callers.
        return "{\"categoryName\":\"" + category + "\",\"categoryDataType\":{\"dctName\":\"news\",\"locations\":[\"/default/main/"
            + project + "\"],\"dcrStyle\":\"xml\",\"itemsPerPage\":" + itemsPerPage + ",\"viewOpts\":{\"showTree\":true}},"
            + "\"dataCfgFile\":\"" + DCT + "\",\"currentWorkAreaPath\":\"" + workarea(project) + "\"}";
    }

    private String details() throws Exception {
        // The type is looked up by category, type name and workarea vpath.
        return body(mvc, post(url + "/getContentTemplateDetails").param("categoryName", category).param("dataTypeName", "news")
            .param("workAreaVpath", workarea(project)));
    }

    @Test
    void createContentTemplateDCT() throws Exception {
        send(mvc, post(url + "/createDct"), newsType(project, category, 5)).andExpect(jsonPath("$.status").value("SUCCESS"));
        String read = details();
        assertEquals(List.of("/default/main/" + project), JsonPath.read(read, "$.categoryDataType.locations"));
        // The template comes back as plain XML, so the JSON escapes are stripped before comparing.
        assertEquals(DCT.replace("\\", ""), JsonPath.read(read, "$.dataCfgFile"));
    }

    @Test
    void validateDctPaths() throws Exception {
        body(mvc, post(url + "/createDct"), newsType(project, category, 5));
        String other = workarea(createProject());
        // Three locations are checked. The own workarea, which has the type, maps to true. Another
        // project's workarea maps to false. A branch that does not exist is left out of the map
        // altogether.
        send(mvc, post(url + "/validateDctPaths"), "{\"categoryName\":\"" + category + "\",\"dataTypeName\":\"news\",\"locations\":[\""
            + workarea(project) + "\",\"" + other + "\",\"/default/main/nothere/WORKAREA/default\"]}")
            .andExpect(jsonPath("$['" + workarea(project) + "']").value(true)).andExpect(jsonPath("$['" + other + "']").value(false))
            .andExpect(jsonPath("$['/default/main/nothere/WORKAREA/default']").doesNotExist());
    }

    @Test
    void getContentTemplateDetails() throws Exception {
        body(mvc, post(url + "/createDct"), newsType(project, category, 5));
        String read = details();
        assertEquals(category, JsonPath.read(read, "$.categoryName"));
        assertEquals(5, (int) JsonPath.read(read, "$.categoryDataType.itemsPerPage"));
        assertEquals("xml", JsonPath.read(read, "$.categoryDataType.dcrStyle"));
        assertEquals(true, JsonPath.read(read, "$.categoryDataType.viewOpts.showTree"));
        assertEquals(workarea(project), JsonPath.read(read, "$.currentWorkAreaPath"));
    }

    @Test
    void updateContentTemplateDCT() throws Exception {
        body(mvc, post(url + "/createDct"), newsType(project, category, 5));
        // Both update flags are inserted just before dataCfgFile and the title item is renamed
        // headline, so one call is checked to change both the page size, 5 to 9, and the template.
        send(mvc, post(url + "/updateDct"), newsType(project, category, 9).replace("\"dataCfgFile\"", "\"onlyTypeUpdated\":true,"
            + "\"onlyFileUpdated\":true,\"dataCfgFile\"").replace("name=\\\"title\\\"", "name=\\\"headline\\\""))
            .andExpect(jsonPath("$.status").value("SUCCESS"));
        String read = details();
        assertEquals(9, (int) JsonPath.read(read, "$.categoryDataType.itemsPerPage"));
        assertEquals(true, JsonPath.<String>read(read, "$.dataCfgFile").contains("headline"));
    }

    @Test
    void getCategoriesWithTypes() throws Exception {
        body(mvc, post(url + "/createDct"), newsType(project, category, 5));
        mvc.perform(post(url + "/getCategoriesWithTypes")).andExpect(jsonPath("$." + category + "[0]").value("news"));
    }

    @Test
    void getCategoryTypesWithDisplayViews() throws Exception {
        body(mvc, post(url + "/createDct"), newsType(project, category, 5));
        // Calling iwConfig again yields the configuration root, so the presentation folder is made
        // beside the type's files.
        Path presentation = TemplateFixtures.iwConfig().resolve("templatedata/" + category + "/news/presentation");
        Files.createDirectories(presentation);
        Files.write(presentation.resolve("list.tpl"), "<list/>".getBytes());
        Files.write(presentation.resolve("notes.txt"), "not a view".getBytes());
        // Only list.tpl counts as a display view; notes.txt in the same folder is left out, so the
        // list has length 1.
        mvc.perform(post(url + "/getCategoryTypesWithDisplayViews")).andExpect(jsonPath("$." + category + ".news[0]").value("list.tpl"))
            .andExpect(jsonPath("$." + category + ".news.length()").value(1));
    }

    @Test
    void validateAccessAllowedString() throws Exception {
        // An or of a role credential and a group credential is accepted.
        send(mvc, post(url + "/validateAccessAllowed"), "<allowed><or><cred role=\"author\"/><cred group=\"web\"/></or></allowed>")
            .andExpect(jsonPath("$.status").value("SUCCESS"));
    }

    // ---- rules

    @Test
    void badTemplatesAndAccessRulesAreRefused() throws Exception {
        body(mvc, post(url + "/createDct"), newsType(project, category, 5));
        // Creating the same category and type a second time is refused with a message key rather
        // than text.
        send(mvc, post(url + "/createDct"), newsType(project, category, 5))
            .andExpect(jsonPath("$.messages[0]").value("Service.ContentTmpl.Errors.CreateDctfile"));
        // A stray < makes the template unparseable; the new category name keeps the duplicate rule
        // from firing first.
        send(mvc, post(url + "/createDct"), newsType(project, uniqueName("category"), 5).replace("<data-capture", "<data-capture <"))
            .andExpect(status().isInternalServerError()).andExpect(jsonPath("$.messages[0]").value("Service.ContentTmpl.Errors.DCTValidation"));
        mvc.perform(post(url + "/getContentTemplateDetails").param("categoryName", uniqueName("none")).param("dataTypeName", "news")
            .param("workAreaVpath", workarea(project))).andExpect(jsonPath("$.messages[0]").value("Service.ContentTmpl.Errors.GetCategorydatatype"));
        // An element the access rule grammar does not know is refused.
        send(mvc, post(url + "/validateAccessAllowed"), "<allowed><bogus/></allowed>")
            .andExpect(jsonPath("$.messages[0]").value("Service.ContentTmpl.Errors.InvalidAccessAllowed"));
    }

    @Test
    void onlyUsersWhoMayCreateContentTemplatesChangeThem() throws Exception {
        // A client for an unknown user, passed as the iw.csclient request attribute, acts as the
        // caller of the requests below.
        CSClient visitor = new CSClient(uniqueName("visitor"), Locale.getDefault());
        send(mvc, post(url + "/createDct").requestAttr("iw.csclient", visitor), newsType(project, category, 5))
            .andExpect(status().isForbidden());
        send(mvc, post(url + "/updateDct").requestAttr("iw.csclient", visitor), newsType(project, category, 5))
            .andExpect(status().isForbidden());
        // Reading stays open to this user; only creating and updating are refused.
        mvc.perform(post(url + "/getCategoriesWithTypes").requestAttr("iw.csclient", visitor)).andExpect(status().isOk());
    }
}
