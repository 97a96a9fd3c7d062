/*
 * REST endpoints under devops/generator for managing code-generator table configurations and
 * producing code from them, delegating every operation to the two injected services. Listing
 * endpoints turn a 1-based page number into a row offset before querying either saved
 * configurations or raw database tables. Imports, updates, deletes, syncs and generation are
 * mutations recorded through the Log annotation, and imports and updates pass the calling user's
 * id. Downloads go from a table-name string to the service's zip bytes, which the private helper
 * then writes straight to the servlet response.
 */
package com.lorvotix.cloud.devops.generator.controller;

import com.lorvotix.cloud.common.dto.PageDto;
import com.lorvotix.cloud.common.enums.ResultCode;
import com.lorvotix.cloud.common.model.LoginUser;
import com.lorvotix.cloud.common.model.ReqResult;
import com.lorvotix.cloud.common.utils.ConvertUtil;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.devops.generator.entity.DevopsTableColumn;
import com.lorvotix.cloud.devops.generator.entity.DevopsTableInfo;
import com.lorvotix.cloud.devops.generator.service.DevopsTableColumnService;
import com.lorvotix.cloud.devops.generator.service.DevopsTableInfoService;
import com.lorvotix.cloud.extension.security.support.annotation.CurrentUser;
import com.lorvotix.cloud.logs.annotation.Log;
import com.lorvotix.cloud.logs.enums.BusinessTypeEnum;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 代码生成 操作处理
 *
 */
@RestController
@RequestMapping("devops/generator")
public class GeneratorController {

    /**
     * Both services are set once through the constructor and shared by all handlers, so the
     * controller keeps no per-request state of its own.
     */
    private  final DevopsTableInfoService devopsTableInfoService;
    private  final DevopsTableColumnService devopsTableColumnService;

    public GeneratorController(DevopsTableInfoService devopsTableInfoService, DevopsTableColumnService devopsTableColumnService) {
        this.devopsTableInfoService = devopsTableInfoService;
        this.devopsTableColumnService = devopsTableColumnService;
    }
    /**
     * 分页查询代码生成配置记录
     * @param tableName
     * @param tableComment
     * @param pageDto
     * @return
     */
    @GetMapping("listPage")
    public ReqResult queryDevopsTableResult(@RequestParam(value = "tableName", defaultValue = "", required = false) String tableName,
                                                     @RequestParam(value = "tableComment", defaultValue = "", required = false) String tableComment ,
                                                     @ModelAttribute PageDto pageDto){
        // Offset is (pageNo - 1) * pageSize, so pageNo 3 with pageSize 10 starts at row 20 and
        // pageNo 1 starts at 0; both values must be present because intValue is called on them.
        QueryResult<DevopsTableInfo> queryResult = devopsTableInfoService.queryDevopsTableResult((pageDto.getPageNo().intValue()-1) * pageDto.getPageSize().intValue(),
                pageDto.getPageSize(), tableName, tableComment);
        return ReqResult.success(queryResult);
    }


    /**
     * 分页查询数据库配置记录
     * @param tableName
     * @param tableComment
     * @param pageDto
     * @return
     */
    @GetMapping("listDbPage")
    public ReqResult queryDbTableResult(@RequestParam(value = "tableName", defaultValue = "", required = false) String tableName,
                                         @RequestParam(value = "tableComment", defaultValue = "", required = false) String tableComment ,
                                         @ModelAttribute PageDto pageDto){
        // Uses the same offset arithmetic as listPage, but the service returns each row as a
        // column-name-to-value map instead of a DevopsTableInfo entity.
        QueryResult<Map<String, Object>> queryResult = devopsTableInfoService.queryDbTableResult((pageDto.getPageNo().intValue()-1) * pageDto.getPageSize().intValue(),
                pageDto.getPageSize(), tableName, tableComment);
        return ReqResult.success(queryResult);
    }

    /**
     * 导入表结构（保存）
     * @param tables
     * @return
     */
    @Log(title = "表数据导入", businessType = BusinessTypeEnum.IMPORT)
    @PostMapping("import")
    public ReqResult importTableSave(@RequestParam("tables") String tables, @CurrentUser LoginUser user)
    {
        // The single tables request parameter is converted into an array of table names before the
        // service imports them.
        String[] tableNames = ConvertUtil.toStrArray(tables);
        // The importing user's id comes from the CurrentUser-resolved login and is handed to the
        // service with the names.
        devopsTableInfoService.importDevopsTable(tableNames, user.getUserId());
        return ReqResult.success("导入成功");
    }

    /**
     * 修改保存代码生成业务
     * @param devopsTableInfo
     * @param user
     * @return
     */
    @Log(title = "表数据修改", businessType = BusinessTypeEnum.UPDATE)
    @PostMapping("update")
    public ReqResult updateTableSave(@Validated @RequestBody DevopsTableInfo devopsTableInfo, @CurrentUser LoginUser user)
    {
        // The body has already passed bean validation through Validated before this call, and the
        // editor's user id goes along with it.
        devopsTableInfoService.updateDevopsTable(devopsTableInfo, user.getUserId());
        return ReqResult.success("修改成功");
    }

