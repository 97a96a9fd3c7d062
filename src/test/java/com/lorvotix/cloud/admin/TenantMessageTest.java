/*
 * Covers tenants and their user bindings, message push with its per-receiver records, and app
 * versions, mostly through the admin HTTP API. A few checks go straight to beans: the upgrade
 * service, the message record DAO and a JdbcTemplate. Before each test a fixed member account is
 * inserted and its tenant bindings are deleted by SQL, so every binding test starts from none.
 * Helpers insert a row, then find it again by a tag-unique name or title and assert exactly one
 * match. Statuses are text: a live tenant is "10", an expired one "-1" and a deleted one "-9"; a
 * binding moves among "00" (waiting), "10", "-2" (refused) and "-9" (unbound).
 */
package com.lorvotix.cloud.admin;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.lorvotix.cloud.ApiTestBase;
import com.lorvotix.cloud.admin.app.service.AppVersionService;
import com.lorvotix.cloud.admin.repository.SysMessageRecordDao;
import com.lorvotix.cloud.security.utils.SseEmitterUtil;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Tenants and their users, messages with their push records, and app versions.
 */
class TenantMessageTest extends ApiTestBase {

    /** A second account, made through /admin/users/insert, that the tenant and push tests bind and notify. */
    private static final long MEMBER_ID = 7_310_000_000_000_005L;
    /**
     * Login account that the binding tests bind by; accounts with the "no-such-" prefix stand for
     * unknown ones.
     */
    private static final String MEMBER = "adminrest_member";

    /**
     * Called directly so the upgrade answer, and whether a release changes it, can be read without
     * HTTP.
     */
    @Autowired
    private AppVersionService appVersionService;
    /**
     * Used only to clear the member's bindings before each test.
     */
    @Autowired
    private JdbcTemplate jdbc;
    /**
     * Queried directly for the unread counts that a push sends.
     */
    @Autowired
    private SysMessageRecordDao recordDao;

    private String token;
    private final String tag = Long.toString(System.nanoTime(), 36);
    /**
     * Text form for the tenant expireTime field, such as "yyyy-MM-dd HH:mm:ss" filled from
     * LocalDateTime.now().
     */
    private static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    @BeforeEach
    void signIn() {
        token = adminToken();
        Map<String, Object> user = new HashMap<>();
        // The user id is fixed, so every run reuses the same account and the push test can connect
        // it by id.
        user.put("userId", String.valueOf(MEMBER_ID));
        user.put("userName", "Member");
        user.put("loginAccount", MEMBER);
        user.put("pwd", "Adm1nRest#2024");
        user.put("pwdConfirm", "Adm1nRest#2024");
        post("/admin/users/insert", user, token); // refused once the account exists
        // the member's bindings from earlier runs would decide the next bind
        jdbc.update("DELETE FROM sys_tenant_user WHERE user_id = ?", MEMBER_ID);
    }

    private JSONArray rows(String url) {
        // Unwraps a paged result to its "rows" array.
        return ok(get(url, token)).getJSONObject("result").getJSONArray("rows");
    }

    private JSONObject newTenant(String name, int limit) {
        Map<String, Object> t = new HashMap<>();
        t.put("name", name);
        t.put("type", "1");
        t.put("orderNo", 1);
        // Thirty days ahead, so a new tenant starts live; the expiry tests later move this into
        // the past.
        t.put("expireTime", LocalDateTime.now().plusDays(30).format(FMT));
        t.put("userNumLimit", limit);
        ok(post("/admin/tenant/info/insert", t, token));
        // The tag-unique name must match exactly one row, which is returned with its generated id,
        // serial number and status.
        JSONArray list = rows("/admin/tenant/info/listPage?name=" + name);
        assertEquals(1, list.size());
        return list.getJSONObject(0);
    }

    private JSONObject bind(String tenantId, String account) {
        // Returns the raw response so each caller can expect ok or refused.
        return post("/admin/tenant/user/insert", Map.of("tenantId", tenantId, "userAccount", account), token);
    }

    private JSONObject binding(String tenantId) {
        // Expects exactly one listed binding for the tenant.
        JSONArray list = rows("/admin/tenant/user/listPage?tenantId=" + tenantId);
        assertEquals(1, list.size());
        return list.getJSONObject(0);
    }

