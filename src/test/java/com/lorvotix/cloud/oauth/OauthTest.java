/*
 * Starts the Python token service script once for the class, waits until its port accepts
 * connections, and destroys the process after all tests. The tests post form-encoded bodies to the
 * /oauth routes through form, check sign-in log entries through loginLogged, and use inherited
 * helpers for captcha requests, sent codes, encoded passwords and sign-in.
 */
package com.lorvotix.cloud.oauth;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.lorvotix.cloud.api.SignInSupport;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

import java.net.Socket;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The older /oauth routes: sign-in through the OAuth2 token service stand-in (stubs/oauth, port 19011 in
 * the test profile), sign-up and password resets through the SMS and mail codes of the captcha routes.
 */
class OauthTest extends SignInSupport {

    private static Process tokenService;

    @BeforeAll
    static void startTokenService() throws Exception {
        // Output is discarded, so nothing has to read the process's pipe while it runs.
        tokenService = new ProcessBuilder("python3", "stubs/oauth/token_service.py", "--port", "19011")
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Up to 50 connects 200 ms apart, about ten seconds; if none succeeds the loop ends
        // quietly and the tests fail later.
        for (int i = 0; i < 50; i++) {
            try (Socket ignored = new Socket("127.0.0.1", 19011)) {
                return;
            } catch (Exception e) {
                Thread.sleep(200);
            }
        }
    }

    @AfterAll
    static void stopTokenService() {
        tokenService.destroy();
    }

    private JSONObject form(String url, Map<String, String> fields) {
        MultiValueMap<String, String> body = new LinkedMultiValueMap<>();
        // Each field becomes one form value.
        fields.forEach(body::add);
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        return JSON.parseObject(rest.postForObject(url, new HttpEntity<>(body, headers), String.class));
    }

    private boolean loginLogged(String userName, String status) throws InterruptedException {
        // A fixed 500 ms wait, then one read, unlike the polling in the log tests.
        Thread.sleep(500);
        JSONObject page = get("/logs/login/listPage?pageSize=50&status=" + status + "&userName=" + userName, adminToken());
        return page.getJSONObject("result").getLong("total") > 0;
    }

    @Test
    void signInWithPasswordAndSmsCodeAnswersTheTokenServiceAndIsLogged() throws Exception {
        String user = "oauth" + System.nanoTime();
        JSONObject res = form("/oauth/signin/password", Map.of("username", user, "password", "secret", "sources", "app"));
        assertTrue(res.getBoolean("success"), res::toString);
        // The token answered by the token service is 32 characters long.
        assertEquals(32, res.getJSONObject("result").getString("access_token").length());
        // Here status is passed as a word, not as 0 or 1.
        assertTrue(loginLogged(user, "Success"));

        String mobile = randomMobile();
        assertTrue(form("/oauth/signin/sms_code", Map.of("mobile", mobile, "smscode", "123456")).getBoolean("success"));
        // Without smscode the sign-in is refused and logged as Error under the mobile.
        JSONObject refused = form("/oauth/signin/sms_code", Map.of("mobile", mobile));
        assertFalse(refused.getBoolean("success"));
        assertTrue(loginLogged(mobile, "Error"));
    }

    @Test
    void signOutAnswersSuccess() {
        assertTrue(get("/oauth/signout?access_token=unknown", null).getBoolean("success"));
    }

    @Test
    void signUpAndResetByMobile() throws Exception {
        String mobile = randomMobile();
        assertTrue(limitedGet("/api/captcha/mobile/register?mobile=" + mobile, null).getBoolean("success"));
        String code = lastSms(mobile).getString("code");
        // The wrong captcha is picked so it differs from the real one: 111111 if the real code is
        // 000000, otherwise 000000.
        Map<String, String> signup = Map.of("username", "用户" + mobile, "mobile", mobile, "captcha", "000000".equals(code) ? "111111" : "000000",
                "password", sm2("Passw0rd!"), "password2", sm2("Passw0rd!"));
        assertFalse(form("/oauth/signup/mobile", signup).getBoolean("success"));
        // Map.of is immutable, so it is copied before the captcha is replaced.
        signup = new java.util.HashMap<>(signup);
        signup.put("captcha", code);
        assertTrue(form("/oauth/signup/mobile", signup).getBoolean("success"));
        assertTrue(signIn(mobile, "Passw0rd!").getBoolean("success"));

        assertTrue(limitedGet("/api/captcha/mobile/resetpass?mobile=" + mobile, null).getBoolean("success"));
        JSONObject reset = form("/oauth/reset/mobile", Map.of("mobile", mobile, "captcha", lastSms(mobile).getString("code"),
                "password", sm2("N3wPassw0rd!"), "password2", sm2("N3wPassw0rd!")));
        assertTrue(reset.getBoolean("success"), reset::toString);
        assertTrue(signIn(mobile, "N3wPassw0rd!").getBoolean("success"));

        // A random mobile that was never registered and never sent a code cannot reset.
        assertFalse(form("/oauth/reset/mobile", Map.of("mobile", randomMobile(), "captcha", "123456",
                "password", sm2("N3wPassw0rd!"), "password2", sm2("N3wPassw0rd!"))).getBoolean("success"));
    }

    @Test
    void resetByEmail() throws Exception {
        String mobile = randomMobile();
        String token = newUser(mobile, "Passw0rd!").getString("accessToken");
        String email = "u" + mobile + "@example.com";
        assertTrue(limitedGet("/api/captcha/email/binding?email=" + email, null).getBoolean("success"));
        // Binding the email first lets the reset by email find this user.
        assertTrue(post("/security/user/bindUserEmail", Map.of("email", email, "captcha", lastMailCode(email)), token).getBoolean("success"));

        assertTrue(limitedGet("/api/captcha/email/resetpass?email=" + email, null).getBoolean("success"));
        JSONObject reset = form("/oauth/reset/email", Map.of("email", email, "captcha", lastMailCode(email),
                "password", sm2("Mai1Passw0rd!"), "password2", sm2("Mai1Passw0rd!")));
        assertTrue(reset.getBoolean("success"), reset::toString);
        assertTrue(signIn(mobile, "Mai1Passw0rd!").getBoolean("success"));
    }
}