    /**
     * 删除代码生成
     * @param tableIds
     * @return
     */
    @Log(title = "表数据删除", businessType = BusinessTypeEnum.DELETE)
    @PostMapping("delete/{tableIds}")
    public ReqResult remove(@PathVariable Long[] tableIds)
    {
        // Spring converts a comma-separated path segment such as delete/1,2,3 into the array {1,
        // 2, 3}, so several records can be removed in one request.
        devopsTableInfoService.deleteDevopsTableByIds(tableIds);
        return ReqResult.success("删除成功");
    }

    /**
     * 获取代码生成实体数据
     * @param tableId
     * @return
     */
    @GetMapping("detail/{tableId}")
    public ReqResult getDevopsTable(@PathVariable Long tableId)
    {
        DevopsTableInfo table = devopsTableInfoService.getDevopsTableById(tableId);
        // A missing id ends here with RECORD_NOT_FOUND, so the two further queries run only for an
        // existing table.
        if(table == null) {
            return ReqResult.failure(ResultCode.RECORD_NOT_FOUND);
        }
        // Every saved table configuration is loaded as well and returned under "tables" next to
        // the requested one.
        List<DevopsTableInfo> tables = devopsTableInfoService.findAll(DevopsTableInfo.class);
        // The requested table's columns go under "rows", and the table itself goes under "info".
        List<DevopsTableColumn> list = devopsTableColumnService.listDevopsTableColumnByTableId(tableId);
        Map<String, Object> dataMap = new HashMap<>(3);
        dataMap.put("info", table);
        dataMap.put("rows", list);
        dataMap.put("tables", tables);
        return ReqResult.success(dataMap);
    }

    /**
     * 查询代码生成列表
     * @param tableId
     * @return
     */
    @GetMapping("column/{tableId}")
    public ReqResult columnList(@PathVariable Long tableId)
    {
        // No existence check is made here, unlike detail, so the list from the service is returned
        // as it comes.
        List<DevopsTableColumn> list = devopsTableColumnService.listDevopsTableColumnByTableId(tableId);
        return ReqResult.success(list);
    }

    /**
     * 预览代码
     * @param tableId
     * @return
     */
    @GetMapping("preview/{tableId}")
    public ReqResult preview(@PathVariable Long tableId)
    {
        // The service's map of generated code is passed through unchanged as the response payload.
        Map<String, String> dataMap = devopsTableInfoService.previewCode(tableId);
        return ReqResult.success(dataMap);
    }

    /**
     * 同步数据库
     * @param tableName
     * @return
     */
    @Log(title = "代码生成", businessType = BusinessTypeEnum.UPDATE)
    @GetMapping("synchDb/{tableName}")
    public ReqResult synchronousDatabase(@PathVariable String tableName)
    {
        // The table name from the path is passed as is to the service's database synchronization.
        devopsTableInfoService.synchronousDatabase(tableName);
        return ReqResult.success("同步成功");
    }

    /**
     * 生成代码（自定义路径）
     * @param tableName
     * @return
     */
    @Log(title = "代码生成", businessType = BusinessTypeEnum.OTHER)
    @GetMapping("batchCodeToPath")
    public ReqResult genCode(String tableName) {
        // With no annotation, Spring binds tableName from the query string, and generation output
        // is left entirely to the service.
        devopsTableInfoService.generatorCode(tableName);
        return ReqResult.success("操作成功");
    }

    /**
     * 下载代码
     * @param response
     * @param tables
     * @throws IOException
     */
    @Log(title = "代码生成", businessType = BusinessTypeEnum.OTHER)
    @GetMapping("batchCodeToDownload")
    public void batchGenCode(HttpServletResponse response, String tables) throws IOException {
         String[] tableNames = ConvertUtil.toStrArray(tables);
         // The service builds the whole archive in memory and returns it as one byte array, which
         // is then streamed.
         byte[] data = devopsTableInfoService.downloadCode(tableNames);
         genCode(response, data);
    }

    /**
     * 生成zip文件
     * @param response
     * @param data
     * @throws IOException
     */
    private void genCode(HttpServletResponse response, byte[] data) throws IOException {
        // reset drops any buffered output and headers first, so only the zip bytes and the headers
        // below reach the client.
        response.reset();
        response.addHeader("Access-Control-Allow-Origin", "*");
        // Exposing Content-Disposition lets cross-origin scripts read the attachment filename,
        // which browsers otherwise hide.
        response.addHeader("Access-Control-Expose-Headers", "Content-Disposition");
        response.setHeader("Content-Disposition", "attachment;filename=\"generator.zip\"");
        // The length is taken from the byte array, so it matches exactly what IOUtils writes
        // below.
        response.addHeader("Content-Length", "" + data.length);
        response.setContentType("application/octet-stream; charset=UTF-8");
        // The stream is not closed here, so the container finishes the response after the bytes
        // are copied.
        IOUtils.write(data, response.getOutputStream());
    }
}
