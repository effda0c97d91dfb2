/*
 * Covers a site's page endpoints end to end: listing and creating pages, reading and updating
 * their properties, the winner page flow, templates, and components, modules, forms and media on a
 * page or in its placeholder. It also covers layout moves and resizes, name and alias checks,
 * restore, the update job and CSV export. site() lazily makes one site with template t, which the
 * class shares, and nearly every test makes its own pages through newPage, so components do not
 * mix between tests. Layout answers are HTML under updatedLayout and are parsed with Jsoup, where
 * columnOf finds a component's column by id suffix. The final group checks permissions and the
 * error keys of refused requests.
 */
package com.hp.wcm.wcmservice.controller;

import static com.hp.wcm.wcmservice.controller.PageFixtures.CONTENT;
import static com.hp.wcm.wcmservice.controller.PageFixtures.addComponent;
import static com.hp.wcm.wcmservice.controller.PageFixtures.body;
import static com.hp.wcm.wcmservice.controller.PageFixtures.json;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.endsWith;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.not;
import static org.junit.jupiter.api.Assertions.assertEquals;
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

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import com.hp.wcm.wcmservice.controller.PageFixtures.TestPage;
import com.hp.wcm.wcmservice.utils.VPathEncodeUtil;
import com.jayway.jsonpath.JsonPath;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;

class PageControllerTest extends WebAppTest {

    /**
     * Static so the site outlives the per-test instances; the first call to site() sets it.
     */
    private static TestPage site;

    /** One site (with its template) for the tests of this class; each test makes its own pages. */
    private TestPage site() throws Exception {
        if (site == null) {
            // Also creates the project the site lives in; tests that need a second site reuse this
            // project.
            site = PageFixtures.site(mvc, createProject(), uniqueName("site"));
        }
        return site;
    }

    /**
     * Each page gets a unique name and no extra JSON fields; its description reads back as first.
     */
    private TestPage newPage() throws Exception {
        return PageFixtures.page(mvc, site(), uniqueName("page"), "");
    }

    /**
     * Sends body as JSON without checking the status, so callers can assert on error answers.
     */
    private ResultActions send(MockHttpServletRequestBuilder request, String body) throws Exception {
        return mvc.perform(json(request, body));
    }

    /**
     * Gives the updatedLayout HTML from the answer to the request.
     */
    private String layout(MockHttpServletRequestBuilder request, String body) throws Exception {
        return JsonPath.read(body(mvc, json(request, body)), "$.updatedLayout");
    }

    /**
     * Parses the whole layout on each call; Jsoup gives null when no element has that id.
     */
    private static Element byId(String layout, String id) {
        return Jsoup.parse(layout).getElementById(id);
    }

    /** The id of the column that holds the component. */
    private static String columnOf(String layout, String componentId) {
        // Matches the element whose id ends with the component id, since the layout prefixes it;
        // when nothing matches, first() is null and this throws. The parent of that element is the
        // column.
        return Jsoup.parse(layout).select("[id$=" + componentId + "]").first().parent().id();
    }

    /** Adds the basic content component in a new row; gives its id and its column's. */
    private String[] addWithColumn(TestPage page) throws Exception {
        // Index 0 puts the new row at the top of the root layout.
        String result = body(mvc, json(post(page.url() + "/component"), "{\"componentId\":\"" + CONTENT
            + "\",\"index\":0}"));
        String component = JsonPath.read(result, "$.componentId");
        return new String[] { component, columnOf(JsonPath.read(result, "$.updatedLayout"), component) };
    }

    private String placeInPlaceholder(TestPage page, String kind, String json) throws Exception {
        // kind picks the endpoint, as in componentToPlaceHolder or euFormToPlaceHolder; json holds
        // the extra fields and is pasted after index, with the comma already added here.
        return JsonPath.read(body(mvc, json(post(page.url() + "/" + kind + "ToPlaceHolder"), "{\"placeHolderId\":\""
            + page.placeholder + "\",\"index\":0," + json + "}")), "$.componentId");
    }

    private String swapped(TestPage page) throws Exception {
        // A JSON map from each placeholder id to the list of components in it.
        return body(mvc, get(page.url() + "/swappedComponents"));
    }

    private static MockHttpServletRequestBuilder as(String user, MockHttpServletRequestBuilder request) {
        // Makes the request run as user through the iw.csclient attribute; a fresh name can read
        // pages but not edit them, as the permission test shows.
        return request.requestAttr("iw.csclient", new CSClient(user, Locale.ENGLISH));
    }

    // ---- one test per job

    @Test
    void listsThePagesOfTheSite() throws Exception {
        TestPage page = newPage();
        // Listing is a POST with a JSON filter, and limit caps the items returned.
        mvc.perform(json(post(page.pages()), "{\"limit\":100}")).andExpect(status().isOk())
            .andExpect(jsonPath("$.items[*].name", hasItem(page.name + ".page")));
    }

    @Test
    void createsAPageInAFolderOfTheSite() throws Exception {
        TestPage site = site();
        String name = uniqueName("page");
        // path names nested folders under the site, so the page lands at
        // sites/<site>/news/2020/<name>.page and keeps its alias in pageProperties.
        send(post(site.pages() + "newPage"), "{\"name\":\"" + name + "\",\"baseTemplateId\":\"t\",\"path\":\"news/2020\","
            + "\"description\":\"about\",\"pageAlias\":\"" + name + "-alias\"}").andExpect(status().isOk())
            .andExpect(jsonPath("$.workareaRelativePath").value("sites/" + site.site + "/news/2020/" + name + ".page"))
            .andExpect(jsonPath("$.description").value("about"))
            .andExpect(jsonPath("$.pageProperties.pageAlias").value(name + "-alias"));
    }

