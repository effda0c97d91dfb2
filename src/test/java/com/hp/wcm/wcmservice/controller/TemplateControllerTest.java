/*
 * Exercises a site's template endpoints end to end through MockMvc: creating, listing, reading and
 * updating templates; placing, moving, duplicating and removing components and placeholders in a
 * template's layout; end-user forms; CSV export and restore; jobs that update templates or push
 * them to pages; templates of the global project; and refusals of bad or unauthorised requests. A
 * project and site are made once for the class and kept in static fields, while each test gets its
 * own blank template whose URL sits in url. TemplateFixtures posts JSON, reads response bodies,
 * submits files to staging and polls jobs. JsonPath pulls ids out of the responses and Jsoup reads
 * the returned layout HTML.
 */
package com.hp.wcm.wcmservice.controller;

import static com.hp.wcm.wcmservice.controller.TemplateFixtures.BASIC_CONTENT;
import static com.hp.wcm.wcmservice.controller.TemplateFixtures.blankTemplate;
import static com.hp.wcm.wcmservice.controller.TemplateFixtures.body;
import static com.hp.wcm.wcmservice.controller.TemplateFixtures.holder;
import static com.hp.wcm.wcmservice.controller.TemplateFixtures.send;
import static com.hp.wcm.wcmservice.controller.TemplateFixtures.submit;
import static com.hp.wcm.wcmservice.controller.TemplateFixtures.workarea;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.not;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockMultipartFile;

import com.hp.wcm.wcmservice.utils.VPathEncodeUtil;
import com.jayway.jsonpath.JsonPath;
import com.melvaza.cssdk.common.CSClient;

class TemplateControllerTest extends WebAppTest {

    /**
     * Static so the project and site made by the first setup are reused by every later test in the
     * class; null means they are not made yet.
     */
    private static String project;
    private static String site;

    /**
     * Fresh for each test, so component and placeholder counts start at zero.
     */
    private String template;
    /**
     * Holds the templates collection URL until the blank template is made, then that template's
     * own URL, which add, component and most tests build on.
     */
    private String url;

    /** A site runtime controller: a public method taking the request and response and giving where to go. */
    public static class SampleRuntimeController {
        /**
         * Has the shape that validate-controller accepts, a String result from request and
         * response, so validateController expects valid to be true.
         */
        public String run(HttpServletRequest request, HttpServletResponse response) {
            return null;
        }

        /**
         * Same parameters but an int result, which validation reports as
         * common.properties.controllers.invalidReturnType.
         */
        public int count(HttpServletRequest request, HttpServletResponse response) {
            return 0;
        }
    }

    /**
     * Runs before every test; only the first run writes the html5 page type into the rendering
     * config and then makes the project and a site named main with page type html5 and layout
     * embedded-two.
     */
    @BeforeEach
    void template() throws Exception {
        if (project == null) {
            // Written before the site is made, so the page type the site names is already in the
            // rendering config.
            TemplateFixtures.html5PageType();
            project = createProject();
            site = TemplateFixtures.site(mvc, project, "main", "html5", "embedded-two");
        }
        template = uniqueName("template");
        // url must be the collection URL here because blankTemplate is given project and site
        // separately; the template's name is only appended after it exists.
        url = TemplateFixtures.templatesUrl(project, site);
        blankTemplate(mvc, project, site, template);
        url = url + "/" + template;
    }

    private String templates() {
        return TemplateFixtures.templatesUrl(project, site);
    }

    /**
     * Each call adds the component in a new row at the given index of this test's template and
     * gives the add's JSON.
     */
    private String add(String component, int index) throws Exception {
        return TemplateFixtures.addComponent(mvc, url, component, index);
    }

    /**
     * The body must come back with status 200, even for a removed component.
     */
    private String component(String id) throws Exception {
        return body(mvc, get(url + "/component/" + id));
    }

    @Test
    void createTemplate() throws Exception {
        String created = blankTemplate(mvc, project, site, uniqueName("made"));
        assertEquals("template", JsonPath.read(created, "$.type"));
        // The description is the fixed value first that blankTemplate sends.
        assertEquals("first", JsonPath.read(created, "$.description"));
        // The vpath ends with the site folder main, the templates folder and the template id with
        // a .template suffix.
        assertTrue(JsonPath.<String>read(created, "$.vpath").endsWith("/sites/main/templates/" + JsonPath.read(created, "$.id") + ".template"));
    }

