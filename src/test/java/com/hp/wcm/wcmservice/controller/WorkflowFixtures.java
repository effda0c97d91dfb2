package com.hp.wcm.wcmservice.controller;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;

import com.jayway.jsonpath.JsonPath;

/** Calls of the service that the tests of workflows, work items and jobs set their data up with. */
final class WorkflowFixtures {

    private WorkflowFixtures() {
    }

    static String workarea(String project) {
        return "/default/main/" + project + "/WORKAREA/default";
    }

    /** Puts a file into the project's workarea through the asset upload. */
    static void upload(MockMvc mvc, String project, String folder, String name, String content) throws Exception {
        mvc.perform(multipart("/projects/" + project + "/assets/file")
            .file(new MockMultipartFile("file", name, "text/plain", content.getBytes("UTF-8")))
            .param("path", folder).param("fileName", name)).andExpect(status().isOk());
    }

    /** Submits the files of the project's workarea as the creator, with an optional reviewer; gives the body. */
    static String submit(MockMvc mvc, String project, String creator, String reviewer, String... files) throws Exception {
        StringBuilder list = new StringBuilder();
        for (String f : files) {
            list.append(list.length() > 0 ? "," : "").append('"').append(f).append('"');
        }
        return mvc.perform(post("/workflow/submit").contentType(MediaType.APPLICATION_JSON)
            .content("{\"creator\":\"" + creator + "\",\"reviewer\":" + (reviewer == null ? "null" : "\"" + reviewer + "\"")
                + ",\"areavpath\":\"" + workarea(project) + "\",\"comment\":\"c\",\"files\":[" + list + "]}"))
            .andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
    }

    /** Creates a project whose workarea belongs to the group. */
    static String createProject(MockMvc mvc, String name, String group) throws Exception {
        mvc.perform(org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put("/projects")
            .contentType(MediaType.APPLICATION_JSON)
            .content("{\"name\":\"" + name + "\",\"description\":\"test\",\"group\":\"" + group + "\"}"))
            .andExpect(status().isOk());
        return name;
    }

    /** Adds groups with their members ("group:user,user") to the store's setting wcm.groups. */
    static void addGroup(String group, String... members) {
        System.setProperty("wcm.groups", System.getProperty("wcm.groups", "") + ";" + group + ":" + String.join(",", members));
    }

    /**
     * Runs the spar permissions Ant task on the project's branch, declared by taskdef in a build file, with a
     * permissions file naming the workarea group and the entries ("user:name:role" or "group:name:role"), in a JVM
     * of its own on the store and groups of this one; gives what it printed (a BuildException with it when it failed).
     */
    static String runSparPermissions(String project, String group, String... entries) throws Exception {
        java.nio.file.Path dir = java.nio.file.Files.createTempDirectory("spar");
        StringBuilder list = new StringBuilder();
        for (String e : entries) {
            String[] p = e.split(":");
            list.append(list.length() > 0 ? "," : "").append("{\"type\":\"").append(p[0]).append("\",\"principal\":\"")
                .append(p[1]).append("\",\"role\":\"").append(p[2]).append("\"}");
        }
        java.nio.file.Path json = dir.resolve("permissions.json");
        java.nio.file.Files.write(json, ("{\"workareaGroupName\":\"" + group + "\",\"workareaName\":\"default\","
            + "\"projectName\":\"" + project.replaceFirst("\\.spar$", "") + "\",\"permissions\":[" + list + "]}").getBytes("UTF-8"));
        java.nio.file.Path build = dir.resolve("build.xml");
        java.nio.file.Files.write(build, ("<project name=\"spar\" default=\"permissions\">"
            + "<taskdef name=\"sparpermissions\" classname=\"com.hp.wcm.wcmservice.utils.Spar2BranchPermissionsTask\"/>"
            + "<target name=\"permissions\"><sparpermissions permissionsFile=\"" + json + "\" sparArchiveName=\"" + project
            + "\"/></target></project>").getBytes("UTF-8"));
        Process ant = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
            System.getProperty("java.class.path"), "-Dwcm.store.dir=" + System.getProperty("wcm.store.dir"),
            "-Dwcm.groups=" + System.getProperty("wcm.groups", ""), "org.apache.tools.ant.Main", "-f", build.toString())
            .redirectErrorStream(true).start();
        String out = new String(ant.getInputStream().readAllBytes(), "UTF-8");
        if (ant.waitFor() != 0) {
            throw new org.apache.tools.ant.BuildException(out);
        }
        return out;
    }

    static void createSite(MockMvc mvc, String project, String site) throws Exception {
        mvc.perform(post("/projects/" + project + "/sites/newSite").contentType(MediaType.APPLICATION_JSON)
            .content("{\"name\":\"" + site + "\",\"description\":\"d\",\"server\":\"localhost\",\"domain\":\"example.com\"}"))
            .andExpect(status().isOk());
    }

    /** Registers a job through the call given, starts it through /jobs and gives its state once it has run. */
    static String runJob(MockMvc mvc, String registerUrl, String... params) throws Exception {
        return waitFor(mvc, start(mvc, register(mvc, registerUrl, params)));
    }

    static String register(MockMvc mvc, String registerUrl, String... params) throws Exception {
        org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder rb = get(registerUrl);
        for (int i = 0; i + 1 < params.length; i += 2) {
            rb.param(params[i], params[i + 1]);
        }
        String body = mvc.perform(rb).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
        return JsonPath.read(body, "$.id").toString();
    }

    static String start(MockMvc mvc, String id) throws Exception {
        mvc.perform(post("/jobs/" + id + "/start")).andExpect(status().isOk());
        return id;
    }

    static String waitFor(MockMvc mvc, String id) throws Exception {
        String body = "";
        for (int i = 0; i < 200; i++) {
            body = mvc.perform(get("/jobs/" + id)).andReturn().getResponse().getContentAsString();
            if (body.contains("\"COMPLETED\"") || body.contains("\"FAILED\"")) {
                return body;
            }
            Thread.sleep(50);
        }
        return body;
    }
}
