package com.hp.wcm.wcmservice.controller;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import com.hp.wcm.wcmservice.utils.VPathEncodeUtil;
import com.jayway.jsonpath.JsonPath;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.filesys.CSExtendedAttribute;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.livesite.file.impl.CsFileDal;
import com.melvaza.livesite.iw.servlet.LiveSiteContext;

/**
 * Data that the template, site publisher, html2template and content template tests need, made through the
 * service's endpoints; what no endpoint makes (legacy Site Publisher files, content items, the platform's
 * configuration files) is written as the platform would have left it.
 */
final class TemplateFixtures {

    /** The installed component that the tests place on templates. */
    static final String BASIC_CONTENT = VPathEncodeUtil.encode("Basic/Basic Content.component");
    /**
     * Workarea that component() writes definitions to and submits from. A path under it, encoded,
     * is a component id, in the same form as BASIC_CONTENT.
     */
    static final String COMPONENT_WORKAREA = "/iwadmin/main/livesite/component/WORKAREA/shared";
    static final String LEGACY_WORKAREA = "/iwadmin/main/livesite/template/WORKAREA/shared";
    /** The global project, which the platform's install makes. */
    static final String GLOBAL = System.getProperty("wcm.global.project", "Global");

    /**
     * Holds only static helpers and is never instantiated.
     */
    private TemplateFixtures() {
    }

    /**
     * Sends the JSON with no status check, so callers can assert an error status themselves.
     */
    static ResultActions send(MockMvc mvc, MockHttpServletRequestBuilder request, String json) throws Exception {
        return mvc.perform(request.contentType(MediaType.APPLICATION_JSON).content(json));
    }

    /** The body of a request that must succeed. */
    static String body(MockMvc mvc, MockHttpServletRequestBuilder request, String json) throws Exception {
        return send(mvc, request, json).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
    }

    /**
     * For requests without a body. Fails unless the answer is 200.
     */
    static String body(MockMvc mvc, MockHttpServletRequestBuilder request) throws Exception {
        return mvc.perform(request).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
    }

    static String workarea(String project) {
        return "/default/main/" + project + "/WORKAREA/default";
    }

    /** Creates a site in the project; gives its id. */
    static String site(MockMvc mvc, String project, String name, String pageType, String layout) throws Exception {
        // Values are pasted into the JSON unescaped, so name, page type and layout must hold no
        // quote or backslash.
        String site = body(mvc, post("/projects/" + project + "/sites/newSite"), "{\"name\":\"" + name
            + "\",\"description\":\"d\",\"server\":\"localhost\",\"domain\":\"example.com\",\"pageTypeId\":\""
            + pageType + "\",\"layoutId\":\"" + layout + "\"}");
        return JsonPath.read(site, "$.id");
    }

    static String templatesUrl(String project, String site) {
        return "/projects/" + project + "/sites/" + site + "/templates";
    }

    /** Creates a blank template; gives the created template's JSON. */
    static String blankTemplate(MockMvc mvc, String project, String site, String name) throws Exception {
        return body(mvc, post(templatesUrl(project, site) + "/newTemplate"), "{\"name\":\"" + name
            + "\",\"description\":\"first\",\"baseTemplateId\":\"blank\",\"pageTypeId\":\"default\",\"layoutId\":\"default\"}");
    }

    /** Adds the component (an encoded component branch path) in a new row at the index; gives the add's JSON. */
    static String addComponent(MockMvc mvc, String templateUrl, String component, int index) throws Exception {
        return body(mvc, post(templateUrl + "/component"), "{\"componentId\":\"" + component + "\",\"index\":" + index + "}");
    }

    /** The id of the layout element (row or column) that holds the component in the add's fragment. */
    static String holder(String addJson, String kind) {
        return holder(JsonPath.read(addJson, "$.updatedLayout"), JsonPath.read(addJson, "$.componentId"), kind);
    }

    /** The id of the nearest layout element of the kind (row or column) that holds the component in the layout. */
    static String holder(String layout, String componentId, String kind) {
        // parents() lists ancestors nearest first, so first() is the innermost row or column. If
        // the component is missing from the layout, or has no such ancestor, this ends in a
        // NullPointerException.
        return Jsoup.parse(layout).getElementById("iw_comp" + componentId).parents().select("div." + kind).first().id();
    }

    /** Submits the files (area relative paths) of the workarea to staging. */
    static void submit(MockMvc mvc, String workarea, String... files) throws Exception {
        StringBuilder list = new StringBuilder();
        for (String file : files) {
            // A comma goes before every file but the first, so ("a", "b") gives "a","b". Paths are
            // pasted unescaped.
            list.append(list.length() == 0 ? "" : ",").append('"').append(file).append('"');
        }
        body(mvc, post("/workflow/submit"), "{\"areavpath\":\"" + workarea + "\",\"files\":[" + list
            + "],\"comment\":\"test\",\"creator\":\"admin\",\"override\":true}");
    }

