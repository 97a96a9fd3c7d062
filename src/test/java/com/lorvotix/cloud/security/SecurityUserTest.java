/*
 * Calls the signed-in user's routes over HTTP with tokens from SignInSupport. Reads use the admin,
 * user 1, and profile and password changes use fresh users from newUser, so the admin's own data
 * is only read. Setup that goes around the API, such as the test menu row or the password strength
 * level, is done through JdbcTemplate and undone in finally blocks. Binding a mobile and an email
 * reads the sent codes back through lastSms and lastMailCode before posting them.
 */
package com.lorvotix.cloud.security;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.lorvotix.cloud.api.SignInSupport;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The current user's routes: /security/user/* and the older /security/*.
 */
class SecurityUserTest extends SignInSupport {

    @Autowired
    JdbcTemplate jdbc;

    /**
     * On failure the assertion message holds the URL and the full response. It is passed as a
     * supplier, so it is built only when the check fails.
     */
    private JSONObject result(String url, String token) {
        JSONObject res = get(url, token);
        assertTrue(res.getBoolean("success"), () -> url + " " + res);
        return res;
    }

    @Test
    void readsTheCurrentUser() {
        String token = adminToken();
        // The result arrives as JSON text, so it is checked by substring, for example the admin's
        // department with deptCode 999999.
        assertTrue(result("/security/user/listUserDepts?guid=" + GUID, token).getString("result").contains("\"deptCode\":\"999999\""));
        assertTrue(result("/security/user/listUserRoles?deptId=1", token).getString("result").contains("\"roleCode\":\"ROLE_ADMIN\""));
        assertTrue(result("/security/user/listUserAccounts", token).getString("result").contains("\"loginAccount\":\"admin\""));
        assertEquals("1", result("/security/user/getUser", token).getJSONObject("result").getString("userId"));
        assertEquals("1", result("/security/user/getUserBase", token).getJSONObject("result").getString("userId"));
        assertEquals(GUID, result("/security/user/getUserConfig", token).getJSONObject("result").getString("guid"));
        assertFalse(result("/security/user/getUserSecurity", token).getJSONObject("result").getBooleanValue("passwordExpires"));
        JSONObject info = result("/security/user/getUserInfo?guid=" + GUID, token).getJSONObject("result");
        assertTrue(info.getString("userRoles").contains("\"roleCode\":\"ROLE_ADMIN\""));
        assertEquals(GUID, info.getJSONObject("userConfig").getString("guid"));
        // Without deptId the route answers code 10000 rather than success. It therefore goes
        // through get, because result would fail the test.
        assertEquals(10000, get("/security/user/listUserRoles", token).getIntValue("code"));
    }

    @Test
    void routersAreBuiltFromTheMenus() {
        // nanoTime keeps the name unique, so the router lookup and the cleanup delete match only
        // this menu.
        String name = "菜单" + System.nanoTime();
        assertTrue(post("/admin/menus/insert", Map.of("menuType", "M", "menuProperty", "1", "menuName", name, "upperId", "-1",
                "path", "sys" + System.nanoTime(), "layout", "Layout", "guid", GUID, "orderNo", 1), adminToken()).getBoolean("success"));
        try {
            JSONArray routers = result("/security/user/listUserRouters?deptId=1&guid=" + GUID, adminToken()).getJSONArray("result");
            // A router carries its menu's name as meta.title. If none matches, the router list is
            // shown in the failure message.
            assertTrue(routers.stream().anyMatch(r -> name.equals(((JSONObject) r).getJSONObject("meta").getString("title"))), routers::toString);
        } finally {
            // The delete runs in finally, so a failed assertion does not leave the menu behind for
            // later tests.
            jdbc.update("DELETE FROM sys_menus WHERE menu_name = ?", name);
        }
    }

    @Test
    void updatesOnlyTheCurrentUsersBaseAndConfig() throws Exception {
        String token = newUser(randomMobile(), "Passw0rd1").getString("accessToken");
        String own = result("/security/user/getUser", token).getJSONObject("result").getString("userId");
        // a userId in the body is not taken: the admin (user 1) stays as it is
        assertTrue(post("/security/user/updateUserBase", Map.of("userId", "1", "nickName", "新昵称"), token).getBoolean("success"));
        assertTrue(post("/security/user/updateUserConfig", Map.of("userId", "1", "guid", GUID, "configJson", "{\"theme\":\"dark\"}"), token).getBoolean("success"));
        assertEquals("新昵称", result("/security/user/getUserBase", token).getJSONObject("result").getString("nickName"));
        // The config was stored for the caller's own id, not for the userId 1 sent in the body.
        assertEquals(own, result("/security/user/getUserConfig", token).getJSONObject("result").getString("userId"));
        assertEquals("{\"theme\":\"dark\"}", result("/security/user/getUserConfig", token).getJSONObject("result").getString("configJson"));
        // Read as the admin, this shows that neither value reached user 1.
        assertNotEquals("{\"theme\":\"dark\"}", result("/security/user/getUserConfig", adminToken()).getJSONObject("result").getString("configJson"));
        assertNotEquals("新昵称", result("/security/user/getUserBase", adminToken()).getJSONObject("result").getString("nickName"));
    }

