/*
 * REST endpoints under generator for the code generator. They page through imported tables and raw
 * database tables, import table structures, edit, delete, preview, sync against the database, and
 * produce code either on the server or as a zip download. Each endpoint hands its work to
 * GenTableService or GenTableColumnService and wraps the outcome in ReqResult. The two download
 * endpoints are the exception: they stream bytes straight to the response through the private
 * genCode helper. Import and update also pass the current login user's id to the service.
 */
package com.lorvotix.cloud.generator.controller;

import com.lorvotix.cloud.extension.security.support.annotation.CurrentUser;
import com.lorvotix.cloud.logs.annotation.Log;
import com.lorvotix.cloud.common.model.ReqResult;
import com.lorvotix.cloud.common.dto.PageDto;
import com.lorvotix.cloud.logs.enums.BusinessTypeEnum;
import com.lorvotix.cloud.common.enums.ResultCode;
import com.lorvotix.cloud.common.model.LoginUser;
import com.lorvotix.cloud.common.utils.ConvertUtil;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.generator.entity.GenTable;
import com.lorvotix.cloud.generator.entity.GenTableColumn;
import com.lorvotix.cloud.generator.service.GenTableColumnService;
import com.lorvotix.cloud.generator.service.GenTableService;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jakarta.servlet.http.HttpServletResponse;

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
 * 代码生成
 */
@RestController
@RequestMapping("generator")
public class GenController {

    private final GenTableService genTableService;
	private final GenTableColumnService genTableColumnService;

	/**
	 * Constructor injection: both services are set once and never replaced.
	 */
	public GenController(GenTableService genTableService,GenTableColumnService genTableColumnService) {
        this.genTableService = genTableService;
		this.genTableColumnService = genTableColumnService;
	}

    /**
     * 查询业务表
     */
    @GetMapping("listPage")
    public ReqResult queryGenTableResult(@RequestParam(value = "tableName", defaultValue = "", required = false) String tableName,
										  @RequestParam(value = "tableComment", defaultValue = "", required = false) String tableComment,
										  @ModelAttribute PageDto pageDTO) {
		// Converts the 1-based page number to a row offset; pageNo 3 with pageSize 10 gives (3 -
		// 1) * 10 = 20. Absent tableName and tableComment arrive as empty text.
		final QueryResult<GenTable> queryResult = genTableService.queryGenTableResult((pageDTO.getPageNo() - 1) * pageDTO.getPageSize(), pageDTO.getPageSize(), tableName,tableComment);
		return ReqResult.success(queryResult);
    }

	/**
	 * 查询数据库表
	 */
	@GetMapping("listDbPage")
	public ReqResult queryDbTableResult(@RequestParam(value = "tableName", defaultValue = "", required = false) String tableName,
											 @RequestParam(value = "tableComment", defaultValue = "", required = false) String tableComment,
											 @ModelAttribute PageDto pageDTO) {
		// Uses the same offset arithmetic as listPage, but rows come back as column-name maps
		// instead of GenTable entities.
		final QueryResult<Map<String, Object>> queryResult = genTableService.queryDbTableResult((pageDTO.getPageNo()-  1) * pageDTO.getPageSize(), pageDTO.getPageSize(), tableName,tableComment);
		return ReqResult.success(queryResult);
	}

	/**
     * 导入表结构（保存）
     */
    @Log(title = "代码生成", businessType = BusinessTypeEnum.IMPORT)
    @PostMapping("import")
    public ReqResult importTableSave(@RequestParam("tables") String tables, @CurrentUser LoginUser user) {
        // ConvertUtil turns the tables text into names, and those tables are loaded and then
        // imported along with the current user's id.
        String[] tableNames = ConvertUtil.toStrArray(tables);
        List<Map<String, Object>> tableList = genTableService.listDbTableByNames(tableNames);
        genTableService.importGenTable(tableList,user.getUserId());
        return ReqResult.success("导入成功");
    }

    /**
     * 修改保存代码生成业务
     */
    @Log(title = "代码生成", businessType = BusinessTypeEnum.UPDATE)
    @PostMapping("update")
    public ReqResult updateTableSave(@Validated @RequestBody GenTable genTable, @CurrentUser LoginUser user) {
        // The body is validated before this runs; the user id is passed along with the changes.
        genTableService.updateGenTable(genTable,user.getUserId());
        return ReqResult.success("修改成功");
    }