    @Test
    void getTemplates() throws Exception {
        send(mvc, post(templates()), "{\"limit\":-1}").andExpect(status().isOk())
            .andExpect(jsonPath("$.items[*].id", hasItem(template)));
    }

    @Test
    void getTemplate() throws Exception {
        // A template made from the blank base reports html2Template as false.
        mvc.perform(get(url)).andExpect(status().isOk()).andExpect(jsonPath("$.id").value(template))
            .andExpect(jsonPath("$.description").value("first")).andExpect(jsonPath("$.html2Template").value(false));
    }

    @Test
    void updatePageProperties() throws Exception {
        String read = body(mvc, get(url));
        // Sends the whole read JSON back with only the description changed; the replace relies on
        // the exact serialisation without spaces, and if it matched nothing the later check for
        // second would fail.
        send(mvc, put(url), read.replace("\"description\":\"first\"", "\"description\":\"second\"")).andExpect(status().isOk());
        mvc.perform(get(url)).andExpect(jsonPath("$.description").value("second"));
    }

    @Test
    void addComponent() throws Exception {
        String added = add(BASIC_CONTENT, 0);
        String id = JsonPath.read(added, "$.componentId");
        // The fragment carries the element id iw_comp followed by the component id, the same id
        // that holder looks up.
        assertTrue(JsonPath.<String>read(added, "$.fragment").contains("id=\"iw_comp" + id + "\""));
        mvc.perform(get(url + "/components")).andExpect(jsonPath("$[*].id", hasItem(id)));
    }

    @Test
    void getComponent() throws Exception {
        String id = JsonPath.read(add(BASIC_CONTENT, 0), "$.componentId");
        mvc.perform(get(url + "/component/" + id)).andExpect(status().isOk())
            .andExpect(jsonPath("$.displayName").value("Basic Content")).andExpect(jsonPath("$.dataDatums[0].id").value("content"));
    }

    @Test
    void getComponents() throws Exception {
        String first = JsonPath.read(add(BASIC_CONTENT, 0), "$.componentId");
        String second = JsonPath.read(add(BASIC_CONTENT, 1), "$.componentId");
        // Exactly two, since the template is fresh and each add puts one component in.
        mvc.perform(get(url + "/components")).andExpect(jsonPath("$", hasSize(2)))
            .andExpect(jsonPath("$[*].id", hasItem(first))).andExpect(jsonPath("$[*].id", hasItem(second)));
    }

    @Test
    void updateComponent() throws Exception {
        String id = JsonPath.read(add(BASIC_CONTENT, 0), "$.componentId");
        // The body maps the datum id content to its new value; the response body is the bare word
        // true.
        send(mvc, post(url + "/component/" + id), "{\"content\":\"Hello\"}").andExpect(content().string("true"));
        assertEquals("Hello", JsonPath.read(component(id), "$.dataDatums[0].value"));
    }

    @Test
    void removeComponent() throws Exception {
        String id = JsonPath.read(add(BASIC_CONTENT, 0), "$.componentId");
        mvc.perform(delete(url + "/component/" + id)).andExpect(status().isOk())
            .andExpect(jsonPath("$.updatedLayout", not(containsString(id))));
        mvc.perform(get(url + "/components")).andExpect(jsonPath("$", hasSize(0)));
        // The lookup still answers 200, but the JSON has no id once the component is gone.
        assertNull(JsonPath.read(component(id), "$.id"));
    }

    @Test
    void duplicateComponent() throws Exception {
        String added = add(BASIC_CONTENT, 0);
        String id = JsonPath.read(added, "$.componentId");
        // The copy goes into the original's column at index 1, after the original, and its id is
        // read from the duplicate's JSON.
        String copy = JsonPath.read(body(mvc, post(url + "/component/" + id + "/duplicate"), "{\"index\":1,\"layoutElementId\":\""
            + holder(added, "column") + "\"}"), "$.componentId");
        // The copy's display name is the original's with Copy of in front.
        assertEquals("Copy of Basic Content", JsonPath.read(component(copy), "$.displayName"));
        mvc.perform(get(url + "/components")).andExpect(jsonPath("$", hasSize(2)));
    }

