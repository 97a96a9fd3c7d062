/*
 * Serves the admin/menus REST endpoints, which pass menu records to SysMenusService. There is a
 * menu tree for a required platform id, and there are insert, update, detail-by-id and delete
 * endpoints. Before the service call, insert and update copy the current user's id into the
 * entity's creator or modifier field. The write endpoints are tagged with @Log. Detail yields
 * RECORD_NOT_FOUND when the lookup returns null. The other endpoints report success whenever the
 * service call completes.
 */
package com.lorvotix.cloud.admin.controller;

import com.lorvotix.cloud.admin.entity.SysMenus;
import com.lorvotix.cloud.admin.service.SysMenusService;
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
@RequestMapping("admin/menus")
public class SysMenusController {
    private final SysMenusService menusService;

    /**
     * Sole constructor used by Spring for injection; the final service reference is shared by all
     * requests.
     */
    public SysMenusController(SysMenusService menusService) {
        this.menusService = menusService;
    }

    /**
     * 查询树形菜单列表
     * @param guid 平台ID
     * @return 菜单树
     */
    @GetMapping("listTree")
    public ReqResult listMenus(@RequestParam(name = "guid", required = true) String guid) {
        // guid is marked required, so a call without it never reaches the service; the tree list
        // is returned as built.
        List<SysMenus> treeMenusList = menusService.listTreeMenus(guid);
        return ReqResult.success(treeMenusList);
    }

    /**
     * 新增菜单信息
     * @param menus 菜单信息
     * @param user 当前登录用户
     * @return 请求结果
     */
    @PostMapping("insert")
    @Log(title = "新增菜单信息", businessType = BusinessTypeEnum.INSERT)
    public ReqResult insertMenu(@RequestBody @Validated SysMenus menus, @CurrentUser LoginUser user) {
        // The creator comes from the logged-in user, not from the request body, and is set only
        // after @Validated has passed.
        menus.setCreateUser(user.getUserId());
        menusService.insertMenus(menus);
        return ReqResult.success("新增成功");
    }

    /**
     * 获取菜单详情
     * @param menuId 菜单ID
     * @return 请求结果
     */
    @GetMapping("detail/{menuId}")
    public ReqResult detailMenu(@PathVariable Long menuId) {
        // findByPk looks up the menu by its numeric id taken from the path.
        SysMenus queryMenu = menusService.findByPk(SysMenus.class, menuId);
        // When no row exists, the response is a RECORD_NOT_FOUND failure rather than a success
        // wrapping null.
        return queryMenu == null ? ReqResult.failure(ResultCode.RECORD_NOT_FOUND) : ReqResult.success(queryMenu);
    }

    /**
     * 修改菜单信息
     * @param menus 菜单信息
     * @param user 当前登录用户
     * @return 请求结果
     */
    @PostMapping("update")
    @Log(title = "修改菜单信息", businessType = BusinessTypeEnum.UPDATE)
    public ReqResult updateMenu(@RequestBody @Validated SysMenus menus, @CurrentUser LoginUser user) {
        // modifyUser is overwritten from the current user so the client cannot choose it.
        menus.setModifyUser(user.getUserId());
        menusService.updateMenus(menus);
        return ReqResult.success("修改成功");
    }

    /**
     * 删除菜单信息
     * @param menuId 菜单ID
     * @return 请求结果
     */
    @PostMapping("delete/{menuId}")
    @Log(title = "删除菜单信息", businessType = BusinessTypeEnum.DELETE)
    public ReqResult deleteMenu(@PathVariable Long menuId) {
        // Delete is exposed as POST; success is returned if deleteMenus returns normally.
        menusService.deleteMenus(menuId);
        return ReqResult.success("删除成功");
    }
}
