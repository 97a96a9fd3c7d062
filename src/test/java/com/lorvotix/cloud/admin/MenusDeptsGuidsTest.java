/*
 * Exercises the menu, department and platform (guid) admin endpoints as the seeded admin. Each
 * test builds a small parent/child tree through insert calls and reads the new ids back by
 * searching the listed tree. It then checks that renames take effect, that moving a node under its
 * own descendant is refused, and that deletes are refused while children remain, so cleanup runs
 * leaf first. Names and codes carry a per-instance tag taken from the nanosecond clock, so runs
 * against the same database do not collide.
 */
package com.lorvotix.cloud.admin;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.lorvotix.cloud.ApiTestBase;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * /admin/menus, /admin/depts and /admin/guids: trees, insert, detail, update and delete, as the
 * seeded admin calls them.
 */
class MenusDeptsGuidsTest extends ApiTestBase {

    /**
     * Platform id that the menus, depts and roles here are created under and listed by.
     */
    static final String GUID = "4O45g62Olp0v52P23t";
    private String token;
    /**
     * Base-36 text of System.nanoTime(); the dept and platform tests take its last characters,
     * which are the ones that change most between instances.
     */
    private final String tag = Long.toString(System.nanoTime(), 36);

    @BeforeEach
    void signIn() {
        // Runs before every test, so each test's calls carry a token fetched for that test.
        token = adminToken();
    }

    private JSONObject detail(String url) {
        return ok(get(url, token)).getJSONObject("result");
    }

    private JSONArray tree(String url) {
        JSONArray tree = ok(get(url, token)).getJSONArray("result");
        // A missing result is turned into an empty array, so find() and size() never see null.
        return tree == null ? new JSONArray() : tree;
    }

