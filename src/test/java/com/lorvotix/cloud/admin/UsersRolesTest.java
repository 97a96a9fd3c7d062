/*
 * Drives the user, role, resource and post endpoints as the seeded admin, with direct DAO checks
 * and a spreadsheet upload as well. Helpers insert a record and then recover its id by listing
 * with a tag-unique account, code or name. One test signs a new user in and shows that a route
 * answers only while the user's role holds a resource pattern covering it, and that the token
 * stops working once the user is deleted. Posts and roles still linked to a user are refused on
 * delete until the links are cleared; a spreadsheet import is all or nothing.
 */
package com.lorvotix.cloud.admin;

import com.alibaba.excel.EasyExcelFactory;
import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.lorvotix.cloud.ApiTestBase;
import com.lorvotix.cloud.admin.dto.UserImportDto;
import com.lorvotix.cloud.admin.repository.SysUserBaseDao;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * /admin/users, /admin/roles, /admin/resources and /admin/posts as the seeded admin calls them, and
 * a role's resources deciding what its users may call.
 */
class UsersRolesTest extends ApiTestBase {

    /**
     * Platform id that every record here is created under and listed by.
     */
    static final String GUID = "4O45g62Olp0v52P23t";
    @Autowired
    private SysUserBaseDao userBaseDao;
    private String token;
    /**
     * Base-36 nanosecond tag shared by every name, code and account one test creates.
     */
    private final String tag = Long.toString(System.nanoTime(), 36);

    @BeforeEach
    void signIn() {
        token = adminToken();
    }

    private JSONObject result(String url) {
        return ok(get(url, token)).getJSONObject("result");
    }

    private JSONArray list(String url) {
        // Returns the result as an array, for endpoints that answer with a plain list rather than
        // a page.
        return ok(get(url, token)).getJSONArray("result");
    }

    private String newUser(String account) {
        // Every user made here gets the password "abc123", which the sign-in in the grant test
        // relies on.
        ok(post("/admin/users/insert", Map.of("userName", "u" + account, "loginAccount", account,
                "pwd", "abc123", "pwdConfirm", "abc123"), token));
        // The account filter must give exactly one row; its userId is the new user's id.
        JSONArray rows = result("/admin/users/listPage?guid=" + GUID + "&loginAccount=" + account).getJSONArray("rows");
        assertEquals(1, rows.size());
        return rows.getJSONObject(0).getString("userId");
    }

    private String newRole(String code) {
        ok(post("/admin/roles/insert", Map.of("roleType", "0", "roleName", "r" + code, "roleCode", code,
                "orderNo", 10, "deptId", "1", "guid", GUID), token));
        // The role id is taken from the first row filtered by the role code.
        return result("/admin/roles/listPage?guid=" + GUID + "&roleCode=" + code).getJSONArray("rows")
                .getJSONObject(0).getString("roleId");
    }

    private String newResource(String content) {
        ok(post("/admin/resources/insert", Map.of("resType", "URL", "resName", "res" + tag, "content", content,
                "guid", GUID, "orderNo", 5), token));
        // Found by resName among all the platform's resources; each test makes at most one, so the
        // name is unique, and orElseThrow fails the test if it is absent.
        return list("/admin/resources/listAll?guid=" + GUID).stream().map(JSONObject.class::cast)
                .filter(r -> r.getString("resName").equals("res" + tag)).findFirst().orElseThrow().getString("resId");
    }

    private String newPost(String name, String code) {
        ok(post("/admin/posts/insert", Map.of("postName", name, "postCode", code, "guid", GUID, "orderNo", 1), token));
        // The id comes from the first post listed under the given code.
        return list("/admin/posts/listAll?guid=" + GUID + "&postCode=" + code).getJSONObject(0).getString("postId");
    }

