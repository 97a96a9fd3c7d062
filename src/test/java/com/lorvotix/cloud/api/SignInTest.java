package com.lorvotix.cloud.api;

import com.alibaba.fastjson2.JSONObject;
import com.lorvotix.cloud.common.utils.cache.EhCacheUtil;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * /api/captcha/* and /api/security/*, as a client calls them, and the rules they rest on.
 */
class SignInTest extends SignInSupport {

    /**
     * Used to change and inspect tables directly: the login SMS-code flag, a hand-made token row,
     * and the id of a resource created through the admin API.
     */
    @Autowired
    JdbcTemplate jdbc;

    /**
     * Key the expired-token test signs its own JWT with, so the signature matches and only the
     * expiry can be what the server refuses.
     */
    @Value("${jwt.secret}")
    String jwtSecret;

    @Test
    void randomCaptchaGivesImageAndCheckKey() {
        JSONObject res = get("/api/captcha/random", null).getJSONObject("result");
        assertTrue(res.getString("imageBase64").startsWith("data:image/png;base64,"));
        // The check key is the basic_cache key of the answer; other tests read the answer the same
        // way to pass the captcha without solving the image.
        assertEquals(5, String.valueOf(EhCacheUtil.getCacheValue("basic_cache", res.getString("checkKey"))).length());
    }

    @Test
    void smsCodeRoutesSendThroughTheSmsService() throws Exception {
        String mobile = randomMobile();
        // The account must exist first: login/password and resetpass are sent below only to a
        // mobile that an account has bound.
        newUser(mobile, "Passw0rd1");
        // login/password: image captcha, then the code to the account's own bound mobile
        JSONObject captcha = get("/api/captcha/random", null).getJSONObject("result");
        // The answer is cast to String because the cache hands back an Object.
        String code = (String) EhCacheUtil.getCacheValue("basic_cache", captcha.getString("checkKey"));
        // Solving the captcha is what lets the code go out; the mobile in the query equals the
        // account's own number here.
        assertTrue(limitedGet("/api/captcha/mobile/login/password?username=" + mobile + "&captcha=" + code
                + "&checkKey=" + captcha.getString("checkKey") + "&mobile=" + mobile, null).getBoolean("success"));
        assertEquals("SMS_000000001", lastSms(mobile).getString("templateCode"));
        // the matched captcha is used up
        assertEquals("验证码错误", limitedGet("/api/captcha/mobile/login/password?username=" + mobile + "&captcha=" + code
                + "&checkKey=" + captcha.getString("checkKey") + "&mobile=" + mobile, null).getString("message"));
        // Each pair is a route and the template code its message must carry; both routes go to the
        // number that has an account.
        for (String[] route : new String[][]{{"resetpass", "SMS_000000004"}, {"authorize", "SMS_000000005"}}) {
            assertTrue(limitedGet("/api/captcha/mobile/" + route[0] + "?mobile=" + mobile, null).getBoolean("success"));
            assertEquals(route[1], lastSms(mobile).getString("templateCode"));
        }
        // A second random number with no account: login/mobile and binding still send to it, while
        // resetpass is refused for it below.
        String other = randomMobile();
        for (String[] route : new String[][]{{"login/mobile", "SMS_000000001"}, {"binding", "SMS_000000003"}}) {
            assertTrue(limitedGet("/api/captcha/mobile/" + route[0] + "?mobile=" + other, null).getBoolean("success"));
            assertEquals(route[1], lastSms(other).getString("templateCode"));
            // Both routes send a 6-character code.
            assertEquals(6, lastSms(other).getString("code").length());
        }
        // a second code within 60 s, and a reset code for a number no account has, are refused
        assertFalse(limitedGet("/api/captcha/mobile/binding?mobile=" + other, null).getBoolean("success"));
        // Refused because no account has this number, not because of the 60 s rule: resetpass has
        // not yet been sent to this number.
        assertFalse(limitedGet("/api/captcha/mobile/resetpass?mobile=" + other, null).getBoolean("success"));
    }

