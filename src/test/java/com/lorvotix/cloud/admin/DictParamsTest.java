/*
 * Drives the dictionary, dictionary-item and parameter admin routes over HTTP with the admin
 * token, and reads parameters once directly through SysParamsService. Each test builds its codes,
 * keys and guids from tag, so its rows do not collide with rows left in the shared database.
 * newDict and newItem insert through the API and then list by the fresh value, asserting exactly
 * one match, which gives the tests the ids the server assigned. The tests then check list counts
 * after updates and deletes, refusals of duplicates, and that item lists read by code or id follow
 * a dictionary's code change and deletion.
 */
package com.lorvotix.cloud.admin;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.lorvotix.cloud.ApiTestBase;
import com.lorvotix.cloud.admin.entity.SysParams;
import com.lorvotix.cloud.admin.service.SysParamsService;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import java.util.HashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * Dictionaries (both versions on sys_dict), dictionary items with their cache, and parameters.
 */
class DictParamsTest extends ApiTestBase {

    @Autowired
    private SysParamsService paramsService;

    private String token;
    /**
     * System.nanoTime in base 36, taken per test instance; JUnit creates a new instance for each
     * test method by default, so each test gets its own suffix.
     */
    private final String tag = Long.toString(System.nanoTime(), 36);

    @BeforeEach
    void signIn() {
        // adminToken() reuses one token across tests and signs in again only when that token
        // fails.
        token = adminToken();
    }

    /**
     * Paged list routes put their rows under result.rows; ok() fails the test first if success is
     * false.
     */
    private JSONArray rows(String url) {
        return ok(get(url, token)).getJSONObject("result").getJSONArray("rows");
    }

    private Map<String, Object> dict(String code, String name) {
        Map<String, Object> d = new HashMap<>();
        d.put("dictCode", code);
        d.put("dictName", name);
        d.put("orderNo", 1);
        return d;
    }

    /** Inserts a dictionary through the given API and answers it as listed. */
    private JSONObject newDict(String api, String code) {
        ok(post("/admin/" + api + "/insert", dict(code, "n" + code), token));
        // The two dictionary APIs name their paged list differently, dict/listpage and
        // dicts/listPage, so api chooses the path; filtering by the fresh code must match exactly
        // one row.
        JSONArray list = rows("/admin/" + ("dict".equals(api) ? "dict/listpage" : "dicts/listPage") + "?dictCode=" + code);
        assertEquals(1, list.size());
        return list.getJSONObject(0);
    }

    private String newItem(String dictId, String code, String value, String enable) {
        Map<String, Object> item = new HashMap<>();
        item.put("dictId", dictId);
        item.put("dictCode", code);
        item.put("itemText", "t" + value);
        item.put("itemValue", value);
        item.put("orderNo", 1);
        item.put("enable", enable);
        ok(post("/admin/dictitem/insert", item, token));
        // The item is found again by dictId and itemValue, and the returned itemId is used by
        // later detail, update and delete calls.
        JSONArray list = rows("/admin/dictitem/listPage?dictId=" + dictId + "&itemValue=" + value);
        assertEquals(1, list.size());
        return list.getJSONObject(0).getString("itemId");
    }

    private JSONArray items(String route, String query) {
        // The non-paged item routes answer a plain array under result, not under result.rows.
        return ok(get("/admin/dictitem/" + route + "?" + query, token)).getJSONArray("result");
    }

    @Test
    void olderDictApiListsInsertsUpdatesAndDeletes() {
        String code = "od" + tag;
        JSONObject d = newDict("dict", code);
        String id = d.getString("dictId");
        assertEquals("n" + code, ok(get("/admin/dict/detail/" + id, token)).getJSONObject("result").getString("dictName"));
        // the other API sees the same row
        assertEquals(id, ok(get("/admin/dicts/detail/" + id, token)).getJSONObject("result").getString("dictId"));
        newItem(id, code, "v1", "T");
        // Renaming the code through the older API must carry the item along: listAllByCode under
        // the new code then finds the one v1 item.
        d.put("dictCode", code + "x");
        ok(post("/admin/dict/update", d, token));
        assertEquals(1, items("listAllByCode", "dictCode=" + code + "x").size());
        ok(post("/admin/dict/delete/" + id, null, token));
        // Deleting the dictionary also removes its items: detail answers a failure, and listAll by
        // the old id answers zero.
        assertFalse(get("/admin/dict/detail/" + id, token).getBooleanValue("success"));
        assertEquals(0, items("listAll", "dictId=" + id).size());
    }

