/*
 * Tests the /monitor/quartz/task routes: insert creates a task and answers its listed id, and logs
 * and awaitLogs read the task log by task name, polling until enough runs appear. The tests walk
 * the cycle with a script that touches a marker file, run a database backup target with mysqldump
 * swapped by reflection for a wrapper that records its arguments, run a failing and a very verbose
 * script, and check that a bad cron or missing target is refused. Each test that inserts tasks
 * deletes them in a finally block, which also puts the original mysqldump path back.
 */
package com.lorvotix.cloud.monitor;

import com.alibaba.excel.EasyExcelFactory;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.lorvotix.cloud.ApiTestBase;
import com.lorvotix.cloud.monitor.quartz.task.DataBaseBackupTask;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.test.util.ReflectionTestUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Timed tasks (/monitor/quartz/task) run their target on the scheduler and write each run to the task log.
 */
class QuartzTaskTest extends ApiTestBase {

    @Autowired
    private Environment env;

    /**
     * Its mysqldump field is replaced for one test and restored in its finally.
     */
    @Autowired
    private DataBaseBackupTask dbTask;

    private String token;

    @BeforeEach
    void signIn() {
        token = adminToken();
    }

    /** Inserts a task and answers its id as listed. */
    private String insert(String name, String target, String cron) {
        Map<String, Object> task = new HashMap<>();
        task.put("taskName", name);
        task.put("taskGroup", "test");
        task.put("invokeTarget", target);
        task.put("cronExpression", cron);
        ok(post("/monitor/quartz/task/insert", task, token));
        // The name is unique per run, so exactly one row is expected.
        JSONArray rows = ok(get("/monitor/quartz/task/listPage?taskName=" + name, token)).getJSONObject("result").getJSONArray("rows");
        assertEquals(1, rows.size());
        return rows.getJSONObject(0).getString("id");
    }

    private JSONArray logs(String name) {
        // pageSize=100 lets size() count up to 100 runs, which awaitLogs compares against.
        return ok(get("/monitor/quartz/task/log/listPage?pageSize=100&taskName=" + name, token)).getJSONObject("result").getJSONArray("rows");
    }

    private JSONArray awaitLogs(String name, int atLeast) throws InterruptedException {
        // Up to 100 × 100 ms, about ten seconds; the last list is returned even if short, and
        // callers assert on it.
        for (int i = 0; i < 100 && logs(name).size() < atLeast; i++) {
            Thread.sleep(100);
        }
        return logs(name);
    }

    @Test
    void scriptTaskRunsOnItsCronPausesResumesAndIsLogged() throws Exception {
        File mark = new File(Files.createTempDirectory("task").toFile(), "mark");
        String name = "script" + System.nanoTime();
        // The target is a bean call with one quoted argument: a script touching the marker file.
        String id = insert(name, "scriptTask.runScript('touch " + mark.getAbsolutePath() + "')", "0 0 3 1 1 ?");
        try {
            JSONObject task = ok(get("/monitor/quartz/task/detail/" + id, token)).getJSONObject("result");
            assertEquals("NONE", task.getString("status"));
            // Fires every second once started.
            task.put("cronExpression", "* * * * * ?");
            ok(post("/monitor/quartz/task/update", task, token));
            // not scheduled yet: neither pause nor execute is allowed
            assertFalse(post("/monitor/quartz/task/pause/" + id, null, token).getBooleanValue("success"));
            assertFalse(post("/monitor/quartz/task/execute/" + id, null, token).getBooleanValue("success"));

            ok(post("/monitor/quartz/task/start/" + id, null, token));
            // Waits for two runs; row 0 has status "0" and the marker now exists.
            JSONObject run = awaitLogs(name, 2).getJSONObject(0);
            assertEquals("0", run.getString("status"));
            assertTrue(mark.exists());

            ok(post("/monitor/quartz/task/pause/" + id, null, token));
            // 300 ms lets a run in progress finish logging before the count; over the next 1.5 s a
            // still-firing task would add a row.
            Thread.sleep(300);
            int paused = logs(name).size();
            Thread.sleep(1500);
            assertEquals(paused, logs(name).size());
            assertEquals("PAUSED", ok(get("/monitor/quartz/task/listPage?taskName=" + name, token)).getJSONObject("result")
                    .getJSONArray("rows").getJSONObject(0).getString("status"));

            // Execute works while paused and runs exactly once.
            ok(post("/monitor/quartz/task/execute/" + id, null, token));
            assertEquals(paused + 1, awaitLogs(name, paused + 1).size());
            ok(post("/monitor/quartz/task/start/" + id, null, token));
            // After the restart at least two more timed runs appear, so paused + 3.
            assertTrue(awaitLogs(name, paused + 3).size() >= paused + 3);

            JSONObject detail = ok(get("/monitor/quartz/task/log/detail/" + run.getString("id"), token)).getJSONObject("result");
            assertEquals(name, detail.getString("taskName"));
        } finally {
            ok(post("/monitor/quartz/task/delete/" + id, null, token));
        }
        assertFalse(get("/monitor/quartz/task/detail/" + id, token).getBooleanValue("success"));
        Thread.sleep(300);
        // The log count stays flat after delete, showing no trigger is left firing.
        int after = logs(name).size();
        Thread.sleep(1500);
        assertEquals(after, logs(name).size());
    }

