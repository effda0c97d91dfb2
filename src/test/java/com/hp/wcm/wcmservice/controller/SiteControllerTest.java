/*
 * Exercises the site endpoints under /projects/<project>/sites, with a new project and a new site
 * (locale en_US) created by SiteFixtures before each test. Requests that carry a JSON body go
 * through json(), which sets the content type and the body. The tests cover listing and search,
 * reading and updating properties, master and child sites with their locales, changes to the start
 * and error page, name and server checks, page types, the folder tree, deleting and restoring,
 * segments, runtime controller checks and CSV export. Refusals are checked by their error keys,
 * and an unsupported export format surfaces as a thrown ServletException.
 */
package com.hp.wcm.wcmservice.controller;

import static com.hp.wcm.wcmservice.controller.SiteFixtures.createPage;
import static com.hp.wcm.wcmservice.controller.SiteFixtures.createSite;
import static com.hp.wcm.wcmservice.controller.SiteFixtures.submit;
import static com.hp.wcm.wcmservice.controller.SiteFixtures.workarea;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasItem;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import com.hp.wcm.wcmservice.utils.VPathEncodeUtil;
import com.melvaza.cssdk.common.CSClient;

class SiteControllerTest extends WebAppTest {

    private String project;
    private String site;

    @BeforeEach
    void createProjectAndSite() throws Exception {
        project = createProject();
        site = uniqueName("site");
        // The site gets locale en_US, which the listing, master-sites and CSV checks below expect.
        createSite(mvc, project, site, ",\"locale\":\"en_US\"");
    }

    private String sites() {
        return "/projects/" + project + "/sites";
    }

    /**
     * Sets the JSON content type and body on the builder and performs the request without checking
     * the result.
     */
    private ResultActions json(MockHttpServletRequestBuilder request, String body) throws Exception {
        return mvc.perform(request.contentType(MediaType.APPLICATION_JSON).content(body));
    }

    @Test
    void createSiteListsTheSiteAsAnEstudioSite() throws Exception {
        // An empty filter lists every site, and the fresh project holds only this one, so the
        // total is 1.
        json(post(sites()), "{}").andExpect(status().isOk()).andExpect(jsonPath("$.totalCount").value(1))
            .andExpect(jsonPath("$.items[0].id").value(site)).andExpect(jsonPath("$.items[0].type").value("estudio_site"))
            .andExpect(jsonPath("$.items[0].locale").value("en_US"))
            .andExpect(jsonPath("$.items[0].domain").value("example.com"));
    }

    @Test
    void createSiteRefusesANameInUse() throws Exception {
        // Creating a site with a name already in the project is refused with the Exists key.
        json(post(sites() + "/newSite"), "{\"name\":\"" + site + "\"}").andExpect(status().isInternalServerError())
            .andExpect(jsonPath("$.messages[0]").value("Service.Sites.Exists.Error"));
    }

    @Test
    void getSitesFindsThePageOfAPageUrl() throws Exception {
        // Folder "" places the page home.page at the site root.
        createPage(mvc, project, site, "", "home");
        json(post(sites()), "{\"mode\":\"SEARCH\",\"query\":\"http://localhost/" + site + "/home.page\"}")
            .andExpect(status().isOk()).andExpect(jsonPath("$.items[0].name").value("home.page"))
            .andExpect(jsonPath("$.items[0].siteId").value(site));
    }

    @Test
    void getSiteByIdAnswersTheSite() throws Exception {
        // Description "d" and the default.site path come from the site fixture.
        mvc.perform(get(sites() + "/" + site)).andExpect(status().isOk()).andExpect(jsonPath("$.name").value(site))
            .andExpect(jsonPath("$.description").value("d"))
            .andExpect(jsonPath("$.workareaRelativePath").value("sites/" + site + "/default.site"));
    }

    @Test
    void childSitesAreNotMastersAndUseUpTheirLocales() throws Exception {
        // Allows fr_FR and de_DE as locales under the master locale en_US.
        mvc.perform(post("/projects/" + project + "/savelocales/masterlocale/en_US").contentType(MediaType.APPLICATION_JSON)
            .content("[\"fr_FR\",\"de_DE\"]")).andExpect(status().isOk());
        String child = uniqueName("child");
        // The child names the site as its master and takes fr_FR.
        createSite(mvc, project, child, ",\"masterSiteId\":\"" + site + "\",\"locale\":\"fr_FR\"");

        // fr_FR is taken by the child, so de_DE is the only locale left.
        mvc.perform(get(sites() + "/" + site + "/unused-locales")).andExpect(status().isOk())
            .andExpect(jsonPath("$[*].id").value(containsInAnyOrder("de_DE")));
        // The child is not a master site, so only the original site is listed.
        mvc.perform(get(sites() + "/master-sites")).andExpect(status().isOk())
            .andExpect(jsonPath("$[*].id").value(containsInAnyOrder(site)));
        mvc.perform(get(sites() + "/" + site + "/master-details")).andExpect(jsonPath("$.id").value(site));
        // A child has no master details of its own, so the body is empty.
        mvc.perform(get(sites() + "/" + child + "/master-details")).andExpect(status().isOk())
            .andExpect(content().string(""));
    }