    @Test
    void listsTheContentCategoriesAndTheirTypes() throws Exception {
        TestPage site = site();
        String category = uniqueName("cat");
        byte[] item = "<record/>".getBytes();
        // An XML file under templatedata/<category>/<type>/data makes the category and its type
        // appear in the listing.
        body(mvc, multipart("/projects/" + site.project + "/assets/file")
            .file(new MockMultipartFile("file", "x.xml", "text/xml", item))
            .param("path", "templatedata/" + category + "/article/data").param("fileName", "x.xml")
            .param("fileSize", String.valueOf(item.length)));
        // The answer maps each category name to a list of its types.
        send(post(site.pages() + "categoriesAndTypes"), "{}").andExpect(status().isOk())
            .andExpect(jsonPath("$." + category).value(hasItem("article")));
    }

    @Test
    void readsAPage() throws Exception {
        TestPage page = newPage();
        mvc.perform(get(page.url())).andExpect(status().isOk())
            .andExpect(jsonPath("$.name").value(page.name + ".page"))
            .andExpect(jsonPath("$.description").value("first"));
    }

    @Test
    void givesThePageIdOfASitePath() throws Exception {
        TestPage page = newPage();
        // pagePath is site-relative, /<site>/<name>.page, and maps back to the page id.
        mvc.perform(get(page.pages() + "getPageId").param("pagePath", "/" + page.site + "/" + page.name + ".page"))
            .andExpect(status().isOk()).andExpect(jsonPath("$.id").value(page.id));
    }

    @Test
    void updatesThePropertiesOfAPage() throws Exception {
        TestPage page = newPage();
        String read = body(mvc, get(page.url()));
        // The page is sent back whole as read, with only the description swapped, so every other
        // field stays as stored.
        send(put(page.url()), read.replace("\"description\":\"first\"", "\"description\":\"second\""))
            .andExpect(status().isOk()).andExpect(jsonPath("$.id").value(page.id));
        mvc.perform(get(page.url())).andExpect(jsonPath("$.description").value("second"));
    }

    @Test
    void savesAChangeOfThePageWidthAlone() throws Exception {
        TestPage page = newPage();
        String read = body(mvc, get(page.url()));
        // JSON numbers may come back as Integer or Long, so the width is read through Number.
        long width = ((Number) JsonPath.read(read, "$.pageProperties.width")).longValue();
        // Only width changes, by 100: a read width of 960, for example, is stored as 1060;
        // jsonPath compares with an int, hence the cast below.
        send(put(page.url()), read.replace("\"width\":" + width, "\"width\":" + (width + 100)))
            .andExpect(status().isOk()).andExpect(jsonPath("$.id").value(page.id));
        mvc.perform(get(page.url())).andExpect(jsonPath("$.pageProperties.width").value((int) width + 100));
    }

    @Test
    void updatesAPageGivenItsOwnFolderWithoutMovingIt() throws Exception {
        TestPage page = PageFixtures.page(mvc, site(), uniqueName("page"), ",\"path\":\"news\"");
        String read = body(mvc, get(page.url()));
        // The read path names the page file, /news/<name>.page; sending the folder /news instead
        // must update the page in place rather than move it.
        send(put(page.url()), read.replace("\"description\":\"first\"", "\"description\":\"second\"")
            .replace("\"path\":\"/news/" + page.name + ".page\"", "\"path\":\"/news\"")).andExpect(status().isOk())
            .andExpect(jsonPath("$.id").value(page.id));
        mvc.perform(get(page.url())).andExpect(jsonPath("$.description").value("second"));
    }

    @Test
    void marksThePageForTheExperimentWinner() throws Exception {
        TestPage page = newPage();
        // The path carries the flag, the page id and a further number; the answer names the site's
        // winner file.
        mvc.perform(post(page.url() + "/syncCTLFlag/true/" + page.id + "/3")).andExpect(status().isOk())
            .andExpect(jsonPath("$.ctlflag").value(true))
            .andExpect(jsonPath("$.metaFileVpath").value("/sites/" + page.site + "/optimost-winner.xml"));
        mvc.perform(get(page.url())).andExpect(jsonPath("$.ctlflag").value(true));
    }

    @Test
    void answersWhetherWinnerDataIsAvailable() throws Exception {
        TestPage page = newPage();
        // Until a page named <name>.winner exists beside the page, no winner data is available;
        // version echoes the path segment as a string.
        mvc.perform(get(page.url() + "/checkWinnerDataAvailable/2")).andExpect(status().isOk())
            .andExpect(jsonPath("$.pageId").value(page.id)).andExpect(jsonPath("$.version").value("2"))
            .andExpect(jsonPath("$.winnerDataAvailable").value(false));
        // Creating <name>.winner beside the page flips the answer to true.
        PageFixtures.page(mvc, site(), page.name + ".winner", "");
        mvc.perform(get(page.url() + "/checkWinnerDataAvailable/2")).andExpect(jsonPath("$.winnerDataAvailable").value(true));
    }

    @Test
    void syncsTheWinnerPageKeptBesideThePage() throws Exception {
        TestPage page = newPage();
        // With no winner page, sync answers false rather than failing.
        mvc.perform(post(page.url() + "/internal1/2/syncWinnerData")).andExpect(jsonPath("$.synced").value(false));
        PageFixtures.page(mvc, site(), page.name + ".winner", "");
        mvc.perform(post(page.url() + "/internal1/2/syncWinnerData")).andExpect(status().isOk())
            .andExpect(jsonPath("$.synced").value(true)).andExpect(jsonPath("$.internalId").value("internal1"));
    }