    private JSONObject tenantUser(String id) {
        return ok(get("/admin/tenant/user/detail/" + id, token)).getJSONObject("result");
    }

    @Test
    void tenantInfoListInsertUpdateSoftDelete() {
        JSONObject t = newTenant("tn" + tag, 5);
        String id = t.getString("id");
        // A new tenant gets an 8-character serial number and status "10".
        assertEquals(8, t.getString("serialNumber").length());
        assertEquals("10", t.getString("status"));
        assertEquals(1, rows("/admin/tenant/info/listPage?serialNumber=" + t.getString("serialNumber")).size());
        JSONObject detail = ok(get("/admin/tenant/info/detail/" + id, token)).getJSONObject("result");
        // An expire time one day in the past turns the status to "-1" on update.
        detail.put("expireTime", LocalDateTime.now().minusDays(1).format(FMT));
        ok(post("/admin/tenant/info/update", detail, token));
        assertEquals("-1", ok(get("/admin/tenant/info/detail/" + id, token)).getJSONObject("result").getString("status"));
        // Delete is soft: the detail stays readable with status "-9" and a modifyUser, but the
        // name listing no longer shows it.
        ok(post("/admin/tenant/info/delete/" + id, null, token));
        JSONObject gone = ok(get("/admin/tenant/info/detail/" + id, token)).getJSONObject("result");
        assertEquals("-9", gone.getString("status"));
        assertTrue(gone.getString("modifyUser") != null);
        assertEquals(0, rows("/admin/tenant/info/listPage?name=tn" + tag).size());
    }

    @Test
    void tenantUserBindsUnderTheLimitAndEachStateChange() {
        // A limit of 1 lets the member bind and then refuses the admin as a second user.
        String tenantId = newTenant("tu" + tag, 1).getString("id");
        refused(bind(tenantId, "no-such-" + tag));
        ok(bind(tenantId, MEMBER));
        JSONObject b = binding(tenantId);
        assertEquals("10", b.getString("bindStatus"));
        assertEquals("Member", b.getString("userName"));
        String id = b.getString("id");
        refused(bind(tenantId, MEMBER));            // already bound here
        refused(bind(tenantId, ADMIN));             // limit 1 reached
        refused(post("/admin/tenant/user/bound/" + id, null, token));   // only 00 -> 10
        refused(post("/admin/tenant/user/refuse/" + id, null, token));  // only 00 -> -2

        // Each call toggles isManager: the first sets "1" and the second returns it to "0".
        ok(post("/admin/tenant/user/setting/manager/" + id, null, token));
        assertEquals("1", tenantUser(id).getString("isManager"));
        ok(post("/admin/tenant/user/setting/manager/" + id, null, token));
        assertEquals("0", tenantUser(id).getString("isManager"));

        // an invitation waiting to be confirmed (set through update) can be bound or refused
        JSONObject u = tenantUser(id);
        // Update can put the binding back to "00"; only from there do bound (to "10") and refuse
        // (to "-2") succeed.
        u.put("bindStatus", "00");
        ok(post("/admin/tenant/user/update", u, token));
        assertEquals(1, rows("/admin/tenant/user/listPage?tenantId=" + tenantId + "&bindStatus=00").size());
        ok(post("/admin/tenant/user/bound/" + id, null, token));
        assertEquals("10", tenantUser(id).getString("bindStatus"));
        u = tenantUser(id);
        u.put("bindStatus", "00");
        ok(post("/admin/tenant/user/update", u, token));
        ok(post("/admin/tenant/user/refuse/" + id, null, token));
        assertEquals("-2", tenantUser(id).getString("bindStatus"));
        // A refused binding is left out of the tenant's listing.
        assertEquals(0, rows("/admin/tenant/user/listPage?tenantId=" + tenantId).size());

        // a refused binding is replaced by a new one; bound -> unbound once
        ok(bind(tenantId, MEMBER));
        // The new bind gets its own id; the refused row is not reused.
        String again = binding(tenantId).getString("id");
        ok(post("/admin/tenant/user/unbound/" + again, null, token));
        assertEquals("-9", tenantUser(again).getString("bindStatus"));
        // A second unbind of the same row is refused, and the unbound row leaves the listing.
        refused(post("/admin/tenant/user/unbound/" + again, null, token));
        assertEquals(0, rows("/admin/tenant/user/listPage?tenantId=" + tenantId).size());
    }