    @Test
    void changesThePasswordButNotToARecentOne() throws Exception {
        String mobile = randomMobile();
        String token = newUser(mobile, "Passw0rd1").getString("accessToken");
        JSONObject res = post("/security/user/changeUserPass", Map.of("oldPassword", sm2("Passw0rd1"),
                "newPassword", sm2("Passw0rd2"), "confirmPassword", sm2("Passw0rd2")), token);
        assertTrue(res.getBoolean("success"), res::toString);
        // Changing back to Passw0rd1, the password that was just replaced, is refused as recently
        // used. The message says the new password cannot be one used recently.
        res = post("/security/user/changeUserPass", Map.of("oldPassword", sm2("Passw0rd2"),
                "newPassword", sm2("Passw0rd1"), "confirmPassword", sm2("Passw0rd1")), token);
        assertEquals("密码不能为最近使用过的密码", res.getString("message"));
        // A wrong old password is refused with a message saying the old password is wrong.
        assertEquals("原密码有误", post("/security/user/changeUserPass", Map.of("oldPassword", sm2("Passw0rd9"),
                "newPassword", sm2("Passw0rd3"), "confirmPassword", sm2("Passw0rd3")), token).getString("message"));
        // Signing in with Passw0rd2 shows that the first change took effect and that the two
        // refused ones changed nothing.
        assertTrue(signIn(mobile, "Passw0rd2").getBoolean("success"));
        // strength level 5: a strong new password passes, a weak one (not holding the account) does not
        String other = newUser(randomMobile(), "Passw0rd1").getString("accessToken");
        // The level is written straight into sys_params and holds only until the finally block
        // writes 2 back.
        jdbc.update("UPDATE sys_params SET param_value = '5' WHERE param_key = 'system.password.strength.level'");
        try {
            res = post("/security/user/changeUserPass", Map.of("oldPassword", sm2("Passw0rd1"),
                    "newPassword", sm2("Passw0rd!3"), "confirmPassword", sm2("Passw0rd!3")), other);
            assertTrue(res.getBoolean("success"), res::toString);
            // At level 5, registering with abc123 must fail. This is the weak case of the strength
            // check.
            assertFalse(register(randomMobile(), "abc123").getBoolean("success"));
        } finally {
            jdbc.update("UPDATE sys_params SET param_value = '2' WHERE param_key = 'system.password.strength.level'");
        }
    }

    @Test
    void bindsAMobileAndAnEmailWithTheirCodes() throws Exception {
        String token = newUser(randomMobile(), "Passw0rd1").getString("accessToken");
        String mobile = randomMobile();
        // The code is requested with a null token, that is, without signing in.
        assertTrue(limitedGet("/api/captcha/mobile/binding?mobile=" + mobile, null).getBoolean("success"));
        // Without a captcha the bind answers code 10000, the same code listUserRoles gives without
        // deptId.
        assertEquals(10000, post("/security/user/bindUserMobile", Map.of("mobile", mobile), token).getIntValue("code"));
        assertEquals("验证码错误", post("/security/user/bindUserMobile", Map.of("mobile", mobile, "captcha", "x"), token).getString("message"));
        // The correct code is the "code" field of the last SMS sent to that number.
        assertTrue(post("/security/user/bindUserMobile", Map.of("mobile", mobile, "captcha", lastSms(mobile).getString("code")), token).getBoolean("success"));
        String email = "b" + System.nanoTime() + "@example.com";
        assertTrue(limitedGet("/api/captcha/email/binding?email=" + email, null).getBoolean("success"));
        assertTrue(post("/security/user/bindUserEmail", Map.of("email", email, "captcha", lastMailCode(email)), token).getBoolean("success"));
        JSONObject security = result("/security/user/getUserSecurity", token).getJSONObject("result");
        // The mobile is masked as its first 3 digits, then ****, then the digits from the eighth
        // on. For example, 13812345678 gives 138****5678.
        assertEquals(mobile.substring(0, 3) + "****" + mobile.substring(7), security.getString("bindMobile"));
        assertEquals(email.substring(0, 3) + "****@example.com", security.getString("bindEmail"));
        // the bound address now resets the password
        assertTrue(limitedGet("/api/captcha/email/resetpass?email=" + email, null).getBoolean("success"));
        // The email reset takes the bound address as its username, together with the code just
        // mailed to it.
        assertTrue(limitedPost("/api/security/password/reset", Map.of("resetType", "Email", "username", email,
                "captcha", lastMailCode(email), "password", sm2("Passw0rd5"), "password2", sm2("Passw0rd5")), null).getBoolean("success"));
        assertTrue(signIn(email, "Passw0rd5").getBoolean("success"));
    }

    @Test
    void olderSecurityRoutesServeTheSameUser() throws Exception {
        String token = adminToken();
        // Each older route must answer success for the admin. The two lines after the loop also
        // check the content of two of them.
        for (String url : new String[]{"list/userdepts?guid=" + GUID, "list/userroles?deptId=1", "list/usermenus?deptId=1&guid=" + GUID,
                "list/useraccounts", "get/users", "get/userbase", "get/userconfig", "list/userrouters?deptId=1&guid=" + GUID, "get/userinfo"}) {
            result("/security/" + url, token);
        }
        assertEquals("1", result("/security/get/users", token).getJSONObject("result").getString("userId"));
        assertTrue(result("/security/get/userinfo", token).getJSONObject("result").getString("userDepts").contains("\"deptCode\":\"999999\""));
        String mobile = randomMobile();
        String user = newUser(mobile, "Passw0rd1").getString("accessToken");
        // The older route takes the passwords as query parameters of a POST with no body. {n}
        // appears twice and both are filled from one map entry.
        String url = "/security/password/update?oldPassword={o}&newPassword={n}&confirmPassword={n}";
        // n is computed once, so newPassword and confirmPassword carry the very same string.
        String n = sm2("Passw0rd7");
        JSONObject res = JSONObject.parseObject(rest.exchange(url, HttpMethod.POST, new HttpEntity<>(headers(user)), String.class,
                Map.of("o", sm2("Passw0rd1"), "n", n)).getBody());
        assertTrue(res.getBoolean("success"), res::toString);
        assertTrue(signIn(mobile, "Passw0rd7").getBoolean("success"));
    }
}
