/*
 * Checks the audit query routes against one fixed flow. Before each test, flow 1 for sys_users row
 * 1 and its two details are inserted with INSERT IGNORE, so rows left by an earlier test or run
 * stay as they are and every test reads the same data. Each route is called as the admin through
 * call(), which fails the test at once unless the reply reports success, so the tests only need to
 * check the result.
 */
package com.lorvotix.cloud.common;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.lorvotix.cloud.ApiTestBase;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.junit.jupiter.api.Assertions.*;

/**
 * /common/audit/*, over flow 1 (sys_users 1) with details 1 (admin, P) and 2 (auditor 2, S, newer).
 */
class AuditTest extends ApiTestBase {

    @Autowired
    private JdbcTemplate jdbc;

    @BeforeEach
    void flow() {
        // The flow's modify_time equals the newer detail's create_time.
        jdbc.update("INSERT IGNORE INTO audit_flow (id, source_table, source_id, curr_auditor, final_result, create_time, modify_time)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?)", 1, "sys_users", 1, 2, "S", "2024-01-01 09:00:00", "2024-01-02 10:00:00");
        String detail = "INSERT IGNORE INTO audit_detail (id, flow_id, auditor_id, auditor_name, status, content, create_time) VALUES (?, ?, ?, ?, ?, ?, ?)";
        jdbc.update(detail, 1, 1, 1, "admin", "P", "提交审核", "2024-01-01 09:00:00");
        // Detail 2 is a day newer than detail 1, which is what the newest-first checks rely on.
        jdbc.update(detail, 2, 1, 2, "审核员", "S", "审核通过", "2024-01-02 10:00:00");
    }

    /**
     * Passing res.toString() as the message puts the whole reply into the failure report.
     */
    private JSONObject call(String route, String query) {
        JSONObject res = get("/common/audit/" + route + "?" + query, adminToken());
        assertTrue(res.getBoolean("success"), res.toString());
        return res;
    }

    @Test
    void getFlow() {
        JSONObject flow = call("getFlow", "infoTable=sys_users&infoId=1").getJSONObject("result");
        assertEquals("1", flow.getString("id"));
        assertEquals("S", flow.getString("finalResult"));
        // an empty table name matches any table; an unknown id has no flow
        assertEquals("1", call("getFlow", "infoId=1").getJSONObject("result").getString("id"));
        // An unknown id still answers success, with a null result rather than an error.
        assertNull(call("getFlow", "infoTable=sys_users&infoId=999").get("result"));
    }

    @Test
    void getDetailIsTheNewest() {
        JSONObject detail = call("getDetail", "infoTable=sys_users&infoId=1").getJSONObject("result");
        // Of the two details the route picks the one with the later create_time.
        assertEquals("2", detail.getString("id"));
        assertEquals("2024-01-02 10:00:00", detail.getString("createTime"));
        assertNull(call("getDetail", "infoTable=sys_users&infoId=999").get("result"));
    }

    @Test
    void listAllDetailNewestFirst() {
        JSONArray all = call("listAllDetail", "infoTable=sys_users&infoId=1").getJSONArray("result");
        assertEquals(2, all.size());
        assertEquals("2", all.getJSONObject(0).getString("id"));
        assertEquals("1", all.getJSONObject(1).getString("id"));
        // The table name takes part in the match: the same id under another table finds no
        // details.
        assertEquals(0, call("listAllDetail", "infoTable=other&infoId=1").getJSONArray("result").size());
    }

    @Test
    void listUserDetailOnlyTheSignedInUsers() {
        // Of the two details only detail 1 has auditor_id 1, and that is the one returned for the
        // admin's token.
        JSONArray mine = call("listUserDetail", "infoTable=sys_users&infoId=1").getJSONArray("result");
        assertEquals(1, mine.size());
        assertEquals("1", mine.getJSONObject(0).getString("auditorId"));
        assertEquals("提交审核", mine.getJSONObject(0).getString("content"));
    }
}