    @Test
    void rejectsTheWinnerChanges() throws Exception {
        TestPage page = newPage();
        PageFixtures.page(mvc, site(), page.name + ".winner", "");
        // Rejecting removes the winner page and leaves the page itself, as the listing then shows.
        mvc.perform(post(page.url() + "/rejectWinnerChanges")).andExpect(status().isOk());
        mvc.perform(json(post(page.pages()), "{\"limit\":1000}"))
            .andExpect(jsonPath("$.items[*].name", not(hasItem(page.name + ".winner.page"))))
            .andExpect(jsonPath("$.items[*].name", hasItem(page.name + ".page")));
    }

    @Test
    void savesTheWinnerChangesInPlaceOfThePage() throws Exception {
        String alias = uniqueName("alias");
        TestPage page = PageFixtures.page(mvc, site(), uniqueName("page"), ",\"pageAlias\":\"" + alias + "\"");
        // The page's own id and alias, read before the save, must survive it.
        String id = JsonPath.read(body(mvc, get(page.url())), "$.pageProperties.id");
        PageFixtures.page(mvc, site(), page.name + ".winner", ",\"description\":\"winner\"");
        // Saving copies the winner page's content, here its description, onto the page and removes
        // the winner page.
        mvc.perform(post(page.url() + "/saveWinnerChanges")).andExpect(status().isOk());
        mvc.perform(get(page.url())).andExpect(jsonPath("$.description").value("winner"))
            .andExpect(jsonPath("$.pageProperties.id").value(id)).andExpect(jsonPath("$.pageProperties.pageAlias").value(alias));
        mvc.perform(json(post(page.pages()), "{\"limit\":1000}"))
            .andExpect(jsonPath("$.items[*].name", not(hasItem(page.name + ".winner.page"))));
    }

    @Test
    void readsTheTemplateOfAPage() throws Exception {
        TestPage page = newPage();
        // A page made from template t reads the template from STAGING, and at first it is not out
        // of date.
        mvc.perform(get(page.url() + "/template")).andExpect(status().isOk())
            .andExpect(jsonPath("$.name").value("t"))
            .andExpect(jsonPath("$.vpath", endsWith("/STAGING/sites/" + page.site + "/templates/t.template")))
            .andExpect(jsonPath("$.isOutOfDate").value(false));
    }

    @Test
    void readsAComponentOfAPage() throws Exception {
        TestPage page = newPage();
        String component = addComponent(mvc, page);
        // The basic content component shows as Basic Content, and its first datum is content.
        mvc.perform(get(page.url() + "/component/" + component)).andExpect(status().isOk())
            .andExpect(jsonPath("$.id").value(component))
            .andExpect(jsonPath("$.displayName").value("Basic Content"))
            .andExpect(jsonPath("$.dataDatums[0].id").value("content"));
    }

    @Test
    void listsTheComponentsOfAPage() throws Exception {
        TestPage page = newPage();
        String component = addComponent(mvc, page);
        mvc.perform(get(page.url() + "/components")).andExpect(status().isOk())
            .andExpect(jsonPath("$[*].id").value(hasItem(component)));
    }

    @Test
    void listsTheFormsOfAPage() throws Exception {
        TestPage page = newPage();
        // A form is submitted before it is placed; placing it gives the component id that
        // initComponentId then refers to.
        String form = PageFixtures.submittedForm(mvc, page.project, uniqueName("form"));
        String component = placeInPlaceholder(page, "euForm", "\"endUserFormId\":\"" + form + "\",\"scope\":\"local\"");
        // The form id is an encoded vpath, and decoding it gives baseFormVpath.
        mvc.perform(get(page.url() + "/euForms")).andExpect(status().isOk())
            .andExpect(jsonPath("$[0].initComponentId").value(component))
            .andExpect(jsonPath("$[0].baseFormVpath").value(VPathEncodeUtil.decode(form)));
    }

    @Test
    void listsThePageItselfAmongItsLocalizedRenditions() throws Exception {
        TestPage page = newPage();
        // With no other renditions, the list holds the page itself first, with its site and
        // site-relative path.
        mvc.perform(get(page.url() + "/localizedRenditions")).andExpect(status().isOk())
            .andExpect(jsonPath("$[0].id").value(page.id)).andExpect(jsonPath("$[0].siteId").value(page.site))
            .andExpect(jsonPath("$[0].path").value("/" + page.name + ".page"));
    }

    @Test
    void readsTheModuleOfAPage() throws Exception {
        TestPage page = newPage();
        String module = PageFixtures.submittedModule(mvc, uniqueName("mod"));
        // A module is placed in the placeholder the same way, and its first state is home.
        String component = placeInPlaceholder(page, "module", "\"moduleId\":\"" + module + "\"");
        mvc.perform(get(page.url() + "/module")).andExpect(status().isOk())
            .andExpect(jsonPath("$.baseModuleVpath").value(VPathEncodeUtil.decode(module)))
            .andExpect(jsonPath("$.initComponentId").value(component))
            .andExpect(jsonPath("$.states[0].name").value("home"));
    }

    @Test
    void readsAFormOfAPage() throws Exception {
        TestPage page = newPage();
        String form = PageFixtures.submittedForm(mvc, page.project, uniqueName("form"));
        String component = placeInPlaceholder(page, "euForm", "\"endUserFormId\":\"" + form + "\",\"scope\":\"local\"");
        mvc.perform(get(page.url() + "/euForm/" + component)).andExpect(status().isOk())
            .andExpect(jsonPath("$.baseFormVpath").value(VPathEncodeUtil.decode(form)))
            .andExpect(jsonPath("$.scope").value("local"));
    }