    @Test
    void dbTaskWritesABackupAndAFailingTargetIsLoggedAsFailed() throws Exception {
        File dir = Files.createTempDirectory("dbtask").toFile();
        String db = env.getProperty("DB_NAME", "cloud");
        String password = env.getProperty("DB_PASSWORD", "cloud");
        // Six quoted arguments in order: host, port, database, user, password and output
        // directory.
        String target = String.format("dbTask.backUp('%s','%s','%s','%s','%s','%s')", env.getProperty("DB_HOST", "127.0.0.1"),
                env.getProperty("DB_PORT", "3306"), db, env.getProperty("DB_USER", "cloud"), password, dir);
        // mysqldump runs through a wrapper that writes down its arguments
        Object mysqldump = ReflectionTestUtils.getField(dbTask, "mysqldump");
        File args = new File(dir, "args");
        File wrapper = new File(dir, "mysqldump.sh");
        // The wrapper writes its arguments to the args file and then execs the real program with
        // the same arguments, so the dump itself is unchanged.
        Files.writeString(wrapper.toPath(), "#!/bin/sh\necho \"$@\" > " + args + "\nexec " + mysqldump + " \"$@\"\n");
        assertTrue(wrapper.setExecutable(true));
        ReflectionTestUtils.setField(dbTask, "mysqldump", wrapper.getPath());
        String name = "db" + System.nanoTime();
        String id = insert(name, target, "0 0 3 1 1 ?");
        String bad = "bad" + System.nanoTime();
        // A command that does not exist makes the run fail.
        String badId = insert(bad, "scriptTask.runScript('/no/such/command')", "0 0 3 1 1 ?");
        String loud = "loud" + System.nanoTime();
        // seq 100000 prints 588,895 bytes, far beyond a 64 KiB pipe buffer, so the run only ends
        // if the output is drained as it is written.
        String loudId = insert(loud, "scriptTask.runScript('seq 100000')", "0 0 3 1 1 ?");
        try {
            ok(post("/monitor/quartz/task/start/" + id, null, token));
            ok(post("/monitor/quartz/task/execute/" + id, null, token));
            // The yearly cron means this run comes from execute; "0" is success.
            assertEquals("0", awaitLogs(name, 1).getJSONObject(0).getString("status"));
            File dump = new File(dir, db + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + ".sql");
            assertTrue(new String(Files.readAllBytes(dump.toPath()), StandardCharsets.ISO_8859_1).contains("CREATE TABLE"));
            // the password stays out of the dump's argument list
            assertFalse(Files.readString(args.toPath()).contains("-p" + password), Files.readString(args.toPath()));

            ok(post("/monitor/quartz/task/start/" + badId, null, token));
            ok(post("/monitor/quartz/task/execute/" + badId, null, token));
            JSONObject failed = awaitLogs(bad, 1).getJSONObject(0);
            // Failed runs are logged with status "1" and a non-empty message.
            assertEquals("1", failed.getString("status"));
            assertFalse(failed.getString("message").isEmpty());
            // a script writing more than a pipe holds still finishes
            ok(post("/monitor/quartz/task/start/" + loudId, null, token));
            ok(post("/monitor/quartz/task/execute/" + loudId, null, token));
            assertEquals("0", awaitLogs(loud, 1).getJSONObject(0).getString("status"));

            byte[] xlsx = rest.exchange("/monitor/quartz/task/log/export2web?taskName=" + bad, HttpMethod.POST,
                    new HttpEntity<>(headers(token)), byte[].class).getBody();
            List<Map<Integer, String>> rows = EasyExcelFactory.read(new ByteArrayInputStream(xlsx)).sheet().doReadSync();
            assertEquals(1, rows.size());
            // Column 3 holds the status as text rather than its code.
            assertEquals("失败", rows.get(0).get(3));
        } finally {
            ok(post("/monitor/quartz/task/delete/" + id, null, token));
            ok(post("/monitor/quartz/task/delete/" + badId, null, token));
            ok(post("/monitor/quartz/task/delete/" + loudId, null, token));
            ReflectionTestUtils.setField(dbTask, "mysqldump", mysqldump);
        }
    }

    @Test
    void badCronAndIncompleteTasksAreRefused() {
        Map<String, Object> task = new HashMap<>();
        task.put("taskName", "cron" + System.nanoTime());
        task.put("taskGroup", "test");
        task.put("invokeTarget", "scriptTask.runScript('true')");
        // 61 lies outside the 0–59 seconds field.
        task.put("cronExpression", "61 * * * * ?");
        assertFalse(post("/monitor/quartz/task/insert", task, token).getBooleanValue("success"));
        task.put("cronExpression", "0 0 3 1 1 ?");
        // The same task without a target is refused too.
        task.remove("invokeTarget");
        assertFalse(post("/monitor/quartz/task/insert", task, token).getBooleanValue("success"));
        // Neither refused insert left a row.
        assertEquals(0, ok(get("/monitor/quartz/task/listPage?taskName=" + task.get("taskName"), token)).getJSONObject("result").getLongValue("total"));
    }
}
