/*
 * Exposes the admin/params endpoints for listing, reading, creating, updating and deleting
 * parameter records, each delegating to SysParamsService and wrapping the outcome in a ReqResult.
 * The paged listing turns page number and size into an offset and limit before calling the
 * service. Writes first stamp the logged-in user's ID onto the entity so the service receives it.
 * The injected service is the only state the controller holds.
 */
package com.lorvotix.cloud.admin.controller;

import com.lorvotix.cloud.admin.entity.SysParams;
import com.lorvotix.cloud.admin.service.SysParamsService;
import com.lorvotix.cloud.common.dto.PageDto;
import com.lorvotix.cloud.common.enums.ResultCode;
import com.lorvotix.cloud.common.model.LoginUser;
import com.lorvotix.cloud.common.model.ReqResult;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.extension.security.support.annotation.CurrentUser;
import com.lorvotix.cloud.logs.annotation.Log;
import com.lorvotix.cloud.logs.enums.BusinessTypeEnum;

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
 * 参数配置控制器。
 */
@RestController
@RequestMapping("admin/params")
public class SysParamsController {

    private final SysParamsService paramsService;

    /**
     * Constructor injection sets the final service field once, before any request is handled.
     */
    public SysParamsController(SysParamsService paramsService) {
        this.paramsService = paramsService;
    }

    /**
     * 参数信息列表。
     *
     * @param paramKey 键。
     * @param guid     组织标识。
     * @param pageDto  分页类。
     * @return 符合条件的参数信息列表。
     */
    @GetMapping("listPage")
    public ReqResult listParams(@RequestParam(value = "paramKey", defaultValue = "", required = false) String paramKey,
                                @RequestParam("guid") String guid, @ModelAttribute PageDto pageDto) {
        // Converts the 1-based page number into a row offset: pageNo 3 with pageSize 10 gives (3 -
        // 1) * 10 = 20, so the page starts at row 20. A missing paramKey arrives as the empty
        // string rather than null, while a missing guid makes Spring reject the request before
        // this runs.
        QueryResult<SysParams> paramsResult = paramsService.queryParamsResult((pageDto.getPageNo() - 1) * pageDto.getPageSize(), pageDto.getPageSize(), paramKey, guid);
        return ReqResult.success(paramsResult);
    }

    /**
     * 新增参数信息。
     *
     * @param params    参数信息实体类。
     * @param loginUser 登录用户信息。
     * @return 是否新增成功。
     */
    @PostMapping("insert")
    @Log(title = "新增参数信息", businessType = BusinessTypeEnum.INSERT)
    public ReqResult insertParam(@RequestBody @Validated SysParams params,
                                 @CurrentUser LoginUser loginUser) {
        // Overwrites any createUser sent in the body with the logged-in user's ID, set before
        // insertParams so the stored record carries it. Bean validation on the body has already
        // passed by this point.
        params.setCreateUser(loginUser.getUserId());
        paramsService.insertParams(params);
        return ReqResult.success("新增成功");
    }

    /**
     * 根据ID查询参数信息。
     *
     * @param paramId 参数ID。
     * @return 相关参数信息。
     */
    @GetMapping("detail/{paramId}")
    public ReqResult detailParam(@PathVariable Long paramId) {
        SysParams queryParam = paramsService.findByPk(SysParams.class, paramId);
        // A null lookup result becomes a RECORD_NOT_FOUND failure instead of a success with an
        // empty payload.
        return queryParam == null ? ReqResult.failure(ResultCode.RECORD_NOT_FOUND) : ReqResult.success(queryParam);
    }

    /**
     * 根据ID更新参数信息。
     *
     * @param params    参数信息实体类。
     * @param loginUser 登录用户信息。
     * @return 是否更新成功。
     */
    @PostMapping("update")
    @Log(title = "更新参数信息", businessType = BusinessTypeEnum.UPDATE)
    public ReqResult updateParam(@RequestBody @Validated SysParams params,
                                 @CurrentUser LoginUser loginUser) {
        // As with insert, the body's modifyUser is replaced by the caller's ID before the service
        // call; the record to change is identified only through the body, since no path ID is
        // read.
        params.setModifyUser(loginUser.getUserId());
        paramsService.updateParams(params);
        return ReqResult.success("修改成功");
    }

    /**
     * 根据ID删除参数信息。
     *
     * @param paramId 参数ID。
     * @return 是否删除成功。
     */
    @PostMapping("delete/{paramId}")
    @Log(title = "删除参数信息", businessType = BusinessTypeEnum.DELETE)
    public ReqResult deleteParam(@PathVariable Long paramId) {
        // Success is reported whenever deleteParams returns without throwing; the controller does
        // not check whether a row existed.
        paramsService.deleteParams(paramId);
        return ReqResult.success("删除成功");
    }
}
