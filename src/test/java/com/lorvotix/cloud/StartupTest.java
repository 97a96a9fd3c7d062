/*
 * Smoke tests in the shared test context. They call routes that need no sign-in through the raw
 * TestRestTemplate and check status codes and body content.
 */
package com.lorvotix.cloud;

import org.junit.jupiter.api.Test;
import org.springframework.http.ResponseEntity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The program starts against MariaDB with schema and seed data, and the routes that need no sign-in answer.
 */
class StartupTest extends ApiTestBase {

    @Test
    void apiDocsListTheAdminGroup() {
        ResponseEntity<String> config = rest.getForEntity("/v3/api-docs/swagger-config", String.class);
        assertEquals(200, config.getStatusCode().value());
        assertTrue(config.getBody().contains("/v3/api-docs/"));
        // The greedy leading .* makes the regex keep the last "url" entry under /v3/api-docs/ in
        // the single-line config, and that path is then fetched as an OpenAPI document.
        ResponseEntity<String> admin = rest.getForEntity(config.getBody().replaceAll(".*\"url\":\"(/v3/api-docs/[^\"]*)\".*", "$1"), String.class);
        assertEquals(200, admin.getStatusCode().value());
        assertTrue(admin.getBody().contains("\"openapi\""));
    }

    @Test
    void druidConsoleIsServed() {
        ResponseEntity<String> page = rest.getForEntity("/druid/index.html", String.class);
        assertEquals(200, page.getStatusCode().value());
        ResponseEntity<String> js = rest.getForEntity("/druid/js/common.js", String.class);
        // Passes only when the served script contains no this.buildFooter(); call.
        assertTrue(!js.getBody().contains("this.buildFooter();"));
    }
}
