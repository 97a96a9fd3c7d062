package com.lorvotix.cloud;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.test.context.ActiveProfiles;

import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Every HTTP test shares this one application context (profile test, database cloud_test).
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("test")
public abstract class ApiTestBase {

    public static final String ADMIN = "admin";
    public static final String ADMIN_PASSWORD = "admin123";

    @Autowired
    protected TestRestTemplate rest;

    /** Signs in through /api/security/login and returns the access token. */
    protected String login(String username, String password) {
        JSONObject res = post("/api/security/login", Map.of("username", username, "password", password), null);
        if (res.getIntValue("code") == 50000) {
            // the login route allows 1 request/s per IP: try once more a second later
            try {
                Thread.sleep(1100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            res = post("/api/security/login", Map.of("username", username, "password", password), null);
        }
        if (!Boolean.TRUE.equals(res.getBoolean("success"))) {
            throw new IllegalStateException("login failed: " + res);
        }
        return res.getJSONObject("result").getString("accessToken");
    }

    /**
     * The admin's access token, signed in once per test JVM (the login route allows 1 request/s per IP),
     * and again only when it stopped working (a later admin login from the same kind of device replaces it).
     */
    private static String adminToken;

    protected String adminToken() {
        if (adminToken == null || !Boolean.TRUE.equals(get("/security/user/getUser", adminToken).getBoolean("success"))) {
            adminToken = login(ADMIN, ADMIN_PASSWORD);
        }
        return adminToken;
    }

    protected HttpHeaders headers(String token) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        if (token != null) {
            headers.setBearerAuth(token);
        }
        return headers;
    }

    /** GET a route; answers the ReqResult body as JSON. */
    protected JSONObject get(String url, String token) {
        String body = rest.exchange(url, HttpMethod.GET, new HttpEntity<>(headers(token)), String.class).getBody();
        return JSON.parseObject(body);
    }

    /** POST a JSON body; answers the ReqResult body as JSON. */
    protected JSONObject post(String url, Object body, String token) {
        String json = body == null ? null : JSON.toJSONString(body);
        String res = rest.exchange(url, HttpMethod.POST, new HttpEntity<>(json, headers(token)), String.class).getBody();
        return JSON.parseObject(res);
    }

    /** Asserts that a ReqResult answered success; answers it. */
    protected JSONObject ok(JSONObject res) {
        assertTrue(res.getBooleanValue("success"), res.toJSONString());
        return res;
    }

    /** Asserts that a ReqResult answered a failure. */
    protected void refused(JSONObject res) {
        assertFalse(res.getBooleanValue("success"), res.toJSONString());
    }
}