    /** Starts the registered job (the JSON that registering it gave) and waits until it ends; gives its last JSON. */
    static String runJob(MockMvc mvc, String registered) throws Exception {
        // Read as Object because the id is only concatenated into URLs, whatever JSON type it has.
        Object id = JsonPath.read(registered, "$.id");
        body(mvc, get("/jobs/" + id + "/start"));
        // Polls up to 100 times, 100 ms apart: about 10 s plus request time before giving up. Any
        // state other than REGISTERED or RUNNING counts as ended, a failed one included.
        for (int i = 0; i < 100; i++) {
            String job = body(mvc, get("/jobs/" + id));
            String state = JsonPath.read(job, "$.status");
            if (!"REGISTERED".equals(state) && !"RUNNING".equals(state)) {
                return job;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("job " + id + " did not end");
    }

    /** Writes a file into a workarea with the extended attributes given (name, value, ...). */
    static void write(String vpath, String text, String... attributes) throws Exception {
        // Writes as the user in wcm.user, or admin when that is unset.
        CSClient client = new CSClient(System.getProperty("wcm.user", "admin"), Locale.getDefault());
        CSSimpleFile file = CsFileDal.writeText(client, new CSVPath(vpath), text);
        // Attributes come in name, value pairs. The length is halved and rounded down, so a
        // trailing odd name is dropped: 3 strings give 1 attribute.
        CSExtendedAttribute[] eas = new CSExtendedAttribute[attributes.length / 2];
        for (int i = 0; i < eas.length; i++) {
            eas[i] = new CSExtendedAttribute(attributes[2 * i], attributes[2 * i + 1]);
        }
        // With no pairs the file's attributes are left as written.
        if (eas.length > 0) {
            file.setExtendedAttributes(eas);
        }
    }

    /** Publishes a component definition with one exposed datum per id to the component branch; gives its id. */
    static String component(MockMvc mvc, String name, String... datums) throws Exception {
        StringBuilder data = new StringBuilder();
        for (String datum : datums) {
            // Each id serves as ID, Name and value: "title" gives <Datum ID="title" Name="title"
            // ...>title</Datum>.
            data.append("<Datum ID=\"").append(datum).append("\" Name=\"").append(datum)
                .append("\" Type=\"String\" Exposed=\"true\">").append(datum).append("</Datum>");
        }
        String path = "Test/" + name + ".component";
        write(COMPONENT_WORKAREA + "/" + path, "<Component Name=\"" + name + "\" Category=\"Test\"><Data>" + data
            + "</Data><Stylesheets/></Component>");
        // Submitted right after writing, with override, so the definition also reaches staging.
        submit(mvc, COMPONENT_WORKAREA, path);
        return VPathEncodeUtil.encode(path);
    }

    /** The platform's configuration folder (templating.cfg): a folder of this test run (setting wcm.iw.config). */
    static synchronized Path iwConfig() throws IOException {
        // Synchronized and set only when absent, so every caller in the run shares one folder, and
        // a folder given to the run is kept.
        if (System.getProperty("wcm.iw.config") == null) {
            System.setProperty("wcm.iw.config", Files.createTempDirectory("wcm-config").toString());
        }
        return Paths.get(System.getProperty("wcm.iw.config"));
    }

    /** The site runtime's rendering config has the page type html5 with an embedded grid layout and a fixed one. */
    static synchronized void html5PageType() throws IOException {
        // Same rule as iwConfig: a temporary folder only when the run gives none.
        if (System.getProperty("livesite.config.dir") == null) {
            System.setProperty("livesite.config.dir", Files.createTempDirectory("livesite-config").toString());
        }
        Path file = Paths.get(LiveSiteContext.getConfigDir(), "rendering.xml");
        Files.createDirectories(file.getParent());
        String config = Files.exists(file) ? new String(Files.readAllBytes(file), StandardCharsets.UTF_8)
            : "<Rendering></Rendering>";
        // Adds the page type once, so repeated calls leave a single entry. The check is a plain
        // text match on this exact attribute spelling. A file with no </Rendering> is rewritten
        // unchanged.
        if (!config.contains("PageType ID=\"html5\"")) {
            config = config.replace("</Rendering>", "<PageType ID=\"html5\" Name=\"HTML5\">"
                + "<Layout ID=\"embedded-two\" Name=\"Two columns\" EmbeddedGrid=\"true\"/>"
                + "<Layout ID=\"fixed-one\" Name=\"Fixed\" EmbeddedGrid=\"false\"/></PageType></Rendering>");
            Files.write(file, config.getBytes(StandardCharsets.UTF_8));
        }
    }
}
