/*
 * Manages the generator's stored tables: importing them from the live schema, editing, syncing,
 * deleting and rendering code. Import and sync read schema rows through the DAOs and turn them
 * into entities with GeneratorUtil.initTable and initColumn. Rendering loads the stored columns,
 * copies the table and its columns into DevopsTableInfo and DevopsTableColumn by matching property
 * names, and hands them to GeneratorUtil to preview, write to genPath or zip. Each mutating method
 * runs in one transaction that rolls back on any exception, checked ones included.
 */
package com.lorvotix.cloud.generator.service.impl;

import com.lorvotix.cloud.common.enums.ResultCode;
import com.lorvotix.cloud.common.exception.ServiceException;
import com.lorvotix.cloud.common.utils.IdWorker;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.devops.generator.entity.DevopsTableColumn;
import com.lorvotix.cloud.devops.generator.entity.DevopsTableInfo;
import com.lorvotix.cloud.devops.generator.util.GeneratorUtil;
import com.lorvotix.cloud.generator.entity.GenTable;
import com.lorvotix.cloud.generator.entity.GenTableColumn;
import com.lorvotix.cloud.generator.repository.GenTableColumnDao;
import com.lorvotix.cloud.generator.repository.GenTableDao;
import com.lorvotix.cloud.generator.service.GenTableService;
import com.lorvotix.cloud.service.base.impl.BaseServiceImpl;

import jakarta.annotation.Resource;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 代码生成（旧版，gen_table / gen_table_column）。渲染与 devops 代码生成共用 GeneratorUtil：
 * 表与列按同名字段复制为 DevopsTableInfo / DevopsTableColumn。
 */
@Service("GenTableService")
public class GenTableServiceImpl extends BaseServiceImpl<GenTable> implements GenTableService {

    @Resource(name = "GenTableDao")
    private GenTableDao genTableDao;

    @Resource(name = "GenTableColumnDao")
    private GenTableColumnDao genTableColumnDao;

    /**
     * The default package and author are used only by initTable at import time, so changing them
     * leaves tables already stored unchanged.
     */
    @Value("${generator.package-name:com.lorvotix.cloud}")
    private String packageName;

    @Value("${generator.author:cloud}")
    private String author;

    /**
     * Output directory for generatorCode; the default is a folder under the JVM's temp directory.
     */
    @Value("${generator.gen-path:${java.io.tmpdir}/cloud-generator}")
    private String genPath;

    @Override
    public QueryResult<GenTable> queryGenTableResult(int startRowIndex, int rowsPerPage, String tableName, String tableComment) {
        return genTableDao.queryGenTableResult(startRowIndex, rowsPerPage, tableName, tableComment);
    }

    @Override
    public QueryResult<Map<String, Object>> queryDbTableResult(int startRowIndex, int rowsPerPage, String tableName, String tableComment) {
        return genTableDao.queryDbTableResult(startRowIndex, rowsPerPage, tableName, tableComment);
    }

    @Override
    public List<Map<String, Object>> listDbTableByNames(String[] tableNames) {
        // An empty array returns an empty list without querying, and importGenTable then rejects
        // that list.
        return tableNames.length == 0 ? List.of() : genTableDao.listDbTableByNames(Arrays.asList(tableNames));
    }

    @Override
    public GenTable getGenTableById(Long id) {
        GenTable table = genTableDao.findByPk(GenTable.class, id);
        if (table != null) {
            // Fills the entity's other properties, transient ones included, from the prepared
            // info. columns and pkColumn are skipped, so the entity's columns stay as loaded.
            BeanUtils.copyProperties(GeneratorUtil.prepare(toInfo(table), null), table, "columns", "pkColumn");
        }
        return table;
    }