    @Test
    void mapsEachPlaceholderToTheComponentsInIt() throws Exception {
        TestPage page = newPage();
        String component = placeInPlaceholder(page, "component", "\"componentId\":\"" + CONTENT + "\"");
        // The swapped map has one key per placeholder, here holding just the placed component.
        assertEquals(List.of(component), JsonPath.read(swapped(page), "$." + page.placeholder + "[*].id"));
    }

    @Test
    void listsThePlaceholdersOfAPage() throws Exception {
        TestPage page = newPage();
        // The fixture page has exactly one placeholder.
        mvc.perform(get(page.url() + "/placeholders")).andExpect(status().isOk())
            .andExpect(jsonPath("$[*].id", contains(page.placeholder)));
    }

    @Test
    void updatesTheDataOfAComponent() throws Exception {
        TestPage page = newPage();
        String component = addComponent(mvc, page);
        // Component data is posted as a map from datum id to value, and the answer is the bare
        // string true.
        send(post(page.url() + "/component/" + component), "{\"content\":\"Hello\"}").andExpect(status().isOk())
            .andExpect(content().string("true"));
        mvc.perform(get(page.url() + "/component/" + component)).andExpect(jsonPath("$.dataDatums[0].value").value("Hello"));
    }

    @Test
    void synchronizesThePageWithItsChangedTemplate() throws Exception {
        // A second site in the shared project, so changing its template t leaves the shared site's
        // template alone.
        TestPage site = PageFixtures.site(mvc, site().project, uniqueName("site"));
        TestPage page = PageFixtures.page(mvc, site, uniqueName("page"), "");
        // Adds a component to the template and then submits it, which makes the page's template
        // out of date.
        send(post(site.templates() + "t/component"), "{\"componentId\":\"" + CONTENT + "\",\"index\":0}")
            .andExpect(status().isOk());
        PageFixtures.submit(mvc, site.workarea(), "sites/" + site.site + "/templates/t.template");
        String template = body(mvc, get(page.url() + "/template"));
        assertEquals(Boolean.TRUE, JsonPath.read(template, "$.isOutOfDate"));
        // With action 1 and the template id, the page takes the template's component and is up to
        // date again.
        send(post(page.url() + "/synchronizeTemplate"), "{\"action\":1,\"templateId\":\""
            + JsonPath.read(template, "$.id") + "\"}").andExpect(status().isOk());
        mvc.perform(get(page.url() + "/components")).andExpect(jsonPath("$[*].displayName", contains("Basic Content")));
        mvc.perform(get(page.url() + "/template")).andExpect(jsonPath("$.isOutOfDate").value(false));
    }

    @Test
    void synchronizesAComponentWithItsDefinition() throws Exception {
        TestPage page = newPage();
        String component = addComponent(mvc, page);
        send(post(page.url() + "/component/" + component), "{\"content\":\"Hello\"}").andExpect(status().isOk());
        // Synchronizing with action 1 resets the component's data to its definition's, so the
        // Hello set above becomes empty.
        send(post(page.url() + "/synchronizeComponent"), "{\"action\":1,\"componentId\":\"" + component + "\"}")
            .andExpect(status().isOk());
        mvc.perform(get(page.url() + "/component/" + component)).andExpect(jsonPath("$.dataDatums[0].value").value(""));
    }

    @Test
    void synchronizesTheModuleOfAPageWithItsNewVersion() throws Exception {
        TestPage page = newPage();
        String name = uniqueName("mod");
        String module = PageFixtures.submittedModule(mvc, name);
        placeInPlaceholder(page, "module", "\"moduleId\":\"" + module + "\"");
        // Submitting the module again makes a new version in staging; syncing moves the page's
        // module from version 1 to version 2.
        PageFixtures.submit(mvc, PageFixtures.GLOBAL_WORKAREA, VPathEncodeUtil.decode(module));
        send(post(page.url() + "/synchronizeModule"), "{\"action\":1}").andExpect(status().isOk());
        mvc.perform(get(page.url() + "/module")).andExpect(jsonPath("$.version").value(2));
    }

    @Test
    void synchronizesAFormOfAPageWithItsNewVersion() throws Exception {
        TestPage page = newPage();
        String name = uniqueName("form");
        String form = PageFixtures.submittedForm(mvc, page.project, name);
        String component = placeInPlaceholder(page, "euForm", "\"endUserFormId\":\"" + form + "\",\"scope\":\"local\"");
        // The same holds for a form: a second submit gives version 2, and the form component named
        // by eformId follows it.
        PageFixtures.submit(mvc, page.workarea(), VPathEncodeUtil.decode(form));
        send(post(page.url() + "/synchronizeEUForm"), "{\"action\":1,\"eformId\":\"" + component + "\"}")
            .andExpect(status().isOk());
        mvc.perform(get(page.url() + "/euForm/" + component)).andExpect(jsonPath("$.version").value(2));
    }

    @Test
    void addsAComponentInANewRow() throws Exception {
        TestPage page = newPage();
        String result = body(mvc, json(post(page.url() + "/component"), "{\"componentId\":\"" + CONTENT
            + "\",\"index\":0}"));
        String component = JsonPath.read(result, "$.componentId");
        // The first child of body is the new row, and it holds the component exactly once.
        Element first = Jsoup.parse((String) JsonPath.read(result, "$.updatedLayout")).body().child(0);
        assertTrue(first.hasClass("row") && first.select("[id$=" + component + "]").size() == 1);
        mvc.perform(get(page.url() + "/components")).andExpect(jsonPath("$[*].id", contains(component)));
    }