    @Test
    void mailCodeRoutesSendThroughSmtp() throws Exception {
        // nanoTime makes the address new on each run, so lastMailCode sees only the mail sent by
        // this test.
        String email = "u" + System.nanoTime() + "@example.com";
        assertTrue(limitedGet("/api/captcha/email/binding?email=" + email, null).getBoolean("success"));
        assertEquals(6, lastMailCode(email).length());
        // resetpass needs an address that an account has bound
        assertFalse(limitedGet("/api/captcha/email/resetpass?email=x" + email, null).getBoolean("success"));
    }

    @Test
    void registerThenLoginRefreshAndLogout() throws Exception {
        JSONObject tokens = newUser(randomMobile(), "Passw0rd1");
        String access = tokens.getString("accessToken");
        assertTrue(get("/security/user/getUser", access).getBoolean("success"));
        // an access token is no refresh token
        assertEquals(40106, limitedPost("/api/security/token/refresh", Map.of("refreshToken", access), null).getIntValue("code"));
        // The refresh answers a new pair; its access token replaces the one the account was using.
        JSONObject refreshed = limitedPost("/api/security/token/refresh",
                Map.of("refreshToken", tokens.getString("refreshToken")), null).getJSONObject("result");
        // the replaced access token stops working at once (it was cached by the call above)
        assertEquals(40104, get("/security/user/getUser", access).getIntValue("code"));
        // Logout takes the access token in the body rather than in the Authorization header.
        String newAccess = refreshed.getString("accessToken");
        assertTrue(get("/security/user/getUser", newAccess).getBoolean("success"));
        assertTrue(limitedPost("/api/security/logout", Map.of("accessToken", newAccess), null).getBoolean("success"));
        // After logout the same token gets the same code as a replaced one.
        assertEquals(40104, get("/security/user/getUser", newAccess).getIntValue("code"));
    }

    @Test
    void registerChecksTheSmsCode() throws Exception {
        String mobile = randomMobile();
        assertTrue(limitedGet("/api/captcha/mobile/register?mobile=" + mobile, null).getBoolean("success"));
        // An extra leading x makes the SMS code wrong while every other field is valid, so only
        // the code check can refuse it.
        JSONObject res = limitedPost("/api/security/register", Map.of("registerType", "Mobile", "username", "x",
                "mobile", mobile, "smsCode", "x" + lastSms(mobile).getString("code"),
                "password", sm2("Passw0rd1"), "password2", sm2("Passw0rd1")), null);
        assertEquals("验证码错误", res.getString("message"));
        // Email registration without any email or code field is refused as well.
        assertFalse(limitedPost("/api/security/register", Map.of("registerType", "Email", "username", "x",
                "password", sm2("Passw0rd1"), "password2", sm2("Passw0rd1")), null).getBoolean("success"));
    }

    @Test
    void passwordResetByMobileCode() throws Exception {
        String mobile = randomMobile();
        newUser(mobile, "Passw0rd1");
        assertTrue(limitedGet("/api/captcha/mobile/resetpass?mobile=" + mobile, null).getBoolean("success"));
        // For resetType Mobile the username is the mobile number and the captcha field carries the
        // SMS code.
        JSONObject res = limitedPost("/api/security/password/reset", Map.of("resetType", "Mobile", "username", mobile,
                "captcha", lastSms(mobile).getString("code"), "password", sm2("Passw0rd2"), "password2", sm2("Passw0rd2")), null);
        assertTrue(res.getBoolean("success"), res::toString);
        // The old password must stop working and the new one must sign in.
        assertFalse(signIn(mobile, "Passw0rd1").getBoolean("success"));
        assertTrue(signIn(mobile, "Passw0rd2").getBoolean("success"));
    }

    @Test
    void adminSignsIn() {
        // adminToken() comes from ApiTestBase; any non-empty userName shows the admin session
        // resolves to a user.
        assertTrue(get("/security/user/getUser", adminToken()).getJSONObject("result").getString("userName").length() > 0);
    }

