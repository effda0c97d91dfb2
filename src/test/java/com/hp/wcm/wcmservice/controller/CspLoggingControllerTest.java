package com.hp.wcm.wcmservice.controller;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.test.context.junit.jupiter.web.SpringJUnitWebConfig;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.filter.DelegatingFilterProxy;

import com.melvaza.standin.SignInFilter;

/**
 * The CSP report job through the web app's own Spring config, sign-in and security filter chain.
 */
@SpringJUnitWebConfig(locations = "file:src/main/webapp/WEB-INF/wcm-servlet.xml")
class CspLoggingControllerTest {

    @Autowired
    private WebApplicationContext context;

    @Test
    void reportIsAccepted() throws Exception {
        MockMvc mvc = MockMvcBuilders.webAppContextSetup(context)
            .addFilters(new SignInFilter(), new DelegatingFilterProxy("springSecurityFilterChain", context)).build();
        mvc.perform(post("/csp/report").contentType(MediaType.APPLICATION_JSON)
            .content("{\"csp-report\":{\"blocked-uri\":\"x\"}}")).andExpect(status().isOk());
    }
}
