/*
 * View of a user for output, with the id and creation time carried as strings. fromEntity fills
 * only the id, name, enable flag and formatted creation date from a SysUsers entity. The account,
 * role and post lists stay null until a caller sets them.
 */
package com.lorvotix.cloud.admin.vo;

import com.lorvotix.cloud.admin.entity.SysUsers;
import com.lorvotix.cloud.common.utils.date.LocalDateUtil;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class UserVo implements Serializable {

    private String userId;

    private String userName;

    private String enable;

    private String createTime;

    /**
     * Null, not empty, until set, like roles and posts, so anything reading these lists must
     * handle null.
     */
    private List<Map<String, Object>> accounts = null;

    private List<Map<String, Object>> roles = null;

    private List<Map<String, Object>> posts = null;

    /**
     * A null argument throws NullPointerException at the first getter call. String.valueOf turns a
     * null user id into the text "null" instead of null. The creation time is rendered with
     * LocalDateUtil.DATE_PATTERN.
     */
    public static UserVo fromEntity(SysUsers sysUsers) {
        UserVo userVo = new UserVo();
        userVo.setUserId(String.valueOf(sysUsers.getUserId()));
        userVo.setUserName(sysUsers.getUserName());
        userVo.setEnable(sysUsers.getEnable());
        userVo.setCreateTime(LocalDateUtil.format(sysUsers.getCreateTime(), LocalDateUtil.DATE_PATTERN));
        return userVo;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getEnable() {
        return enable;
    }

    public String getCreateTime() {
        return createTime;
    }

    public List<Map<String, Object>> getAccounts() {
        return accounts;
    }

    public List<Map<String, Object>> getRoles() {
        return roles;
    }

    public List<Map<String, Object>> getPosts() {
        return posts;
    }

    public void setUserId(final String userId) {
        this.userId = userId;
    }

    public void setUserName(final String userName) {
        this.userName = userName;
    }

    public void setEnable(final String enable) {
        this.enable = enable;
    }

    public void setCreateTime(final String createTime) {
        this.createTime = createTime;
    }

    public void setAccounts(final List<Map<String, Object>> accounts) {
        this.accounts = accounts;
    }

    public void setRoles(final List<Map<String, Object>> roles) {
        this.roles = roles;
    }

    public void setPosts(final List<Map<String, Object>> posts) {
        this.posts = posts;
    }
}