    @Test
    void moveComponentToColumn() throws Exception {
        String first = add(BASIC_CONTENT, 0);
        String second = JsonPath.read(add(BASIC_CONTENT, 1), "$.componentId");
        // Each add made its own row, so the two components start in different columns; this moves
        // the second to index 0 of the first's column.
        String moved = body(mvc, post(url + "/component/" + second + "/moveToColumn"), "{\"index\":0,\"layoutElementId\":\""
            + holder(first, "column") + "\"}");
        // In the returned layout, the column nearest the second component must be the first
        // component's column.
        assertEquals(holder(first, "column"), holder(JsonPath.read(moved, "$.updatedLayout"), second, "column"));
    }

    @Test
    void moveComponentToRootLayout() throws Exception {
        String first = JsonPath.read(add(BASIC_CONTENT, 0), "$.componentId");
        String second = JsonPath.read(add(BASIC_CONTENT, 1), "$.componentId");
        // Moving to the root layout at index 0 should put the moved component before the other one
        // in the layout HTML.
        String moved = body(mvc, post(url + "/component/" + second + "/moveToRootLayout"), "{\"index\":0,\"fullWidth\":true}");
        String layout = JsonPath.read(moved, "$.updatedLayout");
        assertTrue(layout.indexOf("iw_comp" + second) < layout.indexOf("iw_comp" + first));
        // The moved component comes wrapped in a new row, and fullWidth true shows as the
        // attribute data-full-width.
        assertTrue(JsonPath.<String>read(moved, "$.addInfo.fragment").startsWith("<div class=\"row\""));
        assertTrue(JsonPath.<String>read(moved, "$.addInfo.fragment").contains("data-full-width=\"true\""));
    }

    @Test
    void moveComponentToNewColumn() throws Exception {
        String first = add(BASIC_CONTENT, 0);
        String second = JsonPath.read(add(BASIC_CONTENT, 1), "$.componentId");
        // Makes a new column at column index 1 beside the first component's column and moves the
        // second component into it.
        String moved = body(mvc, post(url + "/component/" + second + "/moveToNewColumn"), "{\"columnIndex\":1,\"layoutElementId\":\""
            + holder(first, "column") + "\"}");
        String column = JsonPath.read(moved, "$.addInfo.fragment");
        assertTrue(column.startsWith("<div class=\"column\"") && column.contains("iw_comp" + second));
        // The updated fragment is the row that holds the first component's column, identified by
        // its id.
        assertTrue(JsonPath.<String>read(moved, "$.addInfo.updatedFragment").contains("id=\"" + holder(first, "row") + "\""));
    }

    @Test
    void moveComponentAdjacentToComponent() throws Exception {
        String first = JsonPath.read(add(BASIC_CONTENT, 0), "$.componentId");
        String second = JsonPath.read(add(BASIC_CONTENT, 1), "$.componentId");
        String moved = body(mvc, post(url + "/component/" + second + "/moveAdjacentToComponent"), "{\"adjacentComponentId\":\""
            + first + "\",\"columnIndex\":1}");
        // Moving next to the first component with columnIndex 1 should leave one row with two
        // columns: the first component in child 0 and the moved one in child 1.
        org.jsoup.nodes.Element row = org.jsoup.Jsoup.parse(JsonPath.<String>read(moved, "$.addInfo.updatedFragment")).selectFirst("div.row");
        assertEquals(2, row.children().size());
        assertTrue(row.child(0).html().contains("iw_comp" + first) && row.child(1).html().contains("iw_comp" + second));
    }

    @Test
    void resizeColumns() throws Exception {
        String column = holder(add(BASIC_CONTENT, 0), "column");
        // columnIds and columnSizes are comma separated lists paired by position; here one column
        // gets width 8.
        String resized = body(mvc, post(url + "/resizeColumns"), "{\"columnIds\":\"" + column + "\",\"columnSizes\":\"8\"}");
        // The new width shows up as data-width on the column's own element.
        assertTrue(JsonPath.<String>read(resized, "$.updatedLayout").contains("id=\"" + column + "\" data-width=\"8\""));
    }

    @Test
    void addPlaceHolder() throws Exception {
        // ADD_MULTI is sent as the placeholder action and must come back under permissions.action.
        String id = JsonPath.read(body(mvc, post(url + "/placeholder"), "{\"index\":0,\"placeholderAction\":\"ADD_MULTI\"}"),
            "$.componentId");
        mvc.perform(get(url + "/placeholders")).andExpect(jsonPath("$[0].id").value(id))
            .andExpect(jsonPath("$[0].permissions.action").value("ADD_MULTI"));
    }

