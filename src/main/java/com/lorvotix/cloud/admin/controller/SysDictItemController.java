/*
 * Serves the admin/dictitem REST endpoints for dictionary items, all backed by SysDictItemService.
 * There is a paged search, and there are four list lookups that pick the dictionary either by
 * numeric id or by code. The two lookups for each key differ only in the status argument they
 * pass. Insert and update stamp the current user's id onto the item, and the writes are tagged
 * with @Log. Detail returns RECORD_NOT_FOUND when no item matches. Every other endpoint reports
 * success once the service call returns.
 */
package com.lorvotix.cloud.admin.controller;

import com.lorvotix.cloud.admin.entity.SysDictItem;
import com.lorvotix.cloud.admin.service.SysDictItemService;
import com.lorvotix.cloud.common.dto.PageDto;
import com.lorvotix.cloud.common.enums.ResultCode;
import com.lorvotix.cloud.common.model.LoginUser;
import com.lorvotix.cloud.common.model.ReqResult;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.extension.security.support.annotation.CurrentUser;
import com.lorvotix.cloud.logs.annotation.Log;
import com.lorvotix.cloud.logs.enums.BusinessTypeEnum;

import jakarta.validation.Valid;

import java.util.List;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("admin/dictitem")
public class SysDictItemController {
    private final SysDictItemService dictItemService;

    /**
     * This is the only constructor, so Spring uses it for injection; the service field is final
     * and shared across requests.
     */
    public SysDictItemController(SysDictItemService dictItemService) {
        this.dictItemService = dictItemService;
    }

    /**
     * 查询字典项目列表
     * @param pageDto 分页参数
     * @param dictItem 查询对象
     * @return 字典项列表
     */
    @GetMapping("listPage")
    public ReqResult listDictPageItem(@ModelAttribute PageDto pageDto, @ModelAttribute SysDictItem dictItem) {
        // Page numbers are 1-based and become a row offset: offset = (pageNo - 1) * pageSize. For
        // example, pageNo 3 with pageSize 10 gives offset 20 and limit 10. The filters are dictId,
        // itemText, itemValue and enable, all bound from query parameters onto a SysDictItem.
        QueryResult<SysDictItem> dictItemResult = this.dictItemService.queryDictItemResult(
                (pageDto.getPageNo() - 1) * pageDto.getPageSize(), pageDto.getPageSize(),
                dictItem.getDictId(), dictItem.getItemText(), dictItem.getItemValue(), dictItem.getEnable());
        return ReqResult.success(dictItemResult);
    }

    /**
     * 查询字典项目列表
     * @param dictId 字典ID
     * @return 字典项列表
     */
    @GetMapping("listEnable")
    public ReqResult listDictEnableItem(Long dictId) {
        // dictId has no annotation, so Spring binds it from the dictId query parameter as an
        // optional value. "T" is passed as the second argument, and this is the only difference
        // from listAll.
        List<SysDictItem> dictItemResult = this.dictItemService.listDictItem(dictId, "T");
        return ReqResult.success(dictItemResult);
    }

    /**
     * 查询字典项目列表
     * @param dictId 字典ID
     * @return 字典项列表
     */
    @GetMapping("listAll")
    public ReqResult listDictAllItem(Long dictId) {
        // Same lookup as listEnable, but it passes an empty string in place of "T" as the second
        // argument.
        List<SysDictItem> dictItemResult = this.dictItemService.listDictItem(dictId, "");
        return ReqResult.success(dictItemResult);
    }

    /**
     * 查询字典项目列表
     * @param dictCode 字典编码
     * @return 字典项列表
     */
    @GetMapping("listEnableByCode")
    public ReqResult listDictEnableItemByCode(String dictCode) {
        // This is the code-keyed counterpart of listEnable: it takes dictCode from the query
        // string and passes "T" as the status argument.
        List<SysDictItem> dictItemResult = this.dictItemService.listDictItemByCode(dictCode, "T");
        return ReqResult.success(dictItemResult);
    }

    /**
     * 查询字典项目列表
     * @param dictCode 字典编码
     * @return 字典项列表
     */
    @GetMapping("listAllByCode")
    public ReqResult listDictAllItemByCode(String dictCode) {
        // This is the code-keyed counterpart of listAll: it passes an empty string rather than
        // "T".
        List<SysDictItem> dictItemResult = this.dictItemService.listDictItemByCode(dictCode, "");
        return ReqResult.success(dictItemResult);
    }

    /**
     * 新增字典项
     * @param dictItem 字典项信息
     * @param user 当前登录用户
     * @return 请求结果
     */
    @PostMapping("insert")
    @Log(title = "新增字典项信息", businessType = BusinessTypeEnum.INSERT)
    public ReqResult insertDictItem(@RequestBody @Valid SysDictItem dictItem, @CurrentUser LoginUser user) {
        // The creator is taken from the logged-in user after @Valid has checked the body, so the
        // client cannot set createUser.
        dictItem.setCreateUser(user.getUserId());
        this.dictItemService.insertDictItem(dictItem);
        return ReqResult.success("新增成功");
    }

    /**
     * 获取字典项详情
     * @param itemId 字典项ID
     * @return 请求结果
     */
    @GetMapping("detail/{itemId}")
    public ReqResult detailDictItem(@PathVariable Long itemId) {
        SysDictItem queryDictItem = this.dictItemService.findByPk(SysDictItem.class, itemId);
        // A missing item becomes a RECORD_NOT_FOUND failure, never a success wrapping null.
        return queryDictItem == null ? ReqResult.failure(ResultCode.RECORD_NOT_FOUND) : ReqResult.success(queryDictItem);
    }

    /**
     * 修改字典项目信息
     * @param dictItem 更新字典项
     * @param user 当前登录用户
     * @return 请求结果
     */
    @PostMapping("update")
    @Log(title = "修改字典项信息", businessType = BusinessTypeEnum.UPDATE)
    public ReqResult updateDictItem(@RequestBody @Valid SysDictItem dictItem, @CurrentUser LoginUser user) {
        // The modifier id comes from the current user, which overwrites any modifyUser value in
        // the request body.
        dictItem.setModifyUser(user.getUserId());
        this.dictItemService.updateDictItem(dictItem);
        return ReqResult.success("修改成功");
    }

    /**
     * 删除字典项信息
     * @param itemId 字典项ID
     * @return 请求结果
     */
    @PostMapping("delete/{itemId}")
    @Log(title = "删除字典项信息", businessType = BusinessTypeEnum.DELETE)
    public ReqResult deleteDictItem(@PathVariable Long itemId) {
        // Delete uses POST with the id in the path, and it reports success if deleteDictItem
        // returns without throwing.
        this.dictItemService.deleteDictItem(itemId);
        return ReqResult.success("删除成功");
    }
}
