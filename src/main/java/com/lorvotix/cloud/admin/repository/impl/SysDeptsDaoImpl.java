/*
 * Reads and deletes department rows, building each query as HQL and passing it to the inherited
 * findByHQL or execHQL with positional parameters bound in order. All lookups but listChildDepts
 * are scoped to one guid, and the list queries return the highest orderNo first. The tree queries
 * rely on innerCode holding each ancestor's code as a prefix, so a subtree is a prefix match and
 * the ancestors are the reverse test.
 */
package com.lorvotix.cloud.admin.repository.impl;

import com.lorvotix.cloud.admin.entity.SysDepts;
import com.lorvotix.cloud.admin.repository.SysDeptsDao;
import com.lorvotix.cloud.repository.base.impl.BaseDaoImpl;

import java.util.List;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository("SysDeptsDao")
public class SysDeptsDaoImpl extends BaseDaoImpl<SysDepts> implements SysDeptsDao {

    @Override
    public List<SysDepts> listAllDepts(String guid) {
        String hql = "SELECT T1 FROM SysDepts T1 WHERE T1.guid = ?1 ORDER BY T1.orderNo DESC";

        return findByHQL(hql, guid);
    }

    @Override
    public List<SysDepts> listDeptsByUserId(Long userId, String guid) {
        // The join through SysUserDept keeps only departments linked to the user; with no
        // DISTINCT, a department linked twice appears twice.
        String hql = "SELECT T1 FROM SysDepts T1, SysUserDept T2 WHERE T1.deptId = T2.deptId AND T2.userId = ?1 " +
                "AND T1.guid = ?2 ORDER BY T1.orderNo DESC";

        return findByHQL(hql, userId, guid);
    }

    @Override
    public List<SysDepts> listChildDepts(Long deptId) {

        // Returns direct children only, with no guid filter.
        return findByHQL("FROM SysDepts WHERE upperId = ?1 ORDER BY orderNo DESC", deptId);
    }

    @Override
    public List<SysDepts> listAllChildDepts(String innerCode, String guid) {

        String hql = "FROM SysDepts WHERE innerCode LIKE ?1 AND guid = ?2 ORDER BY orderNo DESC";

        // Appending "%" makes a prefix match that includes the department itself: "001" returns
        // "001", "001002" and "001002003".
        return findByHQL(hql, innerCode + "%", guid);
    }

    @Override
    public List<SysDepts> listAllUpperDepts(String innerCode, String guid) {

        // Matches rows whose innerCode begins the given code, so ancestors and the department
        // itself come back: given "001002003", rows "001" and "001002" match.
        String hql = "FROM SysDepts WHERE LOCATE(innerCode, ?1) = 1 AND guid = ?2 ORDER BY orderNo DESC";

        return findByHQL(hql, innerCode, guid);
    }

    @Override
    public SysDepts getDeptByDeptCode(String deptCode, String guid) {

        // There is no ORDER BY, so when several rows share a code the first one the database lists
        // is returned; an empty result gives null.
        List<SysDepts> list = findByHQL("FROM SysDepts WHERE deptCode = ?1 AND guid = ?2", deptCode, guid);
        if (! list.isEmpty()) {
            return list.get(0);
        }

        return null;
    }

    /**
     * rollbackFor = Exception.class also rolls back on checked exceptions, which Spring would
     * otherwise commit.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public int deleteByGuid(String guid) {
        return execHQL("DELETE FROM SysDepts WHERE guid = ?1", guid);
    }
}