    @Test
    void getPlaceHolders() throws Exception {
        String first = JsonPath.read(body(mvc, post(url + "/placeholder"), "{\"index\":0}"), "$.componentId");
        String second = JsonPath.read(body(mvc, post(url + "/placeholder"), "{\"index\":1}"), "$.componentId");
        // Two placeholders at indexes 0 and 1 give a list of exactly two, with both ids present.
        mvc.perform(get(url + "/placeholders")).andExpect(jsonPath("$", hasSize(2)))
            .andExpect(jsonPath("$[*].id", hasItem(first))).andExpect(jsonPath("$[*].id", hasItem(second)));
    }

    @Test
    void updatePlaceHolder() throws Exception {
        String id = JsonPath.read(body(mvc, post(url + "/placeholder"), "{\"index\":0}"), "$.componentId");
        // The body carries the placeholder id again together with the new permissions, including a
        // maximum of 3 components.
        send(mvc, put(url + "/placeholder/" + id), "{\"id\":\"" + id + "\",\"permissions\":{\"action\":\"ADD_MULTI\",\"maxComponents\":3}}")
            .andExpect(status().isOk());
        mvc.perform(get(url + "/placeholders")).andExpect(jsonPath("$[0].permissions.action").value("ADD_MULTI"))
            .andExpect(jsonPath("$[0].permissions.maxComponents").value(3));
    }

    @Test
    void removePlaceHolder() throws Exception {
        String id = JsonPath.read(body(mvc, post(url + "/placeholder"), "{\"index\":0}"), "$.componentId");
        mvc.perform(delete(url + "/placeholder/" + id)).andExpect(status().isOk())
            .andExpect(jsonPath("$.updatedLayout", not(containsString(id))));
        mvc.perform(get(url + "/placeholders")).andExpect(jsonPath("$", hasSize(0)));
    }

    @Test
    void getEditorConfiguration() throws Exception {
        mvc.perform(get(url + "/editorConfiguration")).andExpect(status().isOk())
            .andExpect(jsonPath("$.pageTemplateVpath").value(workarea(project) + "/sites/main/templates/" + template + ".template"))
            .andExpect(jsonPath("$.siteVpath").value(workarea(project) + "/sites/main"));
    }

    @Test
    void uniqueName() throws Exception {
        // A name already used by this test's template is reported as not unique.
        mvc.perform(get(templates() + "/uniquename").param("name", template)).andExpect(jsonPath("$.unique").value(false));
        mvc.perform(get(templates() + "/uniquename").param("name", uniqueName("free"))).andExpect(jsonPath("$.unique").value(true));
    }

    @Test
    void getAllowedPageTypes() throws Exception {
        mvc.perform(get(templates() + "/allowed-page-types")).andExpect(status().isOk())
            .andExpect(jsonPath("$[?(@.id == 'html5')].isSiteDefault").value(true))
            .andExpect(jsonPath("$[?(@.id == 'html5')].layouts[*].id").value("embedded-two"))
            .andExpect(jsonPath("$[?(@.id == 'html5')].layouts[0].isSiteDefault").value(true));
    }

    @Test
    void validateController() throws Exception {
        // getName of a nested class gives the binary name with a dollar sign, which the endpoint
        // must be able to load.
        String controller = SampleRuntimeController.class.getName();
        mvc.perform(get(templates() + "/validate-controller").param("className", controller).param("methodName", "run"))
            .andExpect(jsonPath("$.valid").value(true));
    }

    @Test
    void export() throws Exception {
        // The body is a JSON array of the template's full vpath; the response is CSV text.
        String csv = body(mvc, post(templates() + "/export/csv"), "[\"" + workarea(project) + "/sites/main/templates/" + template + ".template\"]");
        // The CSV starts with a header row whose first column is name.
        assertTrue(csv.startsWith("name,"));
        assertTrue(csv.contains(template + ".template,") && csv.contains("sites/main/templates/" + template + ".template"));
    }

    @Test
    void restoreDeletedTemplates() throws Exception {
        String path = "sites/main/templates/" + template + ".template";
        // The template is submitted to staging and then deleted through the project files
        // endpoint, which takes a JSON array of full vpaths.
        submit(mvc, workarea(project), path);
        body(mvc, post("/projects/" + project + "/files/delete"), "[\"" + workarea(project) + "/" + path + "\"]");
        // With deleted set to true, the listing includes the removed template.
        send(mvc, post(templates()), "{\"deleted\":true,\"limit\":-1}").andExpect(jsonPath("$.items[*].id", hasItem(template)));
        // Restore takes template ids and reports updated for each one restored.
        send(mvc, post(templates() + "/restore"), "[\"" + template + "\"]").andExpect(jsonPath("$[0].statusMessage").value("updated"));
        mvc.perform(get(url)).andExpect(jsonPath("$.deleted").value(false));
    }

