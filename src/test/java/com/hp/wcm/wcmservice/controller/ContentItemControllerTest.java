/*
 * Tests the project's content item endpoints against a data type built fresh for each test. Before
 * every test a uniquely named category with a type news is created through the createDct endpoint.
 * Items are then written straight into the workarea with the attribute naming their type, and
 * listing, filtering, paging, deletion and restore are checked through MockMvc. Because the
 * category name is unique per test, counts only see the items that test wrote, next to the blog
 * category with type default-blog that each project made by createProject is expected to hold.
 */
package com.hp.wcm.wcmservice.controller;

import static com.hp.wcm.wcmservice.controller.TemplateFixtures.body;
import static com.hp.wcm.wcmservice.controller.TemplateFixtures.send;
import static com.hp.wcm.wcmservice.controller.TemplateFixtures.submit;
import static com.hp.wcm.wcmservice.controller.TemplateFixtures.workarea;
import static org.hamcrest.Matchers.contains;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.hp.wcm.wcmservice.utils.VPathEncodeUtil;

class ContentItemControllerTest extends WebAppTest {

    private String project;
    private String category;
    /**
     * Base path of the project's endpoints; every request in this class is built on it.
     */
    private String url;

    /** A project with the data type news of a new category, made through the content template builder. */
    @BeforeEach
    void dataType() throws Exception {
        // Prepares the templating configuration before the project and the data type are created
        // in it.
        TemplateFixtures.iwConfig();
        project = createProject();
        category = uniqueName("category");
        url = "/projects/" + project;
        // The type is named news under the unique category, which is why item paths below are
        // templatedata/<category>/news/data/<name>.
        body(mvc, post(url + "/contentTemplate/createDct"), ContentTemplateControllerTest.newsType(project, category, 5));
    }

    /** A content item of the data type, as the platform's forms publisher writes it; gives its area relative path. */
    private String item(String name) throws Exception {
        String path = "templatedata/" + category + "/news/data/" + name;
        // Writes the XML and sets the attribute whose value is category/news, so the file is
        // recorded as an item of this data type rather than a plain file.
        TemplateFixtures.write(workarea(project) + "/" + path, "<news><title>" + name + "</title></news>",
            "TeamSite/Templating/DCR/Type", category + "/news");
        return path;
    }

    @Test
    void getCategoriesAndTypes() throws Exception {
        // Two types are expected in this order: the project's blog type first, then the news type
        // of the test's category.
        mvc.perform(get(url + "/categorytypes")).andExpect(jsonPath("$.totalCount").value(2))
            .andExpect(jsonPath("$.items[*].category").value(contains("blog", category)))
            .andExpect(jsonPath("$.items[*].type").value(contains("default-blog", "news")));
    }

    @Test
    void getChosenCategoryTypesDCRs() throws Exception {
        String path = item("first");
        item("second");
        // The query first matches only the item named first, so of the two items written just one
        // is counted.
        send(mvc, post(url + "/contentitems"), "{\"recursive\":true,\"query\":\"first\"}").andExpect(jsonPath("$.totalCount").value(1))
            .andExpect(jsonPath("$.items[0].workareaRelativePath").value(path)).andExpect(jsonPath("$.items[0].category").value(category))
            .andExpect(jsonPath("$.items[0].isDcr").value(true));
        // The folder filter takes an encoded vpath of the news folder, yet both items are expected
        // although they lie one level deeper, in news/data.
        send(mvc, post(url + "/contentitems"), "{\"folder\":\"" + VPathEncodeUtil.encode("/templatedata/" + category + "/news") + "\"}")
            .andExpect(jsonPath("$.totalCount").value(2));
    }

    @Test
    void restoreDeletedAssets() throws Exception {
        String path = item("kept");
        // The item is submitted before it is deleted; the deleted listing and the restore then
        // work on that submitted file.
        submit(mvc, workarea(project), path);
        body(mvc, post(url + "/files/delete"), "[\"" + workarea(project) + "/" + path + "\"]");
        send(mvc, post(url + "/contentitems"), "{\"recursive\":true,\"deleted\":true}")
            .andExpect(jsonPath("$.items[0].workareaRelativePath").value(path));
        // Restore takes area relative paths, while the delete above took full workarea vpaths.
        send(mvc, post(url + "/contentitems/restore"), "[\"" + path + "\"]").andExpect(jsonPath("$[0].statusMessage").value("updated"));
        send(mvc, post(url + "/contentitems"), "{\"recursive\":true}").andExpect(jsonPath("$.items[0].workareaRelativePath").value(path))
            .andExpect(jsonPath("$.items[0].deleted").value(false));
    }

    // ---- rules

    @Test
    void typesAreFilteredByNameAndPaged() throws Exception {
        item("first");
        String other = uniqueName("other");
        body(mvc, post(url + "/contentTemplate/createDct"), ContentTemplateControllerTest.newsType(project, other, 5));
        TemplateFixtures.write(workarea(project) + "/templatedata/" + other + "/news/data/x", "<news/>",
            "TeamSite/Templating/DCR/Type", other + "/news");
        mvc.perform(get(url + "/categorytypes").param("query", other)).andExpect(jsonPath("$.totalCount").value(1))
            .andExpect(jsonPath("$.items[0].category").value(other));
        // Three types in all: blog, news of category and news of other. Offset 2 with limit 5
        // leaves one, and it is other's type, the last in the default order.
        mvc.perform(get(url + "/categorytypes").param("offset", "2").param("limit", "5")).andExpect(jsonPath("$.totalCount").value(3))
            .andExpect(jsonPath("$.currentCount").value(1)).andExpect(jsonPath("$.items[0].category").value(other));
        // The test expects other's type on top when sorting by name descending and taking only
        // one.
        mvc.perform(get(url + "/categorytypes").param("sort", "-name").param("limit", "1")).andExpect(jsonPath("$.items[0].category").value(other));
    }
}