    @Test
    void addsComponentsInNewRowsAtTheIndexesGiven() throws Exception {
        TestPage page = newPage();
        List<String> added = new ArrayList<>();
        for (int index = 0; index < 3; index++) {
            // Indexes 0, 1 and 2 each point at the current end of the layout, so the ids stay in
            // the order added.
            added.add(JsonPath.read(body(mvc, json(post(page.url() + "/component"), "{\"componentId\":\"" + CONTENT
                + "\",\"index\":" + index + "}")), "$.componentId"));
        }
        // The stored page file is read straight from the workarea as admin, to see the order in
        // which the components were saved.
        String stored = new String(((CSSimpleFile) new CSClient("admin", Locale.ENGLISH).getFile(new CSVPath(page.workarea()
            + "/sites/" + page.site + "/" + page.name + ".page"))).read(0, -1), StandardCharsets.UTF_8);
        // Each component appears as iw_comp<id> in document order, and the list of ids must equal
        // the order added.
        assertEquals(added, Pattern.compile("iw_comp(\\w+)").matcher(stored).results().map(m -> m.group(1))
            .collect(Collectors.toList()));
    }

    @Test
    void addsAComponentToAPlaceholder() throws Exception {
        TestPage page = newPage();
        String result = body(mvc, json(post(page.url() + "/componentToPlaceHolder"), "{\"componentId\":\"" + CONTENT
            + "\",\"placeHolderId\":\"" + page.placeholder + "\",\"index\":0}"));
        String component = JsonPath.read(result, "$.componentId");
        // The component sits inside the placeholder element, and the swapped map agrees.
        assertEquals(1, byId(JsonPath.read(result, "$.updatedLayout"), page.placeholder)
            .select("[id$=" + component + "]").size());
        assertEquals(List.of(component), JsonPath.read(swapped(page), "$." + page.placeholder + "[*].id"));
    }

    @Test
    void removesAComponent() throws Exception {
        TestPage page = newPage();
        String component = addComponent(mvc, page);
        // Deleting the component drops it from the layout and leaves the page with no components.
        mvc.perform(delete(page.url() + "/component/" + component)).andExpect(status().isOk())
            .andExpect(jsonPath("$.updatedLayout", not(containsString(component))));
        mvc.perform(get(page.url() + "/components")).andExpect(jsonPath("$", hasSize(0)));
    }

    @Test
    void removesAForm() throws Exception {
        TestPage page = newPage();
        String form = PageFixtures.submittedForm(mvc, page.project, uniqueName("form"));
        String component = placeInPlaceholder(page, "euForm", "\"endUserFormId\":\"" + form + "\",\"scope\":\"local\"");
        // The delete path here is lower-case euform, unlike the read path euForm.
        mvc.perform(delete(page.url() + "/euform/" + component)).andExpect(status().isOk());
        mvc.perform(get(page.url() + "/euForms")).andExpect(jsonPath("$", hasSize(0)));
    }

    @Test
    void removesAComponentFromAPlaceholder() throws Exception {
        TestPage page = newPage();
        String component = placeInPlaceholder(page, "component", "\"componentId\":\"" + CONTENT + "\"");
        // A component removed from the placeholder leaves the placeholder's entry as an empty
        // list.
        mvc.perform(delete(page.url() + "/placeholder/" + page.placeholder + "/component/" + component))
            .andExpect(status().isOk()).andExpect(jsonPath("$.updatedLayout", not(containsString(component))));
        assertEquals(List.of(), JsonPath.read(swapped(page), "$." + page.placeholder));
    }

    @Test
    void removesTheModuleFromAPlaceholder() throws Exception {
        TestPage page = newPage();
        String module = PageFixtures.submittedModule(mvc, uniqueName("mod"));
        String component = placeInPlaceholder(page, "module", "\"moduleId\":\"" + module + "\"");
        mvc.perform(delete(page.url() + "/placeholder/" + page.placeholder + "/module/" + component))
            .andExpect(status().isOk());
        // With the module gone, reading the module gives an empty body.
        mvc.perform(get(page.url() + "/module")).andExpect(content().string(""));
    }

    @Test
    void removesAFormFromAPlaceholder() throws Exception {
        TestPage page = newPage();
        String form = PageFixtures.submittedForm(mvc, page.project, uniqueName("form"));
        String component = placeInPlaceholder(page, "euForm", "\"endUserFormId\":\"" + form + "\",\"scope\":\"local\"");
        // The answer names the placeholder the form was removed from as fragmentId.
        mvc.perform(delete(page.url() + "/placeholder/" + page.placeholder + "/euform/" + component))
            .andExpect(status().isOk()).andExpect(jsonPath("$.fragmentId").value(page.placeholder));
        mvc.perform(get(page.url() + "/euForms")).andExpect(jsonPath("$", hasSize(0)));
    }

    @Test
    void duplicatesAComponentIntoAColumn() throws Exception {
        TestPage page = newPage();
        // added[0] is the component id and added[1] the id of its column.
        String[] added = addWithColumn(page);
        send(post(page.url() + "/component/" + added[0]), "{\"content\":\"Hello\"}").andExpect(status().isOk());
        // Duplicating at index 1 of the same column places a copy named Copy of Basic Content that
        // carries the Hello data.
        String copy = JsonPath.read(body(mvc, json(post(page.url() + "/component/" + added[0] + "/duplicate"),
            "{\"layoutElementId\":\"" + added[1] + "\",\"index\":1}")), "$.componentId");
        mvc.perform(get(page.url() + "/component/" + copy)).andExpect(jsonPath("$.displayName").value("Copy of Basic Content"))
            .andExpect(jsonPath("$.dataDatums[0].value").value("Hello"));
    }

    @Test
    void movesAComponentIntoAnotherColumn() throws Exception {
        TestPage page = newPage();
        String[] target = addWithColumn(page);
        String second = addComponent(mvc, page);
        // Moving the second component into the first one's column, at index 1, leaves both in that
        // column.
        String moved = layout(post(page.url() + "/component/" + second + "/moveToColumn"), "{\"layoutElementId\":\""
            + target[1] + "\",\"index\":1}");
        assertEquals(target[1], columnOf(moved, second));
    }

