package com.lorvotix.cloud.devops.generator.repository;

import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.devops.generator.entity.DevopsTableInfo;
import com.lorvotix.cloud.repository.base.BaseDao;

import java.util.List;
import java.util.Map;

/**
 * Data access for imported generator tables. It also lists tables in the current schema that are
 * not imported yet, which are the candidates for import. Name lookups return null when nothing
 * matches.
 */
public interface DevopsTableInfoDao extends BaseDao<DevopsTableInfo> {

    /**
     * 查询代码生成业务表集合
     *
     * @param start
     * @param limit
     * @param tableName     表名称
     * @param tableComment  表描述
     * @return 数据表集合
     */
    QueryResult<DevopsTableInfo> queryDevopsTableResult(int start, int limit, String tableName, String tableComment);

    /**
     * 查询据库列表
     *
     * @param start
     * @param limit
     * @param tableName     表名称
     * @param tableComment  表描述
     * @return 数据表集合
     */
    QueryResult<Map<String, Object>> queryDbTableResult(int start, int limit, String tableName, String tableComment);

    /**
     * 查询据库列表
     *
     * @param tableNameList  表名称组
     * @return 数据表集合
     */
    List<Map<String, Object>> listDbTableByNames(List<String> tableNameList);

    /**
     * 查询表ID业务信息
     *
     * @param tableName 业务表名
     * @return 业务表信息
     */
    DevopsTableInfo findDevopsTableByName(String tableName);

    /**
     * 批量删除业务
     */
    int deleteDevopsTableByIds(List<Long> ids);

}
