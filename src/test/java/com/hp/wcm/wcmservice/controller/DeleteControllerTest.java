/*
 * Tests the file delete endpoints on two workarea assets uploaded before each test: a 2 by 2 png
 * and an html page whose img tag points at it, so the png has one dependent. The delete answer
 * splits the given paths into success, warnings for files that other files use, and errors for
 * paths that do not exist. The dependency endpoints report whether a file is used and by which
 * files.
 */
package com.hp.wcm.wcmservice.controller;

import static com.hp.wcm.wcmservice.controller.AssetFixture.upload;
import static com.hp.wcm.wcmservice.controller.AssetFixture.wa;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.startsWith;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;

class DeleteControllerTest extends WebAppTest {

    private String project;
    private String files;
    private String logo;
    private String page;

    /** A logo and an html file that uses it. */
    @BeforeEach
    void assets() throws Exception {
        project = createProject();
        files = "/projects/" + project + "/files";
        upload(mvc, project, "/assets", "logo.png", AssetFixture.png(2, 2));
        upload(mvc, project, "/assets", "page.html", "<img src=\"/assets/logo.png\">");
        logo = wa(project) + "/assets/logo.png";
        page = wa(project) + "/assets/page.html";
    }

    @Test
    void deletesTheFilesAndWarnsOfTheirUsers() throws Exception {
        String missing = wa(project) + "/assets/none.txt";
        // The missing path shows that one failing path does not stop the batch: the logo is still
        // deleted, and the missing file is reported on its own.
        mvc.perform(post(files + "/delete").contentType(MediaType.APPLICATION_JSON).content("[\"" + logo + "\",\"" + missing + "\"]"))
            .andExpect(status().isOk())
            .andExpect(jsonPath("$.success", contains(logo)))
            .andExpect(jsonPath("$.warnings['" + logo + "']", startsWith("used by")))
            .andExpect(jsonPath("$.errors['" + missing + "']").value("file not found"));
        // check-file confirms the logo is gone although the page still refers to it, so the
        // warning does not block the delete.
        mvc.perform(get("/check-file").param("vpath", logo)).andExpect(jsonPath("$.exists").value(false));
    }

    @Test
    void hasDependencyWhenAnotherFileUsesIt() throws Exception {
        // Dependency runs one way: the logo is used by the page, while the page itself is used by
        // nothing.
        mvc.perform(post(files + "/hasDependency").param("vPaths", logo).contentType(MediaType.APPLICATION_JSON).content("{}"))
            .andExpect(status().isOk()).andExpect(content().string("true"));
        mvc.perform(post(files + "/hasDependency").param("vPaths", page).contentType(MediaType.APPLICATION_JSON).content("{}"))
            .andExpect(status().isOk()).andExpect(content().string("false"));
    }

    @Test
    void listsTheFilesThatDependOnIt() throws Exception {
        // Dependents are given as //localhost followed by the vpath, not as plain vpaths.
        mvc.perform(post(files + "/getDependency").param("vPaths", logo).contentType(MediaType.APPLICATION_JSON).content("{}"))
            .andExpect(status().isOk())
            .andExpect(jsonPath("$[0].vpath").value(logo))
            .andExpect(jsonPath("$[0].dependents", contains("//localhost" + page)));
    }
}
