/*
 * Exercises the login-log and operation-log routes over HTTP as the admin. Each test first causes
 * a log entry with a failed sign-in, a scheduler start or a failing quartz task route. Because
 * entries show up late, it then polls a list route, through awaitRow or a counting loop, before it
 * checks filters, detail, export and import. export and sheet turn an export route's workbook into
 * rows keyed by column index, and upload posts a workbook to the import route. The last test
 * chains them, so an exported sheet re-imported doubles the matching count.
 */
package com.lorvotix.cloud.logs;

import com.alibaba.excel.EasyExcelFactory;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.lorvotix.cloud.ApiTestBase;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Login and operation logs: written by sign-in and by @Log routes, listed, exported and imported.
 */
class LogsTest extends ApiTestBase {

    /**
     * Admin access token, refreshed before every test by signIn and sent by every helper below.
     */
    private String token;

    @BeforeEach
    void signIn() {
        token = adminToken();
    }

    /** Polls a list route until a row matches (the logs are written on a background thread). */
    private JSONObject awaitRow(String url, Predicate<JSONObject> match) throws InterruptedException {
        // Up to 50 tries 100 ms apart, about five seconds, before the AssertionError naming the
        // URL. Only the first page the route answers is scanned, so the filter in url must be
        // narrow, or pageSize large, enough for the wanted row to land on it.
        for (int i = 0; i < 50; i++) {
            JSONArray rows = ok(get(url, token)).getJSONObject("result").getJSONArray("rows");
            for (int j = 0; j < rows.size(); j++) {
                if (match.test(rows.getJSONObject(j))) {
                    return rows.getJSONObject(j);
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no row in " + url);
    }

    private long total(String url) {
        // fastjson2's getLongValue reads a missing total as 0, so a route without one reports an
        // empty result rather than throwing.
        return ok(get(url, token)).getJSONObject("result").getLongValue("total");
    }

    private byte[] export(String url) {
        HttpHeaders h = headers(token);
        // POSTs only the headers and reads the answer as raw bytes; the assertion stops an empty
        // or absent body from reaching the workbook parser.
        byte[] body = rest.exchange(url, HttpMethod.POST, new HttpEntity<>(h), byte[].class).getBody();
        assertTrue(body != null && body.length > 0);
        return body;
    }

    private List<Map<Integer, String>> sheet(byte[] xlsx) {
        // EasyExcel takes the first row as the header by default, so the list holds data rows
        // only, each a map from zero-based column index to cell text.
        return EasyExcelFactory.read(new ByteArrayInputStream(xlsx)).sheet().doReadSync();
    }

    private JSONObject upload(byte[] xlsx) {
        HttpHeaders h = headers(token);
        h.setContentType(MediaType.MULTIPART_FORM_DATA);
        LinkedMultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        // ByteArrayResource has no filename of its own; overriding getFilename puts one in the
        // part's Content-Disposition so the part goes out as a file upload.
        form.add("file", new ByteArrayResource(xlsx) {
            @Override
            public String getFilename() {
                return "oper.xlsx";
            }
        });
        // The body is parsed by hand rather than passed through ok(), so callers can test a
        // refused import's success flag themselves.
        return JSONObject.parseObject(rest.exchange("/logs/oper/import2java", HttpMethod.POST, new HttpEntity<>(form, h), String.class).getBody());
    }

    @Test
    void loginsGoodAndBadAreListedShownAndExported() throws Exception {
        // The nanoTime suffix makes the name unique per run, so every filter on it below counts
        // only this test's rows, for example exactly one failed row.
        String stranger = "nobody" + System.nanoTime();
        JSONObject bad = post("/api/security/login", Map.of("username", stranger, "password", "x"), null);
        if (bad.getIntValue("code") == 50000) {
            // the login route allows 1 request/s per IP
            Thread.sleep(1100);
            // One retry only; a second rate-limited answer also has success false and would pass
            // the next assertion without a real failed sign-in.
            bad = post("/api/security/login", Map.of("username", stranger, "password", "x"), null);
        }
        assertFalse(bad.getBooleanValue("success"));
        JSONObject row = awaitRow("/logs/login/listPage?userName=" + stranger + "&status=1", r -> stranger.equals(r.getString("userName")));
        assertFalse(row.getString("ipaddr").isEmpty());
        // The admin's successful sign-in from signIn appears with status 0; pageSize=1 is enough
        // because the name filter already narrows the rows.
        awaitRow("/logs/login/listPage?userName=admin&status=0&pageSize=1", r -> "admin".equals(r.getString("userName")));
        // dates: from the start day up to and including the end day, so one day is a range of its own
        String today = LocalDate.now().toString();
        String yesterday = LocalDate.now().minusDays(1).toString();
        // The row was written today, so yesterday..today and today..today each count it once,
        // while an end date of yesterday with no start date leaves it out.
        assertEquals(1, total("/logs/login/listPage?userName=" + stranger + "&queryStartDate=" + yesterday + "&queryEndDate=" + today));
        assertEquals(1, total("/logs/login/listPage?userName=" + stranger + "&queryStartDate=" + today + "&queryEndDate=" + today));
        assertEquals(0, total("/logs/login/listPage?userName=" + stranger + "&queryEndDate=" + yesterday));

        JSONObject detail = ok(get("/logs/login/detail/" + row.getString("loginId"), token)).getJSONObject("result");
        assertEquals(stranger, detail.getString("userName"));
        // The test expects no login log to have id 1, so the detail route answers success false.
        assertFalse(get("/logs/login/detail/1", token).getBooleanValue("success"));

        // Exported with the same name filter, so exactly one row; column 0 holds the user name and
        // some cell holds the status as text rather than its code.
        List<Map<Integer, String>> rows = sheet(export("/logs/login/export2web?userName=" + stranger));
        assertEquals(1, rows.size());
        assertEquals(stranger, rows.get(0).get(0));
        assertTrue(rows.get(0).containsValue("失败"), rows.toString());
    }

    @Test
    void logRoutesRecordStatusAndError() throws Exception {
        // Counted before the start, so the loop below can notice the single new entry.
        long before = total("/logs/oper/listPage?title=启动定时器&status=0");
        ok(post("/monitor/quartz/scheduler/start", null, token));
        // Waits up to 50 × 100 ms for the count to move; the next assertion then wants exactly one
        // more, so a second entry written meanwhile would fail it.
        for (int i = 0; i < 50 && total("/logs/oper/listPage?title=启动定时器&status=0") == before; i++) {
            Thread.sleep(100);
        }
        assertEquals(before + 1, total("/logs/oper/listPage?title=启动定时器&status=0"));
        String today = LocalDate.now().toString();
        assertTrue(total("/logs/oper/listPage?title=启动定时器&status=0&queryStartDate=" + today + "&queryEndDate=" + today) > 0);

        // a failing route is logged with status 1 and its error
        String missing = Long.toString(System.nanoTime());
        assertFalse(post("/monitor/quartz/task/delete/" + missing, null, token).getBooleanValue("success"));
        // pageSize=50 widens the first page, and matching on the operUrl suffix picks this request
        // out of failed deletes left by earlier runs.
        JSONObject row = awaitRow("/logs/oper/listPage?title=删除定时任务&status=1&pageSize=50",
                r -> r.getString("operUrl").endsWith("/delete/" + missing));
        assertEquals("3", row.getString("businessType"));
        assertEquals("admin", row.getString("operName"));
        assertEquals("POST", row.getString("requestMethod"));
        assertFalse(row.getString("errorMsg").isEmpty());
        JSONObject detail = ok(get("/logs/oper/detail/" + row.getString("operId"), token)).getJSONObject("result");
        assertTrue(detail.getString("method").endsWith("QrtzTaskController.deleteQrtzTask()"));
    }

    @Test
    void operExportShowsTextsAndImportReadsItBackButNotABadSheet() throws Exception {
        String missing = Long.toString(System.nanoTime());
        // The pause answer is ignored; only its log entry is needed, and the filter below counts
        // every failing pause row, earlier runs included.
        post("/monitor/quartz/task/pause/" + missing, null, token);
        awaitRow("/logs/oper/listPage?title=暂停定时任务&pageSize=50", r -> r.getString("operUrl").endsWith("/pause/" + missing));
        String filter = "?title=暂停定时任务&status=1";
        long count = total("/logs/oper/listPage" + filter);

        // The export uses the same filter as the count, so the sheet has count rows; cells 1, 2
        // and 11 hold texts, not codes.
        byte[] xlsx = export("/logs/oper/export2web" + filter);
        List<Map<Integer, String>> rows = sheet(xlsx);
        assertEquals(count, rows.size());
        // business type, operator type and status are written as their texts
        assertEquals("其他", rows.get(0).get(1));
        assertEquals("后台用户", rows.get(0).get(2));
        assertEquals("异常", rows.get(0).get(11));

        // Each imported row becomes a new log row with the same title and status, so the total
        // doubles, for example 3 becomes 6.
        ok(upload(xlsx));
        assertEquals(2 * count, total("/logs/oper/listPage" + filter));

        // a sheet with an unreadable time is refused as a whole
        List<String> head = List.of("操作模块", "业务类型", "操作人类别", "请求方法", "请求方式", "操作人员", "请求地址",
                "操作地址", "操作地点", "请求参数", "返回参数", "状态", "错误消息", "操作时间");
        // The two rows differ only in the last cell, the time; the good row alone would be
        // readable.
        List<String> good = List.of("暂停定时任务", "其他", "后台用户", "m", "POST", "admin", "/x", "127.0.0.1", "", "", "", "异常", "e", "2024-01-02 03:04:05");
        List<String> bad = List.of("暂停定时任务", "其他", "后台用户", "m", "POST", "admin", "/x", "127.0.0.1", "", "", "", "异常", "e", "not a time");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // EasyExcel takes a header as a list of single-element lists, one per column; both rows
        // are written under it in one sheet.
        EasyExcelFactory.write(out).head(head.stream().map(List::of).toList()).sheet("s").doWrite(List.of(good, bad));
        assertFalse(upload(out.toByteArray()).getBooleanValue("success"));
        // An unchanged total shows the good row was not kept either.
        assertEquals(2 * count, total("/logs/oper/listPage" + filter));
    }
}