    @Test
    void getSitePropertiesAnswersTheStoredSettings() throws Exception {
        mvc.perform(get(sites() + "/" + site + "/site-properties")).andExpect(status().isOk())
            .andExpect(jsonPath("$.name").value(site)).andExpect(jsonPath("$.description").value("d"))
            .andExpect(jsonPath("$.serverName").value("http://localhost"))
            .andExpect(jsonPath("$.domain").value("example.com")).andExpect(jsonPath("$.isPNEnabled").value(false));
    }

    @Test
    void updateSitePropertiesStoresTheSettings() throws Exception {
        // Update takes the properties as JSON, and the read below shows that they were stored.
        json(post(sites() + "/" + site + "/update-properties"),
            "{\"name\":\"" + site + "\",\"description\":\"new\",\"serverName\":\"www\",\"domain\":\"example.org\","
                + "\"isPNEnabled\":true}").andExpect(status().isOk());
        mvc.perform(get(sites() + "/" + site + "/site-properties")).andExpect(jsonPath("$.description").value("new"))
            .andExpect(jsonPath("$.domain").value("example.org")).andExpect(jsonPath("$.isPNEnabled").value(true));
    }

    @Test
    void updateSitePropertiesKeepsTheLocale() throws Exception {
        // The body leaves out the locale, yet the stored en_US remains.
        json(post(sites() + "/" + site + "/update-properties"), "{\"name\":\"" + site + "\",\"description\":\"new\"}")
            .andExpect(status().isOk());
        mvc.perform(get(sites() + "/master-sites")).andExpect(jsonPath("$[*].id").value(contains(site)))
            .andExpect(jsonPath("$[0].locale").value("en_US"));
    }

    @Test
    void theInstallMakesTheGlobalSite() throws Exception {
        // globalsite lives in the TemplateFixtures.GLOBAL project, not in this test's project.
        mvc.perform(get("/projects/" + TemplateFixtures.GLOBAL + "/sites/globalsite")).andExpect(status().isOk())
            .andExpect(jsonPath("$.id").value("globalsite")).andExpect(jsonPath("$.type").value("estudio_site"))
            .andExpect(jsonPath("$.workareaRelativePath").value("sites/globalsite/default.site"));
    }

    @Test
    void setStartPageMakesThePageTheHomePage() throws Exception {
        // Creates home in folder news; the start page is then named by folder and name with no
        // extension, as "news/home".
        String page = createPage(mvc, project, site, "news", "home");
        // A new site has no start page id.
        mvc.perform(get(sites() + "/" + site + "/site-homepageid")).andExpect(jsonPath("$.startPageId").doesNotExist());
        // Setting the start page takes the encoded page id and answers the site with the new start
        // page.
        mvc.perform(post(sites() + "/" + site + "/update-startPage").param("startPageId", page))
            .andExpect(status().isOk()).andExpect(jsonPath("$.startPage").value("news/home"));
        mvc.perform(get(sites() + "/" + site + "/site-homepageid")).andExpect(status().isOk())
            .andExpect(jsonPath("$.startPage").value("news/home")).andExpect(jsonPath("$.startPageId").value(page));
        // An encoded path to a page that does not exist is refused with the StartPage key.
        mvc.perform(post(sites() + "/" + site + "/update-startPage")
            .param("startPageId", VPathEncodeUtil.encode("sites/" + site + "/nosuch.page")))
            .andExpect(status().isInternalServerError())
            .andExpect(jsonPath("$.messages[0]").value("Service.Sites.StartPage.Invalid.Error"));
    }