    /**
     * tableList 为 listDbTableByNames 查到的表；一个也没有（表名不存在、已导入或为框架表）则拒绝
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void importGenTable(List<Map<String, Object>> tableList, Long operName) {
        if (tableList.isEmpty()) {
            throw new ServiceException(ResultCode.PARAM_IS_INVALID, "表不存在或已导入");
        }
        for (Map<String, Object> row : tableList) {
            DevopsTableInfo info = GeneratorUtil.initTable(row, packageName, author);
            GenTable table = new GenTable();
            // Id, creator and time are set after the copy so that values coming from initTable
            // cannot override them.
            BeanUtils.copyProperties(info, table, "columns");
            table.setTableId(IdWorker.getInstance().nextId());
            table.setCreateUser(operName);
            table.setCreateTime(LocalDateTime.now());
            genTableDao.insert(table);
            // Columns come from the live schema under the new table's name and are each inserted
            // under that table's id. A failure on any table rolls back every table imported in
            // this call.
            for (Map<String, Object> columnRow : genTableColumnDao.listDbTableColumnsByName(table.getTableName())) {
                insertColumn(columnRow, table);
            }
        }
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public void updateGenTable(GenTable genTable, Long operName) {
        GenTable stored = genTableDao.findByPk(GenTable.class, genTable.getTableId());
        if (stored == null) {
            throw new ServiceException(ResultCode.RECORD_NOT_FOUND);
        }
        // The name is forced back to the stored one and options is rebuilt from the incoming
        // properties, so a client cannot rename the table and any options string it sends is
        // replaced.
        genTable.setTableName(stored.getTableName());
        genTable.setOptions(GeneratorUtil.writeOptions(toInfo(genTable)));
        // Creator fields come from the stored row; only the modifier fields take new values.
        genTable.setCreateUser(stored.getCreateUser());
        genTable.setCreateTime(stored.getCreateTime());
        genTable.setModifyUser(operName);
        genTable.setModifyTime(LocalDateTime.now());
        genTableDao.update(genTable);
        // Without a column list, only the table row is saved.
        if (genTable.getColumns() == null) {
            return;
        }
        for (GenTableColumn column : genTable.getColumns()) {
            GenTableColumn storedColumn = column.getColumnId() == null ? null
                    : genTableColumnDao.findByPk(GenTableColumn.class, column.getColumnId());
            // Each column must exist and belong to this table, and a null id counts as missing.
            // Otherwise the whole update, table row included, rolls back with RECORD_NOT_FOUND.
            if (storedColumn == null || !storedColumn.getTableId().equals(stored.getTableId())) {
                throw new ServiceException(ResultCode.RECORD_NOT_FOUND, "字段不存在：" + column.getColumnId());
            }
            // Every property outside the listed editable ones is reset from the stored row, so
            // ids, name, column type and key flags stay as stored.
            BeanUtils.copyProperties(storedColumn, column, "columnComment", "javaType", "javaField", "isRequired",
                    "isInsert", "isEdit", "isList", "isQuery", "queryType", "htmlType", "dictType", "sort");
            column.setModifyUser(operName);
            column.setModifyTime(LocalDateTime.now());
            genTableColumnDao.update(column);
        }
    }

    /**
     * 连同各表的字段一起删除
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void deleteGenTableByIds(Long[] tableIds) {
        List<Long> columnIds = new ArrayList<>();
        for (Long id : tableIds) {
            // Column ids for all tables are gathered first so the columns go in a single delete;
            // an unknown table id adds nothing.
            genTableColumnDao.listGenTableColumnByTableId(id).forEach(c -> columnIds.add(c.getColumnId()));
        }
        if (!columnIds.isEmpty()) {
            genTableColumnDao.deleteGenTableColumnByIds(columnIds);
        }
        // Columns are deleted before their tables.
        genTableDao.deleteGenTableByIds(Arrays.asList(tableIds));
    }

    @Override
    public Map<String, String> previewCode(Long tableId) {
        GenTable table = genTableDao.findByPk(GenTable.class, tableId);
        if (table == null) {
            throw new ServiceException(ResultCode.RECORD_NOT_FOUND);
        }
        // Renders from the stored columns rather than from the entity's transient list.
        return GeneratorUtil.render(loadTable(table));
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public void synchDb(String tableName) {
        GenTable table = findTable(tableName);
        // Columns are read from the live schema under the stored table name; an empty result means
        // the table no longer exists there.
        List<Map<String, Object>> dbColumns = genTableColumnDao.listDbTableColumnsByName(table.getTableName());
        if (dbColumns.isEmpty()) {
            throw new ServiceException(ResultCode.RECORD_NOT_FOUND, "同步数据失败，原表结构不存在");
        }
        DevopsTableInfo info = toInfo(table);
        List<GenTableColumn> columns = genTableColumnDao.listGenTableColumnByTableId(table.getTableId());
        List<String> dbNames = new ArrayList<>();
        for (Map<String, Object> row : dbColumns) {
            // Schema names are lower-cased before they are matched against stored names. For
            // example, with schema columns a and b and stored columns b and c, the sync inserts a,
            // refreshes b and deletes c.
            String columnName = GeneratorUtil.value(row, "column_name").toLowerCase();
            dbNames.add(columnName);
            GenTableColumn column = columns.stream().filter(c -> c.getColumnName().equals(columnName)).findFirst().orElse(null);
            if (column == null) {
                insertColumn(row, table);
            } else {
                DevopsTableColumn devopsColumn = new DevopsTableColumn();
                BeanUtils.copyProperties(column, devopsColumn);
                // The stored column is copied into a DevopsTableColumn so that initColumn can
                // refresh it from the schema row, then copied back onto the entity before saving.
                GeneratorUtil.initColumn(devopsColumn, row, info);
                BeanUtils.copyProperties(devopsColumn, column);
                column.setModifyTime(LocalDateTime.now());
                genTableColumnDao.update(column);
            }
        }
        // Stored columns whose names no longer appear in the schema are removed in one delete.
        List<Long> dropped = columns.stream().filter(c -> !dbNames.contains(c.getColumnName())).map(GenTableColumn::getColumnId).toList();
        if (!dropped.isEmpty()) {
            genTableColumnDao.deleteGenTableColumnByIds(dropped);
        }
    }

    @Override
    public void generatorCode(String tableName) {
        // Looks the table up by name, loads its columns and writes the rendered files under
        // genPath.
        GeneratorUtil.write(loadTable(findTable(tableName)), genPath);
    }

    @Override
    public byte[] downloadCode(String tableName) {
        return downloadCode(new String[] {tableName});
    }

    @Override
    public byte[] downloadCode(String[] tableNames) {
        // Every name is resolved before zipping, so one blank or unknown name fails the whole
        // download.
        return GeneratorUtil.zip(Arrays.stream(tableNames).map(tableName -> loadTable(findTable(tableName))).toList());
    }

    /**
     * Blank names fail with PARAM_IS_BLANK and unknown ones with RECORD_NOT_FOUND, so callers
     * never receive null.
     */
    private GenTable findTable(String tableName) {
        if (StringUtils.isBlank(tableName)) {
            throw new ServiceException(ResultCode.PARAM_IS_BLANK, "表名称不能为空");
        }
        GenTable table = genTableDao.findGenTableByName(tableName);
        if (table == null) {
            throw new ServiceException(ResultCode.RECORD_NOT_FOUND);
        }
        return table;
    }