    @Test
    void wrongPasswordsAskForCaptchaThenLock() throws Exception {
        String mobile = randomMobile();
        newUser(mobile, "Passw0rd1");
        JSONObject res = null;
        for (int i = 1; i <= 3; i++) {
            res = signIn(mobile, "wrong");
            assertEquals("账号或密码错误", res.getString("message"));
        }
        // from the 3rd failure on the reply asks for the image captcha, and a login without it fails
        assertTrue(res.getJSONObject("result").getBooleanValue("captcha_enable"));
        // The right password still fails with the captcha message, so once the captcha is asked
        // for it is checked before the password.
        assertEquals("验证码错误，请核对", signIn(mobile, "Passw0rd1").getString("message"));
        // A loginSource of APP does not skip the captcha requirement.
        assertEquals("验证码错误，请核对", limitedPost("/api/security/login", Map.of("username", mobile, "password", "Passw0rd1",
                "loginSource", "APP"), null).getString("message"));
        JSONObject captcha = get("/api/captcha/random", null).getJSONObject("result");
        String code = (String) EhCacheUtil.getCacheValue("basic_cache", captcha.getString("checkKey"));
        // The answer is sent upper-cased and the login must still pass.
        assertTrue(limitedPost("/api/security/login", Map.of("username", mobile, "password", "Passw0rd1",
                "captcha", code.toUpperCase(), "checkKey", captcha.getString("checkKey")), null).getBoolean("success"));
        // the success cleared the count: 6 failures (retry.time 5) lock the account
        for (int i = 1; i <= 6; i++) {
            signIn(mobile, "wrong");
        }
        // The cache entry that holds when the lock began.
        String lockKey = mobile + "_login_lock_time";
        // Read before the locked try so the entry can be compared after it.
        Object lockedAt = EhCacheUtil.getCacheValue("basic_cache", lockKey);
        res = signIn(mobile, "Passw0rd1");
        assertTrue(res.getString("message").startsWith("登录失败次数达到上限"), res::toString);
        // a try while locked does not renew the lock
        assertEquals(lockedAt, EhCacheUtil.getCacheValue("basic_cache", lockKey));
        // once the lock time (10 minutes) has passed, the account signs in without a captcha
        EhCacheUtil.setCacheValue("basic_cache", lockKey,
                LocalDateTime.now().minusMinutes(11).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        // The lock entry was backdated to 11 minutes ago, past the 10-minute lock, in the
        // yyyy-MM-dd HH:mm:ss form the server reads; the success shows the failure count no longer
        // asks for a captcha.
        assertTrue(signIn(mobile, "Passw0rd1").getBoolean("success"));
    }

    @Test
    void theSignInSmsCodeMustBeForTheAccountsOwnMobile() throws Exception {
        String mobile = randomMobile(), other = randomMobile();
        newUser(mobile, "Passw0rd1");
        // Turns on the SMS-code step of login; the finally block turns it off again even when an
        // assertion fails.
        jdbc.update("UPDATE sys_params SET param_value = 'true' WHERE param_key = 'system.login.smscode.enable'");
        try {
            // 4 failures ask for the image captcha and an SMS code
            EhCacheUtil.setCacheValue("basic_cache", mobile + "_login_retry_time", "4");
            // First the code goes to another number, then to the account's own; the login must
            // succeed only on the second pass, as to.equals(mobile) expresses.
            for (String to : new String[]{other, mobile}) {
                assertTrue(limitedGet("/api/captcha/mobile/login/mobile?mobile=" + to, null).getBoolean("success"));
                JSONObject captcha = get("/api/captcha/random", null).getJSONObject("result");
                // Password, captcha and check key are all correct, so the mobile and its SMS code
                // decide the result.
                JSONObject res = limitedPost("/api/security/login", Map.of("username", mobile, "password", "Passw0rd1",
                        "captcha", EhCacheUtil.getCacheValue("basic_cache", captcha.getString("checkKey")),
                        "checkKey", captcha.getString("checkKey"), "mobile", to, "smsCode", lastSms(to).getString("code")), null);
                assertEquals(to.equals(mobile), res.getBoolean("success"), res::toString);
            }
        } finally {
            jdbc.update("UPDATE sys_params SET param_value = 'false' WHERE param_key = 'system.login.smscode.enable'");
        }
    }

    @Test
    void requestsNeedAKnownUnexpiredToken() throws Exception {
        // No token at all gets 40005, while an unknown token gets 40104.
        assertEquals(40005, get("/security/user/getUser", null).getIntValue("code"));
        assertEquals(40104, get("/security/user/getUser", "no.such.token").getIntValue("code"));
        // The token is also accepted as an access_token query parameter.
        assertTrue(get("/security/user/getUser?access_token=" + adminToken(), null).getBoolean("success"));
        // a stored token whose exp has passed
        long past = System.currentTimeMillis() / 1000 - 60;
        // A hand-built JWT body: with now at 1000 s, past is 940, iat 880 and exp 940, so the
        // token lived 60 s and ended a minute ago.
        String body = b64(("{\"typ\":\"access\",\"jti\":1,\"iat\":" + (past - 60) + ",\"exp\":" + past
                + ",\"userId\":1,\"userName\":\"admin\",\"userRoles\":[\"ROLE_ADMIN\"],\"extras\":\"\"}").getBytes(StandardCharsets.UTF_8));
        // Header and body are joined as base64url with a dot, and the HMAC-SHA256 of that text
        // with jwtSecret becomes the third part.
        String unsigned = b64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "." + body;
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(jwtSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        String expired = unsigned + "." + b64(mac.doFinal(unsigned.getBytes(StandardCharsets.UTF_8)));
        // nanoTime gives a row id and refresh token that do not clash with earlier rows.
        long id = System.nanoTime();
        // Storing the token in sys_user_token makes it a known token, so the reply can only come
        // from the expiry check.
        jdbc.update("INSERT INTO sys_user_token (id, user_id, access_token, refresh_token, create_time) VALUES (?, 1, ?, ?, NOW())",
                id, expired, "r" + id);
        try {
            JSONObject res = get("/security/user/getUser", expired);
            assertEquals(40104, res.getIntValue("code"));
            assertEquals("访问令牌已过期", res.getString("message"));
        } finally {
            // The row is deleted whether or not the assertions passed.
            jdbc.update("DELETE FROM sys_user_token WHERE id = ?", id);
        }
    }

    @Test
    void pathsOutsideTheUsersRolesAreRefused() throws Exception {
        String access = newUser(randomMobile(), "Passw0rd1").getString("accessToken");
        // A fresh account has only its registered role, which does not cover the admin route.
        JSONObject res = get("/admin/users/listPage", access);
        assertEquals(50000, res.getIntValue("code"));
        assertEquals("认证信息有误", res.getString("message"));
        // the admin's roles grant /** (whatever the route then answers)
        assertNotEquals(50000, get("/admin/users/listPage", adminToken()).getIntValue("code"));
        // a resource of the user's role (ROLE_REGISTER, id 2) deeper than the route does not grant it
        String name = "res" + System.nanoTime();
        // A URL resource one level below /admin/users/listPage, made through the admin API.
        assertTrue(post("/admin/resources/insert", Map.of("resType", "URL", "resName", name, "content", "/admin/users/listPage/*",
                "guid", GUID, "orderNo", 5), adminToken()).getBoolean("success"));
        // The insert reply carries no id, so the new resource is found by its unique name.
        long resId = jdbc.queryForObject("SELECT res_id FROM sys_resources WHERE res_name = ?", Long.class, name);
        try {
            // resId takes a comma-separated list, so role 2 now holds resource 3 and the new one
            // together.
            assertTrue(post("/admin/roles/updateRoleRes?roleId=2&resId=3," + resId, null, adminToken()).getBoolean("success"));
            assertEquals(50000, get("/admin/users/listPage", access).getIntValue("code"));
        } finally {
            // Sets role 2 back to resource 3 only and deletes the test resource, whether or not
            // the assertion passed.
            post("/admin/roles/updateRoleRes?roleId=2&resId=3", null, adminToken());
            post("/admin/resources/delete/" + resId, null, adminToken());
        }
    }

    /**
     * JWT segments use base64url without padding, which is what the server compares the signature
     * against.
     */
    private static String b64(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
