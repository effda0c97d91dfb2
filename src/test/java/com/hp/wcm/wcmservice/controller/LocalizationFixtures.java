package com.hp.wcm.wcmservice.controller;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.RequestPostProcessor;

import com.hp.wcm.wcmservice.utils.VPathEncodeUtil;
import com.hp.wcm.wcmservice.utils.formspub.TemplateManagerFactory;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.filesys.CSBranch;
import com.melvaza.cssdk.filesys.CSVPath;

/** Set-up shared by the locale, access control and permission tests. */
final class LocalizationFixtures {

    private LocalizationFixtures() {
    }

    /** Sets the project's master locale and child locales (ids like en_US). */
    static void saveLocales(MockMvc mvc, String project, String master, String... locales) throws Exception {
        // Child locales are quoted unescaped into a JSON array. ("en_US", "fr_FR", "de_DE") posts
        // ["fr_FR","de_DE"] to .../masterlocale/en_US.
        mvc.perform(post("/projects/" + project + "/savelocales/masterlocale/" + master)
            .contentType(MediaType.APPLICATION_JSON).content("[\"" + String.join("\",\"", locales) + "\"]"))
            .andExpect(status().isOk());
    }

    /** Uploads a file into the project's workarea through the asset import and gives its asset id. */
    static String upload(MockMvc mvc, String project, String folder, String name, String content) throws Exception {
        mvc.perform(multipart("/projects/" + project + "/assets/file")
            .file(new MockMultipartFile("file", name, "text/plain", content.getBytes(StandardCharsets.UTF_8)))
            .param("path", folder).param("fileName", name)).andExpect(status().isOk());
        // The id is computed here, not read from the response. It is the encoded vpath relative to
        // the workarea, folder + "/" + name.
        return VPathEncodeUtil.encode(folder + "/" + name);
    }

    static String workarea(String project) {
        return "/default/main/" + project + "/WORKAREA/default";
    }

    /** The request is made by that user (the sign-in filter keeps a client that is already there). */
    static RequestPostProcessor as(String user) {
        return request -> {
            // A new client on every request, with English as its locale.
            request.setAttribute("iw.csclient", new CSClient(user, Locale.ENGLISH));
            return request;
        };
    }

    /** Names the user in the settings (a group of his own) and gives him the role on the branch (and below it). */
    static void grant(String user, String branch, String role) throws Exception {
        WorkflowFixtures.addGroup(user + "-group", user);
        CSClient admin = new CSClient("admin", Locale.ENGLISH);
        CSBranch b = admin.getBranch(new CSVPath(branch), true);
        b.addPermissionEntry(admin.getRoleManager().createPermissionEntry(admin.getUser(user, true),
            admin.getRoleManager().lookupRole(role), 0));
    }

    /**
     * Writes the platform's templating.cfg (deletes it for null) and gives the text that it had (null when there was
     * none).
     */
    static synchronized String templatingCfg(String text) throws Exception {
        // synchronized because every test shares this one file, and the read and the write must
        // not interleave.
        Path cfg = Path.of(TemplateManagerFactory.tstPathUtils().getPathToTemplatingCfg());
        // Read before writing, so the caller can put the old text back afterwards (or delete the
        // file for null).
        String old = Files.isRegularFile(cfg) ? Files.readString(cfg) : null;
        if (text == null) {
            Files.deleteIfExists(cfg);
        } else {
            Files.createDirectories(cfg.getParent());
            Files.writeString(cfg, text);
        }
        return old;
    }
}
