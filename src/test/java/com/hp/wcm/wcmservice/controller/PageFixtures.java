package com.hp.wcm.wcmservice.controller;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import com.hp.wcm.wcmservice.utils.VPathEncodeUtil;
import com.jayway.jsonpath.JsonPath;
import com.melvaza.livesite.iw.servlet.LiveSiteContext;

/** Pages, modules and forms that the page, module and component tests set up as a caller would. */
final class PageFixtures {

    /** The installed component that the page tests place. */
    static final String CONTENT = VPathEncodeUtil.encode("Basic/Basic Content.component");
    /**
     * Workarea of the global project, where imported modules are submitted.
     */
    static final String GLOBAL_WORKAREA = "/default/main/hp-estudio/WORKAREA/default";

    private PageFixtures() {
    }

    static MockHttpServletRequestBuilder json(MockHttpServletRequestBuilder request, String body) {
        return request.contentType(MediaType.APPLICATION_JSON).content(body);
    }

    static String body(MockMvc mvc, MockHttpServletRequestBuilder request) throws Exception {
        // Any status other than 200 fails the calling test here, before the body is read.
        return mvc.perform(request).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
    }

    /** Submits files of the workarea to its staging area through a submit job. */
    static void submit(MockMvc mvc, String workarea, String... files) throws Exception {
        // Values are joined into the JSON unescaped, so the workarea and file names must hold no
        // quote or backslash; files "a" and "b" give "files":["a","b"].
        body(mvc, json(post("/workflow/submit"), "{\"creator\":\"admin\",\"override\":true,\"areavpath\":\""
            + workarea + "\",\"files\":[\"" + String.join("\",\"", files) + "\"]}"));
    }

    /** A page of a site, made of a submitted template that holds one placeholder. */
    static final class TestPage {
        final String project;
        final String site;
        final String template;
        final String placeholder;
        final String name;
        final String id;

        TestPage(String project, String site, String template, String placeholder, String name, String id) {
            this.project = project;
            this.site = site;
            this.template = template;
            this.placeholder = placeholder;
            this.name = name;
            this.id = id;
        }

        String workarea() {
            return "/default/main/" + project + "/WORKAREA/default";
        }

        /** The site's pages URL. */
        String pages() {
            return "/projects/" + project + "/sites/" + site + "/pages/";
        }

        /** The page's URL. */
        String url() {
            return pages() + id;
        }

        String templates() {
            return "/projects/" + project + "/sites/" + site + "/templates/";
        }
    }

    /** Makes a site in the project and a template in it with one placeholder, submitted; gives the page maker. */
    static TestPage site(MockMvc mvc, String project, String site) throws Exception {
        body(mvc, json(post("/projects/" + project + "/sites/newSite"), "{\"name\":\"" + site
            + "\",\"description\":\"d\",\"server\":\"localhost\",\"domain\":\"example.com\"}"));
        String templates = "/projects/" + project + "/sites/" + site + "/templates/";
        body(mvc, json(post(templates + "newTemplate"), "{\"name\":\"t\",\"baseTemplateId\":\"blank\","
            + "\"layoutId\":\"embedded\",\"pageTypeId\":\"-ls-pt-lo-def-\"}"));
        // The placeholder is added at index 0 and its id is kept so tests can place components in
        // it.
        String placeholder = JsonPath.read(body(mvc, json(post(templates + "t/placeholder"), "{\"index\":0}")),
            "$.componentId");
        // Submitted after the placeholder is added, so the submitted template holds it.
        submit(mvc, "/default/main/" + project + "/WORKAREA/default", "sites/" + site + "/templates/t.template");
        // Name and id stay null until page() fills them, so url() is only meaningful on a page.
        return new TestPage(project, site, "t", placeholder, null, null);
    }

    /** Makes a page of the site's template. */
    static TestPage page(MockMvc mvc, TestPage site, String name, String extraJson) throws Exception {
        // extraJson goes after the description, so it must be empty or start with a comma, e.g.
        // ",\"title\":\"x\"".
        String page = body(mvc, json(post(site.pages() + "newPage"), "{\"name\":\"" + name
            + "\",\"baseTemplateId\":\"t\",\"description\":\"first\"" + extraJson + "}"));
        return new TestPage(site.project, site.site, site.template, site.placeholder, name,
            JsonPath.read(page, "$.id"));
    }

