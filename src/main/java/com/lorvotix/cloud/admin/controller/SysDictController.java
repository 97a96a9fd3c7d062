/*
 * Provides create, read, update, delete and paged listing of system dictionary entries under
 * admin/dict, each delegating to SysDictService. The list endpoint turns a page number into a row
 * offset. Create and update stamp the caller's user id into the entity before saving. Detail
 * returns RECORD_NOT_FOUND when the key has no row, and the write endpoints carry Log annotations
 * that mark them as management operations.
 */
package com.lorvotix.cloud.admin.controller;

import com.lorvotix.cloud.admin.entity.SysDict;
import com.lorvotix.cloud.admin.service.SysDictService;
import com.lorvotix.cloud.common.model.ReqResult;
import com.lorvotix.cloud.common.dto.PageDto;
import com.lorvotix.cloud.common.enums.ResultCode;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.common.model.LoginUser;
import com.lorvotix.cloud.extension.security.support.annotation.CurrentUser;
import com.lorvotix.cloud.logs.annotation.Log;
import com.lorvotix.cloud.logs.enums.BusinessTypeEnum;
import com.lorvotix.cloud.logs.aspect.enums.OperatorType;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.enums.ParameterIn;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.Valid;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 系统数据字典接口
 */
@Tag(name = "系统数据字典接口")
@RestController
@RequestMapping("admin/dict")
public class SysDictController {

	private final SysDictService dictService;
	

	public SysDictController(SysDictService dictService) {
		this.dictService = dictService;
	}

	@GetMapping("listpage")
	@Operation(summary = "获取字典集合")
	public ReqResult listDict(@ModelAttribute PageDto pageDTO, @ModelAttribute SysDict dict) {
		// Page numbers start at 1 and the offset is (pageNo - 1) * pageSize. So pageNo 3 with
		// pageSize 10 skips 20 rows and fetches the next 10, while pageNo 1 starts at offset 0.
		// The dictName and dictCode bound from the query act as filters.
		QueryResult<SysDict> dictResult = dictService.queryDictResult(
				(pageDTO.getPageNo() - 1) * pageDTO.getPageSize(), pageDTO.getPageSize(), dict.getDictName(),
				dict.getDictCode());
		return ReqResult.success(dictResult);
	}

	@PostMapping("insert")
	@Operation(summary = "新增字典信息")
	@Log(title = "新增字典信息", businessType = BusinessTypeEnum.INSERT, operatorType = OperatorType.MANAGE)
	public ReqResult insertDict(@RequestBody @Valid SysDict dict, @CurrentUser LoginUser user) {
		// The creator id is taken from the authenticated user, so any createUser value sent in the
		// body is overwritten.
		dict.setCreateUser(user.getUserId());
		dictService.insertDict(dict);
		return ReqResult.success("新增成功");
	}

	@GetMapping("detail/{dictId}")
	@Operation(summary = "获取字典信息")
	@Parameter(name = "dictId", description = "字典ID", required = true, in = ParameterIn.PATH)
	public ReqResult detailDict(@PathVariable Long dictId) {
		SysDict queryDict = dictService.findByPk(SysDict.class, dictId);
		// A null lookup maps to RECORD_NOT_FOUND instead of a success response with empty data.
		return queryDict == null ? ReqResult.failure(ResultCode.RECORD_NOT_FOUND) : ReqResult.success(queryDict);
	}

	@PostMapping("update")
	@Operation(summary = "修改字典信息")
	@Log(title = "修改字典信息", businessType = BusinessTypeEnum.UPDATE, operatorType = OperatorType.MANAGE)
	public ReqResult updateDict(@RequestBody @Valid SysDict dict, @CurrentUser LoginUser user) {
		// modifyUser is likewise overwritten with the caller's id before the update is saved.
		dict.setModifyUser(user.getUserId());
		dictService.updateDict(dict);
		return ReqResult.success("修改成功");
	}

	@PostMapping("delete/{dictId}")
	@Operation(summary = "删除字典信息")
	@Parameter(name = "dictId", description = "字典ID", required = true, in = ParameterIn.PATH)
	@Log(title = "删除字典信息", businessType = BusinessTypeEnum.DELETE, operatorType = OperatorType.MANAGE)
	public ReqResult deleteDict(@PathVariable Long dictId) {
		// The controller does no existence check of its own and reports success once deleteDict
		// returns.
		dictService.deleteDict(dictId);
		return ReqResult.success("删除成功");
	}

}
