package com.lorvotix.cloud.admin.controller;

import com.lorvotix.cloud.admin.entity.SysDict;
import com.lorvotix.cloud.admin.service.SysDictsService;
import com.lorvotix.cloud.common.dto.PageDto;
import com.lorvotix.cloud.common.enums.ResultCode;
import com.lorvotix.cloud.common.model.LoginUser;
import com.lorvotix.cloud.common.model.ReqResult;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.extension.security.support.annotation.CurrentUser;
import com.lorvotix.cloud.logs.annotation.Log;
import com.lorvotix.cloud.logs.enums.BusinessTypeEnum;

import jakarta.validation.Valid;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Dictionary endpoints under admin/dicts. Writes stamp the acting user's ID, and detail lookups
 * report RECORD_NOT_FOUND on no match.
 */
@RestController
@RequestMapping("admin/dicts")
public class SysDictsController {
    private final SysDictsService dictsService;

    public SysDictsController(SysDictsService dictsService) {
        this.dictsService = dictsService;
    }

    /**
     * 查询字典列表
     * @param pageDto 分页参数
     * @param dicts 查询对象
     * @return 字典列表
     */
    @GetMapping("listPage")
    public ReqResult listDict(@ModelAttribute PageDto pageDto, @ModelAttribute SysDict dicts) {
        // Page numbers are 1-based: offset = (pageNo - 1) * pageSize. For example, pageNo 1 with
        // pageSize 20 gives offset 0. Name and code filters come from query parameters bound onto
        // a SysDict.
        QueryResult<SysDict> dictResult = this.dictsService.queryDictsResult(
                (pageDto.getPageNo() - 1) * pageDto.getPageSize(), pageDto.getPageSize(), dicts.getDictName(), dicts.getDictCode());
        return ReqResult.success(dictResult);
    }

    /**
     * 新增字典
     * @param dicts 字典信息
     * @param user 当前登录用户
     * @return 请求结果
     */
    @PostMapping("insert")
    @Log(title = "新增字典信息", businessType = BusinessTypeEnum.INSERT)
    public ReqResult insertDict(@RequestBody @Valid SysDict dicts, @CurrentUser LoginUser user) {
        // createUser comes from the login, overriding the body.
        dicts.setCreateUser(user.getUserId());
        this.dictsService.insertDicts(dicts);
        return ReqResult.success("新增成功");
    }

    /**
     * 获取字典详情
     * @param dictId 字典ID
     * @return 请求结果
     */
    @GetMapping("detail/{dictId}")
    public ReqResult detailDict(@PathVariable Long dictId) {
        SysDict queryDicts = this.dictsService.findByPk(SysDict.class, dictId);
        // An unknown ID gives a failure result, not a success with null data.
        return queryDicts == null ? ReqResult.failure(ResultCode.RECORD_NOT_FOUND) : ReqResult.success(queryDicts);
    }

    /**
     * 修改字典信息
     * @param dicts 更新字典
     * @param user 当前登录用户
     * @return 请求结果
     */
    @PostMapping("update")
    @Log(title = "修改字典信息", businessType = BusinessTypeEnum.UPDATE)
    public ReqResult updateDict(@RequestBody @Valid SysDict dicts, @CurrentUser LoginUser user) {
        // modifyUser comes from the login, overriding the body.
        dicts.setModifyUser(user.getUserId());
        this.dictsService.updateDicts(dicts);
        return ReqResult.success("修改成功");
    }

    /**
     * 删除字典信息
     * @param dictId 字典ID
     * @return 请求结果
     */
    @PostMapping("delete/{dictId}")
    @Log(title = "删除字典信息", businessType = BusinessTypeEnum.DELETE)
    public ReqResult deleteDict(@PathVariable Long dictId) {
        this.dictsService.deleteDicts(dictId);
        return ReqResult.success("删除成功");
    }
}
