/*
 * Covers the project endpoints end to end through MockMvc. Projects are made with PUT /projects,
 * either new or, with createFrom set, by converting an existing branch. The tests also list and
 * search projects, rename them, check name uniqueness, replace per-project configurations and list
 * the winner test. Each test makes its own project through createProject or uniqueName, so
 * searches can be asserted exactly with contains. Service failures come back as 500 with the
 * message key in messages[0], and that key is how the error cases are told apart.
 */
package com.hp.wcm.wcmservice.controller;

import static com.hp.wcm.wcmservice.controller.SiteFixtures.createPage;
import static com.hp.wcm.wcmservice.controller.SiteFixtures.createSite;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.empty;
import static org.hamcrest.Matchers.not;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import javax.servlet.ServletException;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

class ProjectControllerTest extends WebAppTest {

    /**
     * Unlike PageFixtures.json, this also performs the request, and it returns the ResultActions
     * with nothing asserted so each caller chains its own checks.
     */
    private ResultActions json(MockHttpServletRequestBuilder request, String body) throws Exception {
        return mvc.perform(request.contentType(MediaType.APPLICATION_JSON).content(body));
    }

    @Test
    void createdProjectIsListed() throws Exception {
        String project = createProject();
        // The filter picks the item whose id is the new project; its workarea path is
        // /default/main/<name>/WORKAREA/default.
        mvc.perform(get("/projects")).andExpect(status().isOk())
            .andExpect(jsonPath("$.items[?(@.id == '" + project + "')].workAreaVPath")
                .value("/default/main/" + project + "/WORKAREA/default"));
    }

    @Test
    void createProjectMakesTheBranchAndRefusesANameInUse() throws Exception {
        String name = uniqueName("made");
        // A new project echoes its name as id, the given description, admin as owner and global
        // false.
        json(put("/projects"), "{\"name\":\"" + name + "\",\"description\":\"mine\"}").andExpect(status().isOk())
            .andExpect(jsonPath("$.id").value(name)).andExpect(jsonPath("$.description").value("mine"))
            .andExpect(jsonPath("$.owner.name").value("admin")).andExpect(jsonPath("$.global").value(false));
        mvc.perform(get("/projects/all").param("query", name)).andExpect(jsonPath("$.items[*].id").value(contains(name)));
        // A second PUT with the same name is refused with 500 and the exists key, not with a
        // conflict status.
        json(put("/projects"), "{\"name\":\"" + name + "\"}").andExpect(status().isInternalServerError())
            .andExpect(jsonPath("$.messages[0]").value("Service.Project.Exists.Error"));
    }

    @Test
    void createProjectSharesTheInstalledBlogContentTemplate() throws Exception {
        // A fresh project already holds exactly one category type, blog with type default-blog.
        mvc.perform(get("/projects/" + createProject() + "/categorytypes")).andExpect(jsonPath("$.totalCount").value(1))
            .andExpect(jsonPath("$.items[0].category").value("blog")).andExpect(jsonPath("$.items[0].type").value("default-blog"));
    }

    @Test
    void createProjectFromAnExistingBranchConvertsIt() throws Exception {
        String project = createProject();
        String converted = uniqueName("converted");
        String branch = "/default/main/" + project;
        // The convert body below names the authors group and expects it echoed, so the group is
        // set up first with an arbitrary member.
        WorkflowFixtures.addGroup("authors", uniqueName("u"));
        // With createFrom=true, vpath and workAreaVPath point at an existing branch, here the one
        // just made, and the answer takes the new name as its id.
        json(put("/projects").param("createFrom", "true"), "{\"name\":\"" + converted + "\",\"group\":\"authors\","
            + "\"vpath\":\"" + branch + "\",\"workAreaVPath\":\"" + branch + "/WORKAREA/default\"}")
            .andExpect(status().isOk()).andExpect(jsonPath("$.id").value(converted))
            .andExpect(jsonPath("$.group").value("authors"));
        mvc.perform(get("/projects/all").param("query", converted)).andExpect(jsonPath("$.totalCount").value(1));

        // Converting again under the same name fails with the exists key even though the branch is
        // valid.
        json(put("/projects").param("createFrom", "true"), "{\"name\":\"" + converted + "\",\"vpath\":\"" + branch
            + "\",\"workAreaVPath\":\"" + branch + "/WORKAREA/default\"}")
            .andExpect(jsonPath("$.messages[0]").value("Service.Project.Exists.Error"));
        // A branch path that does not exist fails with BranchNotfound, before the workarea is
        // considered.
        json(put("/projects").param("createFrom", "true"), "{\"name\":\"" + uniqueName("x") + "\",\"vpath\":\"" + branch
            + "/nosuch\",\"workAreaVPath\":\"" + branch + "/WORKAREA/default\"}")
            .andExpect(jsonPath("$.messages[0]").value("Service.Project.Convert.BranchNotfound"));
        // An existing branch with an unknown workarea fails with WorkareaNotFound.
        json(put("/projects").param("createFrom", "true"), "{\"name\":\"" + uniqueName("x") + "\",\"vpath\":\"" + branch
            + "\",\"workAreaVPath\":\"" + branch + "/WORKAREA/nosuch\"}")
            .andExpect(jsonPath("$.messages[0]").value("Service.Project.Convert.WorkareaNotFound"));
        // A convert body without vpath does not become an error answer: the failure escapes
        // MockMvc as a ServletException, so it is asserted with assertThrows instead of a status.
        assertThrows(ServletException.class,
            () -> json(put("/projects").param("createFrom", "true"), "{\"name\":\"" + uniqueName("x") + "\"}"));
    }

