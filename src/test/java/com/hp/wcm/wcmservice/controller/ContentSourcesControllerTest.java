package com.hp.wcm.wcmservice.controller;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.RequestBuilder;

/** The controller lists no operation for its handlers, so the permission check refuses every one of them. */
class ContentSourcesControllerTest extends WebAppTest {

    @Test
    void everyHandlerIsRefused() throws Exception {
        String options = "{\"limit\":10}";
        RequestBuilder[] calls = {
            get("/contentsource/getConfiguredContentSources"),
            get("/contentsource/rootFolders").param("code", "fs").param("className", "x").param("options", options),
            get("/contentsource/folder/f1").param("code", "fs").param("className", "x").param("options", options),
            get("/contentsource/rootAssets").param("code", "fs").param("className", "x").param("options", options),
            get("/contentsource/folder/f1/assets").param("code", "fs").param("className", "x").param("options", options),
            post("/contentsource/importAssets").contentType(MediaType.APPLICATION_JSON).content("[]").param("code", "fs")
                .param("className", "x").param("options", options),
            get("/contentsource/folder/f1/searchAssets").param("code", "fs").param("className", "x").param("options", options),
            get("/contentsource/modifiedAssets").param("vpath", "/default/main").param("code", "fs").param("className", "x")
                .param("options", options) };
        for (RequestBuilder call : calls) {
            mvc.perform(call).andExpect(status().isForbidden());
        }
    }
}