    @Test
    void usersListInsertUpdateResetDelete() {
        String account = "ua" + tag;
        String userId = newUser(account);
        // A second insert with the same loginAccount is refused.
        refused(post("/admin/users/insert", Map.of("userName", "x", "loginAccount", account, "pwd", "abc123", "pwdConfirm", "abc123"), token));
        JSONObject row = result("/admin/users/listPage?guid=" + GUID + "&deptId=1&loginAccount=" + account).getJSONArray("rows").getJSONObject(0);
        // The new user carries the seeded default role first, and its login account is listed in
        // "accounts".
        assertEquals("注册用户", row.getJSONArray("roles").getJSONObject(0).getString("role_name"));
        assertEquals(account, row.getJSONArray("accounts").getJSONObject(0).getString("login_account"));
        // a page past the end: the per-page lookups get an empty id list
        assertEquals(0, result("/admin/users/listPage?guid=" + GUID + "&pageNo=9999").getJSONArray("rows").size());
        assertEquals(userId, list("/admin/users/listQuery?userIds=" + userId).getJSONObject(0).getString("userId"));

        JSONObject before = result("/admin/users/detail/" + userId);
        // the body carries no salt or times and a plain pwd: only name and state are taken from it
        ok(post("/admin/users/update", Map.of("userId", userId, "userName", "renamed", "pwd", "x", "enable", "F"), token));
        JSONObject after = result("/admin/users/detail/" + userId);
        assertEquals("renamed", after.getString("userName"));
        assertEquals("F", after.getString("enable"));
        // Salt, stored pwd and createTime are unchanged, which shows the update did not copy them
        // from the body.
        assertEquals(before.getString("salt"), after.getString("salt"));
        assertEquals(before.getString("pwd"), after.getString("pwd"));
        assertEquals(before.getString("createTime"), after.getString("createTime"));

        ok(post("/admin/users/password/reset/" + userId, null, token));
        // A reset replaces the stored password hash.
        assertNotEquals(before.getString("pwd"), result("/admin/users/detail/" + userId).getString("pwd"));
        ok(post("/admin/users/updateUserConfig", Map.of("userId", userId, "guid", GUID, "configJson", "{\"deptId\":\"1\"}"), token));

        // After delete, the detail is refused and the account filter totals 0.
        ok(post("/admin/users/delete/" + userId, null, token));
        refused(get("/admin/users/detail/" + userId, token));
        assertEquals(0, result("/admin/users/listPage?guid=" + GUID + "&loginAccount=" + account).getInteger("total"));
    }

    @Test
    void userRolesAndPostsAreReplacedAndAPostInUseIsKept() {
        String userId = newUser("ur" + tag);
        String roleId = newRole("ROLE_UR" + tag);
        // The roleId given replaces the user's roles, so exactly that one id is then listed.
        ok(post("/admin/users/updateUserRoles?userId=" + userId + "&guid=" + GUID + "&deptId=1&roleId=" + roleId, null, token));
        JSONArray roles = list("/admin/users/listUserRoles?userId=" + userId + "&guid=" + GUID);
        assertEquals(List.of(roleId), roles.stream().map(r -> ((JSONObject) r).getString("roleId")).toList());

        String postId = newPost("p" + tag, "P" + tag);
        ok(post("/admin/users/updateUserPosts?userId=" + userId + "&guid=" + GUID + "&postId=" + postId, null, token));
        assertEquals(postId, list("/admin/users/listUserPosts?userId=" + userId + "&guid=" + GUID).getJSONObject(0).getString("post_id"));
        // Refused while the user still holds the post.
        refused(post("/admin/posts/delete/" + postId, null, token));
        // an empty postId leaves the user with no posts
        ok(post("/admin/users/updateUserPosts?userId=" + userId + "&guid=" + GUID, null, token));
        assertEquals(0, list("/admin/users/listUserPosts?userId=" + userId + "&guid=" + GUID).size());
        ok(post("/admin/posts/delete/" + postId, null, token));

        // Refused while a user holds the role; updateUserRoles with no roleId clears it, and the
        // delete then succeeds.
        refused(post("/admin/roles/delete/" + roleId, null, token));
        ok(post("/admin/users/updateUserRoles?userId=" + userId + "&guid=" + GUID + "&deptId=1", null, token));
        ok(post("/admin/roles/delete/" + roleId, null, token));
        ok(post("/admin/users/delete/" + userId, null, token));
    }