    @Test
    void setErrorOrStartPageRenamesThePageInItsFolder() throws Exception {
        String page = createPage(mvc, project, site, "news", "home");
        // Its result is not checked; it only makes news/home the start page before the rename.
        mvc.perform(post(sites() + "/" + site + "/update-startPage").param("startPageId", page));
        json(post(sites() + "/" + site + "/update-properties"),
            "{\"name\":\"" + site + "\",\"startPage\":\"news/home\",\"errorPage\":\"oops\"}").andExpect(status().isOk());

        // With both flags, the start page becomes news/index, the renamed page in the same folder,
        // while the error page stays "oops".
        mvc.perform(post(sites() + "/" + site + "/set-startOrErrorPage").param("newName", "index")
            .param("startPage", "true").param("errorPage", "true")).andExpect(status().isOk())
            .andExpect(jsonPath("$.startPage").value("news/index")).andExpect(jsonPath("$.errorPage").value("oops"));
        // With only errorPage set, the error page becomes "missing" and the start page is left as
        // it was.
        mvc.perform(post(sites() + "/" + site + "/set-startOrErrorPage").param("newName", "missing")
            .param("startPage", "false").param("errorPage", "true"));
        mvc.perform(get(sites() + "/" + site + "/site-properties")).andExpect(jsonPath("$.startPage").value("news/index"))
            .andExpect(jsonPath("$.errorPage").value("missing"));
        // the start page now names a page that is not there
        mvc.perform(get(sites() + "/" + site + "/site-homepageid")).andExpect(status().isInternalServerError());
    }

    @Test
    void validateFormFindsNamesAndServersInUse() throws Exception {
        String free = uniqueName("free");
        // The site's own name is reported as taken.
        mvc.perform(get(sites() + "/validate-form").param("type", "sitename").param("value", site))
            .andExpect(jsonPath("$.unique").value(false));
        mvc.perform(get(sites() + "/validate-form").param("type", "sitename").param("value", free))
            .andExpect(jsonPath("$.unique").value(true));
        mvc.perform(get(sites() + "/validate-form").param("type", "serveraddress").param("value", "https://LOCALHOST"))
            .andExpect(jsonPath("$.unique").value(false));
        // An unknown check type answers unique for any value.
        mvc.perform(get(sites() + "/validate-form").param("type", "other").param("value", site))
            .andExpect(jsonPath("$.unique").value(true));
    }

    @Test
    void getAllowedPageTypesKeepsTheEmbeddedGridLayouts() throws Exception {
        // Installs the page types before the request; one type, pt-grid, is expected, with one
        // embedded grid layout.
        SiteFixtures.installPageTypes();
        // The layout keeps its framework name and the path of the framework's CSS file.
        mvc.perform(get(sites() + "/allowed-page-types")).andExpect(status().isOk())
            .andExpect(jsonPath("$[*].id").value(containsInAnyOrder("pt-grid")))
            .andExpect(jsonPath("$[0].layouts[*].id").value(containsInAnyOrder("embedded-12")))
            .andExpect(jsonPath("$[0].layouts[0].frameWorkName").value("fw"))
            .andExpect(jsonPath("$[0].layouts[0].frameWorkPath[0]").value("grid/fw.css"));
    }

    @Test
    void getSiteFoldersAnswersTheFolderTreeWithoutTemplates() throws Exception {
        // A page in news/2024 makes two folder levels below the root.
        createPage(mvc, project, site, "news/2024", "story");
        // Folder ids are paths from the site root: "/" at the top, then /news, then /news/2024.
        mvc.perform(get(sites() + "/" + site + "/folders")).andExpect(status().isOk())
            .andExpect(jsonPath("$.id").value("/")).andExpect(jsonPath("$.children[*].id").value(containsInAnyOrder("/news")))
            .andExpect(jsonPath("$.children[0].children[0].id").value("/news/2024"));
        // An unknown site gives the folder retrieval key.
        mvc.perform(get(sites() + "/nosuch/folders")).andExpect(status().isInternalServerError())
            .andExpect(jsonPath("$.messages[0]").value("Service.Sites.Folder.Retrieval.Error"));
    }

    @Test
    void getApplicationTypesOffersJava() throws Exception {
        mvc.perform(get(sites() + "/application-types")).andExpect(status().isOk())
            .andExpect(jsonPath("$").value(hasItem("java")));
    }

    @Test
    void restoreDeletedSitesBringsTheSubmittedSiteBack() throws Exception {
        // The site file is submitted first so a staged copy exists before the site folder is
        // deleted.
        submit(mvc, project, "sites/" + site + "/default.site");
        // Deletes the whole site folder by its full workarea vpath.
        json(post("/projects/" + project + "/files/delete"), "[\"" + workarea(project) + "/sites/" + site + "\"]")
            .andExpect(status().isOk());
        // The deleted site is now listed only with deleted=true.
        json(post(sites()), "{\"deleted\":true}").andExpect(jsonPath("$.items[*].id").value(containsInAnyOrder(site)));

        // A client for a freshly named user, passed as the iw.csclient request attribute, stands
        // for the caller of that request.
        CSClient visitor = new CSClient(uniqueName("visitor"), Locale.getDefault());
        // That user may not restore, so the request is forbidden.
        json(post(sites() + "/restore").requestAttr("iw.csclient", visitor), "[\"" + site + "\"]")
            .andExpect(status().isForbidden());
        // The default user restores the site, and the result reports the status "updated".
        json(post(sites() + "/restore"), "[\"" + site + "\"]").andExpect(status().isOk())
            .andExpect(jsonPath("$[0].statusMessage").value("updated"));
        // After the restore the site is live again, and the deleted list is empty.
        json(post(sites()), "{}").andExpect(jsonPath("$.items[*].id").value(containsInAnyOrder(site)));
        json(post(sites()), "{\"deleted\":true}").andExpect(jsonPath("$.totalCount").value(0));
    }