    @Test
    void updateTemplates() throws Exception {
        String name = uniqueName("changing");
        // Publishes a component definition with one datum, title, and places it on the template.
        String id = JsonPath.read(add(TemplateFixtures.component(mvc, name, "title"), 0), "$.componentId");
        // Republishing the same component with a second datum makes the template's copy out of
        // date.
        TemplateFixtures.component(mvc, name, "title", "subtitle");
        mvc.perform(get(url + "/component/" + id)).andExpect(jsonPath("$.outOfDate").value(true));
        // Registers a job for this template with overwrite on; runJob starts it and polls until it
        // leaves REGISTERED and RUNNING.
        String job = body(mvc, post(templates() + "/updateTemplates"), "{\"pageIds\":[\"" + template + "\"],\"overwrite\":true}");
        assertEquals("COMPLETED", JsonPath.read(TemplateFixtures.runJob(mvc, job), "$.status"));
        String updated = component(id);
        assertEquals(false, JsonPath.read(updated, "$.outOfDate"));
        // After the job, the component's datums follow the new definition, in its order.
        assertEquals(List.of("title", "subtitle"), JsonPath.read(updated, "$.dataDatums[*].id"));
    }

    @Test
    void pushTemplateUpdates() throws Exception {
        String path = "sites/main/templates/" + template + ".template";
        add(BASIC_CONTENT, 0);
        // The page below is made from this submitted state, so it starts with one component.
        submit(mvc, workarea(project), path);
        String page = JsonPath.read(body(mvc, post("/projects/" + project + "/sites/main/pages/newPage"),
            "{\"name\":\"" + uniqueName("page") + "\",\"baseTemplateId\":\"" + template + "\"}"), "$.id");
        String pageComponents = "/projects/" + project + "/sites/main/pages/" + page + "/components";
        mvc.perform(get(pageComponents)).andExpect(jsonPath("$", hasSize(1)));
        add(BASIC_CONTENT, 1);
        // A second component is added and submitted; the page keeps its single component until the
        // push job runs.
        submit(mvc, workarea(project), path);
        // Pushing takes template ids as pageIds and gives a job to run.
        String job = body(mvc, post(templates() + "/pushTemplateUpdates"), "{\"pageIds\":[\"" + template + "\"]}");
        assertEquals("COMPLETED", JsonPath.read(TemplateFixtures.runJob(mvc, job), "$.status"));
        mvc.perform(get(pageComponents)).andExpect(jsonPath("$", hasSize(2)));
    }

    @Test
    void synchronizeComponents() throws Exception {
        String name = uniqueName("synced");
        String id = JsonPath.read(add(TemplateFixtures.component(mvc, name, "title"), 0), "$.componentId");
        // The definition is republished with a different datum, heading, in place of title.
        TemplateFixtures.component(mvc, name, "heading");
        // With action 1, the synchronised component's datums are replaced by those of the new
        // definition.
        send(mvc, post(url + "/synchronizeComponents"), "{\"action\":1,\"componentIds\":\"" + id + "\"}").andExpect(status().isOk());
        assertEquals(List.of("heading"), JsonPath.read(component(id), "$.dataDatums[*].id"));
    }

    // ---- forms

    /** Uploads a form file to the project's forms folder and submits it; gives its encoded path. */
    private String form(String name, String text) throws Exception {
        // The file goes up as a multipart part named file, with the folder and name as request
        // parameters.
        mvc.perform(multipart("/projects/" + project + "/assets/file")
            .file(new MockMultipartFile("file", name, "text/xml", text.getBytes())).param("path", "iwov-resources/forms")
            .param("fileName", name)).andExpect(status().isOk());
        // Submitted so the form can be referenced from the template.
        submit(mvc, workarea(project), "iwov-resources/forms/" + name);
        // The returned path starts with a slash before being encoded, while the form's
        // baseFormVpath is read back without it.
        return VPathEncodeUtil.encode("/iwov-resources/forms/" + name);
    }

