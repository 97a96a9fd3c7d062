/*
 * Exercises two code-generator APIs end to end: the devops/generator routes, whose metadata sits
 * in devops_table_info and devops_table_column, and the older generator routes backed by gen_table
 * and gen_table_column. Each test makes a real table from the shared DDL template through
 * JdbcTemplate and then imports it with imported, which first clears earlier metadata and the
 * table itself so reruns start from the same state. Tests read metadata back through detail,
 * column and listPage, and check generated output as preview JSON, files written to disk, and zip
 * downloads listed by zipEntries. Every request carries the admin token taken before each test.
 */
package com.lorvotix.cloud.devops;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.lorvotix.cloud.ApiTestBase;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Code generator: /devops/generator/* (devops_table_*) and the older /generator/* (gen_table*),
 * against bs_ tables made here in MariaDB.
 */
class GeneratorTest extends ApiTestBase {

    /**
     * Template for every test table, with %s as the table name: five columns (goods_id as primary
     * key, goods_name, price as DECIMAL, create_user, create_time) plus a table comment. The
     * column-count and column-order assertions below rest on this exact list and order. IF NOT
     * EXISTS lets the listDbPage tests run it without dropping the table first.
     */
    private static final String DDL = "CREATE TABLE IF NOT EXISTS %s (goods_id BIGINT NOT NULL COMMENT '编号', "
            + "goods_name VARCHAR(100) NOT NULL COMMENT '名称', price DECIMAL(10,2) NULL COMMENT '价格', "
            + "create_user BIGINT NOT NULL, create_time DATETIME NOT NULL, PRIMARY KEY (goods_id)) COMMENT '商品'";

    /**
     * Direct database access, used to create, alter and drop test tables and to clear generator
     * metadata rows that the API would otherwise keep between runs.
     */
    @Autowired
    private JdbcTemplate jdbc;

    private String token;

    @BeforeEach
    void signIn() {
        token = adminToken();
    }

    /** Makes the bs_ table afresh and imports it through the given API; answers its table id. */
    private String imported(String api, String table) {
        // The older API keeps its metadata in gen_table and gen_table_column. Any other api value,
        // such as devops/generator, uses the devops_table_* pair.
        String prefix = "generator".equals(api) ? "gen_table" : "devops_table_info";
        String columns = "generator".equals(api) ? "gen_table_column" : "devops_table_column";
        // Column rows go first because the subquery finds them through their parent's table_id.
        // Reversing the two deletes would leave column rows that the subquery can no longer reach.
        jdbc.update("DELETE FROM " + columns + " WHERE table_id IN (SELECT table_id FROM " + prefix + " WHERE table_name = ?)", table);
        jdbc.update("DELETE FROM " + prefix + " WHERE table_name = ?", table);
        // Dropping and recreating gives each import a table that matches DDL exactly, even after
        // an earlier run altered it, as the synchDb tests do.
        jdbc.execute("DROP TABLE IF EXISTS " + table);
        jdbc.execute(String.format(DDL, table));
        ok(post("/" + api + "/import?tables=" + table, null, token));
        // The rows are narrowed to the exact table name and exactly one match is required. This
        // keeps a listing that also holds a longer name, such as bs_gen_zip2 for bs_gen_zip, from
        // yielding a second id.
        JSONArray rows = ok(get("/" + api + "/listPage?pageSize=100&tableName=" + table, token)).getJSONObject("result").getJSONArray("rows");
        List<String> ids = rows.stream().map(r -> (JSONObject) r).filter(r -> table.equals(r.getString("tableName")))
                .map(r -> r.getString("tableId")).toList();
        assertEquals(1, ids.size());
        return ids.get(0);
    }

    /**
     * Answers the column names of a table's stored metadata in the order the column route returns
     * them. For an unknown or deleted id the route succeeds with an empty array, which the delete
     * and unknown-table tests rely on.
     */
    private List<String> columnNames(String api, String tableId) {
        JSONArray rows = ok(get("/" + api + "/column/" + tableId, token)).getJSONArray("result");
        return rows.stream().map(r -> ((JSONObject) r).getString("columnName")).toList();
    }

