/*
 * Drives the hybrid-app REST endpoints through MockMvc against one project and one site, "shop",
 * that every test in the class shares. The apps() helper creates the project, the site and its
 * start page on first use and caches project and page in static fields. create, upload, packages
 * and appJson all build on that URL, so a test that reads project directly must call one of them
 * first. Before any test runs, a @BeforeAll step points the packager URL property at a temporary
 * folder. The tests cover creation, listing, name checks, package upload and restore, secure
 * files, generation, CSV export and the error keys of refused requests.
 */
package com.hp.wcm.wcmservice.controller;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.startsWith;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.hp.wcm.wcmservice.utils.VPathEncodeUtil;
import com.jayway.jsonpath.JsonPath;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.ResultActions;

/** Apps of the site "shop" (start page "home") of one project; the app packager keeps its files in a folder. */
class AppControllerTest extends WebAppTest {

    /**
     * Shared by every test in the class and set only by the first apps() call, so it is null until
     * one of the helpers has run.
     */
    private static String project;
    /**
     * Encoded id of the start page that the page fixture returns; appJson sends it as startPageId,
     * so it must be set before any app body is built.
     */
    private static String page;

    /**
     * Runs once, before the shared project exists, so the packager location is in place for every
     * test, including the generate tests.
     */
    @BeforeAll
    static void packager() throws Exception {
        Path folder = Files.createTempDirectory("packager");
        // Builds the nested Android base-client directory inside the packager folder;
        // createDirectories also makes the missing parents.
        Files.createDirectories(folder.resolve("baseclients/android/teamsite-android/16.4.0"));
        System.setProperty("wcm.hybridapps.packager.url", folder.toUri().toString());
    }

    /**
     * Returns the apps URL of site shop and builds the project, site and start page only on the
     * first call; later calls just rebuild the URL from the cached project.
     */
    private String apps() throws Exception {
        // The fixtures are made once per class run, so tests share one site and take app names
        // from uniqueName to keep them from clashing.
        if (project == null) {
            project = createProject();
            mvc.perform(post("/projects/" + project + "/sites/newSite").contentType(MediaType.APPLICATION_JSON)
                .content("{\"name\":\"shop\",\"description\":\"d\",\"server\":\"localhost\",\"domain\":\"shop.example.com\","
                    + "\"directory\":\"shop\",\"startPage\":\"home\"}")).andExpect(status().isOk());
            // The page is created after the site because it sits under site shop, and it becomes
            // the value appJson sends as startPageId.
            page = AppFixtures.createPage(mvc, project, "shop", "home");
        }
        return "/projects/" + project + "/sites/shop/apps";
    }

    /**
     * Builds the app body by string concatenation, splicing extra in before the closing brace, so
     * extra must be empty or begin with a comma; e.g. extra ",\"parameters\":{\"theme\":\"dark\"}"
     * ends the body with ...\"startPageId\":\"<page>\",\"parameters\":{\"theme\":\"dark\"}}.
     */
    private String appJson(String app, String extra) {
        return "{\"name\":\"" + app + "\",\"createFromExternalUrl\":false,\"siteId\":\"shop\",\"pnEnabled\":false,"
            + "\"startPageId\":\"" + page + "\"" + extra + "}";
    }

    /**
     * Returns the ResultActions without checking them, so each caller chooses the status it
     * expects; the duplicate test below relies on this to see a 500 with an error key.
     */
    private ResultActions create(String app) throws Exception {
        // apps() runs before appJson is built, so on the first call page is already set when the
        // body reads it.
        String apps = apps();
        return mvc.perform(post(apps).contentType(MediaType.APPLICATION_JSON).content(appJson(app, "")));
    }

    /**
     * Sends a three-byte part under the form field "file"; the tests below expect the stored
     * package to be named after the app plus the extension of fileName.
     */
    private ResultActions upload(String app, String fileName) throws Exception {
        return mvc.perform(multipart(apps() + "/" + app + "/file")
            .file(new MockMultipartFile("file", fileName, "application/octet-stream", new byte[] { 1, 2, 3 })));
    }