    @Test
    void dictsApiListsInsertsUpdatesAndDeletes() {
        String code = "nd" + tag;
        JSONObject d = newDict("dicts", code);
        String id = d.getString("dictId");
        assertEquals(code, ok(get("/admin/dicts/detail/" + id, token)).getJSONObject("result").getString("dictCode"));
        d.put("dictName", "renamed");
        ok(post("/admin/dicts/update", d, token));
        assertEquals("renamed", ok(get("/admin/dict/detail/" + id, token)).getJSONObject("result").getString("dictName"));
        ok(post("/admin/dicts/delete/" + id, null, token));
        assertEquals(0, rows("/admin/dicts/listPage?dictCode=" + code).size());
        // A second delete of the same id answers a failure.
        assertFalse(post("/admin/dicts/delete/" + id, null, token).getBooleanValue("success"));
    }

    @Test
    void duplicateDictCodeIsRefusedByBothApis() {
        String code = "dup" + tag;
        JSONObject d = newDict("dicts", code);
        // Once a code exists, inserting it again fails through both the dict and the dicts API.
        assertFalse(post("/admin/dicts/insert", dict(code, "other"), token).getBooleanValue("success"));
        assertFalse(post("/admin/dict/insert", dict(code, "other"), token).getBooleanValue("success"));
        JSONObject other = newDict("dict", code + "b");
        other.put("dictCode", code);
        // Moving a different dictionary onto the code in use fails through both APIs, while the
        // update below, which keeps d's own code, must succeed.
        assertFalse(post("/admin/dict/update", other, token).getBooleanValue("success"));
        assertFalse(post("/admin/dicts/update", other, token).getBooleanValue("success"));
        // a dictionary may keep its own code
        ok(post("/admin/dicts/update", d, token));
    }

    @Test
    void dictItemsListInsertUpdateDelete() {
        String code = "it" + tag;
        String dictId = newDict("dicts", code).getString("dictId");
        String on = newItem(dictId, code, "a", "T");
        newItem(dictId, code, "b", "F");
        // Item a is enabled (T) and b is not (F): listPage gives 2 and with enable=F gives 1; the
        // enable routes give 1 and the all routes give 2, by id and by code alike.
        assertEquals(2, rows("/admin/dictitem/listPage?dictId=" + dictId).size());
        assertEquals(1, rows("/admin/dictitem/listPage?dictId=" + dictId + "&enable=F").size());
        assertEquals(1, items("listEnable", "dictId=" + dictId).size());
        assertEquals(2, items("listAll", "dictId=" + dictId).size());
        assertEquals(1, items("listEnableByCode", "dictCode=" + code).size());
        assertEquals(2, items("listAllByCode", "dictCode=" + code).size());

        JSONObject item = ok(get("/admin/dictitem/detail/" + on, token)).getJSONObject("result");
        item.put("enable", "F");
        ok(post("/admin/dictitem/update", item, token));
        // After a is switched to F, no enabled item remains; deleting a then leaves only b, and
        // a's detail answers a failure.
        assertEquals(0, items("listEnable", "dictId=" + dictId).size());
        ok(post("/admin/dictitem/delete/" + on, null, token));
        assertEquals(1, items("listAll", "dictId=" + dictId).size());
        assertFalse(get("/admin/dictitem/detail/" + on, token).getBooleanValue("success"));
    }

    @Test
    void duplicateItemValueIsRefusedWithinOneDict() {
        String code = "iv" + tag;
        String dictId = newDict("dicts", code).getString("dictId");
        newItem(dictId, code, "same", "T");
        String second = newItem(dictId, code, "other", "T");
        Map<String, Object> dup = new HashMap<>();
        dup.put("dictId", dictId);
        dup.put("dictCode", code);
        dup.put("itemText", "x");
        dup.put("itemValue", "same");
        dup.put("orderNo", 2);
        dup.put("enable", "T");
        // Inserting the value same again under this dictionary fails, and so does changing the
        // second item's value to same.
        assertFalse(post("/admin/dictitem/insert", dup, token).getBooleanValue("success"));
        JSONObject item = ok(get("/admin/dictitem/detail/" + second, token)).getJSONObject("result");
        item.put("itemValue", "same");
        assertFalse(post("/admin/dictitem/update", item, token).getBooleanValue("success"));
        // the same value under another dictionary is allowed
        String otherDict = newDict("dicts", code + "o").getString("dictId");
        // newItem asserts success, so this passes only if item values are unique per dictionary.
        newItem(otherDict, code + "o", "same", "T");
    }

