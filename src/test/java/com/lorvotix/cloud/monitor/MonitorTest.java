/*
 * Drives the monitoring routes as the admin: server status, the message-history list with rows
 * seeded straight into the table, online-user paging and forced sign-out, the scheduler's standby
 * and start switches, and the full QuartzJob cycle under two route prefixes, each with its own job
 * class. jdbc both seeds data and reads the Quartz cron trigger table directly, tokenService maps
 * an access token to the record id used by the force-off route, and env supplies the database
 * connection settings handed to backup jobs. The job helpers delete the job they inserted in a
 * finally block and then check that it is gone.
 */
package com.lorvotix.cloud.monitor;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.lorvotix.cloud.ApiTestBase;
import com.lorvotix.cloud.admin.service.SysUserTokenService;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Server status, online users, message history, the scheduler switches and the QuartzJob routes of both families.
 */
class MonitorTest extends ApiTestBase {

    /**
     * Seeds msg_send_his rows and reads qrtz_cron_triggers without going through the routes.
     */
    @Autowired
    private org.springframework.jdbc.core.JdbcTemplate jdbc;

    @Autowired
    private SysUserTokenService tokenService;

    @Autowired
    private Environment env;

    private String token;

    @BeforeEach
    void signIn() {
        token = adminToken();
    }

    @Test
    void serverStatusReadsThisMachine() {
        JSONObject server = ok(get("/monitor/server/status", token)).getJSONObject("result");
        JSONObject cpu = server.getJSONObject("cpu");
        assertTrue(cpu.getIntValue("cpuNum") > 0);
        double total = cpu.getDoubleValue("total");
        assertTrue(total >= 0 && total <= 100, cpu.toJSONString());
        // free, used, sys and wait are percentages that should add to about 100; the delta of 5
        // absorbs rounding and sampling.
        assertEquals(100, cpu.getDoubleValue("free") + cpu.getDoubleValue("used") + cpu.getDoubleValue("sys") + cpu.getDoubleValue("wait"), 5);
        assertTrue(server.getJSONObject("mem").getDoubleValue("total") > 0);
        // Holds when the server runs inside the test's own JVM, whose java.version it then
        // reports.
        assertEquals(System.getProperty("java.version"), server.getJSONObject("jvm").getString("version"));
    }

    /** Signs the admin in from a phone: one token is kept per device type, so this one lives beside the test's own. */
    private String phoneToken() throws InterruptedException {
        HttpHeaders h = headers(null);
        // A phone User-Agent makes the server count this sign-in as a separate device from the
        // test's own token.
        h.set("User-Agent", "Mozilla/5.0 (iPhone; CPU iPhone OS 16_0 like Mac OS X) AppleWebKit/605.1.15 Mobile/15E148");
        HttpEntity<String> login = new HttpEntity<>(JSONObject.toJSONString(Map.of("username", ADMIN, "password", ADMIN_PASSWORD)), h);
        JSONObject res = JSONObject.parseObject(rest.exchange("/api/security/login", HttpMethod.POST, login, String.class).getBody());
        // One retry after 1.1 s when the answer carries code 50000.
        if (res.getIntValue("code") == 50000) {
            // the login route allows 1 request/s per IP
            Thread.sleep(1100);
            res = JSONObject.parseObject(rest.exchange("/api/security/login", HttpMethod.POST, login, String.class).getBody());
        }
        return ok(res).getJSONObject("result").getString("accessToken");
    }

    @Test
    void messageHistoryListsWithAndWithoutDatesAndDetails() {
        // "137" plus the last eight digits of nanoTime, zero-padded, e.g. 12345678 gives
        // 13712345678; the mobile filter then sees only the two rows below.
        String mobile = "137" + String.format("%08d", System.nanoTime() % 100_000_000);
        String sql = "INSERT INTO msg_send_his (his_id, use_for, receiver_no, content, send_time, send_person_name) VALUES (?, ?, ?, ?, ?, ?)";
        long id = System.nanoTime();
        // One row dated in January 2024 with a sender name, one dated now with none; ids id and id
        // + 1.
        jdbc.update(sql, id, "Login", mobile, "code 111111", "2024-01-05 10:00:00", "张三");
        jdbc.update(sql, id + 1, "Login", mobile, "code 222222", java.time.LocalDateTime.now(), null);
        String list = "/monitor/msghis/listPage?pageNo=1&pageSize=10&mobile=" + mobile;
        assertEquals(2, ok(get(list, token)).getJSONObject("result").getIntValue("total"));
        // The January range keeps only the first row, while the list without dates above counts
        // both.
        JSONArray january = ok(get(list + "&queryStartDate=2024-01-01&queryEndDate=2024-01-31", token)).getJSONObject("result").getJSONArray("rows");
        assertEquals(1, january.size());
        assertEquals("code 111111", january.getJSONObject(0).getString("content"));
        assertEquals(mobile, ok(get("/monitor/msghis/detail/" + id, token)).getJSONObject("result").getString("receiverNo"));
        assertEquals("张三", january.getJSONObject(0).getString("sendPersonName"));
    }

