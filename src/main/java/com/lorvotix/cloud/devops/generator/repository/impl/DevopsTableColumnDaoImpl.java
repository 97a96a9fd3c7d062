/*
 * Implements the column DAO. Live column metadata comes from a native query on information_schema
 * for the current schema, while stored columns are read and deleted with HQL through helpers
 * inherited from BaseDaoImpl.
 */
package com.lorvotix.cloud.devops.generator.repository.impl;

import com.lorvotix.cloud.devops.generator.entity.DevopsTableColumn;
import com.lorvotix.cloud.devops.generator.repository.DevopsTableColumnDao;
import com.lorvotix.cloud.repository.base.impl.BaseDaoImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository("DevopsTableColumnDao")
public class DevopsTableColumnDaoImpl extends BaseDaoImpl<DevopsTableColumn> implements DevopsTableColumnDao {

    /**
     * 根据表名称查询列信息
     *
     * @param tableName 表名称
     * @return 表列信息
     */
    @Override
    public List<Map<String, Object>> listDbTableColumnsByName(String tableName) {
        // Every returned name, type and comment is lowercased, and each flag is the string '1' or
        // '0', not a boolean.
        StringBuilder hql = new StringBuilder(200);
        hql.append("SELECT LOWER(column_type) column_type, LOWER(column_name) column_name, LOWER(column_comment) column_comment, ");
        // A NOT NULL column that is not the primary key gives is_required '1', while a primary key
        // gives is_required '0' and is_pk '1'; the && here is MySQL's AND operator.
        hql.append("(CASE WHEN (is_nullable = 'no' && column_key != 'PRI') THEN '1' else '0' end) as is_required, ");
        hql.append("(CASE WHEN column_key = 'PRI' THEN '1' else '0' end) as is_pk, ordinal_position as sort, ");
        hql.append("(CASE WHEN extra = 'auto_increment' THEN '1' else '0' end) as is_increment ");
        // database() limits the lookup to the schema of the current connection, so a table of the
        // same name in another schema is never read.
        hql.append("FROM information_schema.columns WHERE table_schema = (select database()) AND table_name = :tableName ");
        // Ordering by ordinal_position keeps rows in declared column order, the same value
        // returned as sort.
        hql.append("ORDER BY ordinal_position");
        Map<String, Object> params = new HashMap<>(1);
        params.put("tableName", tableName);
        return this.findBySQLToMap(hql.toString(), params);
    }

    /**
     * 查询业务字段列表
     */
    @Override
    public List<DevopsTableColumn> listDevopsTableColumnByTableId(Long tableId) {
        // Uses entity property names, not column names, and sorts by the stored sort value,
        // ascending.
        return this.findByHQL("FROM DevopsTableColumn WHERE tableId = ?1 ORDER BY sort", new Object[] {tableId});
    }

    /**
     * 批量删除业务字段
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public int deleteDevopsTableColumnByIds(List<Long> ids) {
        // The whole id list is bound to one IN parameter; the returned int is execHQL's result,
        // and rollbackFor = Exception also rolls back on checked exceptions.
        return this.execHQL("DELETE FROM DevopsTableColumn WHERE columnId IN (?1)", new Object[] {ids});
    }

}