    /**
     * 删除代码生成
     */
    @Log(title = "代码生成", businessType = BusinessTypeEnum.DELETE)
    @PostMapping("delete/{tableIds}")
    public ReqResult remove(@PathVariable Long[] tableIds) {
        // The path segment holds one or more ids, which Spring converts to the Long array; for
        // example, delete/1,2 gives [1, 2].
        genTableService.deleteGenTableByIds(tableIds);
        return ReqResult.success("删除成功");
    }

    /**
     * 修改代码生成业务
     */
    @GetMapping("detail/{tableId}")
    public ReqResult getGenTable(@PathVariable Long tableId) {
        GenTable table = genTableService.getGenTableById(tableId);
				// An unknown id gives RECORD_NOT_FOUND instead of an empty success.
				if (table == null) {
					return ReqResult.failure(ResultCode.RECORD_NOT_FOUND);
				}
        // Every GenTable is loaded as well and sent under tables, next to the table itself under
        // info and its columns under rows.
        List<GenTable> tables = genTableService.findAll(GenTable.class);
        List<GenTableColumn> list = genTableColumnService.listGenTableColumnByTableId(tableId);
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("info", table);
        dataMap.put("rows", list);
        dataMap.put("tables", tables);
        return ReqResult.success(dataMap);
    }

	/**
	 * 获取业务表列信息
	 */
	@GetMapping("column/{tableId}")
	public ReqResult columnList(@PathVariable Long tableId) {
		// Unlike detail, this endpoint does not check for an unknown id; the column list is
		// returned just as the service gives it.
		List<GenTableColumn> list = genTableColumnService.listGenTableColumnByTableId(tableId);
		return ReqResult.success(list);
	}

    /**
     * 预览代码
     */
    @GetMapping("preview/{tableId}")
    public ReqResult preview(@PathVariable Long tableId) {
        Map<String, String> dataMap = genTableService.previewCode(tableId);
        return ReqResult.success(dataMap);
    }

    /**
     * 同步数据库
     */
    @Log(title = "代码生成", businessType = BusinessTypeEnum.UPDATE)
    @GetMapping("synchDb/{tableName}")
    public ReqResult synchDb(@PathVariable String tableName) {
        // Takes a table name, not an id, unlike the detail and preview endpoints.
        genTableService.synchDb(tableName);
        return ReqResult.success("同步成功");
    }

    /**
     * 生成代码
     */
    @Log(title = "代码生成", businessType = BusinessTypeEnum.OTHER)
    @GetMapping("genCode/{tableName}")
    public ReqResult genCode(@PathVariable String tableName) {
        // Generation happens inside the service; the response only reports success and carries no
        // generated content.
        genTableService.generatorCode(tableName);
        return ReqResult.success("操作成功");
    }

    /**
     * 生成代码（下载方式）
     */
    @Log(title = "代码生成", businessType = BusinessTypeEnum.OTHER)
    @GetMapping("download/{tableName}")
    public void download(HttpServletResponse response, @PathVariable String tableName) throws IOException {
        // Takes the same table-name input as genCode, but sends the generated bytes back as a zip
        // attachment instead of a success result.
        byte[] data = genTableService.downloadCode(tableName);
        genCode(response, data);
    }

    /**
     * 批量生成代码
     */
    @Log(title = "代码生成", businessType = BusinessTypeEnum.OTHER)
    @GetMapping("batchGenCode")
    public void batchGenCode(HttpServletResponse response, String tables) throws IOException {
        // tables is read from the request parameter of the same name and split by ConvertUtil, as
        // in import; all the named tables end up in one download.
        String[] tableNames = ConvertUtil.toStrArray(tables);
        byte[] data = genTableService.downloadCode(tableNames);
        genCode(response, data);
    }

    /**
     * 生成zip文件
     */
    private void genCode(HttpServletResponse response, byte[] data) throws IOException {
        // reset clears any status, headers and buffered body set earlier, so only the download
        // headers below are sent.
        response.reset();
        response.addHeader("Access-Control-Allow-Origin", "*");
        // Lets browser scripts on other origins read Content-Disposition, which they need to see
        // the file name.
        response.addHeader("Access-Control-Expose-Headers", "Content-Disposition");
        response.setHeader("Content-Disposition", "attachment; filename=\"cloud.zip\"");
        response.addHeader("Content-Length", "" + data.length);
        response.setContentType("application/octet-stream; charset=UTF-8");
        IOUtils.write(data, response.getOutputStream());
    }
}
