/*
 * Checks the permission interceptor in front of project handlers by sending requests as other
 * users through LocalizationFixtures.as. An empty acl push is the probe because its two outcomes
 * are easy to tell apart. A denied user gets 403 with an empty body. An allowed user reaches the
 * handler, which refuses the empty list with 500 and its own message key.
 */
package com.hp.wcm.wcmservice.controller;

import static com.hp.wcm.wcmservice.controller.LocalizationFixtures.as;
import static com.hp.wcm.wcmservice.controller.LocalizationFixtures.grant;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

class ProjectPermissionInterceptorTest extends WebAppTest {

    /** An acl push of no files: the handler, once reached, refuses the empty list. */
    private MockHttpServletRequestBuilder emptyPush(String project) {
        return post("/projects/" + project + "/acl/push").contentType(MediaType.APPLICATION_JSON).content("[]");
    }

    @Test
    void aDeniedOperationAnswers403WithoutReachingTheHandler() throws Exception {
        // The fresh user holds no grant, so the interceptor answers 403 and writes nothing.
        mvc.perform(emptyPush(createProject()).with(as(uniqueName("user")))).andExpect(status().isForbidden())
            .andExpect(content().string(""));
    }

    @Test
    void anAllowedOperationIsDispatched() throws Exception {
        String user = uniqueName("user");
        // An author grant on /default/main, the parent of the project workareas as the project
        // paths show, lets the push through.
        grant(user, "/default/main", "author");
        // The handler's own empty-list key proves the request got past the interceptor.
        mvc.perform(emptyPush(createProject()).with(as(user))).andExpect(status().isInternalServerError())
            .andExpect(jsonPath("$.messages[0]").value("Service.RuntimeAccessControl.EmptyList.Error"));
    }

    @Test
    void alwaysAllowedHandlersAndMarkedControllersAreDispatchedForAnyone() throws Exception {
        String user = uniqueName("user");
        // This user holds no grant, yet the master locale request reaches its handler and fails
        // with that handler's g11n error instead of 403.
        mvc.perform(get("/projects/" + createProject() + "/masterlocale").with(as(user)))
            .andExpect(status().isInternalServerError())
            .andExpect(jsonPath("$.messages[0]").value("locale.service.error.g11n_not_configured"));
        // The /locale handler is reached too and answers the Accept-Language value.
        mvc.perform(get("/locale").header("Accept-Language", "fr").with(as(user))).andExpect(status().isOk())
            .andExpect(jsonPath("$.locale").value("fr"));
    }
}
