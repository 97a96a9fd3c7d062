package com.lorvotix.cloud.devops.generator.service.impl;

import com.lorvotix.cloud.common.enums.ResultCode;
import com.lorvotix.cloud.common.exception.ServiceException;
import com.lorvotix.cloud.common.utils.IdWorker;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.devops.generator.entity.DevopsTableColumn;
import com.lorvotix.cloud.devops.generator.entity.DevopsTableInfo;
import com.lorvotix.cloud.devops.generator.repository.DevopsTableColumnDao;
import com.lorvotix.cloud.devops.generator.repository.DevopsTableInfoDao;
import com.lorvotix.cloud.devops.generator.service.DevopsTableInfoService;
import com.lorvotix.cloud.devops.generator.util.GeneratorUtil;
import com.lorvotix.cloud.service.base.impl.BaseServiceImpl;

import jakarta.annotation.Resource;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 代码生成业务处理类
 */
@Service("DevopsTableInfoService")
public class DevopsTableInfoServiceImpl extends BaseServiceImpl<DevopsTableInfo> implements DevopsTableInfoService {

    @Resource(name = "DevopsTableInfoDao")
    private DevopsTableInfoDao devopsTableInfoDao;

    @Resource(name = "DevopsTableColumnDao")
    private DevopsTableColumnDao devopsTableColumnDao;

    /**
     * 导入时的默认包名、作者；genPath 为空或 "/" 时的生成目录
     */
    @Value("${generator.package-name:com.lorvotix.cloud}")
    private String packageName;

    @Value("${generator.author:cloud}")
    private String author;

    @Value("${generator.gen-path:${java.io.tmpdir}/cloud-generator}")
    private String genPath;

    @Override
    public QueryResult<DevopsTableInfo> queryDevopsTableResult(int start, int limit, String tableName, String tableComment) {
        return devopsTableInfoDao.queryDevopsTableResult(start, limit, tableName, tableComment);
    }

    @Override
    public QueryResult<Map<String, Object>> queryDbTableResult(int start, int limit, String tableName, String tableComment) {
        return devopsTableInfoDao.queryDbTableResult(start, limit, tableName, tableComment);
    }

    @Override
    public List<Map<String, Object>> listDbTableByNames(String[] tableNames) {
        return devopsTableInfoDao.listDbTableByNames(Arrays.asList(tableNames));
    }

    @Override
    public DevopsTableInfo getDevopsTableById(Long id) {
        DevopsTableInfo table = devopsTableInfoDao.findByPk(DevopsTableInfo.class, id);
        return table == null ? null : GeneratorUtil.prepare(table, null);
    }