    /**
     * deleted=true lists packages that were removed from the workarea, and false lists the live
     * ones.
     */
    private ResultActions packages(String app, boolean deleted) throws Exception {
        return mvc.perform(get(apps() + "/" + app + "/packages").param("deleted", String.valueOf(deleted)));
    }

    @Test
    void createdAppIsReadBack() throws Exception {
        String app = uniqueName("Shop App ");
        // The app is stored as default.app in a folder named after the app, under the site's apps
        // folder.
        create(app).andExpect(status().isOk()).andExpect(jsonPath("$.name").value(app))
            .andExpect(jsonPath("$.workareaRelativePath").value("sites/shop/apps/" + app + "/default.app"));
        // Reading the app back gives the site id and the start page by name ("home"), not the
        // encoded page id that was sent.
        mvc.perform(get(apps() + "/" + app)).andExpect(status().isOk()).andExpect(jsonPath("$.siteId").value("shop"))
            .andExpect(jsonPath("$.startPage").value("home"));
    }

    @Test
    void appOfAnExternalUrlGetsAPlaceholderSite() throws Exception {
        String app = uniqueName("Web");
        String validate = apps() + "/validate-form";
        // With createFromExternalUrl the body names the app itself as siteId and sends no
        // startPageId, and the app ends up under site ESAPP-<app> rather than under shop.
        mvc.perform(post(apps()).contentType(MediaType.APPLICATION_JSON).content("{\"name\":\"" + app + "\","
            + "\"createFromExternalUrl\":true,\"externalURL\":\"http://www.example.org/\",\"siteId\":\"" + app + "\","
            + "\"pnEnabled\":false}")).andExpect(status().isOk())
            .andExpect(jsonPath("$.workareaRelativePath").value("sites/ESAPP-" + app + "/apps/" + app + "/default.app"));
        // The name check with isFromExternal=true finds the app just created, so the name is no
        // longer unique.
        mvc.perform(get(validate).param("type", "APPNAME").param("value", app).param("isFromExternal", "true"))
            .andExpect(jsonPath("$.unique").value(false));
    }

    @Test
    void appsOfTheProjectAreListed() throws Exception {
        String app = uniqueName("Listed");
        // create runs first, which also sets the static project that the project-wide URL below
        // reads.
        create(app);
        // Lists apps across the whole project, recursively and up to 100 items, and checks that
        // the new app is among them.
        mvc.perform(post("/projects/" + project + "/apps").contentType(MediaType.APPLICATION_JSON)
            .content("{\"recursive\":true,\"limit\":100}")).andExpect(status().isOk())
            .andExpect(jsonPath("$.items[*].name", hasItem(app)));
    }

    @Test
    void appNameIsUniqueUntilTheAppExists() throws Exception {
        String app = uniqueName("Unique");
        String validate = apps() + "/validate-form";
        // Before the app exists the name is free.
        mvc.perform(get(validate).param("type", "APPNAME").param("value", app).param("isFromExternal", "false"))
            .andExpect(status().isOk()).andExpect(jsonPath("$.unique").value(true));
        create(app);
        // The same check after creation reports the name as taken.
        mvc.perform(get(validate).param("type", "APPNAME").param("value", app).param("isFromExternal", "false"))
            .andExpect(jsonPath("$.unique").value(false));
    }

    @Test
    void updatedPropertiesAreReadBack() throws Exception {
        String app = uniqueName("Updated");
        create(app);
        // Update takes the full app body plus a parameters map; the response still gives the start
        // page by name.
        mvc.perform(post(apps() + "/" + app + "/update-properties").contentType(MediaType.APPLICATION_JSON)
            .content(appJson(app, ",\"parameters\":{\"theme\":\"dark\"}"))).andExpect(status().isOk())
            .andExpect(jsonPath("$.startPage").value("home"));
        // The stored parameter comes back as a nested field of the app.
        mvc.perform(get(apps() + "/" + app)).andExpect(jsonPath("$.parameters.theme").value("dark"));
    }

