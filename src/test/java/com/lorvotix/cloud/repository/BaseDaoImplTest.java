/*
 * Runs the generic BaseDao bean against a real database. Before each test, fiveItems stores five
 * SysDictItem rows under a random dictId, and after it dropItems deletes every row with that
 * dictId. The tests cover paging (offset, row count, total, page count), lists bound into IN
 * clauses, native rows returned as maps keyed by column or alias, updates that behave as merges,
 * bulk HQL and SQL writes and deletes, and the KeyInfo key blocks stored in keytable, including
 * concurrent refills and a refill that fails.
 */
package com.lorvotix.cloud.repository;

import com.lorvotix.cloud.ApiTestBase;
import com.lorvotix.cloud.admin.entity.SysDictItem;
import com.lorvotix.cloud.common.jdbc.sequence.KeyInfo;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.repository.base.BaseDao;

import jakarta.annotation.Resource;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.IntStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The BaseDaoImpl rules the DAOs rest on, on the "BaseDao" bean itself. The test runs outside any
 * transaction, so every write here also checks that the DAO's writes carry their own.
 */
class BaseDaoImplTest extends ApiTestBase {

    @Resource(name = "BaseDao")
    private BaseDao<SysDictItem> dao;

    private long dictId;

    /** Five items of a fresh dictionary, orderNo 1..5, ids dictId*10+orderNo. */
    @BeforeEach
    void fiveItems() {
        // The value is drawn from 1 to 2^40 - 1, so separate runs rarely share a dictionary. Ids
        // dictId*10+orderNo stay below 2^44 and fit a long, and any orderNo up to 9 never reaches
        // the next dictId's ids.
        dictId = ThreadLocalRandom.current().nextLong(1, 1L << 40);
        for (int n = 1; n <= 5; n++) {
            dao.insert(item(n));
        }
    }

    @AfterEach
    void dropItems() {
        // Deleting by dictId also removes item 6 when a test stops before deleting it, and rows of
        // other runs are left alone.
        dao.execHQL("DELETE FROM SysDictItem WHERE dictId = ?1", dictId);
    }

    @Test
    void pagesByRowOffsetAndCountsWithoutOrderBy() {
        // The first argument is a row offset, not a page number. The rows in order are 5,4,3,2,1;
        // skipping 2 and taking 2 leaves 3,2, and pageIndex comes out as 2, while offset 0 below
        // gives 1.
        QueryResult<SysDictItem> page = dao.getQueryResultByHQL(2, 2, "FROM SysDictItem WHERE dictId = ?1 ORDER BY orderNo DESC", dictId);
        assertEquals(5, page.getTotal());
        // 5 rows at 2 per page make 3 pages, the last one holding a single row.
        assertEquals(3, page.getPageCount());
        assertEquals(2, page.getPageIndex());
        assertEquals(2, page.getNumPerPage());
        assertEquals(List.of(3, 2), page.getRows().stream().map(SysDictItem::getOrderNo).toList());

        // the "SELECT alias FROM" form with a sub-query
        page = dao.getQueryResultByHQL(4, 2, "SELECT T1 FROM SysDictItem T1 WHERE T1.dictId = ?1 AND EXISTS (SELECT T2.itemId FROM SysDictItem T2 "
                + "WHERE T2.itemId = T1.itemId ORDER BY T2.itemId) ORDER BY T1.orderNo", dictId);
        // Offset 4 in ascending order leaves only orderNo 5, whereas page 4 of size 2 would be
        // empty. The total must still be 5 even though the sub-query carries its own ORDER BY.
        assertEquals(5, page.getTotal());
        assertEquals(List.of(5), page.getRows().stream().map(SysDictItem::getOrderNo).toList());

        // Native SQL binds the named parameter :dictId, where the HQL calls use positional ?1.
        QueryResult<Map<String, Object>> maps = dao.getQueryResultBySQLToMap(0, 2,
                "SELECT order_no FROM sys_dict_item WHERE dict_id = :dictId ORDER BY order_no DESC", Map.of("dictId", dictId));
        assertEquals(5, maps.getTotal());
        assertEquals(5, ((Number) maps.getRows().get(0).get("order_no")).intValue());
        assertEquals(1, maps.getPageIndex());

        assertEquals(5, dao.getCountByHQL("SELECT COUNT(itemId) FROM SysDictItem WHERE dictId = ?1", dictId));
    }

