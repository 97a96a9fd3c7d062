package com.lorvotix.cloud.admin.service.impl;

import com.lorvotix.cloud.admin.entity.SysPosts;
import com.lorvotix.cloud.admin.entity.SysUserPost;
import com.lorvotix.cloud.admin.repository.SysPostsDao;
import com.lorvotix.cloud.admin.repository.SysUserPostDao;
import com.lorvotix.cloud.admin.service.SysPostsService;
import com.lorvotix.cloud.common.enums.ResultCode;
import com.lorvotix.cloud.common.exception.ServiceException;
import com.lorvotix.cloud.common.utils.IdWorker;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.service.base.impl.BaseServiceImpl;

import jakarta.annotation.Resource;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Service("SysPostsService")
public class SysPostsServiceImpl extends BaseServiceImpl<SysPosts> implements SysPostsService {

    @Resource(name = "SysPostsDao")
    private SysPostsDao postsDao;
    
    @Resource(name = "SysUserPostDao")
    private SysUserPostDao userPostDao;
    
    @Override
    public QueryResult<SysPosts> queryPostsResult(int start, int limit, String postName, String postCode, String guid) {
        return postsDao.queryPostsResult(start, limit, postName, postCode, guid);
    }
    
    @Override
    public List<SysPosts> listPosts(String postName, String postCode, String guid) {
        return postsDao.listPosts(postName, postCode, guid);
    }

    @Override
    public List<SysPosts> listPostsByUserId(Long userId, String guid) {
        return this.postsDao.listPostsByUserId(userId, guid);
    }

    @Override
    public void insertPosts(SysPosts posts) {
        this.checkPostData(posts);
        posts.setPostId(IdWorker.getInstance().nextId());
        posts.setCreateTime(LocalDateTime.now());
        this.postsDao.insert(posts);
    }

    @Override
    public void updatePosts(SysPosts posts) {
        this.checkPostData(posts);
        posts.setModifyTime(LocalDateTime.now());
        this.postsDao.update(posts);
    }

    /**
     * 校验岗位数据
     *
     * @param posts 岗位数据
     */
    private void checkPostData(SysPosts posts) {
        // Every other post of the guid is compared, so a post never clashes with itself.
        List<SysPosts> queryPostsList = this.postsDao.listPosts("", "", posts.getGuid());
        for (SysPosts queryPosts : queryPostsList) {
            if (queryPosts.getPostId().equals(posts.getPostId())) {
                continue;
            }
            if (queryPosts.getPostName().equals(posts.getPostName())) {
                throw new ServiceException(ResultCode.PARAM_IS_INVALID, "岗位名称已存在");
            }
            if (queryPosts.getPostCode().equals(posts.getPostCode())) {
                throw new ServiceException(ResultCode.PARAM_IS_INVALID, "岗位编码已存在");
            }
        }
    }

    @Override
    public void deletePosts(Long postId) {
        SysPosts queryPosts = postsDao.findByPk(SysPosts.class, postId);
        if (queryPosts == null) {
            throw new ServiceException(ResultCode.RECORD_NOT_FOUND);
        }
        List<SysUserPost> postUserList = this.userPostDao.listUserPost(queryPosts.getPostId(), null, queryPosts.getGuid());
        if (!CollectionUtils.isEmpty(postUserList)) {
            throw new ServiceException(ResultCode.RECORD_HAS_RELATED_RECORDS, "当前岗位存在绑定用户，不可删除！");
        }
        this.postsDao.delete(SysPosts.class, postId);
    }

    @Override
    public List<Map<String, Object>> listUserPost(Long userId, String guid) {
        return this.userPostDao.listUserPost(userId, guid);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateUserPost(Long userId, String guid, String[] postIds) {
        this.userPostDao.deleteUserPost(userId, guid);
        // An empty postId arrives as null: the user is then left with no posts.
        for (String postId : postIds == null ? new String[0] : postIds) {
            SysUserPost userPost = new SysUserPost();
            userPost.setId(IdWorker.getInstance().nextId());
            userPost.setPostId(Long.parseLong(postId));
            userPost.setUserId(userId);
            userPost.setGuid(guid);
            this.userPostDao.insert(userPost);
        }
    }

}