    private static DevopsTableInfo toInfo(GenTable table) {
        DevopsTableInfo info = new DevopsTableInfo();
        // Copies properties by matching name, leaving out columns, which callers supply
        // separately.
        BeanUtils.copyProperties(table, info, "columns");
        return info;
    }

    private DevopsTableInfo loadTable(GenTable table) {
        List<DevopsTableColumn> columns = new ArrayList<>();
        for (GenTableColumn column : genTableColumnDao.listGenTableColumnByTableId(table.getTableId())) {
            DevopsTableColumn devopsColumn = new DevopsTableColumn();
            BeanUtils.copyProperties(column, devopsColumn);
            columns.add(devopsColumn);
        }
        // Columns are read fresh from gen_table_column and converted one by one before prepare
        // assembles the table.
        return GeneratorUtil.prepare(toInfo(table), columns);
    }

    /**
     * Builds a column from a schema row through initColumn, then gives it a new IdWorker id, ties
     * it to the table, and records the table's creator and the current time.
     */
    private void insertColumn(Map<String, Object> row, GenTable table) {
        DevopsTableColumn devopsColumn = new DevopsTableColumn();
        GeneratorUtil.initColumn(devopsColumn, row, toInfo(table));
        GenTableColumn column = new GenTableColumn();
        BeanUtils.copyProperties(devopsColumn, column);
        column.setColumnId(IdWorker.getInstance().nextId());
        column.setTableId(table.getTableId());
        column.setCreateUser(table.getCreateUser());
        column.setCreateTime(LocalDateTime.now());
        genTableColumnDao.insert(column);
    }
}