    private String addForm(String form) throws Exception {
        // Places the form at index 0 with local scope and gives the new component's id.
        return JsonPath.read(body(mvc, post(url + "/euFormID"), "{\"endUserFormId\":\"" + form + "\",\"index\":0,\"scope\":\"local\"}"),
            "$.componentId");
    }

    @Test
    void addEUForm() throws Exception {
        String id = addForm(form(uniqueName("form") + ".form", "<form/>"));
        // The form shows up in the ordinary component list, flagged as an end-user form component.
        mvc.perform(get(url + "/components")).andExpect(jsonPath("$[0].id").value(id)).andExpect(jsonPath("$[0].euformComponent").value(true));
    }

    @Test
    void getEUForm() throws Exception {
        String name = uniqueName("form") + ".form";
        String id = addForm(form(name, "<form/>"));
        // initComponentId is the component id that addForm gave.
        mvc.perform(get(url + "/euform/" + id)).andExpect(jsonPath("$.baseFormVpath").value("iwov-resources/forms/" + name))
            .andExpect(jsonPath("$.initComponentId").value(id)).andExpect(jsonPath("$.outOfDate").value(false));
    }

    @Test
    void getEUForms() throws Exception {
        String first = addForm(form(uniqueName("form") + ".form", "<form/>"));
        String second = addForm(form(uniqueName("form") + ".form", "<form/>"));
        mvc.perform(get(url + "/euForms")).andExpect(jsonPath("$", hasSize(2)))
            .andExpect(jsonPath("$[*].initComponentId", hasItem(first))).andExpect(jsonPath("$[*].initComponentId", hasItem(second)));
    }

    @Test
    void synchronizeEUForm() throws Exception {
        String name = uniqueName("form") + ".form";
        String id = addForm(form(name, "<form/>"));
        // Uploading and submitting a different text under the same name changes the base form, so
        // the placed copy becomes out of date.
        form(name, "<form changed=\"yes\"/>");
        mvc.perform(get(url + "/euform/" + id)).andExpect(jsonPath("$.outOfDate").value(true));
        send(mvc, post(url + "/synchronizeEUForm"), "{\"action\":1,\"eformId\":\"" + id + "\"}").andExpect(status().isOk());
        // Synchronising with action 1 brings it up to date and raises its version to 2.
        mvc.perform(get(url + "/euform/" + id)).andExpect(jsonPath("$.outOfDate").value(false)).andExpect(jsonPath("$.version").value(2));
    }

    @Test
    void removeEuForm() throws Exception {
        String id = addForm(form(uniqueName("form") + ".form", "<form/>"));
        mvc.perform(delete(url + "/euform/" + id)).andExpect(status().isOk());
        // Removing the form empties both the form list and the component list.
        mvc.perform(get(url + "/euForms")).andExpect(jsonPath("$", hasSize(0)));
        mvc.perform(get(url + "/components")).andExpect(jsonPath("$", hasSize(0)));
    }

    @Test
    void importGlobalTemplates() throws Exception {
        // send checks no status, so the test goes on if globalsite already exists from another
        // test in the class.
        send(mvc, post("/projects/" + TemplateFixtures.GLOBAL + "/sites/newSite"), "{\"name\":\"globalsite\",\"description\":\"d\"}");
        String name = uniqueName("shared");
        String created = blankTemplate(mvc, TemplateFixtures.GLOBAL, "globalsite", name);
        // getPathNoServer gives the vpath without its server part, which is the form the import
        // request carries here.
        String vpath = new com.melvaza.cssdk.filesys.CSVPath(JsonPath.<String>read(created, "$.vpath")).getPathNoServer().toString();
        send(mvc, post(templates() + "/importGlobalTemplates"), "[\"" + vpath + "\"]").andExpect(jsonPath("$.status").value("SUCCESS"));
        // An imported template is reported as submitted.
        mvc.perform(get(templates() + "/" + name)).andExpect(jsonPath("$.submitStatus").value("submitted"));
    }