    @Test
    void postsListUpdateAndDuplicateCodesRefused() {
        String postId = newPost("dev" + tag, "DEV" + tag);
        newPost("ops" + tag, "OPS" + tag);
        // Both posts share the tag in their codes, so a total of 2 shows that the postCode filter
        // matches part of a code.
        assertEquals(2, result("/admin/posts/listPage?guid=" + GUID + "&postCode=" + tag).getInteger("total"));
        // A duplicate code is refused, and so is a duplicate name under a new code.
        refused(post("/admin/posts/insert", Map.of("postName", "other" + tag, "postCode", "DEV" + tag, "guid", GUID, "orderNo", 1), token));
        refused(post("/admin/posts/insert", Map.of("postName", "dev" + tag, "postCode", "X" + tag, "guid", GUID, "orderNo", 1), token));
        JSONObject p = result("/admin/posts/detail/" + postId);
        p.put("orderNo", 7);
        ok(post("/admin/posts/update", p, token)); // keeps its own name and code
        p.put("postCode", "OPS" + tag);
        // Taking another post's code is refused, and the order number set by the earlier update
        // remains 7.
        refused(post("/admin/posts/update", p, token));
        assertEquals(7, result("/admin/posts/detail/" + postId).getInteger("orderNo"));
        // Every post carrying the tag is deleted, both the one here and the second one.
        for (Object o : list("/admin/posts/listAll?guid=" + GUID + "&postCode=" + tag)) {
            ok(post("/admin/posts/delete/" + ((JSONObject) o).getString("postId"), null, token));
        }
        refused(get("/admin/posts/detail/" + postId, token));
    }

    @Test
    void resourcesAndRolesListInsertUpdateDelete() {
        String resId = newResource("/r" + tag + "/**");
        // At least five resources are listed for the platform: the seeded ones plus the one made
        // here.
        assertTrue(result("/admin/resources/listPage?guid=" + GUID + "&pageSize=100").getInteger("total") >= 5);
        JSONObject res = result("/admin/resources/detail/" + resId);
        res.put("summary", "changed");
        ok(post("/admin/resources/update", res, token));
        assertEquals("changed", result("/admin/resources/detail/" + resId).getString("summary"));

        String roleId = newRole("ROLE_R" + tag);
        assertTrue(list("/admin/roles/listByDept?deptId=1&guid=" + GUID).stream().anyMatch(r -> roleId.equals(((JSONObject) r).getString("roleId"))));
        assertEquals(1, result("/admin/roles/listPage?guid=" + GUID + "&deptId=1&roleCode=ROLE_R" + tag).getInteger("total"));
        JSONObject role = result("/admin/roles/detail/" + roleId);
        role.put("roleName", "renamed");
        ok(post("/admin/roles/update", role, token));
        assertEquals("renamed", result("/admin/roles/detail/" + roleId).getString("roleName"));
        // The comma list "11,12" links two menus, and both are listed.
        ok(post("/admin/roles/updateRoleMenus?roleId=" + roleId + "&menuId=11,12", null, token));
        assertEquals(2, list("/admin/roles/listRoleMenus?roleId=" + roleId).size());
        ok(post("/admin/roles/updateRoleRes?roleId=" + roleId + "&resId=" + resId, null, token));
        assertEquals(resId, list("/admin/roles/listRoleRes?roleId=" + roleId).getJSONObject(0).getString("resId"));

        ok(post("/admin/roles/delete/" + roleId, null, token));
        refused(get("/admin/roles/detail/" + roleId, token));
        // Deleting the role also drops its menu links.
        assertEquals(0, list("/admin/roles/listRoleMenus?roleId=" + roleId).size());
        ok(post("/admin/resources/delete/" + resId, null, token));
        refused(get("/admin/resources/detail/" + resId, token));
    }