    @Test
    void getAllProjectsFiltersByName() throws Exception {
        String project = createProject();
        mvc.perform(get("/projects/all").param("query", project)).andExpect(status().isOk())
            .andExpect(jsonPath("$.items[*].id").value(contains(project)));
        // Without a query the listing holds at least one global project.
        mvc.perform(get("/projects/all")).andExpect(jsonPath("$.items[?(@.global == true)]").value(not(empty())));
    }

    @Test
    void getProjectsAndSitesListsEachProjectWithItsSites() throws Exception {
        String project = createProject();
        String site = uniqueName("site");
        createSite(mvc, project, site, "");
        // The query matches only the new project, so totalCount is 1 and its sites hold just the
        // one made above.
        mvc.perform(get("/projects/projectsandsites").param("query", project)).andExpect(status().isOk())
            .andExpect(jsonPath("$.totalCount").value(1)).andExpect(jsonPath("$.items[0].project.id").value(project))
            .andExpect(jsonPath("$.items[0].sites[*].id").value(contains(site)));
    }

    @Test
    void updateProjectPropertiesRenamesAndDescribes() throws Exception {
        String project = createProject();
        String renamed = uniqueName("renamed");
        // Renaming changes the id but not the workarea path, which the next lookup shows still
        // uses the old name.
        json(post("/projects/" + project + "/update-properties"),
            "{\"name\":\"" + renamed + "\",\"description\":\"changed\"}").andExpect(status().isOk())
            .andExpect(jsonPath("$.id").value(renamed)).andExpect(jsonPath("$.description").value("changed"));
        mvc.perform(get("/projects/all").param("query", renamed))
            .andExpect(jsonPath("$.items[0].workAreaVPath").value("/default/main/" + project + "/WORKAREA/default"));
        // The old name no longer matches any project.
        mvc.perform(get("/projects/all").param("query", project)).andExpect(jsonPath("$.totalCount").value(0));
    }

    @Test
    void uniqueNameFindsProjectsAndBranches() throws Exception {
        String project = createProject();
        // A name in use answers unique false.
        mvc.perform(get("/projects/uniquename").param("name", project)).andExpect(status().isOk())
            .andExpect(jsonPath("$.unique").value(false));
        // A name never used answers unique true.
        mvc.perform(get("/projects/uniquename").param("name", uniqueName("free")))
            .andExpect(jsonPath("$.unique").value(true));
        // With isLegacy=true the project's name is still found as taken.
        mvc.perform(get("/projects/uniquename").param("name", project).param("isLegacy", "true"))
            .andExpect(jsonPath("$.unique").value(false));
    }

    @Test
    void isProjectIndexedIsFalseWithoutAnIndexer() throws Exception {
        // The body is the bare text false, not a JSON object.
        mvc.perform(get("/projects/" + createProject() + "/indexed")).andExpect(status().isOk())
            .andExpect(content().string("false"));
    }

    @Test
    void updateProjectConfigurationsReplacesTheSettings() throws Exception {
        String project = createProject();
        // A new project's configurations are an empty JSON object.
        mvc.perform(get("/projects/" + project + "/configurations")).andExpect(status().isOk())
            .andExpect(content().string("{}"));
        mvc.perform(post("/projects/" + project + "/updateconfigurations").contentType("application/json;charset=utf-8")
            .content("{\"cdn\":\"on\",\"theme\":\"dark\"}")).andExpect(status().isOk());
        // The second update replaces rather than merges: theme from the first one is gone in the
        // following read.
        mvc.perform(post("/projects/" + project + "/updateconfigurations").contentType("application/json;charset=utf-8")
            .content("{\"cdn\":\"off\"}")).andExpect(status().isOk());
        mvc.perform(get("/projects/" + project + "/configurations")).andExpect(content().string("{\"cdn\":\"off\"}"));
        // A JSON array instead of an object is refused with the configurations update error key.
        mvc.perform(post("/projects/" + project + "/updateconfigurations").contentType("application/json;charset=utf-8")
            .content("[\"not an object\"]")).andExpect(status().isInternalServerError())
            .andExpect(jsonPath("$.messages[0]").value("Service.Project.Configurations.Update.Error"));
    }

    @Test
    void checkWinnerInfoListsThePagesInTheWinnerTest() throws Exception {
        String project = createProject();
        String site = uniqueName("site");
        createSite(mvc, project, site, "");
        String page = createPage(mvc, project, site, "", "home");
        // Before any flag is set the winner listing is empty.
        mvc.perform(get("/projects/" + project + "/checkWinnerInfo")).andExpect(jsonPath("$.length()").value(0));

        // The path sets the page's CTL flag to true along with p1 and 3; afterwards the page is
        // listed with its id, its file name home.page and its site.
        mvc.perform(post("/projects/" + project + "/sites/" + site + "/pages/" + page + "/syncCTLFlag/true/p1/3"))
            .andExpect(status().isOk());
        mvc.perform(get("/projects/" + project + "/checkWinnerInfo")).andExpect(status().isOk())
            .andExpect(jsonPath("$[0].pageId").value(page)).andExpect(jsonPath("$[0].pageName").value("home.page"))
            .andExpect(jsonPath("$[0].siteName").value(site));
    }
}
