package com.hp.wcm.wcmservice.controller;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.test.context.junit.jupiter.web.SpringJUnitWebConfig;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.filter.DelegatingFilterProxy;

import com.melvaza.standin.SignInFilter;

/**
 * The web app as web.xml joins it: its Spring config, the sign-in filter and the security filter chain, on a
 * content store and platform configuration folder of its own.
 */
@SpringJUnitWebConfig(locations = "file:src/main/webapp/WEB-INF/wcm-servlet.xml")
public abstract class WebAppTest {

    /**
     * Static, so one counter serves every subclass and names stay unique across all test classes
     * that share the store.
     */
    private static final AtomicInteger NAMES = new AtomicInteger();

    static {
        // Runs once per JVM, before the first Spring context is built, so the config reads these
        // folders. Every test class then shares one store, which is why the tests use unique
        // names.
        try {
            System.setProperty("wcm.store.dir", Files.createTempDirectory("wcm-store").toString());
            System.setProperty("wcm.iw.config", Files.createTempDirectory("wcm-config").toString());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Autowired
    protected WebApplicationContext context;

    protected MockMvc mvc;

    @BeforeEach
    void setUpMvc() {
        // Filters in the order web.xml joins them: sign-in first, then the security chain. The
        // MockMvc is rebuilt for each test.
        mvc = MockMvcBuilders.webAppContextSetup(context)
            .addFilters(new SignInFilter(), new DelegatingFilterProxy("springSecurityFilterChain", context)).build();
    }

    /** A name that no other test uses. */
    protected static String uniqueName(String prefix) {
        // For example "project1", then "project2".
        return prefix + NAMES.incrementAndGet();
    }

    /** Creates a project through PUT /projects and gives its id. */
    protected String createProject() throws Exception {
        // The name goes into the JSON unescaped, so prefixes must hold no quote or backslash.
        String name = uniqueName("project");
        mvc.perform(put("/projects").contentType(MediaType.APPLICATION_JSON)
            .content("{\"name\":\"" + name + "\",\"description\":\"test\"}")).andExpect(status().isOk());
        return name;
    }
}