    /**
     * Downloads through the raw RestTemplate so the body stays bytes, and checks that
     * Content-Disposition names a .zip file. getFirst answers null when the header is missing, so
     * contains then throws and the test fails. Answers the entry names in archive order.
     */
    private List<String> zipEntries(String url) throws IOException {
        ResponseEntity<byte[]> res = rest.exchange(url, HttpMethod.GET, new HttpEntity<>(headers(token)), byte[].class);
        assertTrue(res.getHeaders().getFirst("Content-Disposition").contains(".zip"));
        List<String> names = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(res.getBody()))) {
            // getNextEntry answers null after the last entry, which ends the loop. Only names are
            // collected; entry data is never read.
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                names.add(e.getName());
            }
        }
        return names;
    }

    // ---- /devops/generator ----

    @Test
    void listDbPageListsOnlyBsTablesNotImported() {
        // Creates the table without importing it and clears any earlier import, so the first
        // listing must offer it.
        jdbc.execute(String.format(DDL, "bs_gen_db"));
        jdbc.update("DELETE FROM devops_table_info WHERE table_name = 'bs_gen_db'");
        // The search term gen_db is only part of bs_gen_db, so a match shows that listDbPage
        // searches by part of the name.
        String rows = ok(get("/devops/generator/listDbPage?tableName=gen_db", token)).getJSONObject("result").getString("rows");
        assertTrue(rows.contains("bs_gen_db"), rows);
        imported("devops/generator", "bs_gen_db");
        rows = ok(get("/devops/generator/listDbPage?tableName=gen_db", token)).getJSONObject("result").getString("rows");
        // Once imported, the table is no longer listed among the database tables.
        assertFalse(rows.contains("bs_gen_db"), rows);
        // Searching for devops_table, a name shared by the generator's own metadata tables, finds
        // none of them, because only bs_ tables are listed.
        assertFalse(ok(get("/devops/generator/listDbPage?tableName=devops_table", token)).getString("result").contains("devops_table"));
    }

    @Test
    void importAndListPage() {
        String id = imported("devops/generator", "bs_gen_imp");
        JSONObject info = ok(get("/devops/generator/detail/" + id, token)).getJSONObject("result").getJSONObject("info");
        // The class name is bs_gen_imp in camel case, with the bs prefix kept: BsGenImp.
        assertEquals("BsGenImp", info.getString("className"));
        // Columns come back in the DDL's declaration order.
        assertEquals(List.of("goods_id", "goods_name", "price", "create_user", "create_time"), columnNames("devops/generator", id));
    }

    @Test
    void importOfUnknownOrNonBsTableRefused() {
        // Import is refused for a bs_ table that doesn't exist and for an existing table without
        // the bs_ prefix. The older API also refuses a table that doesn't exist.
        assertFalse(post("/devops/generator/import?tables=bs_no_such_table", null, token).getBooleanValue("success"));
        assertFalse(post("/devops/generator/import?tables=sys_users", null, token).getBooleanValue("success"));
        assertFalse(post("/generator/import?tables=no_such_table", null, token).getBooleanValue("success"));
    }

    @Test
    void updateStoresSettingsAndOptions() {
        String id = imported("devops/generator", "bs_gen_upd");
        JSONObject detail = ok(get("/devops/generator/detail/" + id, token)).getJSONObject("result");
        JSONObject info = detail.getJSONObject("info");
        info.put("functionName", "商品管理");
        info.put("treeCode", "goods_id");
        // Index 1 is the second column, goods_name, under the DDL's order. It is the only column
        // sent back with the update.
        JSONObject column = detail.getJSONArray("rows").getJSONObject(1);
        column.put("isQuery", "0");
        info.put("columns", List.of(column));
        ok(post("/devops/generator/update", info, token));
        JSONObject after = ok(get("/devops/generator/detail/" + id, token)).getJSONObject("result");
        assertEquals("商品管理", after.getJSONObject("info").getString("functionName"));
        assertEquals("goods_id", after.getJSONObject("info").getString("treeCode"));
        assertEquals("0", after.getJSONArray("rows").getJSONObject(1).getString("isQuery"));
        // The createTime sent back with info must come out unchanged, so update keeps the creation
        // timestamp.
        assertEquals(info.getString("createTime"), after.getJSONObject("info").getString("createTime"));
    }

    @Test
    void deleteRemovesTablesWithTheirColumns() {
        String id = imported("devops/generator", "bs_gen_del");
        ok(post("/devops/generator/delete/" + id, null, token));
        assertFalse(get("/devops/generator/detail/" + id, token).getBooleanValue("success"));
        // Once the table's columns are gone, the column route answers an empty list instead of
        // failing.
        assertEquals(List.of(), columnNames("devops/generator", id));
    }

    @Test
    void detailAndColumnOfUnknownTable() {
        // Id 1 is expected to match no imported table.
        assertFalse(get("/devops/generator/detail/1", token).getBooleanValue("success"));
        assertEquals(List.of(), columnNames("devops/generator", "1"));
    }

    @Test
    void previewRendersEveryLayer() {
        String id = imported("devops/generator", "bs_gen_pre");
        JSONObject code = ok(get("/devops/generator/preview/" + id, token)).getJSONObject("result");
        // Six templates, one per generated layer, keyed by template file name. The batch downloads
        // rely on the same count: two tables give twelve entries.
        assertEquals(6, code.size());
        assertTrue(code.getString("entity.java.ftl").contains("@Table(name = \"bs_gen_pre\")"));
        // The DECIMAL price column maps to BigDecimal.
        assertTrue(code.getString("entity.java.ftl").contains("private BigDecimal price = null;"));
        assertTrue(code.getString("daoImpl.java.ftl").contains("@Repository(\"BsGenPreDao\")"));
        // The mapping path comes from the table name: bs_gen_pre becomes bs/genpre, with the
        // prefix as the first segment and the rest joined together.
        assertTrue(code.getString("controller.java.ftl").contains("@RequestMapping(\"bs/genpre\")"));
    }

    @Test
    void synchDbFollowsAddedAndDroppedColumns() {
        String id = imported("devops/generator", "bs_gen_syn");
        // The real table is altered after import, so the stored metadata still lists price until
        // synchDb runs.
        jdbc.execute("ALTER TABLE bs_gen_syn ADD COLUMN stock INT NULL, DROP COLUMN price");
        ok(get("/devops/generator/synchDb/bs_gen_syn", token));
        // Kept columns keep their order, and the added stock column comes last.
        assertEquals(List.of("goods_id", "goods_name", "create_user", "create_time", "stock"), columnNames("devops/generator", id));
        // synchDb is addressed by table name, not id, and fails for a table that doesn't exist.
        assertFalse(get("/devops/generator/synchDb/bs_no_such_table", token).getBooleanValue("success"));
    }

    @Test
    void batchCodeToPathWritesUnderGenPath() throws IOException {
        String id = imported("devops/generator", "bs_gen_path");
        // A fresh temp directory each run, so the existence check can't pass on files left by an
        // earlier run.
        Path dir = Files.createTempDirectory("gen");
        JSONObject info = ok(get("/devops/generator/detail/" + id, token)).getJSONObject("result").getJSONObject("info");
        info.put("genPath", dir.toString());
        ok(post("/devops/generator/update", info, token));
        ok(get("/devops/generator/batchCodeToPath?tableName=bs_gen_path", token));
        // Files land under genPath following the package layout
        // main/java/com/lorvotix/cloud/bs/<layer>.
        assertTrue(Files.exists(dir.resolve("main/java/com/lorvotix/cloud/bs/service/impl/BsGenPathServiceImpl.java")));
        // The batch call fails without a tableName parameter.
        assertFalse(get("/devops/generator/batchCodeToPath", token).getBooleanValue("success"));
    }

    @Test
    void batchCodeToDownloadZipsEveryLayerOfEachTable() throws IOException {
        imported("devops/generator", "bs_gen_zip");
        imported("devops/generator", "bs_gen_zip2");
        List<String> names = zipEntries("/devops/generator/batchCodeToDownload?tables=bs_gen_zip,bs_gen_zip2");
        // Two tables times six layers gives twelve entries.
        assertEquals(12, names.size());
        String base = "main/java/com/lorvotix/cloud/bs/";
        // Spot-checks the first table's entity, repository, repository impl, service and service
        // impl paths, and the second table's controller path.
        assertTrue(names.containsAll(List.of(base + "entity/BsGenZip.java", base + "repository/BsGenZipDao.java",
                base + "repository/impl/BsGenZipDaoImpl.java", base + "service/BsGenZipService.java",
                base + "service/impl/BsGenZipServiceImpl.java", base + "controller/BsGenZip2Controller.java")), names.toString());
    }

    // ---- /generator (older) ----

    @Test
    void oldListPagesImportDetailColumnUpdate() {
        jdbc.execute(String.format(DDL, "bs_old_a"));
        jdbc.update("DELETE FROM gen_table WHERE table_name = 'bs_old_a'");
        // The older listDbPage is checked by searching the whole result as a string rather than
        // result.rows.
        assertTrue(ok(get("/generator/listDbPage?tableName=old_a", token)).getString("result").contains("bs_old_a"));
        String id = imported("generator", "bs_old_a");
        JSONObject detail = ok(get("/generator/detail/" + id, token)).getJSONObject("result");
        // Five rows, one per DDL column.
        assertEquals(5, detail.getJSONArray("rows").size());
        assertEquals(5, columnNames("generator", id).size());
        JSONObject info = detail.getJSONObject("info");
        info.put("businessName", "olda");
        // Sends the whole info back with only businessName changed.
        ok(post("/generator/update", info, token));
        assertEquals("olda", ok(get("/generator/detail/" + id, token)).getJSONObject("result").getJSONObject("info").getString("businessName"));
    }

    @Test
    void oldPreviewSynchDbAndDelete() {
        String id = imported("generator", "bs_old_b");
        // The older preview also keys generated code by template file name.
        assertTrue(ok(get("/generator/preview/" + id, token)).getJSONObject("result").getString("service.java.ftl")
                .contains("public interface BsOldBService"));
        // Dropping price from the real table and running the older synchDb must remove price from
        // the stored columns.
        jdbc.execute("ALTER TABLE bs_old_b DROP COLUMN price");
        ok(get("/generator/synchDb/bs_old_b", token));
        assertFalse(columnNames("generator", id).contains("price"));
        ok(post("/generator/delete/" + id, null, token));
        // Deleting through the older API leaves no column rows.
        assertEquals(List.of(), columnNames("generator", id));
    }

    @Test
    void oldGenCodeDownloadAndBatchGenCode() throws IOException {
        imported("generator", "bs_old_c");
        imported("generator", "bs_old_d");
        // genCode writes under a cloud-generator folder in the JVM's temp directory, using the
        // same package layout as the newer API.
        ok(get("/generator/genCode/bs_old_c", token));
        assertTrue(Files.exists(Path.of(System.getProperty("java.io.tmpdir"), "cloud-generator",
                "main/java/com/lorvotix/cloud/bs/entity/BsOldC.java")));
        // One table's download holds six files, and two tables through batchGenCode give twelve.
        assertEquals(6, zipEntries("/generator/download/bs_old_c").size());
        assertEquals(12, zipEntries("/generator/batchGenCode?tables=bs_old_c,bs_old_d").size());
    }
}