    @Test
    void onlineUsersPageAndForceOffEndsTheSession() throws InterruptedException {
        // A second session for the admin guarantees at least two online users, so page 2 with size
        // 1 has a row.
        String victim = phoneToken();
        JSONArray first = ok(get("/monitor/onlineuser/listPage?pageNo=1&pageSize=1", token)).getJSONObject("result").getJSONArray("rows");
        JSONArray second = ok(get("/monitor/onlineuser/listPage?pageNo=2&pageSize=1", token)).getJSONObject("result").getJSONArray("rows");
        assertEquals(1, second.size());
        // Different ids on pages 1 and 2 show the pages do not overlap.
        assertNotEquals(first.getJSONObject(0).getString("id"), second.getJSONObject(0).getString("id"));

        // Proves the phone token works before it is forced off.
        ok(get("/monitor/server/status", victim));
        // The id of the stored token record is what the force-off route takes.
        Long id = tokenService.findByAccessToken(victim).getId();
        ok(post("/monitor/onlineuser/forceoff/" + id, null, token));
        // After the force-off the phone token is refused, and forcing the same id off again fails
        // because it is gone.
        assertFalse(get("/monitor/onlineuser/listPage", victim).getBooleanValue("success"));
        assertFalse(post("/monitor/onlineuser/forceoff/" + id, null, token).getBooleanValue("success"));
    }

    @Test
    void schedulerStandsAndStartsUnderBothRoutes() {
        for (String base : new String[]{"/monitor/quartz/scheduler/", "/quartz/scheduler/"}) {
            // The finally restarts the scheduler even when an assertion fails, so later tests are
            // not left in standby.
            try {
                ok(post(base + "stand", null, token));
                assertTrue(ok(get(base + "status", token)).getJSONObject("result").getBooleanValue("isInStand"));
            } finally {
                ok(post(base + "start", null, token));
            }
            assertFalse(ok(get(base + "status", token)).getJSONObject("result").getBooleanValue("isInStand"));
        }
    }

    private Map<String, Object> backupJob(String name, File dir) {
        // jobDataMap travels as a JSON string holding the connection settings from env, with
        // defaults, and the output directory.
        Map<String, Object> data = new HashMap<>();
        data.put("host", env.getProperty("DB_HOST", "127.0.0.1"));
        data.put("port", env.getProperty("DB_PORT", "3306"));
        data.put("database", env.getProperty("DB_NAME", "cloud"));
        data.put("username", env.getProperty("DB_USER", "cloud"));
        data.put("password", env.getProperty("DB_PASSWORD", "cloud"));
        data.put("filepath", dir.getAbsolutePath());
        Map<String, Object> job = new HashMap<>();
        job.put("jobName", name);
        job.put("jobGroup", "test");
        // Fires once a year, at 03:00 on 1 January, so runs during a test come from the execute
        // route.
        job.put("cronExpression", "0 0 3 1 1 ?");
        job.put("orderNo", 1);
        job.put("jobDataMap", JSONObject.toJSONString(data));
        return job;
    }

