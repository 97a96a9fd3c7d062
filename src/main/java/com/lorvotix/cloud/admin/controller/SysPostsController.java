/*
 * Serves the admin/posts endpoints for paged and unpaged post listings, detail lookup, creation,
 * update and deletion, passing each request to SysPostsService and wrapping the result in
 * ReqResult. Both list endpoints take their filters from the query string bound onto a SysPosts
 * object, and the paged one also turns page number and size into an offset. Create and update
 * stamp the logged-in user's ID onto the entity before delegating.
 */
package com.lorvotix.cloud.admin.controller;

import com.lorvotix.cloud.admin.entity.SysPosts;
import com.lorvotix.cloud.admin.service.SysPostsService;
import com.lorvotix.cloud.common.dto.PageDto;
import com.lorvotix.cloud.common.enums.ResultCode;
import com.lorvotix.cloud.common.model.LoginUser;
import com.lorvotix.cloud.common.model.ReqResult;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.extension.security.support.annotation.CurrentUser;
import com.lorvotix.cloud.logs.annotation.Log;
import com.lorvotix.cloud.logs.enums.BusinessTypeEnum;

import java.util.List;

import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 岗位信息管理接口。
 */
@RestController
@RequestMapping("admin/posts")
public class SysPostsController {

    private final SysPostsService postsService;

    /**
     * Constructor injection keeps the service final and set before any endpoint runs.
     */
    public SysPostsController(SysPostsService postsService) {
        this.postsService = postsService;
    }

    /**
     * 岗位信息列表。
     *
     * @param pageDto  分页类。
     * @param posts 岗位信息类
     * @return 所有符合条件的岗位信息。
     */
    @GetMapping("listPage")
    public ReqResult listPosts(@ModelAttribute PageDto pageDto, @ModelAttribute SysPosts posts) {
        // The offset is (pageNo - 1) * pageSize, so page 1 of size 20 starts at 0 and page 4 at
        // 60. Only postName, postCode and guid of the bound SysPosts act as filters; other bound
        // fields are ignored, and filters absent from the request stay null.
        QueryResult<SysPosts> postsResult = postsService.queryPostsResult((pageDto.getPageNo() - 1) * pageDto.getPageSize(), pageDto.getPageSize(),
                posts.getPostName(), posts.getPostCode(), posts.getGuid());
        return ReqResult.success(postsResult);
    }

    /**
     * 所有岗位信息列表，一般供选择器使用。
     *
     * @param posts 岗位信息类
     * @return 所有符合条件的岗位信息。
     */
    @GetMapping("listAll")
    public ReqResult listAllPosts( @ModelAttribute SysPosts posts) {
        // Uses the same three filters as listPage but with no offset or limit, so every matching
        // post comes back in one list.
        List<SysPosts> postsList = postsService.listPosts(posts.getPostName(), posts.getPostCode(), posts.getGuid());
        return ReqResult.success(postsList);
    }


    /**
     * 新增岗位信息。
     *
     * @param posts     岗位信息实体类。
     * @param loginUser 当前登录用户信息。
     * @return 是否新增成功。
     */
    @PostMapping("insert")
    @Log(title = "新增岗位信息", businessType = BusinessTypeEnum.INSERT)
    public ReqResult insertResource(@RequestBody @Validated SysPosts posts,
                                    @CurrentUser LoginUser loginUser) {
        // The creator is taken from the authenticated user, overriding anything in the request
        // body, and is set before the insert so it is persisted with the record.
        posts.setCreateUser(loginUser.getUserId());
        postsService.insertPosts(posts);
        return ReqResult.success("新增成功");
    }

    /**
     * 根据ID更新岗位信息。
     *
     * @param posts     岗位信息实体类。
     * @param loginUser 当前登录用户信息。
     * @return 是否更新成功。
     */
    @PostMapping("update")
    @Log(title = "修改岗位信息", businessType = BusinessTypeEnum.UPDATE)
    public ReqResult updateResource(@RequestBody @Validated SysPosts posts,
                                    @CurrentUser LoginUser loginUser) {
        // modifyUser is replaced with the caller's ID before updatePosts; the post to change is
        // identified only by fields inside the body.
        posts.setModifyUser(loginUser.getUserId());
        postsService.updatePosts(posts);
        return ReqResult.success("修改成功");
    }

    /**
     * 查询岗位信息详情。
     *
     * @param postId 岗位ID。
     * @return 岗位信息。
     */
    @GetMapping("detail/{postId}")
    public ReqResult detailResource(@PathVariable Long postId) {
        SysPosts posts = postsService.findByPk(SysPosts.class, postId);
        // Null from findByPk is reported as RECORD_NOT_FOUND rather than as success with no data.
        return posts == null ? ReqResult.failure(ResultCode.RECORD_NOT_FOUND) : ReqResult.success(posts);
    }

    /**
     * 根据ID删除岗位信息。
     *
     * @param postId 岗位ID。
     * @return 是否删除成功。
     */
    @PostMapping("delete/{postId}")
    @Log(title = "删除岗位信息", businessType = BusinessTypeEnum.DELETE)
    public ReqResult deleteResource(@PathVariable Long postId) {
        // Success is returned whenever deletePosts completes without throwing; the controller does
        // not check that the post existed.
        postsService.deletePosts(postId);
        return ReqResult.success("删除成功");
    }

}