    @Test
    void movesAComponentToANewRowOfTheRootLayout() throws Exception {
        TestPage page = newPage();
        String first = addComponent(mvc, page);
        addComponent(mvc, page);
        // Moving the first component to index 0 of the root layout gives it a row of its own
        // holding one component.
        String moved = layout(post(page.url() + "/component/" + first + "/moveToRootLayout"), "{\"index\":0}");
        Element row = Jsoup.parse(moved).body().child(0);
        assertEquals(1, row.select("[id$=" + first + "]").size());
        assertEquals(1, row.select(".component").size());
    }

    @Test
    void movesAComponentIntoANewColumnOfARow() throws Exception {
        TestPage page = newPage();
        String[] target = addWithColumn(page);
        String second = addComponent(mvc, page);
        // columnIndex 1 adds a column beside the target's, so the row then has two columns of
        // width 6, and the moved component's column sits in that row.
        String moved = layout(post(page.url() + "/component/" + second + "/moveToNewColumn"), "{\"layoutElementId\":\""
            + target[1] + "\",\"columnIndex\":1}");
        Element row = byId(moved, target[1]).parent();
        assertEquals(List.of("6", "6"), row.children().eachAttr("data-width"));
        assertEquals(row.id(), byId(moved, columnOf(moved, second)).parent().id());
    }

    @Test
    void movesAComponentBesideAnother() throws Exception {
        TestPage page = newPage();
        String first = addComponent(mvc, page);
        String second = addComponent(mvc, page);
        // Placing second beside first at column index 1 builds one row with exactly those two
        // columns.
        String moved = layout(post(page.url() + "/component/" + second + "/moveAdjacentToComponent"),
            "{\"adjacentComponentId\":\"" + first + "\",\"columnIndex\":1}");
        Element row = byId(moved, columnOf(moved, first)).parent();
        assertEquals(row.id(), byId(moved, columnOf(moved, second)).parent().id());
        assertEquals(2, row.children().size());
    }

    @Test
    void resizesTheColumnsOfARow() throws Exception {
        TestPage page = newPage();
        String first = addComponent(mvc, page);
        String second = addComponent(mvc, page);
        String moved = layout(post(page.url() + "/component/" + second + "/moveAdjacentToComponent"),
            "{\"adjacentComponentId\":\"" + first + "\",\"columnIndex\":1}");
        String left = columnOf(moved, first);
        String right = columnOf(moved, second);
        // Ids and sizes are comma lists that pair by position, and spaces around the comma in the
        // ids are allowed: 4 goes to left and 8 to right.
        String resized = layout(post(page.url() + "/resizeColumns"), "{\"columnIds\":\"" + left + " , " + right
            + "\",\"columnSizes\":\"4,8\"}");
        assertEquals("4", byId(resized, left).attr("data-width"));
        assertEquals("8", byId(resized, right).attr("data-width"));
    }

    @Test
    void givesTheEditorConfigurationOfAPage() throws Exception {
        TestPage page = newPage();
        // Both vpaths are under the workarea: the page file and its site folder.
        mvc.perform(get(page.url() + "/editorConfiguration")).andExpect(status().isOk())
            .andExpect(jsonPath("$.pageTemplateVpath").value(page.workarea() + "/sites/" + page.site + "/" + page.name
                + ".page"))
            .andExpect(jsonPath("$.siteVpath").value(page.workarea() + "/sites/" + page.site));
    }

    @Test
    void validatesANewNameForAPage() throws Exception {
        TestPage page = newPage();
        TestPage other = newPage();
        // validate-name is true for a free name and false for the full file name, with .page, of
        // another page.
        mvc.perform(get(page.url() + "/validate-name").param("pagename", uniqueName("free")))
            .andExpect(status().isOk()).andExpect(jsonPath("$.unique").value(true));
        mvc.perform(get(page.url() + "/validate-name").param("pagename", other.name + ".page"))
            .andExpect(jsonPath("$.unique").value(false));
    }

    @Test
    void answersWhetherAPageNameIsFree() throws Exception {
        TestPage page = newPage();
        // unique-name takes the name without .page and is false for an existing page.
        mvc.perform(get(page.pages() + "unique-name").param("pagename", page.name)).andExpect(status().isOk())
            .andExpect(jsonPath("$.unique").value(false));
        mvc.perform(get(page.pages() + "unique-name").param("pagename", uniqueName("free")))
            .andExpect(jsonPath("$.unique").value(true));
    }

    @Test
    void answersWhetherAPageAliasIsFree() throws Exception {
        String alias = uniqueName("alias");
        TestPage page = PageFixtures.page(mvc, site(), uniqueName("page"), ",\"pageAlias\":\"" + alias + "\"");
        mvc.perform(get(page.pages() + "unique-pageAlias").param("pageAlias", alias)).andExpect(status().isOk())
            .andExpect(jsonPath("$.unique").value(false));
        mvc.perform(get(page.pages() + "unique-pageAlias").param("pageAlias", uniqueName("alias")))
            .andExpect(jsonPath("$.unique").value(true));
    }

    @Test
    void answersWhetherAPageAliasIsFreeForThePageBeingEdited() throws Exception {
        String alias = uniqueName("alias");
        TestPage page = PageFixtures.page(mvc, site(), uniqueName("page"), ",\"pageAlias\":\"" + alias + "\"");
        TestPage other = newPage();
        // Under a page's own URL its alias counts as free, yet the same alias is taken for any
        // other page.
        mvc.perform(get(page.url() + "/unique-pageAlias").param("pageAlias", alias)).andExpect(status().isOk())
            .andExpect(jsonPath("$.unique").value(true));
        mvc.perform(get(other.url() + "/unique-pageAlias").param("pageAlias", alias))
            .andExpect(jsonPath("$.unique").value(false));
    }

