package com.lorvotix.cloud.devops.generator.service;

import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.devops.generator.entity.DevopsTableInfo;
import com.lorvotix.cloud.service.base.BaseService;

import java.util.List;
import java.util.Map;

/**
 * 业务 服务层。
 */
public interface DevopsTableInfoService extends BaseService<DevopsTableInfo> {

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
     * @param tableNames  表名称组
     * @return 数据表集合
     */
    List<Map<String, Object>> listDbTableByNames(String[] tableNames);

    /**
     * 查询表ID业务信息
     *
     * @param id 业务ID
     * @return 业务信息
     */
    DevopsTableInfo getDevopsTableById(Long id);

    /**
     * 导入表结构
     *
     * @param tableNames 表名
     */
    void importDevopsTable(String[] tableNames, Long userId);

    /**
     * 修改保存代码生成业务
     *
     * @param devopsTableInfo 业务信息
     */
    void updateDevopsTable(DevopsTableInfo devopsTableInfo, Long userId);

    /**
     * 删除业务对象
     */
    void deleteDevopsTableByIds(Long[] ids);

    /**
     * 预览代码
     *
     * @param tableId 表编号
     * @return 预览数据列表
     */
    Map<String, String> previewCode(Long tableId);

    /**
     * 同步数据库
     *
     * @param tableName 表名称
     */
    void synchronousDatabase(String tableName);

    /**
     * 生成代码
     *
     * @param tableName 表名称
     */
    void generatorCode(String tableName);

    /**
     * 生成代码（下载方式）
     *
     * @param tableName 表名称
     * @return 数据
     */
    byte[] downloadCode(String tableName);

    /**
     * 批量生成代码（下载方式）
     *
     * @param tableNames 表名称
     * @return 数据
     */
    byte[] downloadCode(String[] tableNames);

}
