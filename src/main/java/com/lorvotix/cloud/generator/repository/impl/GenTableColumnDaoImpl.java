/*
 * Reads a table's live column layout from the connection's current schema through
 * information_schema, and loads or bulk-deletes the stored GenTableColumn rows of a generated
 * table. Each method runs a single query through the inherited BaseDaoImpl helpers and keeps no
 * state of its own.
 */
package com.lorvotix.cloud.generator.repository.impl;

import com.lorvotix.cloud.generator.entity.GenTableColumn;
import com.lorvotix.cloud.generator.repository.GenTableColumnDao;
import com.lorvotix.cloud.repository.base.impl.BaseDaoImpl;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.HashedMap;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository("GenTableColumnDao")
public class GenTableColumnDaoImpl extends BaseDaoImpl<GenTableColumn> implements GenTableColumnDao {
    /**
     * 根据表名称查询数据库表列信息
     *
     * @param tableName 表名称
     * @return 数据库表列集合
     */
    @Override
    public List<Map<String, Object>> listDbTableColumnsByName(String tableName) {
        // Each flag comes back as the string '1' or '0'. A column counts as required only when it
        // is not nullable and is not the primary key, so a NOT NULL primary key gives is_required
        // '0' and is_pk '1'.
        String sql = "SELECT column_name, (CASE WHEN (is_nullable = 'no' && column_key != 'PRI') THEN '1' else '0' end) as is_required, " +
                "(CASE WHEN column_key = 'PRI' THEN '1' else '0' end) as is_pk, ordinal_position as sort, column_comment, (CASE WHEN extra = 'auto_increment' THEN '1' else '0' end) " +
                "as is_increment, column_type FROM information_schema.columns WHERE table_schema = (select database()) AND table_name = :tableName ORDER BY ordinal_position";

        Map<String, Object> params = new HashedMap();
        // The map key must match the :tableName placeholder in the query.
        params.put("tableName", tableName);
        return this.findBySQLToMap(sql, params);
    }

    /**
     * 根据表ID查询列信息
     *
     * @param tableId 表ID
     * @return 表列信息
     */
    @Override
    public List<GenTableColumn> listGenTableColumnByTableId(Long tableId) {
        // Rows come back in ascending order of their stored sort value.
        return this.findByHQL("FROM GenTableColumn WHERE tableId = ?1 ORDER BY sort", tableId);
    }

    /**
     * 批量删除表列字段
     *
     * @param columnIds 需要删除的数据ID
     * @return 操作行数
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public int deleteGenTableColumnByIds(List<Long> columnIds) {
        // The whole list binds to the single positional ?1 inside IN, so one statement removes
        // every listed id.
        return this.execHQL("DELETE FROM GenTableColumn WHERE columnId IN (?1)", columnIds);
    }

}