    /** Adds the basic content component at the top of the page; gives its id. */
    static String addComponent(MockMvc mvc, TestPage page) throws Exception {
        // Index 0 puts the component first on the page.
        return JsonPath.read(body(mvc, json(post(page.url() + "/component"), "{\"componentId\":\"" + CONTENT
            + "\",\"index\":0}")), "$.componentId");
    }

    /** A module archive: its page (with the server-side variable section) and its config. */
    static byte[] moduleArchive(String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("index.html"));
            // The text goes into the div unescaped; the markers wrap the server-side variable
            // section inside the script.
            zip.write(("<html><head><title>m</title></head><body>\n<div>" + text + "</div>\n<script>/* "
                + "__BEGIN_SERVERSIDE_VARIABLE_SECTION__ */ var a; /* __END_SERVERSIDE_VARIABLE_SECTION__ */</script>"
                + "\n</body></html>").getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("iw_module_config.json"));
            zip.write("{\"states\":{\"home\":\"/home\"}}".getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    /** Imports (or, with a module id, updates) a module archive in the global project; gives the response. */
    static String importModule(MockMvc mvc, String moduleId, String folder, String fileName, byte[] archive)
        throws Exception {
        // A null module id imports; any other id updates that module. The size sent is the
        // archive's byte length.
        return body(mvc, multipart(moduleId == null ? "/global/modules/import" : "/global/modules/update/" + moduleId)
            .file(new MockMultipartFile("file", fileName, "application/zip", archive)).param("path", folder)
            .param("fileName", fileName).param("fileSize", String.valueOf(archive.length)));
    }

    /** Imports a module into its own folder and submits it with its files; gives its id. */
    static String submittedModule(MockMvc mvc, String name) throws Exception {
        importModule(mvc, null, "/" + name, name + ".zip", moduleArchive(name));
        String path = "iwov-resources/modules/" + name + "/" + name + ".module";
        // The module and its files are submitted together; name "m" gives
        // "iwov-resources/modules/m/m.module" and "iwov-resources/modules/m/m_iwmodfiles_1".
        submit(mvc, GLOBAL_WORKAREA, path, path.replace(".module", "_iwmodfiles_1"));
        // The encoded path serves as the module id.
        return VPathEncodeUtil.encode(path);
    }

    /** Creates a form in the project's forms folder and submits it; gives its id. */
    static String submittedForm(MockMvc mvc, String project, String name) throws Exception {
        body(mvc, post("/projects/" + project + "/euforms/createEUForm").param("formName", name).param("folderPath", "")
            .param("localizableFields", "{}").param("formData", "{\"name\":\"" + name + "\",\"rootContainer\":"
                + "{\"ecenabled\":false,\"additionalAttribute\":\"\",\"name\":\"" + name + "\",\"action\":\"/send\"}}"));
        String path = "iwov-resources/forms/" + name + "/" + name + ".form";
        submit(mvc, "/default/main/" + project + "/WORKAREA/default", path);
        return VPathEncodeUtil.encode(path);
    }

    /** The site runtime's config maps images to the basic image component, as its install configures it. */
    static void mapImagesToBasicImage() throws IOException {
        // Set only when unset, so a directory given to the run is kept and later calls reuse the
        // first temporary one.
        if (System.getProperty("livesite.config.dir") == null) {
            System.setProperty("livesite.config.dir", Files.createTempDirectory("livesite-config").toString());
        }
        Path file = Paths.get(LiveSiteContext.getConfigDir(), "rendering.xml");
        Files.createDirectories(file.getParent());
        // A missing file starts from an empty root, so the mapping below still gets a closing tag
        // to go before.
        String config = Files.exists(file) ? new String(Files.readAllBytes(file), StandardCharsets.UTF_8)
            : "<Rendering></Rendering>";
        // Added only once, so calling this again leaves the file as it is; a file without
        // "</Rendering>" is written back unchanged.
        if (!config.contains("AssetType=\"image\"")) {
            config = config.replace("</Rendering>", "<ComponentMapping AssetType=\"image\" "
                + "VPath=\"Basic/Basic Image.component\" SourceDatum=\"image\"><Datum ID=\"alt\">picture</Datum>"
                + "</ComponentMapping></Rendering>");
            Files.write(file, config.getBytes(StandardCharsets.UTF_8));
        }
    }
}