    @Test
    void cachedItemListsFollowADictCodeChangeAndDelete() {
        String code = "ca" + tag;
        JSONObject d = newDict("dicts", code);
        String dictId = d.getString("dictId");
        newItem(dictId, code, "v", "T");
        // fill the cache under the old code and the id
        assertEquals(1, items("listAllByCode", "dictCode=" + code).size());
        assertEquals(1, items("listEnable", "dictId=" + dictId).size());
        // Both lists were read under the old code and the id before this change; afterwards the
        // new code must list the item and the old code none.
        d.put("dictCode", code + "n");
        ok(post("/admin/dicts/update", d, token));
        assertEquals(1, items("listAllByCode", "dictCode=" + code + "n").size());
        assertEquals(0, items("listAllByCode", "dictCode=" + code).size());
        // After the delete, the id-based enabled list read earlier answers zero, and so does the
        // enabled list under the new code.
        ok(post("/admin/dicts/delete/" + dictId, null, token));
        assertEquals(0, items("listEnable", "dictId=" + dictId).size());
        assertEquals(0, items("listEnableByCode", "dictCode=" + code + "n").size());
    }

    /**
     * Builds a parameter body in which paramType and guid vary per test, and paramValue is always
     * "value".
     */
    private Map<String, Object> param(String key, String type, String guid) {
        Map<String, Object> p = new HashMap<>();
        p.put("paramType", type);
        p.put("paramName", "name " + key);
        p.put("paramKey", key);
        p.put("paramValue", "value");
        p.put("guid", guid);
        p.put("orderNo", 1);
        return p;
    }

    @Test
    void paramsListInsertUpdateDelete() {
        String guid = "g" + tag;
        String key = "test.param." + tag;
        ok(post("/admin/params/insert", param(key, "U", guid), token));
        JSONArray list = rows("/admin/params/listPage?guid=" + guid + "&paramKey=" + key);
        assertEquals(1, list.size());
        String id = list.getJSONObject(0).getString("paramId");
        JSONObject p = ok(get("/admin/params/detail/" + id, token)).getJSONObject("result");
        p.put("paramValue", "changed");
        ok(post("/admin/params/update", p, token));
        // detail shows the changed value, so update stores paramValue.
        assertEquals("changed", ok(get("/admin/params/detail/" + id, token)).getJSONObject("result").getString("paramValue"));
        // another guid does not see it; guid is required
        assertEquals(0, rows("/admin/params/listPage?guid=x" + guid + "&paramKey=" + key).size());
        assertFalse(get("/admin/params/listPage?paramKey=" + key, token).getBooleanValue("success"));
        // Once deleted, detail by the same id answers a failure.
        ok(post("/admin/params/delete/" + id, null, token));
        assertFalse(get("/admin/params/detail/" + id, token).getBooleanValue("success"));
    }

    @Test
    void duplicateParamKeyIsRefusedPerGuidAndKeyOnlyLookupReadsSystemRows() {
        String guid = "g" + tag;
        String key = "test.dup." + tag;
        ok(post("/admin/params/insert", param(key, "U", guid), token));
        // A second row with the same key and guid is refused, while the same key under guid plus
        // "b" is accepted, so uniqueness covers guid and key together.
        assertFalse(post("/admin/params/insert", param(key, "U", guid), token).getBooleanValue("success"));
        ok(post("/admin/params/insert", param(key, "U", guid + "b"), token));
        // the key-only form, as sign-in reads it, finds only system ('S') rows
        assertNull(paramsService.getParamByKey(key));
        String sysKey = "test.sys." + tag;
        // A row of type S is inserted, and getParamByKey returns it with the paramValue "value"
        // set by param().
        ok(post("/admin/params/insert", param(sysKey, "S", ""), token));
        SysParams found = paramsService.getParamByKey(sysKey);
        assertEquals("value", found.getParamValue());
        // system rows are listed under any guid
        assertEquals(1, rows("/admin/params/listPage?guid=any&paramKey=" + sysKey).size());
    }
}