    @Test
    void uploadedPackageIsNamedAfterTheApp() throws Exception {
        String app = uniqueName("Uploaded");
        create(app);
        // The upload is sent as build.apk, yet the listing must show <app>.apk.
        upload(app, "build.apk").andExpect(status().isOk()).andExpect(jsonPath("$.status").value("SUCCESS"));
        packages(app, false).andExpect(jsonPath("$.items[*].name", hasItem(app + ".apk")));
    }

    @Test
    void packagesPointAtTheSiteStartPage() throws Exception {
        String app = uniqueName("Packaged");
        create(app);
        // An .ipa upload is sent together with bundleId and bundleVersion form fields.
        mvc.perform(multipart(apps() + "/" + app + "/file")
            .file(new MockMultipartFile("file", "build.ipa", "application/octet-stream", new byte[] { 1 }))
            .param("bundleId", "com.example.shop").param("bundleVersion", "1.0")).andExpect(status().isOk());
        packages(app, false).andExpect(status().isOk()).andExpect(jsonPath("$.totalCount").value(1))
            .andExpect(jsonPath("$.items[0].startPage").value("http://localhost/shop/home"));
    }

    @Test
    void deletedPackageIsRestoredFromStaging() throws Exception {
        String app = uniqueName("Restored");
        create(app);
        upload(app, "build.apk");
        // Path of the package relative to the workarea; the delete call below prefixes it with the
        // workarea vpath.
        String file = "sites/shop/apps/" + app + "/" + app + ".apk";
        String workarea = "/default/main/" + project + "/WORKAREA/default";
        // Submitting as admin with override puts a staged copy of the package in place before it
        // is deleted from the workarea.
        mvc.perform(post("/workflow/submit").contentType(MediaType.APPLICATION_JSON).content("{\"creator\":\"admin\","
            + "\"override\":true,\"areavpath\":\"" + workarea + "\",\"files\":[\"" + file + "\"]}")).andExpect(status().isOk());
        // Delete takes full vpaths, i.e. workarea plus the relative file path.
        mvc.perform(post("/projects/" + project + "/files/delete").contentType(MediaType.APPLICATION_JSON)
            .content("[\"" + workarea + "/" + file + "\"]")).andExpect(status().isOk());
        // Once deleted, the package is listed only when deleted=true.
        packages(app, true).andExpect(jsonPath("$.items[*].name", hasItem(app + ".apk")));
        // Restore takes encoded area-relative paths and answers, for each one, its path and the
        // status "updated".
        mvc.perform(post(apps() + "/" + app + "/packages/restore").contentType(MediaType.APPLICATION_JSON)
            .content("[\"" + VPathEncodeUtil.encode(file) + "\"]")).andExpect(status().isOk())
            .andExpect(jsonPath("$[0].areaRelativePath").value(file)).andExpect(jsonPath("$[0].statusMessage").value("updated"));
        // After the restore the package is listed among the live ones again.
        packages(app, false).andExpect(jsonPath("$.items[*].name", hasItem(app + ".apk")));
    }

    @Test
    void secureFileIsKeptUnderANewUid() throws Exception {
        MockHttpSession session = new MockHttpSession();
        // The upload answers with the uid of the new storage folder as its first message; the
        // session is passed so the file can be found under its id.
        String uid = JsonPath.read(mvc.perform(multipart("/projects/" + createProject() + "/uploadSecureFile")
            .file(new MockMultipartFile("file", "release.jks", "application/octet-stream", new byte[] { 1 })).session(session))
            .andExpect(status().isOk()).andExpect(jsonPath("$.status").value("SUCCESS")).andReturn().getResponse()
            .getContentAsString(), "$.messages[0]");
        // The file sits at <getIWHome()>/tmp/HybridApps/<session id>/<uid>/release.jks, which ties
        // it both to the session and to the uid.
        assertTrue(Files.isRegularFile(Path.of(com.melvaza.serverutils100.InstalledLocations.getIWHome(), "tmp/HybridApps",
            session.getId(), uid, "release.jks")));
    }

