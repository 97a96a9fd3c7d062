/*
 * Reads and removes a user's post assignments in sys_user_post, filtered by guid. The two native
 * SQL reads bind named parameters and return map rows holding string ids plus the post name from
 * sys_posts. The HQL read returns SysUserPost entities. Both deletes run under @Transactional,
 * which here also rolls back on checked exceptions.
 */
package com.lorvotix.cloud.admin.repository.impl;

import com.lorvotix.cloud.admin.entity.SysUserPost;
import com.lorvotix.cloud.admin.repository.SysUserPostDao;
import com.lorvotix.cloud.repository.base.impl.BaseDaoImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * 【数据层】人员关联岗位接口实现层
 */
@Repository("SysUserPostDao")
public class SysUserPostDaoImpl extends BaseDaoImpl<SysUserPost> implements SysUserPostDao {

    @Override
    public List<Map<String, Object>> listUserPost(Long userId, String guid) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        // CONCAT with an empty string turns the numeric ids into text, so callers receive user_id
        // and post_id as strings, not numbers.
        sql.append("CONCAT(T1.user_id, '') user_id, ");
        sql.append("CONCAT(T1.post_id, '') post_id, ");
        sql.append("T2.post_name ");
        sql.append("FROM ");
        sql.append("( SELECT * FROM sys_user_post WHERE user_id = :userId AND guid = :guid ) T1 ");
        // A LEFT JOIN keeps every assignment even when its post has no sys_posts row; such rows
        // come back with post_name null.
        sql.append("LEFT JOIN sys_posts T2 ");
        sql.append(" ON T1.post_id = T2.post_id");
        Map<String, Object> params = new HashMap<>(2);
        params.put("userId", userId);
        params.put("guid", guid);
        return findBySQLToMap(sql.toString(), params);
    }

    @Override
    public List<Map<String, Object>> listUserPostByUserIds(List<Long> userIds, String guid) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        sql.append("CONCAT(T1.user_id, '') user_id, ");
        sql.append("CONCAT(T1.post_id, '') post_id, ");
        sql.append("T2.post_name ");
        sql.append("FROM ");
        // Same projection as listUserPost, but the whole userIds list is bound to :userIds and
        // expanded inside IN, so several users are read in one query.
        sql.append("( SELECT * FROM sys_user_post WHERE user_id IN (:userIds) AND guid = :guid ) T1 ");
        sql.append("LEFT JOIN sys_posts T2 ");
        sql.append(" ON T1.post_id = T2.post_id");
        Map<String, Object> params = new HashMap<>(2);
        params.put("userIds", userIds);
        params.put("guid", guid);
        return findBySQLToMap(sql.toString(), params);
    }

    @Override
    public List<SysUserPost> listUserPost(Long postId, Long userId, String guid) {
        StringBuilder hql = new StringBuilder();
        hql.append("FROM SysUserPost ");
        // Each "?n IS NULL" branch makes that id filter optional. For example, postId null and
        // userId 7 return every post of user 7 under the guid. guid has no such branch, so a null
        // guid matches no row.
        hql.append("WHERE (postId = ?1 OR ?1 IS NULL) ");
        hql.append("AND (userId = ?2 OR ?2 IS NULL) ");
        hql.append("AND guid = ?3");
        return findByHQL(hql.toString(), new Object[]{postId, userId, guid});
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public void deleteUserPost(Long userId, String guid) {
        StringBuilder hql = new StringBuilder();
        hql.append("DELETE FROM SysUserPost ");
        hql.append("WHERE userId = ?1 AND guid = ?2");
        execHQL(hql.toString(), new Object[]{userId, guid});
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public void deleteUserPostByUserId(Long userId) {
        StringBuilder hql = new StringBuilder();
        hql.append("DELETE FROM SysUserPost ");
        // Unlike deleteUserPost, no guid condition applies, so the user's post links are removed
        // under every guid.
        hql.append("WHERE userId = ?1");
        execHQL(hql.toString(), new Object[]{userId});
    }

}