    /** The node of the tree (any depth) whose field has the value, or null. */
    private JSONObject find(JSONArray tree, String field, String value) {
        // Depth-first and pre-order: a node is checked before its children, and the first match in
        // list order wins. value is the receiver of equals, so a node without the field just fails
        // to match; value itself must not be null.
        for (Object o : tree) {
            JSONObject node = (JSONObject) o;
            JSONObject hit = value.equals(node.getString(field)) ? node
                    : find(node.getJSONArray("children") == null ? new JSONArray() : node.getJSONArray("children"), field, value);
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    private String newMenu(String name, String upperId) {
        // Path is "p" + name, so the menu named "c" + tag gets path "pc" + tag, which the router
        // check in the menu test looks for.
        Map<String, Object> m = new HashMap<>(Map.of("menuName", name, "upperId", upperId, "path", "p" + name,
                "guid", GUID, "orderNo", 1, "menuProperty", "1"));
        ok(post("/admin/menus/insert", m, token));
        // The id is read back by searching the whole platform tree by name; if the name is absent,
        // find() returns null and the test fails on getString.
        return find(tree("/admin/menus/listTree?guid=" + GUID), "menuName", name).getString("menuId");
    }

    private String newDept(String code, String upperId) {
        ok(post("/admin/depts/insert", Map.of("upperId", upperId, "deptName", "d" + code, "deptCode", code,
                "orderNo", 1, "guid", GUID), token));
        // Same read-back as for menus, matched by the dept code.
        return find(tree("/admin/depts/listTree?guid=" + GUID), "deptCode", code).getString("deptId");
    }

    private String newGuid(String code, String upperId) {
        ok(post("/admin/guids/insert", Map.of("guidCode", code, "guidName", "g" + code, "upperId", upperId,
                "versionNo", "1.0", "orderNo", 1), token));
        // The platform tree is listed with no guid filter, so the search covers every platform.
        return find(tree("/admin/guids/listTree"), "guidCode", code).getString("guid");
    }

    @Test
    void menusTreeInsertUpdateAndAMenuWithChildrenKept() {
        // An upperId of "-1" makes a top-level menu.
        String parent = newMenu("m" + tag, "-1");
        String child = newMenu("c" + tag, parent);
        // The child must sit directly in the parent's children array, not merely somewhere in the
        // tree.
        assertNotNull(find(find(tree("/admin/menus/listTree?guid=" + GUID), "menuId", parent).getJSONArray("children"), "menuId", child));
        JSONObject m = detail("/admin/menus/detail/" + parent);
        m.put("menuName", "renamed" + tag);
        ok(post("/admin/menus/update", m, token));
        assertEquals("renamed" + tag, detail("/admin/menus/detail/" + parent).getString("menuName"));
        // Putting the parent under its own child would close a loop, so the update is refused.
        m.put("upperId", child);
        refused(post("/admin/menus/update", m, token));
        // a nested directory renders through ParentView; a parent three levels down is refused too
        assertEquals("ParentView", find(tree("/security/user/listUserRouters?deptId=1&guid=" + GUID), "path", "pc" + tag).getString("component"));
        // Builds the chain parent > child > grand > great used for the deeper loop check.
        String grand = newMenu("g" + tag, child), great = newMenu("h" + tag, grand);
        m.put("upperId", great);
        refused(post("/admin/menus/update", m, token));

        // Refused while the parent still has children; the deletes below go leaf first.
        refused(post("/admin/menus/delete/" + parent, null, token));
        ok(post("/admin/menus/delete/" + great, null, token));
        ok(post("/admin/menus/delete/" + grand, null, token));
        ok(post("/admin/menus/delete/" + child, null, token));
        ok(post("/admin/menus/delete/" + parent, null, token));
        refused(get("/admin/menus/detail/" + parent, token));
    }

    @Test
    void deptsTreeInsertUpdateAndADeptWithChildrenKept() {
        // Six trailing tag characters; for example, a tag ending "k3x9qz" gives the codes
        // "ak3x9qz", "bk3x9qz" and "0bk3x9qz".
        String code = tag.substring(tag.length() - 6);
        String parent = newDept("a" + code, "1");
        String child = newDept("b" + code, parent);
        // a top-level dept whose path code occurs inside the child's is no ancestor of it
        String top = newDept("0b" + code, "-1");
        // The role is bound to the top-level dept; the listing for the child must leave it out,
        // although the top dept's code appears inside the child's.
        ok(post("/admin/roles/insert", Map.of("roleType", "1", "roleName", "s" + code, "roleCode", "S" + code,
                "orderNo", 1, "deptId", top, "guid", GUID), token));
        assertTrue(tree("/admin/roles/listByDept?deptId=" + child + "&guid=" + GUID).stream()
                .noneMatch(r -> ("S" + code).equals(((JSONObject) r).getString("roleCode"))));
        // The role id is read from the first listPage row filtered by its code; the role is
        // removed before its dept.
        ok(post("/admin/roles/delete/" + detail("/admin/roles/listPage?guid=" + GUID + "&roleCode=S" + code)
                .getJSONArray("rows").getJSONObject(0).getString("roleId"), null, token));
        ok(post("/admin/depts/delete/" + top, null, token));
        JSONObject p = detail("/admin/depts/detail/" + parent);
        // The parent's innerCode equals the first 20 characters of the child's, so it is 20
        // characters long and forms the child's prefix.
        assertEquals(p.getString("innerCode"), detail("/admin/depts/detail/" + child).getString("innerCode").substring(0, 20));
        // a new code re-codes the children under it
        p.put("deptCode", "e" + code);
        ok(post("/admin/depts/update", p, token));
        String inner = detail("/admin/depts/detail/" + parent).getString("innerCode");
        assertTrue(detail("/admin/depts/detail/" + child).getString("innerCode").startsWith(inner));
        // Re-read so the next body carries the parent's new code and innerCode.
        p = detail("/admin/depts/detail/" + parent);
        p.put("upperId", child);
        refused(post("/admin/depts/update", p, token));

        refused(post("/admin/depts/delete/" + parent, null, token));
        ok(post("/admin/depts/delete/" + child, null, token));
        ok(post("/admin/depts/delete/" + parent, null, token));
        refused(get("/admin/depts/detail/" + parent, token));
    }

    @Test
    void aPlatformIsSeededOnInsertRecodedOnUpdateAndCascadedOnDelete() {
        // Eight trailing tag characters, which keep the platform codes distinct between runs.
        String code = tag.substring(tag.length() - 8);
        String guid = newGuid("a" + code, "-1");
        String child = newGuid("b" + code, guid);
        assertNotNull(find(tree("/admin/guids/listTree?guid=" + guid), "guid", child));
        // the new platform's data centre, roles, resource and its creator's links
        assertEquals("999999", tree("/admin/depts/listTree?guid=" + guid).getJSONObject(0).getString("deptCode"));
        assertEquals(3, detail("/admin/roles/listPage?guid=" + guid).getInteger("total"));
        assertEquals("/**", tree("/admin/resources/listAll?guid=" + guid).getJSONObject(0).getString("content"));
        assertEquals("ROLE_ADMIN", tree("/admin/users/listUserRoles?userId=1&guid=" + guid).getJSONObject(0).getString("roleCode"));

        JSONObject g = detail("/admin/guids/detail/" + guid);
        g.put("upperId", child);
        refused(post("/admin/guids/update", g, token));
        // Re-read because the previous body still holds the refused upperId.
        g = detail("/admin/guids/detail/" + guid);
        g.put("guidName", "renamed");
        // With innerCode blanked in the body, the update still succeeds, and the child's code is
        // rebuilt to start with the parent's stored one.
        g.put("innerCode", "");
        ok(post("/admin/guids/update", g, token));
        String inner = detail("/admin/guids/detail/" + guid).getString("innerCode");
        assertTrue(detail("/admin/guids/detail/" + child).getString("innerCode").startsWith(inner));

        // Refused while a child platform exists.
        refused(post("/admin/guids/delete/" + guid, null, token));
        ok(post("/admin/guids/delete/" + child, null, token));
        ok(post("/admin/guids/delete/" + guid, null, token));
        refused(get("/admin/guids/detail/" + guid, token));
        // Deleting the platform also removes its depts, roles, resources and user-role links, so
        // each listing comes back empty.
        assertEquals(0, tree("/admin/depts/listTree?guid=" + guid).size());
        assertEquals(0, detail("/admin/roles/listPage?guid=" + guid).getInteger("total"));
        assertEquals(0, tree("/admin/resources/listAll?guid=" + guid).size());
        assertEquals(0, tree("/admin/users/listUserRoles?userId=1&guid=" + guid).size());
    }
}