    @Test
    void generatedPackageLandsInTheApp() throws Exception {
        String app = uniqueName("Generated");
        create(app);
        // Uploading icon.png gives the app an image named <app>.png, which the settings below name
        // for the icon and splash paths.
        upload(app, "icon.png");
        MockHttpSession session = new MockHttpSession();
        // The same session is used for the upload and for both generate calls, and its uid goes
        // into privateTempFilesUid.
        String uid = JsonPath.read(mvc.perform(multipart("/projects/" + project + "/uploadSecureFile")
            .file(new MockMultipartFile("file", "release.jks", "application/octet-stream", new byte[] { 1 })).session(session))
            .andReturn().getResponse().getContentAsString(), "$.messages[0]");
        String image = "sites/shop/apps/" + app + "/" + app + ".png";
        // Android-only settings: iosConfig is null, so only an Android build is asked for; the iOS
        // variant below just replaces that null.
        String settings = ",\"externalURL\":\"http://shop.example.com\",\"privateTempFilesUid\":\"" + uid + "\","
            + "\"iosConfig\":null,\"androidConfig\":{\"name\":\"Shop\",\"certificateAlias\":\"key\","
            + "\"certificatePassphrase\":\"cGFzcw==\",\"keyStorePassword\":\"cGFzcw==\",\"applicationIconPath\":\"" + image
            + "\",\"splashImageFgPath\":\"" + image + "\",\"splashImageBgPath\":\"" + image + "\"}";
        // A generate that fails before packaging (iOS without its files) leaves the secure files to the next one.
        assertThrows(Exception.class, () -> mvc.perform(post(apps() + "/" + app + "/generate").session(session)
            .contentType(MediaType.APPLICATION_JSON).content(appJson(app, settings.replace("\"iosConfig\":null",
                "\"iosConfig\":{\"appId\":\"a\",\"signingIdentityName\":\"s\",\"groupName\":\"g\",\"certPass\":\"c\","
                + "\"applicationIconPath\":\"" + image + "\",\"splashImagePath\":\"" + image + "\"}")))));
        // With the same session and uid, the second generate succeeds and reports an Android build
        // job number as its first message.
        mvc.perform(post(apps() + "/" + app + "/generate").session(session).contentType(MediaType.APPLICATION_JSON)
            .content(appJson(app, settings)))
            .andExpect(status().isOk()).andExpect(jsonPath("$.status").value("SUCCESS"))
            .andExpect(jsonPath("$.messages[0]", startsWith("Android build job number: ")));
        String listed = "";
        // Polls at most 60 times, 500 ms apart (about 30 seconds), stopping as soon as the listing
        // mentions an .apk.
        for (int i = 0; i < 60 && !listed.contains(".apk"); i++) {
            Thread.sleep(500);
            listed = packages(app, false).andReturn().getResponse().getContentAsString();
        }
        // The built package must carry the app's name and be listed under a /builds/ path; the
        // listing is given as the failure message.
        assertTrue(listed.contains("\"name\":\"" + app + ".apk\"") && listed.contains("/builds/"), listed);
    }

    @Test
    void exportedReportListsTheApps() throws Exception {
        String app = uniqueName("Reported");
        create(app);
        String vpath = "/default/main/" + project + "/WORKAREA/default/sites/shop/apps/" + app + "/default.app";
        // Export takes a list of app vpaths and answers CSV text.
        String csv = mvc.perform(post("/projects/" + project + "/apps/export/csv").contentType(MediaType.APPLICATION_JSON)
            .content("[\"" + vpath + "\"]")).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
        // The body must begin with the header ("name,") and contain a row with the app name and
        // its vpath.
        assertTrue(csv.startsWith("name,") && csv.contains(app + ",") && csv.contains(vpath), csv);
    }