    /** Runs one job family through insert, list, update, start, execute (a real backup), pause and delete. */
    private void runJobFamily(String base, String listRoute, String beanClass) throws Exception {
        // A fresh directory per run keeps the dump found below from being an old file.
        File dir = Files.createTempDirectory("backup").toFile();
        String name = "bk" + System.nanoTime();
        Map<String, Object> body = backupJob(name, dir);
        body.put("beanClass", beanClass);
        ok(post(base + "insert", body, token));
        JSONArray rows = ok(get(base + listRoute + "?jobName=" + name, token)).getJSONObject("result").getJSONArray("rows");
        assertEquals(1, rows.size());
        // The id is read from the listed row.
        String id = rows.getJSONObject(0).getString("id");
        try {
            JSONObject job = ok(get(base + "detail/" + id, token)).getJSONObject("result");
            // A new job reports NONE until it is started.
            assertEquals("NONE", job.getString("status"));
            assertTrue(job.getLongValue("createUser") > 0, job.toJSONString());
            // The cron change is checked later through the list after the pause.
            job.put("cronExpression", "0 0 4 1 1 ?");
            ok(post(base + "update", job, token));
            ok(post(base + "start/" + id, null, token));
            ok(post(base + "execute/" + id, null, token));
            // Name is the database name followed by today's date as eight digits (BASIC_ISO_DATE)
            // and .sql.
            File dump = new File(dir, env.getProperty("DB_NAME", "cloud") + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + ".sql");
            // Polls up to 100 × 100 ms; length() is 0 for a file not yet created too, so this also
            // waits for creation.
            for (int i = 0; i < 100 && dump.length() == 0; i++) {
                Thread.sleep(100);
            }
            // ISO_8859_1 decodes any byte sequence without error, enough to find the ASCII text
            // CREATE TABLE.
            assertTrue(new String(Files.readAllBytes(dump.toPath()), StandardCharsets.ISO_8859_1).contains("CREATE TABLE"), dump.toString());
            ok(post(base + "pause/" + id, null, token));
            JSONObject listed = ok(get(base + listRoute + "?jobName=" + name, token)).getJSONObject("result").getJSONArray("rows").getJSONObject(0);
            assertEquals("PAUSED", listed.getString("status"));
            assertEquals("0 0 4 1 1 ?", listed.getString("cronExpression"));
        } finally {
            ok(post(base + "delete/" + id, null, token));
        }
        assertFalse(get(base + "detail/" + id, token).getBooleanValue("success"));
    }

    @Test
    void quartzJobsOfBothFamiliesBackUpTheDatabase() throws Exception {
        // The two families differ in prefix, list route and job class.
        runJobFamily("/monitor/quartz/job/", "listPage", "com.lorvotix.cloud.monitor.quartz.job.BackupDatabaseJob");
        runJobFamily("/quartz/job/", "list/page", "com.lorvotix.cloud.quartz.job.BackupDatabaseJob");
    }

    @Test
    void quartzJobUpdateAndDeleteFollowTheScheduler() {
        updateAndDeleteFollowTheScheduler("/monitor/quartz/job/", "listPage", "com.lorvotix.cloud.monitor.quartz.job.BackupDatabaseJob");
        updateAndDeleteFollowTheScheduler("/quartz/job/", "list/page", "com.lorvotix.cloud.quartz.job.BackupDatabaseJob");
    }

    private void updateAndDeleteFollowTheScheduler(String base, String listRoute, String beanClass) {
        String name = "st" + System.nanoTime();
        // The output directory is never written here, since no run is executed.
        Map<String, Object> body = backupJob(name, new File("/tmp"));
        body.put("beanClass", beanClass);
        ok(post(base + "insert", body, token));
        String id = ok(get(base + listRoute + "?jobName=" + name, token)).getJSONObject("result").getJSONArray("rows").getJSONObject(0).getString("id");
        // Reads Quartz's own table by trigger name, which the test expects to equal the job name.
        String cron = "select cron_expression from qrtz_cron_triggers where trigger_name = ?";
        try {
            JSONObject job = ok(get(base + "detail/" + id, token)).getJSONObject("result");
            // The copy without status is updated before any start.
            JSONObject noStatus = new JSONObject(job);
            noStatus.remove("status");
            ok(post(base + "update", noStatus, token));
            ok(post(base + "start/" + id, null, token));
            // an update still carrying the status NONE read before the start reschedules the job
            job.put("cronExpression", "0 0 4 1 1 ?");
            ok(post(base + "update", job, token));
            // The new cron in the trigger table shows the update rescheduled the running job.
            assertEquals("0 0 4 1 1 ?", jdbc.queryForObject(cron, String.class, name));
        } finally {
            ok(post(base + "delete/" + id, null, token));
        }
        // Delete also removes the trigger row.
        assertTrue(jdbc.queryForList(cron, String.class, name).isEmpty());
    }

    @Test
    void quartzJobRefusesBadCronAndMissingClass() {
        Map<String, Object> body = backupJob("bad" + System.nanoTime(), new File("/tmp"));
        body.put("beanClass", "com.lorvotix.cloud.monitor.quartz.job.BackupDatabaseJob");
        // A cron that does not parse is refused on the monitor route.
        body.put("cronExpression", "not a cron");
        assertFalse(post("/monitor/quartz/job/insert", body, token).getBooleanValue("success"));
        body.put("cronExpression", "0 0 3 1 1 ?");
        // An unknown class is refused on the other route, with a valid cron.
        body.put("beanClass", "com.lorvotix.cloud.NoSuchJob");
        assertFalse(post("/quartz/job/insert", body, token).getBooleanValue("success"));
    }
}