    @Test
    void restoresADeletedPageFromStaging() throws Exception {
        TestPage page = newPage();
        String path = "sites/" + page.site + "/" + page.name + ".page";
        // The page is submitted first so that staging holds a copy to restore from.
        PageFixtures.submit(mvc, page.workarea(), path);
        body(mvc, json(post("/projects/" + page.project + "/files/delete"), "[\"" + page.workarea() + "/" + path + "\"]"));
        // deleted true lists deleted pages, which include this one by its id.
        mvc.perform(json(post(page.pages()), "{\"deleted\":true,\"limit\":1000}"))
            .andExpect(jsonPath("$.items[*].id", hasItem(page.id)));
        // restore takes page ids; each result gives the relative path, and status code 0 marks
        // success.
        send(post(page.pages() + "restore"), "[\"" + page.id + "\"]").andExpect(status().isOk())
            .andExpect(jsonPath("$[0].areaRelativePath").value(path)).andExpect(jsonPath("$[0].statusCode").value(0));
        mvc.perform(get(page.url())).andExpect(status().isOk()).andExpect(jsonPath("$.deleted").value(false));
    }

    @Test
    void registersAJobThatUpdatesPagesFromTheirTemplates() throws Exception {
        TestPage page = newPage();
        // The update only registers a job; it runs once /jobs/<id>/start is posted.
        String job = body(mvc, json(post(page.pages() + "updatePages"), "{\"pageIds\":[\"" + page.id + "\"]}"));
        assertEquals("REGISTERED", JsonPath.read(job, "$.status"));
        Object id = JsonPath.read(job, "$.id");
        mvc.perform(post("/jobs/" + id + "/start")).andExpect(status().isOk());
        String status = "";
        // Polls up to 50 times, 100 ms apart, about five seconds in all, stopping once the job
        // reports COMPLETED.
        for (int i = 0; i < 50 && !status.equals("COMPLETED"); i++) {
            Thread.sleep(100);
            status = JsonPath.read(body(mvc, get("/jobs/" + id)), "$.status");
        }
        assertEquals("COMPLETED", status);
    }

    @Test
    void exportsPagesAsCsv() throws Exception {
        TestPage page = newPage();
        String csv = body(mvc, json(post("/projects/" + page.project + "/pages/export/csv"), "[\"" + page.workarea()
            + "/sites/" + page.site + "/" + page.name + ".page\"]"));
        // One header line starting with name and one line for the single page exported, so two
        // lines.
        String[] lines = csv.split("\n");
        assertEquals(2, lines.length);
        assertTrue(lines[0].startsWith("name,") && lines[1].startsWith(page.name + ".page,"));
    }

    @Test
    void addsAModuleToAPlaceholder() throws Exception {
        TestPage page = newPage();
        String module = PageFixtures.submittedModule(mvc, uniqueName("mod"));
        String component = placeInPlaceholder(page, "module", "\"moduleId\":\"" + module + "\"");
        assertEquals(List.of(component), JsonPath.read(swapped(page), "$." + page.placeholder + "[*].id"));
        // A module placed for the first time is at version 1.
        mvc.perform(get(page.url() + "/module")).andExpect(jsonPath("$.version").value(1));
    }

    @Test
    void addsAContentItemToAPlaceholder() throws Exception {
        TestPage page = newPage();
        // A content item is shown by the last part of its dcr path, item1.
        String component = placeInPlaceholder(page, "contentItem",
            "\"dcrPath\":\"templatedata/news/article/data/item1\",\"category\":\"news\",\"type\":\"article\"");
        assertEquals(List.of("item1"), JsonPath.read(swapped(page), "$." + page.placeholder + "[?(@.id == '"
            + component + "')].displayName"));
    }

    @Test
    void addsAResourceToAPlaceholder() throws Exception {
        TestPage page = newPage();
        // Likewise, a resource shows the file name of its path, logo.png.
        String component = placeInPlaceholder(page, "resource", "\"path\":\"images/logo.png\"");
        assertEquals(List.of("logo.png"), JsonPath.read(swapped(page), "$." + page.placeholder + "[?(@.id == '"
            + component + "')].displayName"));
    }

    @Test
    void addsAFormToAPlaceholder() throws Exception {
        TestPage page = newPage();
        String form = PageFixtures.submittedForm(mvc, page.project, uniqueName("form"));
        String component = placeInPlaceholder(page, "euForm", "\"endUserFormId\":\"" + form + "\",\"scope\":\"local\"");
        assertEquals(List.of(component), JsonPath.read(swapped(page), "$." + page.placeholder + "[*].id"));
        mvc.perform(get(page.url() + "/euForm/" + component)).andExpect(jsonPath("$.version").value(1));
    }

    @Test
    void addsAnImageToAPlaceholderThroughItsMappedComponent() throws Exception {
        // Images are mapped to the Basic Image component before media is placed; unmapped media
        // types are refused, as a later test shows.
        PageFixtures.mapImagesToBasicImage();
        TestPage page = newPage();
        // The asset id is the encoded workarea path; the mapped component gets the image URL with
        // the $URL_PREFIX token and the alt text picture.
        String component = placeInPlaceholder(page, "media", "\"type\":\"IMAGE\",\"assetId\":\""
            + VPathEncodeUtil.encode("images/logo.png") + "\"");
        mvc.perform(get(page.url() + "/component/" + component)).andExpect(jsonPath("$.displayName").value("Basic Image"))
            .andExpect(jsonPath("$.dataDatums[?(@.id == 'image')].value").value("$URL_PREFIX/images/logo.png"))
            .andExpect(jsonPath("$.dataDatums[?(@.id == 'alt')].value").value("picture"));
    }