    /** A template of the global site with one component, submitted, and a page of the global site made from it. */
    private String globalPageOf(String name) throws Exception {
        send(mvc, post("/projects/" + TemplateFixtures.GLOBAL + "/sites/newSite"), "{\"name\":\"globalsite\",\"description\":\"d\"}");
        blankTemplate(mvc, TemplateFixtures.GLOBAL, "globalsite", name);
        String globalUrl = TemplateFixtures.templatesUrl(TemplateFixtures.GLOBAL, "globalsite") + "/" + name;
        TemplateFixtures.addComponent(mvc, globalUrl, BASIC_CONTENT, 0);
        // The template is submitted from the global project's workarea, whose path SiteFixtures
        // reads under the key workAreaVPath.
        submit(mvc, SiteFixtures.globalProject(mvc, "workAreaVPath"), "sites/globalsite/templates/" + name + ".template");
        // The page is made from the submitted template, so it starts with the one component placed
        // above.
        return JsonPath.read(body(mvc, post("/projects/" + TemplateFixtures.GLOBAL + "/sites/globalsite/pages/newPage"),
            "{\"name\":\"" + uniqueName("page") + "\",\"baseTemplateId\":\"" + name + "\"}"), "$.id");
    }

    @Test
    void pushTemplateUpdatesInTheGlobalProject() throws Exception {
        String name = uniqueName("globalpush");
        String page = globalPageOf(name);
        String globalUrl = TemplateFixtures.templatesUrl(TemplateFixtures.GLOBAL, "globalsite");
        String pageComponents = "/projects/" + TemplateFixtures.GLOBAL + "/sites/globalsite/pages/" + page + "/components";
        mvc.perform(get(pageComponents)).andExpect(jsonPath("$", hasSize(1)));
        // The second component is added to the global template and submitted before pushing, as in
        // pushTemplateUpdates.
        TemplateFixtures.addComponent(mvc, globalUrl + "/" + name, BASIC_CONTENT, 1);
        submit(mvc, SiteFixtures.globalProject(mvc, "workAreaVPath"), "sites/globalsite/templates/" + name + ".template");
        String job = body(mvc, post(globalUrl + "/pushTemplateUpdates"), "{\"pageIds\":[\"" + name + "\"]}");
        assertEquals("COMPLETED", JsonPath.read(TemplateFixtures.runJob(mvc, job), "$.status"));
        mvc.perform(get(pageComponents)).andExpect(jsonPath("$", hasSize(2)));
    }

    @Test
    void importGlobalTemplatesInTheGlobalProject() throws Exception {
        send(mvc, post("/projects/" + TemplateFixtures.GLOBAL + "/sites/newSite"), "{\"name\":\"globalsite\",\"description\":\"d\"}");
        String name = uniqueName("shared");
        String created = blankTemplate(mvc, TemplateFixtures.GLOBAL, "globalsite", name);
        String vpath = new com.melvaza.cssdk.filesys.CSVPath(JsonPath.<String>read(created, "$.vpath")).getPathNoServer().toString();
        String other = uniqueName("othersite");
        // body requires 200, so the second site must be made for the import to have a target.
        body(mvc, post("/projects/" + TemplateFixtures.GLOBAL + "/sites/newSite"), "{\"name\":\"" + other + "\",\"description\":\"d\"}");
        String otherUrl = TemplateFixtures.templatesUrl(TemplateFixtures.GLOBAL, other);
        // Imports into a different site of the same global project than the one the template came
        // from.
        send(mvc, post(otherUrl + "/importGlobalTemplates"), "[\"" + vpath + "\"]").andExpect(jsonPath("$.status").value("SUCCESS"));
        mvc.perform(get(otherUrl + "/" + name)).andExpect(jsonPath("$.submitStatus").value("submitted"));
    }

    // ---- rules

    @Test
    void templatesAreGuardedByTheSiteOrGlobalSiteOperations() throws Exception {
        // A client for a new user name is set as the request attribute iw.csclient, so these
        // requests run as that user.
        CSClient visitor = new CSClient(uniqueName("visitor"), Locale.getDefault());
        String form = "{\"name\":\"" + uniqueName("refused") + "\",\"baseTemplateId\":\"blank\",\"pageTypeId\":\"default\",\"layoutId\":\"default\"}";
        // Making a template and adding a placeholder are refused with 403, while reading the
        // template stays allowed.
        send(mvc, post(templates() + "/newTemplate").requestAttr("iw.csclient", visitor), form).andExpect(status().isForbidden());
        send(mvc, post(url + "/placeholder").requestAttr("iw.csclient", visitor), "{\"index\":0}").andExpect(status().isForbidden());
        mvc.perform(get(url).requestAttr("iw.csclient", visitor)).andExpect(status().isOk());
        // Making a template in the global project's site is refused for the same user.
        send(mvc, post("/projects/" + TemplateFixtures.GLOBAL + "/sites/globalsite/templates/newTemplate").requestAttr("iw.csclient", visitor), form)
            .andExpect(status().isForbidden());
        // pushTemplateUpdates has no operation in the global project's map, so it is not guarded there
        send(mvc, post("/projects/" + TemplateFixtures.GLOBAL + "/sites/globalsite/templates/pushTemplateUpdates").requestAttr("iw.csclient", visitor),
            "{\"pageIds\":[]}").andExpect(status().isOk()).andExpect(jsonPath("$.status").value("REGISTERED"));
    }