    @Test
    void getEnabledSegmentsListsTheSegmentsSwitchedOn() throws Exception {
        String segment = "iwov-resources/segments/" + uniqueName("seg") + ".segment";
        // Saving a segment rule with editMode create does not by itself enable it for any site.
        mvc.perform(post("/projects/" + project + "/site/rule/save").param("vpath", workarea(project) + "/" + segment)
            .param("editMode", "create")
            .param("json", "{\"conditions\":{\"attribute\":\"age\",\"operator\":\">\",\"value\":30},\"actions\":[]}")).andExpect(status().isOk());
        // Before the segment is linked to the site, the site has no enabled segments.
        mvc.perform(get(sites() + "/" + site + "/enabledSegments")).andExpect(jsonPath("$.length()").value(0));

        // Marks the segment as selected for this site.
        mvc.perform(post("/projects/" + project + "/segments/saveSegmentSites").param("vpath", workarea(project) + "/" + segment)
            .param("json", "{\"segmentSites\":[{\"siteId\":\"" + site + "\",\"selected\":true}]}")).andExpect(status().isOk());
        // The site now has exactly one segment, and it is enabled.
        mvc.perform(get(sites() + "/" + site + "/enabledSegments")).andExpect(status().isOk())
            .andExpect(jsonPath("$[0].isEnabled").value(true)).andExpect(jsonPath("$.length()").value(1));
    }

    /** A site runtime controller, as a site's pre or post controller names one. */
    public static class RuntimeControllerSample {
        /**
         * Takes a request and a response and returns String, which validation accepts.
         */
        public String forward(HttpServletRequest request, HttpServletResponse response) {
            return null;
        }

        /**
         * Same parameters but a void result, which validation reports as an invalid return type.
         */
        public void noResult(HttpServletRequest request, HttpServletResponse response) {
        }
    }

    @Test
    void validateControllerChecksTheClassAndTheControllerMethod() throws Exception {
        // The nested class is public and static, so it can be named and loaded by its binary name,
        // Outer$Inner.
        String sample = RuntimeControllerSample.class.getName();
        mvc.perform(get(sites() + "/validate-controller").param("className", sample).param("methodName", "forward"))
            .andExpect(status().isOk()).andExpect(jsonPath("$.valid").value(true));
        // Without a methodName only the class is checked, and it is valid.
        mvc.perform(get(sites() + "/validate-controller").param("className", sample))
            .andExpect(jsonPath("$.valid").value(true));
        mvc.perform(get(sites() + "/validate-controller").param("className", sample).param("methodName", "noResult"))
            .andExpect(jsonPath("$.valid").value(false))
            .andExpect(jsonPath("$.message").value("common.properties.controllers.invalidReturnType"));
        // toString exists on every class but takes no request and response, and it is reported as
        // not found.
        mvc.perform(get(sites() + "/validate-controller").param("className", sample).param("methodName", "toString"))
            .andExpect(jsonPath("$.message").value("common.properties.controllers.methodNotFound"));
        // A class name that cannot be loaded gives the objectNotFound key.
        mvc.perform(get(sites() + "/validate-controller").param("className", "no.such.Controller"))
            .andExpect(jsonPath("$.message").value("common.properties.controllers.objectNotFound"));
    }

    @Test
    void exportWritesTheSitesAsCsv() throws Exception {
        String vpath = workarea(project) + "/sites/" + site + "/default.site";
        // The CSV row comes after a header line and starts with the site's name, locale and
        // "admin".
        json(post(sites() + "/export/csv"), "[\"" + vpath + "\"]").andExpect(status().isOk())
            .andExpect(content().string(containsString("\n" + site + ",en_US,admin,")));
        // An unsupported format leaves perform as a ServletException whose cause carries the error
        // key.
        ServletException refused = assertThrows(ServletException.class,
            () -> json(post(sites() + "/export/pdf"), "[\"" + vpath + "\"]"));
        assertEquals("Service.Export.Format.Unsupported.Error", refused.getCause().getMessage());
    }
}
