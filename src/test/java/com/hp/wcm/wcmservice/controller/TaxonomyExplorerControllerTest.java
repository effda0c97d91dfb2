/*
 * Uploads a small taxonomy XML into iw/config/taxonomy/branch.taxonomies of a new project and then
 * calls the explorer's processBrowse and processPrevSelections endpoints. The tests check the
 * child rows of a category, the top-level rows, previously chosen categories with their tags, and
 * the error replies for an unknown taxonomy, a category without children and failed reads.
 */
package com.hp.wcm.wcmservice.controller;

import static com.hp.wcm.wcmservice.controller.TargetingFixtures.upload;
import static com.hp.wcm.wcmservice.controller.TargetingFixtures.workarea;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.Test;

class TaxonomyExplorerControllerTest extends WebAppTest {

    /**
     * Taxonomy t1 holds c1 Phones, whose only child is c11 Smart, and c2 Laptops, which has no
     * children; the tests rely on this shape.
     */
    private static final String TAXONOMIES = "<Taxonomies><Taxonomy ID=\"t1\" Name=\"Products\">"
        + "<Category ID=\"c1\" Name=\"Phones\"><Category ID=\"c11\" Name=\"Smart\"/></Category>"
        + "<Category ID=\"c2\" Name=\"Laptops\"/></Taxonomy></Taxonomies>";

    private String projectWithTaxonomy() throws Exception {
        String project = createProject();
        upload(mvc, project, "iw/config/taxonomy", "branch.taxonomies", TAXONOMIES);
        return project;
    }

    private String explorer(String project) {
        return "/projects/" + project + "/livesite/taxonomyexplorer/";
    }

    @Test
    void processBrowseListsTheChildCategories() throws Exception {
        String project = projectWithTaxonomy();
        // With parentUid c1 the single row is c11, whose path joins its ancestors' names as
        // Phones/Smart.
        mvc.perform(get(explorer(project) + "processBrowse").param("areaVPath", workarea(project)).param("taxonomyId", "t1")
            .param("parentUid", "c1")).andExpect(status().isOk())
            .andExpect(jsonPath("$.data.parentUid").value("c1")).andExpect(jsonPath("$.data.totalCount").value(1))
            .andExpect(jsonPath("$.data.rows[0].name").value("Smart")).andExpect(jsonPath("$.data.rows[0].path").value("Phones/Smart"));
        // Without parentUid the rows are the top-level categories, c1 then c2.
        mvc.perform(get(explorer(project) + "processBrowse").param("areaVPath", workarea(project)).param("taxonomyId", "t1"))
            .andExpect(jsonPath("$.data.rows[*].uid").value(Matchers.contains("c1", "c2")));
    }

    @Test
    void processPrevSelectionsGivesTheChosenCategoriesWithTheirTags() throws Exception {
        String project = projectWithTaxonomy();
        // PREVSLY_SLCTD_CATS is a comma-separated list of uid or uid:tag, so c11:hot gives Smart
        // tagged hot and c2 gives Laptops without a tag.
        mvc.perform(get(explorer(project) + "processPrevSelections").param("areaVPath", workarea(project))
            .param("taxonomyId", "t1").param("PREVSLY_SLCTD_CATS", "c11:hot,c2")).andExpect(status().isOk())
            .andExpect(jsonPath("$.categories[*].name").value(Matchers.contains("Smart", "Laptops")))
            .andExpect(jsonPath("$.categories[0].tagged").value("hot"));
    }

    @Test
    void browsingFailuresAnswerGridErrors() throws Exception {
        String project = projectWithTaxonomy();
        // Taxonomy id t9 is not in the file, so the grid reports INVALID_TAXONOMY_UID.
        mvc.perform(get(explorer(project) + "processBrowse").param("areaVPath", workarea(project)).param("taxonomyId", "t9"))
            .andExpect(jsonPath("$.data.error").value("INVALID_TAXONOMY_UID"));
        // c2 has no children, so browsing under it gives EMPTY_CATEGORIES rather than an empty row
        // list.
        mvc.perform(get(explorer(project) + "processBrowse").param("areaVPath", workarea(project)).param("taxonomyId", "t1")
            .param("parentUid", "c2")).andExpect(jsonPath("$.data.error").value("EMPTY_CATEGORIES"));
        // Any failure to read the selections is reported as empty categories.
        mvc.perform(get(explorer(project) + "processPrevSelections").param("taxonomyId", "t1").param("PREVSLY_SLCTD_CATS", "c2"))
            .andExpect(jsonPath("$.data.error").value("EMPTY_CATEGORIES"));
        // A uid that is not in the tree gives HTTP 200 with an empty body, not one of the grid
        // errors above.
        mvc.perform(get(explorer(project) + "processPrevSelections").param("areaVPath", workarea(project))
            .param("taxonomyId", "t1").param("PREVSLY_SLCTD_CATS", "c9")).andExpect(status().isOk()).andExpect(content().string(""));
    }
}