    @Test
    void badLayoutRequestsAreRefused() throws Exception {
        // Moving a component next to itself is refused with Service.Parameters.Invalid.Error.
        String id = JsonPath.read(add(BASIC_CONTENT, 0), "$.componentId");
        send(mvc, post(url + "/component/" + id + "/moveAdjacentToComponent"), "{\"adjacentComponentId\":\"" + id + "\",\"columnIndex\":1}")
            .andExpect(status().isInternalServerError()).andExpect(jsonPath("$.messages[0]").value("Service.Parameters.Invalid.Error"));
        // Two column ids with one size do not pair up, so the request is refused.
        send(mvc, post(url + "/resizeColumns"), "{\"columnIds\":\"a,b\",\"columnSizes\":\"6\"}")
            .andExpect(status().isInternalServerError()).andExpect(jsonPath("$.messages[0]").value("Service.Parameters.Invalid.Error"));
        // A size that is not a number fails with status 500; no message key is checked.
        send(mvc, post(url + "/resizeColumns"), "{\"columnIds\":\"a\",\"columnSizes\":\"wide\"}")
            .andExpect(status().isInternalServerError());
        // A column id missing from the layout gives Service.Template.LayoutElement.NotFound.Error.
        send(mvc, post(url + "/resizeColumns"), "{\"columnIds\":\"nosuchcolumn\",\"columnSizes\":\"6\"}")
            .andExpect(jsonPath("$.messages[0]").value("Service.Template.LayoutElement.NotFound.Error"));
        // Adding a component with no index is refused as a bad request before any service call.
        send(mvc, post(url + "/component"), "{\"componentId\":\"" + BASIC_CONTENT + "\"}").andExpect(status().isBadRequest());
    }

    @Test
    void missingOrTakenTemplatesAreRefused() throws Exception {
        // An unknown template name gives 500 with Service.Template.NotFound.Error.
        mvc.perform(get(templates() + "/" + uniqueName("none"))).andExpect(status().isInternalServerError())
            .andExpect(jsonPath("$.messages[0]").value("Service.Template.NotFound.Error"));
        // Making a template under a name this test already used gives
        // Service.Template.CreateTemplate.Error.
        send(mvc, post(templates() + "/newTemplate"), "{\"name\":\"" + template + "\",\"baseTemplateId\":\"blank\"}")
            .andExpect(jsonPath("$.messages[0]").value("Service.Template.CreateTemplate.Error"));
        // An unsupported export format surfaces as an exception thrown out of perform, and the
        // message key is in its cause.
        Exception refused = assertThrows(Exception.class, () -> send(mvc, post(templates() + "/export/pdf"), "[]"));
        assertTrue(refused.getCause().getMessage().contains("Service.Export.Format.Unsupported.Error"));
    }

    @Test
    void controllersMustTakeTheRequestAndGiveAName() throws Exception {
        String controller = SampleRuntimeController.class.getName();
        // A method with the right parameters but a non-String result gives invalidReturnType.
        mvc.perform(get(templates() + "/validate-controller").param("className", controller).param("methodName", "count"))
            .andExpect(jsonPath("$.message").value("common.properties.controllers.invalidReturnType"));
        mvc.perform(get(templates() + "/validate-controller").param("className", controller).param("methodName", "none"))
            .andExpect(jsonPath("$.message").value("common.properties.controllers.methodNotFound"));
        // An unknown class name gives objectNotFound, checked without a method name.
        mvc.perform(get(templates() + "/validate-controller").param("className", controller + "Missing"))
            .andExpect(jsonPath("$.message").value("common.properties.controllers.objectNotFound"));
        // The class alone, with no methodName, is reported valid.
        mvc.perform(get(templates() + "/validate-controller").param("className", controller)).andExpect(jsonPath("$.valid").value(true));
    }
}
