/*
 * Searches one guid's posts by name and code substrings, paged or as a full list with the same HQL
 * and ordering, and lists a user's posts through SysUserPost. Ties on orderNo fall back to the
 * newest createTime.
 */
package com.lorvotix.cloud.admin.repository.impl;

import com.lorvotix.cloud.admin.entity.SysPosts;
import com.lorvotix.cloud.admin.repository.SysPostsDao;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.repository.base.impl.BaseDaoImpl;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository("SysPostsDao")
public class SysPostsDaoImpl extends BaseDaoImpl<SysPosts> implements SysPostsDao {

    @Override
    public QueryResult<SysPosts> queryPostsResult(int start, int limit, String postName, String postCode, String guid) {

        String hql = "FROM SysPosts WHERE postName LIKE ?1 AND postCode LIKE ?2 AND guid = ?3 ORDER BY orderNo DESC, createTime DESC";

        // An empty name or code matches every non-null value, while a null argument becomes the
        // literal "%null%".
        return getQueryResultByHQL(start, limit, hql, "%" + postName + "%", "%" + postCode + "%", guid);
    }

    @Override
    public List<SysPosts> listPosts(String postName, String postCode, String guid) {

        String hql = "FROM SysPosts WHERE postName LIKE ?1 AND postCode LIKE ?2 AND guid = ?3 ORDER BY orderNo DESC, createTime DESC";

        return findByHQL(hql, "%" + postName + "%", "%" + postCode + "%", guid);
    }

    @Override
    public List<SysPosts> listPostsByUserId(Long userId, String guid) {

        // guid filters the SysUserPost rows inside the subquery, not SysPosts itself.
        String hql = "FROM SysPosts WHERE postId IN ( SELECT postId FROM SysUserPost WHERE userId = ?1 AND guid = ?2) " +
                "ORDER BY orderNo DESC, createTime DESC";
        return findByHQL(hql, userId, guid);
    }
}