    @Test
    void tenantUserIsRefusedByExpiredOrDeletedTenant() {
        // A limit of 3 leaves room, so only the expiry and then the delete can be what refuses the
        // bind.
        JSONObject t = newTenant("te" + tag, 3);
        String id = t.getString("id");
        JSONObject detail = ok(get("/admin/tenant/info/detail/" + id, token)).getJSONObject("result");
        detail.put("expireTime", LocalDateTime.now().minusDays(1).format(FMT));
        ok(post("/admin/tenant/info/update", detail, token));
        refused(bind(id, MEMBER));
        ok(post("/admin/tenant/info/delete/" + id, null, token));
        refused(bind(id, MEMBER));
    }

    private String newMessage(String title) {
        // A new message starts with pushStatus "0".
        ok(post("/admin/message/info/insert", Map.of("title", title, "type", "1", "content", "body " + title), token));
        JSONArray list = rows("/admin/message/info/listPage?title=" + title);
        assertEquals(1, list.size());
        assertEquals("0", list.getJSONObject(0).getString("pushStatus"));
        return list.getJSONObject(0).getString("id");
    }

    @Test
    void messageInfoListInsertUpdateDelete() {
        String id = newMessage("mi" + tag);
        JSONObject m = ok(get("/admin/message/info/detail/" + id, token)).getJSONObject("result");
        m.put("content", "changed");
        ok(post("/admin/message/info/update", m, token));
        assertEquals("changed", ok(get("/admin/message/info/detail/" + id, token)).getJSONObject("result").getString("content"));
        // The pushStatus filter finds the unpushed message and excludes it under "1".
        assertEquals(1, rows("/admin/message/info/listPage?title=mi" + tag + "&pushStatus=0").size());
        assertEquals(0, rows("/admin/message/info/listPage?title=mi" + tag + "&pushStatus=1").size());
        // Unlike a tenant, a deleted message can no longer be read.
        ok(post("/admin/message/info/delete/" + id, null, token));
        refused(get("/admin/message/info/detail/" + id, token));
    }

    @Test
    void pushWritesOneRecordPerReceiverAndNotifiesConnectedUsers() throws Exception {
        String id = newMessage("mp" + tag);
        // The message's creator id is the admin's id, used below as the first receiver.
        String adminId = ok(get("/admin/message/info/detail/" + id, token)).getJSONObject("result").getString("createUser");
        // The member is connected before the push so one receiver is live; the finally block
        // removes the connection even if the push fails, so it does not outlive this test.
        SseEmitterUtil.connect(MEMBER_ID);
        try {
            ok(post("/admin/message/info/push", Map.of("messageId", id,
                    "receiveUserList", List.of(adminId, String.valueOf(MEMBER_ID))), token));
        } finally {
            SseEmitterUtil.removeUser(MEMBER_ID);
        }
        JSONObject m = ok(get("/admin/message/info/detail/" + id, token)).getJSONObject("result");
        // A push marks the message "1" and stamps pushTime.
        assertEquals("1", m.getString("pushStatus"));
        assertTrue(m.getString("pushTime") != null);
        JSONArray records = rows("/admin/message/record/listPage?messageId=" + id);
        // Two receivers give two records; the member's record is found by receiver name and starts
        // unread ("0").
        assertEquals(2, records.size());
        assertEquals(1, rows("/admin/message/record/listPage?messageId=" + id + "&receiverName=Member&readStatus=0").size());
        // A record's detail carries its message's title and content.
        JSONObject record = ok(get("/admin/message/record/detail/" + records.getJSONObject(0).getString("id"), token))
                .getJSONObject("result");
        assertEquals("mp" + tag, record.getString("title"));
        assertEquals("body mp" + tag, record.getString("content"));
        // pushed once only; a receiver list is needed
        refused(post("/admin/message/info/push", Map.of("messageId", id, "receiveUserList", List.of(adminId)), token));
        // newMessage makes a fresh unpushed message here, so only the empty receiver list can be
        // why this push is refused.
        refused(post("/admin/message/info/push", Map.of("messageId", newMessage("mq" + tag), "receiveUserList", List.of()), token));
        refused(get("/admin/message/record/detail/1", token));
        // the unread counts that the push sends are keyed by the receiver id as text
        assertTrue(recordDao.countRecordMessage("0", "0").stream()
                .anyMatch(r -> String.valueOf(MEMBER_ID).equals(r.get("receiver_id"))));
    }