    @Test
    void bindsCollectionToIn() {
        List<Long> ids = List.of(dictId * 10 + 1, dictId * 10 + 4);
        List<SysDictItem> items = dao.findByHQL("FROM SysDictItem WHERE itemId IN (?1) AND dictId = ?2 ORDER BY orderNo", ids, dictId);
        assertEquals(List.of(1, 4), items.stream().map(SysDictItem::getOrderNo).toList());

        List<Map<String, Object>> rows = dao.findBySQLToMap("SELECT item_id FROM sys_dict_item WHERE item_id IN (:ids)", Map.of("ids", ids));
        assertEquals(2, rows.size());
    }

    @Test
    void mapsNativeRowsByAlias() {
        List<Map<String, Object>> rows = dao.findBySQLToMap("SELECT item_id, item_text AS itemText FROM sys_dict_item "
                + "WHERE dict_id = :dictId ORDER BY order_no", Map.of("dictId", dictId));
        assertEquals(5, rows.size());
        // Keys follow the select order. The unaliased column keeps its name, item_id, and the
        // aliased one takes its alias exactly as written, itemText.
        assertEquals(List.of("item_id", "itemText"), List.copyOf(rows.get(0).keySet()));
        assertEquals("text1", rows.get(0).get("itemText"));
    }

    @Test
    void writesWithoutCallerTransaction() {
        // update() of a row not yet stored inserts it (merge)
        SysDictItem fresh = item(6);
        dao.update(fresh);
        assertNotNull(dao.findByPk(SysDictItem.class, fresh.getItemId()));

        fresh.setItemText("changed");
        dao.update(fresh);
        assertEquals("changed", dao.findByPk(SysDictItem.class, fresh.getItemId()).getItemText());

        // Both updates count 6 rows, the five from setup plus item 6. Each call returns the number
        // of rows it changed.
        assertEquals(6, dao.execHQL("UPDATE SysDictItem SET enable = ?1 WHERE dictId = ?2", "0", dictId));
        assertEquals(6, dao.execSQL("UPDATE sys_dict_item SET enable = '1' WHERE dict_id = :dictId", Map.of("dictId", dictId)));

        dao.delete(SysDictItem.class, fresh.getItemId());
        assertNull(dao.findByPk(SysDictItem.class, fresh.getItemId()));
    }

    @Test
    void keyBlocksAreNeitherSharedNorPassed() throws Exception {
        String name = "dao_test_" + dictId;
        KeyInfo keys = new KeyInfo(name, 2);
        // With a block size of 2, one block hands out 1 and 2, which uses this instance's block
        // up. The failing refill at the end depends on that.
        assertEquals(List.of(1L, 2L), List.of(keys.getKeyValue(), keys.getKeyValue()));
        // instances of one name refilling at the same time each reserve their own blocks
        Set<Long> seen = ConcurrentHashMap.newKeySet();
        List<CompletableFuture<Void>> runs = IntStream.range(0, 4).mapToObj(t -> CompletableFuture.runAsync(() -> {
            KeyInfo other = new KeyInfo(name, 3);
            // Each of the four instances takes 100 keys in blocks of 3, which needs 34 blocks
            // apiece. A key handed out twice makes add return false and fails the assertion.
            IntStream.range(0, 100).forEach(i -> assertTrue(seen.add(other.getKeyValue())));
        })).toList();
        // get() rethrows an assertion that failed inside any task, wrapped in an
        // ExecutionException, so the test fails instead of losing the error in the pool.
        CompletableFuture.allOf(runs.toArray(CompletableFuture[]::new)).get();
        // the stored value no longer reads as a number, so the refill fails
        dao.execSQL("UPDATE keytable SET keyvalue = NULL WHERE keyname = :name", Map.of("name", name));
        // keys used up its block of 2 above, so this call has to refill and reads the NULL value.
        assertThrows(RuntimeException.class, keys::getKeyValue);
        // This run's keytable row is removed here because dropItems only deletes dictionary rows.
        dao.execSQL("DELETE FROM keytable WHERE keyname = :name", Map.of("name", name));
    }

    /**
     * Builds one unsaved item of the current dictionary, with orderNo setting the id, text and
     * value. For example, item(3) gives id dictId*10+3, text3 and v3.
     */
    private SysDictItem item(int orderNo) {
        SysDictItem item = new SysDictItem();
        item.setItemId(dictId * 10 + orderNo);
        item.setDictId(dictId);
        item.setDictCode("dao_test");
        item.setItemText("text" + orderNo);
        item.setItemValue("v" + orderNo);
        item.setOrderNo(orderNo);
        item.setEnable("1");
        item.setCreateUser(1L);
        item.setCreateTime(LocalDateTime.now());
        return item;
    }
}