    /**
     * 只导入当前库中未导入的 bs_ 表；任一表名不存在（或已导入）则整体拒绝
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void importDevopsTable(String[] tableNames, Long userId) {
        List<String> names = Arrays.stream(tableNames).map(String::toLowerCase).distinct().toList();
        List<Map<String, Object>> tableList = names.isEmpty() ? List.of() : devopsTableInfoDao.listDbTableByNames(names);
        if (names.isEmpty() || tableList.size() != names.size()) {
            throw new ServiceException(ResultCode.PARAM_IS_INVALID, "表不存在或已导入");
        }
        for (Map<String, Object> row : tableList) {
            DevopsTableInfo table = GeneratorUtil.initTable(row, packageName, author);
            table.setTableId(IdWorker.getInstance().nextId());
            table.setCreateUser(userId);
            table.setCreateTime(LocalDateTime.now());
            devopsTableInfoDao.insert(table);
            for (Map<String, Object> columnRow : devopsTableColumnDao.listDbTableColumnsByName(table.getTableName())) {
                insertColumn(new DevopsTableColumn(), columnRow, table);
            }
        }
    }

    /**
     * 保存表设置（选项写入 options）与列设置；创建信息、列的数据库属性沿用原记录
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void updateDevopsTable(DevopsTableInfo devopsTableInfo, Long userId) {
        DevopsTableInfo stored = devopsTableInfoDao.findByPk(DevopsTableInfo.class, devopsTableInfo.getTableId());
        if (stored == null) {
            throw new ServiceException(ResultCode.RECORD_NOT_FOUND);
        }
        devopsTableInfo.setTableName(stored.getTableName());
        devopsTableInfo.setOptions(GeneratorUtil.writeOptions(devopsTableInfo));
        devopsTableInfo.setCreateUser(stored.getCreateUser());
        devopsTableInfo.setCreateTime(stored.getCreateTime());
        devopsTableInfo.setModifyUser(userId);
        devopsTableInfo.setModifyTime(LocalDateTime.now());
        devopsTableInfoDao.update(devopsTableInfo);
        if (devopsTableInfo.getColumns() == null) {
            return;
        }
        for (DevopsTableColumn column : devopsTableInfo.getColumns()) {
            DevopsTableColumn storedColumn = column.getColumnId() == null ? null
                    : devopsTableColumnDao.findByPk(DevopsTableColumn.class, column.getColumnId());
            if (storedColumn == null || !storedColumn.getTableId().equals(stored.getTableId())) {
                throw new ServiceException(ResultCode.RECORD_NOT_FOUND, "字段不存在：" + column.getColumnId());
            }
            column.setTableId(storedColumn.getTableId());
            column.setColumnName(storedColumn.getColumnName());
            column.setColumnType(storedColumn.getColumnType());
            column.setIsPk(storedColumn.getIsPk());
            column.setIsIncrement(storedColumn.getIsIncrement());
            column.setCreateUser(storedColumn.getCreateUser());
            column.setCreateTime(storedColumn.getCreateTime());
            column.setModifyUser(userId);
            column.setModifyTime(LocalDateTime.now());
            devopsTableColumnDao.update(column);
        }
    }

    /**
     * 连同各表的字段一起删除
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void deleteDevopsTableByIds(Long[] ids) {
        List<Long> columnIds = new ArrayList<>();
        for (Long id : ids) {
            devopsTableColumnDao.listDevopsTableColumnByTableId(id).forEach(c -> columnIds.add(c.getColumnId()));
        }
        if (!columnIds.isEmpty()) {
            devopsTableColumnDao.deleteDevopsTableColumnByIds(columnIds);
        }
        devopsTableInfoDao.deleteDevopsTableByIds(Arrays.asList(ids));
    }

    @Override
    public Map<String, String> previewCode(Long tableId) {
        DevopsTableInfo table = devopsTableInfoDao.findByPk(DevopsTableInfo.class, tableId);
        if (table == null) {
            throw new ServiceException(ResultCode.RECORD_NOT_FOUND);
        }
        return GeneratorUtil.render(loadTable(table));
    }

    /**
     * 按数据库当前结构增、改、删已导入的字段
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void synchronousDatabase(String tableName) {
        DevopsTableInfo table = findTable(tableName);
        List<Map<String, Object>> dbColumns = devopsTableColumnDao.listDbTableColumnsByName(table.getTableName());
        if (dbColumns.isEmpty()) {
            throw new ServiceException(ResultCode.RECORD_NOT_FOUND, "同步数据失败，原表结构不存在");
        }
        List<DevopsTableColumn> columns = devopsTableColumnDao.listDevopsTableColumnByTableId(table.getTableId());
        List<String> dbNames = new ArrayList<>();
        for (Map<String, Object> row : dbColumns) {
            String columnName = GeneratorUtil.value(row, "column_name").toLowerCase();
            dbNames.add(columnName);
            DevopsTableColumn column = columns.stream().filter(c -> c.getColumnName().equals(columnName)).findFirst().orElse(null);
            if (column == null) {
                insertColumn(new DevopsTableColumn(), row, table);
            } else {
                GeneratorUtil.initColumn(column, row, table);
                column.setModifyTime(LocalDateTime.now());
                devopsTableColumnDao.update(column);
            }
        }
        List<Long> dropped = columns.stream().filter(c -> !dbNames.contains(c.getColumnName())).map(DevopsTableColumn::getColumnId).toList();
        if (!dropped.isEmpty()) {
            devopsTableColumnDao.deleteDevopsTableColumnByIds(dropped);
        }
    }

    @Override
    public void generatorCode(String tableName) {
        GeneratorUtil.write(loadTable(findTable(tableName)), genPath);
    }

    @Override
    public byte[] downloadCode(String tableName) {
        return downloadCode(new String[] {tableName});
    }

    @Override
    public byte[] downloadCode(String[] tableNames) {
        return GeneratorUtil.zip(Arrays.stream(tableNames).map(tableName -> loadTable(findTable(tableName))).toList());
    }

    private DevopsTableInfo findTable(String tableName) {
        if (StringUtils.isBlank(tableName)) {
            throw new ServiceException(ResultCode.PARAM_IS_BLANK, "表名称不能为空");
        }
        DevopsTableInfo table = devopsTableInfoDao.findDevopsTableByName(tableName);
        if (table == null) {
            throw new ServiceException(ResultCode.RECORD_NOT_FOUND);
        }
        return table;
    }

    private DevopsTableInfo loadTable(DevopsTableInfo table) {
        return GeneratorUtil.prepare(table, devopsTableColumnDao.listDevopsTableColumnByTableId(table.getTableId()));
    }

    private void insertColumn(DevopsTableColumn column, Map<String, Object> row, DevopsTableInfo table) {
        GeneratorUtil.initColumn(column, row, table);
        column.setColumnId(IdWorker.getInstance().nextId());
        column.setTableId(table.getTableId());
        column.setCreateUser(table.getCreateUser());
        column.setCreateTime(LocalDateTime.now());
        devopsTableColumnDao.insert(column);
    }
}
