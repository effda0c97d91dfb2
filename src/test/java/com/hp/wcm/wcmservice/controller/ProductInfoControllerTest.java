/*
 * Checks that GET /product-info answers admin as the user name and localhost as the server, and
 * gives the version as a string without fixing its value.
 */
package com.hp.wcm.wcmservice.controller;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.Test;

class ProductInfoControllerTest extends WebAppTest {

    @Test
    void getInfoAnswersTheUserAndServer() throws Exception {
        mvc.perform(get("/product-info")).andExpect(status().isOk()).andExpect(jsonPath("$.userName").value("admin"))
            .andExpect(jsonPath("$.server").value("localhost")).andExpect(jsonPath("$.version").isString());
    }
}