    @Test
    void badNamesDuplicatesUploadsAndFormatsAreRefused() throws Exception {
        String app = uniqueName("Twice");
        create(app);
        // A second create with the same name answers 500 with the key AlreadyExists, and it is not
        // an exception.
        create(app).andExpect(status().isInternalServerError())
            .andExpect(jsonPath("$.messages[0]").value("Service.App.AlreadyExists"));
        // A slash in the name is refused with the InvalidCharacters key.
        create("Bad/Name").andExpect(status().isInternalServerError())
            .andExpect(jsonPath("$.messages[0]").value("Service.App.AppName.InvalidCharacters"));
        // The same .ipa upload succeeds above only when bundleId and bundleVersion are sent; here
        // they are left out and the upload is refused.
        upload(app, "build.ipa").andExpect(status().isInternalServerError())
            .andExpect(jsonPath("$.messages[0]").value("Service.App.Fileupload.Error"));
        // An unknown export format escapes perform as an exception instead of producing an error
        // response.
        Exception export = assertThrows(Exception.class, () -> mvc.perform(post("/projects/" + project + "/apps/export/pdf")
            .contentType(MediaType.APPLICATION_JSON).content("[]")));
        // String.valueOf turns a null cause message into "null", so the check fails as an
        // assertion instead of a NullPointerException.
        assertTrue(String.valueOf(export.getCause().getMessage()).contains("Service.Export.Format.Unsupported.Error"));
        // Restoring a path that is not one of this app's packages is refused with the Restore key.
        mvc.perform(post(apps() + "/" + app + "/packages/restore").contentType(MediaType.APPLICATION_JSON)
            .content("[\"" + VPathEncodeUtil.encode("sites/shop/other.apk") + "\"]")).andExpect(status().isInternalServerError())
            .andExpect(jsonPath("$.messages[0]").value("Service.App.Package.Restore.Error"));
    }

    @Test
    void generateNeedsValidSettingsAndTheSecureFiles() throws Exception {
        String app = uniqueName("Unsigned");
        create(app);
        // Without androidConfig, validation fails and the message contains the key for the missing
        // Android name.
        mvc.perform(post(apps() + "/" + app + "/generate").contentType(MediaType.APPLICATION_JSON)
            .content(appJson(app, ",\"privateTempFilesUid\":\"u1\"")))
            .andExpect(status().isInternalServerError())
            .andExpect(jsonPath("$.messages[0]", containsString("Model.HybridApp.androidConfig.name.Null")));
        // With full Android settings but uid u1, which was never uploaded, the key comes back
        // wrapped in brackets.
        mvc.perform(post(apps() + "/" + app + "/generate").contentType(MediaType.APPLICATION_JSON)
            .content(appJson(app, ",\"externalURL\":\"http://x\",\"privateTempFilesUid\":\"u1\",\"iosConfig\":null,"
                + "\"androidConfig\":{\"name\":\"n\",\"certificateAlias\":\"a\",\"certificatePassphrase\":\"p\","
                + "\"keyStorePassword\":\"p\",\"applicationIconPath\":\"i\",\"splashImageFgPath\":\"i\",\"splashImageBgPath\":\"i\"}")))
            .andExpect(status().isInternalServerError())
            .andExpect(jsonPath("$.messages[0]").value("[Service.App.SecureFiles.NotUploaded]"));
        // Secure-file upload refuses the .txt extension before any file is stored.
        mvc.perform(multipart("/projects/" + project + "/uploadSecureFile")
            .file(new MockMultipartFile("file", "notes.txt", "text/plain", new byte[] { 1 })))
            .andExpect(status().isInternalServerError())
            .andExpect(jsonPath("$.messages[0]").value("Service.App.SecureFiles.InvalidExtension"));
    }

    @Test
    void creatingAnAppNeedsTheSiteCreateRight() throws Exception {
        // The shared fixtures are built before the user is switched, so they are created as the
        // default user.
        String apps = apps();
        // The wcm.user property switches the acting user to a freshly named one.
        System.setProperty("wcm.user", uniqueName("visitor"));
        try {
            mvc.perform(post(apps).contentType(MediaType.APPLICATION_JSON).content(appJson("Refused", "")))
                .andExpect(status().isForbidden());
            // The same user may still run the name check, which answers 200.
            mvc.perform(get(apps + "/validate-form").param("type", "APPNAME").param("value", "Refused")
                .param("isFromExternal", "false")).andExpect(status().isOk());
        } finally {
            // Cleared in finally, so later tests run as the default user even when an expectation
            // above fails.
            System.clearProperty("wcm.user");
        }
    }
}