    // ---- rules and error paths

    @Test
    void searchByAFullPageUrlOfAnotherSiteFindsNothingWhileANameFindsThePage() throws Exception {
        TestPage page = newPage();
        // A name query in SEARCH mode finds exactly this page, while a full URL under another path
        // finds nothing and still answers 200.
        mvc.perform(json(post(page.pages()), "{\"mode\":\"SEARCH\",\"query\":\"" + page.name + "\",\"recursive\":true}"))
            .andExpect(jsonPath("$.items[*].id", contains(page.id)));
        mvc.perform(json(post(page.pages()), "{\"mode\":\"SEARCH\",\"query\":\"http://localhost/other/" + page.name
            + ".page\",\"recursive\":true}")).andExpect(status().isOk()).andExpect(jsonPath("$.items", hasSize(0)));
    }

    @Test
    void pageEditsNeedTheEditPermissionWhileReadsAreOpen() throws Exception {
        TestPage page = newPage();
        String reader = uniqueName("reader");
        // Reading is open to a user with no rights, but adding a component or making a page
        // answers 403.
        mvc.perform(as(reader, get(page.url()))).andExpect(status().isOk());
        mvc.perform(as(reader, json(post(page.url() + "/component"), "{\"componentId\":\"" + CONTENT
            + "\",\"index\":0}"))).andExpect(status().isForbidden());
        mvc.perform(as(reader, json(post(page.pages() + "newPage"), "{\"name\":\"x\",\"baseTemplateId\":\"t\"}")))
            .andExpect(status().isForbidden());
        // Read as the default user, this confirms that the refused add left no component.
        mvc.perform(get(page.url() + "/components")).andExpect(jsonPath("$", hasSize(0)));
    }

    @Test
    void layoutRequestsWithBadArgumentsAreRefused() throws Exception {
        TestPage page = newPage();
        String component = addComponent(mvc, page);
        // A component cannot be moved beside itself.
        send(post(page.url() + "/component/" + component + "/moveAdjacentToComponent"), "{\"adjacentComponentId\":\""
            + component + "\",\"columnIndex\":0}").andExpect(status().isInternalServerError())
            .andExpect(jsonPath("$.messages[0]").value("Service.Parameters.Invalid.Error"));
        // Two ids with one size do not pair up.
        send(post(page.url() + "/resizeColumns"), "{\"columnIds\":\"a,b\",\"columnSizes\":\"12\"}")
            .andExpect(jsonPath("$.messages[0]").value("Service.Parameters.Invalid.Error"));
        // Sizes must be whole numbers.
        send(post(page.url() + "/resizeColumns"), "{\"columnIds\":\"a\",\"columnSizes\":\"4.5\"}")
            .andExpect(jsonPath("$.messages[0]").value("Service.Parameters.Invalid.Error"));
        // An unknown column id has a not-found key of its own.
        send(post(page.url() + "/component/" + component + "/moveToColumn"), "{\"layoutElementId\":\"nowhere\",\"index\":0}")
            .andExpect(jsonPath("$.messages[0]").value("Service.Page.LayoutElement.NotFound.Error"));
        // Without index the request is refused with 400.
        send(post(page.url() + "/component"), "{\"componentId\":\"" + CONTENT + "\"}").andExpect(status().isBadRequest());
    }

    @Test
    void aPageIsNotMadeAboveItsSiteNorFromAMissingTemplate() throws Exception {
        TestPage site = site();
        // A path that climbs above the site is refused, as is a template id with no template, and
        // both give the same key.
        send(post(site.pages() + "newPage"), "{\"name\":\"x\",\"baseTemplateId\":\"t\",\"path\":\"../../escape\"}")
            .andExpect(status().isInternalServerError()).andExpect(jsonPath("$.messages[0]").value("Service.Pages.CreateError"));
        send(post(site.pages() + "newPage"), "{\"name\":\"x\",\"baseTemplateId\":\"missing\"}")
            .andExpect(jsonPath("$.messages[0]").value("Service.Pages.CreateError"));
        // Neither refused request left a page named x behind.
        mvc.perform(get(site.pages() + "unique-name").param("pagename", "x")).andExpect(jsonPath("$.unique").value(true));
    }

    @Test
    void aSinglePlaceholderKeepsOnlyTheLastComponentAndUnmappedMediaIsRefused() throws Exception {
        TestPage page = newPage();
        placeInPlaceholder(page, "component", "\"componentId\":\"" + CONTENT + "\"");
        // The placeholder holds one component, so a second placement replaces the first.
        String second = placeInPlaceholder(page, "component", "\"componentId\":\"" + CONTENT + "\"");
        assertEquals(List.of(second), JsonPath.read(swapped(page), "$." + page.placeholder + "[*].id"));
        // AUDIO has no mapped component, so the media is refused.
        send(post(page.url() + "/mediaToPlaceHolder"), "{\"type\":\"AUDIO\",\"assetId\":\"x\",\"placeHolderId\":\""
            + page.placeholder + "\",\"index\":0}").andExpect(jsonPath("$.messages[0]").value("Service.Parameters.Invalid.Error"));
    }

    @Test
    void exportRefusesAnUnknownFormat() throws Exception {
        TestPage page = newPage();
        // An unknown format is not answered as JSON: the exception passes out of perform, and its
        // cause carries the message key.
        Exception refused = assertThrows(Exception.class, () -> send(post("/projects/" + page.project
            + "/pages/export/pdf"), "[]"));
        assertEquals("Service.Export.Format.Unsupported.Error", refused.getCause().getMessage());
    }
}