    private String newVersion(String appId, String version, int code) {
        // The row is found again by scanning up to 100 android versions for this appId and
        // version; a new one has publishState "F", and if none is listed the helper throws
        // AssertionError.
        Map<String, Object> v = new HashMap<>();
        v.put("appId", appId);
        v.put("platform", "android");
        v.put("version", version);
        v.put("versionCode", code);
        v.put("downloadUrl", "http://localhost/" + version + ".apk");
        ok(post("/admin/app/version/insert", v, token));
        for (Object o : rows("/admin/app/version/listPage?platform=android&pageSize=100")) {
            JSONObject row = (JSONObject) o;
            if (appId.equals(row.getString("appId")) && version.equals(row.getString("version"))) {
                assertEquals("F", row.getString("publishState"));
                return row.getString("id");
            }
        }
        throw new AssertionError("version not listed");
    }

    @Test
    void appVersionListInsertUpdateReleaseDelete() {
        // Version code 1 for an app id unique to this run.
        String id = newVersion("app" + tag, "1.0.0", 1);
        JSONObject v = ok(get("/admin/app/version/detail/" + id, token)).getJSONObject("result");
        v.put("updateLog", "fixes");
        ok(post("/admin/app/version/update", v, token));
        assertEquals("fixes", ok(get("/admin/app/version/detail/" + id, token)).getJSONObject("result").getString("updateLog"));
        // Release sets publishState "T" and a modifyUser, and the version then appears under the
        // "T" filter.
        ok(post("/admin/app/version/release/" + id, null, token));
        JSONObject released = ok(get("/admin/app/version/detail/" + id, token)).getJSONObject("result");
        assertEquals("T", released.getString("publishState"));
        assertTrue(released.getString("modifyUser") != null);
        assertTrue(rows("/admin/app/version/listPage?publishState=T").size() > 0);
        // Once deleted, the version can neither be read nor released.
        ok(post("/admin/app/version/delete/" + id, null, token));
        refused(get("/admin/app/version/detail/" + id, token));
        refused(post("/admin/app/version/release/" + id, null, token));
    }

    @Test
    void releaseEvictsTheCachedUpgradeAnswer() throws Exception {
        String appId = "cache" + tag;
        // Codes 5 and 6: an app reporting code 1 is behind both, while one reporting 6 is current.
        String first = newVersion(appId, "1.0.0", 5);
        ok(post("/admin/app/version/release/" + first, null, token));
        // With only 1.0.0 released, a client on code 1 is offered 1.0.0.
        assertEquals("1.0.0", appVersionService.checkVersionUpgrade(appId, 1).get("apkVersion"));
        Thread.sleep(1100); // the newest release is chosen by create_time, kept to the second
        String second = newVersion(appId, "2.0.0", 6);
        // The newer 2.0.0 is not yet released, so the answer stays 1.0.0.
        assertEquals("1.0.0", appVersionService.checkVersionUpgrade(appId, 1).get("apkVersion"));
        ok(post("/admin/app/version/release/" + second, null, token));
        // Once 2.0.0 is released, the answer changes at once; a client already on code 6 gets
        // update false.
        assertEquals("2.0.0", appVersionService.checkVersionUpgrade(appId, 1).get("apkVersion"));
        assertEquals(false, appVersionService.checkVersionUpgrade(appId, 6).get("update"));
        // Deleting the newest release makes the answer fall back to 1.0.0.
        ok(post("/admin/app/version/delete/" + second, null, token));
        assertEquals("1.0.0", appVersionService.checkVersionUpgrade(appId, 1).get("apkVersion"));
        // an edit of the published version is answered at once
        JSONObject v = ok(get("/admin/app/version/detail/" + first, token)).getJSONObject("result");
        v.put("downloadUrl", "http://localhost/fixed.apk");
        ok(post("/admin/app/version/update", v, token));
        assertEquals("http://localhost/fixed.apk", appVersionService.checkVersionUpgrade(appId, 1).get("apkUrl"));
    }
}
