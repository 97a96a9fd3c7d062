/*
 * Serves the admin/depts REST endpoints and hands department records to SysDeptsService: a
 * department tree for one platform id, insert, update, detail by primary key and delete. Insert
 * and update stamp the logged-in user's id onto the entity as creator or modifier before calling
 * the service. Each write endpoint is tagged with @Log, giving a title and a business type. Every
 * response is wrapped in a ReqResult. Detail is the only endpoint here that returns a failure
 * result, RECORD_NOT_FOUND, when the service finds no row.
 */
package com.lorvotix.cloud.admin.controller;

import com.lorvotix.cloud.admin.entity.SysDepts;
import com.lorvotix.cloud.admin.service.SysDeptsService;
import com.lorvotix.cloud.common.enums.ResultCode;
import com.lorvotix.cloud.common.model.LoginUser;
import com.lorvotix.cloud.common.model.ReqResult;
import com.lorvotix.cloud.extension.security.support.annotation.CurrentUser;
import com.lorvotix.cloud.logs.annotation.Log;
import com.lorvotix.cloud.logs.enums.BusinessTypeEnum;

import java.util.List;

import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("admin/depts")
public class SysDeptsController {
    private final SysDeptsService deptService;

    /**
     * Spring injects the service through this only constructor, and the final field is then shared
     * by all requests.
     */
    public SysDeptsController(SysDeptsService deptService) {
        this.deptService = deptService;
    }

    /**
     * 查询树形部门列表
     * @param guid 平台ID
     * @return 部门树
     */
    @GetMapping("listTree")
    public ReqResult listTreeDept(@RequestParam(name = "guid", required = true) String guid) {
        // guid is required, so Spring rejects a request that omits it before this line runs; the
        // tree comes back from the service unchanged.
        List<SysDepts> treeDeptList = deptService.listTreeDepts(guid);
        return ReqResult.success(treeDeptList);
    }

    /**
     * 新增部门信息
     * @param dept 部门信息
     * @param user 当前登录用户
     * @return 请求结果
     */
    @PostMapping("insert")
    @Log(title = "新增部门信息", businessType = BusinessTypeEnum.INSERT)
    public ReqResult insertDept(@RequestBody @Validated SysDepts dept, @CurrentUser LoginUser user) {
        // The creator id comes from the authenticated user and not from the JSON body, so any
        // createUser the client sends is overwritten here.
        dept.setCreateUser(user.getUserId());
        deptService.insertDept(dept);
        return ReqResult.success("新增成功");
    }

    /**
     * 修改部门信息
     * @param dept 部门信息
     * @param user 当前登录用户
     * @return 请求结果
     */
    @PostMapping("update")
    @Log(title = "修改部门信息", businessType = BusinessTypeEnum.UPDATE)
    public ReqResult updateDept(@RequestBody @Validated SysDepts dept, @CurrentUser LoginUser user) {
        // The modifier id is set from the current user in the same way; the body has already
        // passed @Validated checks by this point.
        dept.setModifyUser(user.getUserId());
        deptService.updateDept(dept);
        return ReqResult.success("修改成功");
    }

    /**
     * 获取部门详情
     * @param deptId 部门ID
     * @return 请求结果
     */
    @GetMapping("detail/{deptId}")
    public ReqResult detailDept(@PathVariable Long deptId) {
        SysDepts queryDept = deptService.findByPk(SysDepts.class, deptId);
        // A null from findByPk becomes a RECORD_NOT_FOUND failure instead of a success wrapping
        // null.
        return queryDept == null ? ReqResult.failure(ResultCode.RECORD_NOT_FOUND) : ReqResult.success(queryDept);
    }

    /**
     * 删除部门信息
     * @param deptId 部门ID
     * @return 请求结果
     */
    @PostMapping("delete/{deptId}")
    @Log(title = "删除部门信息", businessType = BusinessTypeEnum.DELETE)
    public ReqResult deleteDept(@PathVariable Long deptId) {
        // Delete is mapped to POST and takes only the path id; the result is success whenever
        // deleteDept returns without throwing.
        deptService.deleteDept(deptId);
        return ReqResult.success("删除成功");
    }
}