    @Test
    void aRolesResourcesGrantAndRefuseARoute() throws InterruptedException {
        String account = "ga" + tag;
        String userId = newUser(account);
        String roleId = newRole("ROLE_G" + tag);
        ok(post("/admin/users/updateUserRoles?userId=" + userId + "&guid=" + GUID + "&deptId=1&roleId=" + roleId, null, token));
        String resId = newResource("/admin/posts/**");
        Thread.sleep(1100); // the sign-in route allows one call a second per IP
        // Signs in with the password set by newUser.
        String userToken = login(account, "abc123");
        String route = "/admin/posts/listAll?guid=" + GUID;

        refused(get(route, userToken));
        ok(post("/admin/roles/updateRoleRes?roleId=" + roleId + "&resId=" + resId, null, token));
        ok(get(route, userToken));
        refused(get("/admin/roles/listPage?guid=" + GUID, userToken));
        // Calling updateRoleRes with no resId clears the role's resources, and access ends on the
        // next call.
        ok(post("/admin/roles/updateRoleRes?roleId=" + roleId, null, token));
        refused(get(route, userToken));

        // a deleted user's token stops working
        ok(post("/admin/roles/updateRoleRes?roleId=" + roleId + "&resId=" + resId, null, token));
        ok(get(route, userToken));
        // Deleting the user makes the same token be refused on a route it could just call.
        ok(post("/admin/users/delete/" + userId, null, token));
        refused(get(route, userToken));
        ok(post("/admin/resources/delete/" + resId, null, token));
        ok(post("/admin/roles/delete/" + roleId, null, token));
    }

    @Test
    void userBasesListedByDeptCodeAndByDeptAndRoleIds() {
        // the seeded admin: dept 1 (code 999999), role 3; each id of a list matches, and only whole ids
        assertTrue(userBaseDao.listUserBaseByDepCode("999999", GUID).stream().anyMatch(u -> u.getUserId() == 1L));
        assertTrue(userBaseDao.listUserBase("", "", "1", "2,3", GUID).stream().anyMatch(u -> u.getUserId() == 1L));
        // "13" holds the digit 3 but is not role 3, so the admin is not matched by the list
        // "2,13".
        assertTrue(userBaseDao.listUserBase("", "", "1", "2,13", GUID).stream().noneMatch(u -> u.getUserId() == 1L));
    }

    private JSONObject importSheet(List<UserImportDto> rows) {
        // The rows are written with EasyExcel into an in-memory workbook, which is posted as a
        // multipart file with a bearer token.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        EasyExcelFactory.write(out, UserImportDto.class).sheet().doWrite(rows);
        LinkedMultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        // ByteArrayResource reports no filename, so the override gives the part one and it is sent
        // as an uploaded file.
        form.add("file", new ByteArrayResource(out.toByteArray()) {
            @Override
            public String getFilename() {
                return "users.xlsx";
            }
        });
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);
        headers.setBearerAuth(token);
        // The raw response text is parsed to JSON so that callers can pass it to ok or refused.
        return JSON.parseObject(rest.postForObject("/admin/users/import", new HttpEntity<>(form, headers), String.class));
    }

    private int accounts(String account) {
        return result("/admin/users/listPage?guid=" + GUID + "&loginAccount=" + account).getInteger("total");
    }

    @Test
    void importReadsTheSheetAndASheetWithOneBadRowImportsNothing() {
        String a = "ia" + tag, b = "ib" + tag, c = "ic" + tag;
        // Row B has an empty password and is still imported.
        ok(importSheet(List.of(new UserImportDto("A", a, "abc123", null), new UserImportDto("B", b, "", null))));
        assertEquals(1, accounts(a));
        assertEquals(1, accounts(b));
        // the second row names an account in use: the whole sheet is refused
        refused(importSheet(List.of(new UserImportDto("C", c, "abc123", null), new UserImportDto("A2", a, "abc123", null))));
        // Neither row of the refused sheet was written: C is absent and A still has one account.
        assertEquals(0, accounts(c));
        assertEquals(1, accounts(a));
    }
}
