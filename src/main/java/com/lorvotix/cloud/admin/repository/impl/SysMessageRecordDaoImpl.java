/*
 * Handles per-recipient message records. An HQL query pages one message's recipients for admin
 * use, and native SQL with named parameters from a map serves a user's inbox, the unread counts
 * and bulk status changes. Reading or deleting only sets read_status or delete_status to '1' and
 * stamps the modifying user and time, so rows stay in the table and the inbox query hides the
 * deleted ones. In each optional status filter, an empty string means no filter.
 */
package com.lorvotix.cloud.admin.repository.impl;

import com.lorvotix.cloud.admin.entity.SysMessageRecord;
import com.lorvotix.cloud.admin.repository.SysMessageRecordDao;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.repository.base.impl.BaseDaoImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository("SysMessageRecordDao")
public class SysMessageRecordDaoImpl extends BaseDaoImpl<SysMessageRecord> implements SysMessageRecordDao {

    @Override
    public QueryResult<SysMessageRecord> queryMessageRecordResult(int start, int limit, Long messageId, String receiverName,
                                                                  String readStatus, String deleteStatus) {

        // In this positional HQL, ?1 is the message, ?2 is a substring of the receiver name, and
        // ?3 and ?4 are optional statuses.
        String hql = "FROM SysMessageRecord WHERE messageId = ?1 AND receiverName LIKE ?2 AND (readStatus = ?3 OR '' = ?3) AND (deleteStatus = ?4 OR '' = ?4) " +
                "ORDER BY createTime DESC";

        return getQueryResultByHQL(start, limit, hql, messageId, "%" + receiverName + "%", readStatus, deleteStatus);
    }

    @Override
    public QueryResult<Map<String, Object>> queryUserMessageRecordResult(int start, int limit, Long receiverId, String readStatus, String type, String title) {

        // Joins the user's undeleted records to the message info to add title and type. CONCAT(x,
        // '') turns the numeric ids into strings in the result maps, and DATE_FORMAT renders
        // create_time as year-month-day hour:minute:second text. Rows whose delete_status is null
        // are also left out, because != yields unknown for null.
        String sql = "SELECT CONCAT(r.id, '') id, CONCAT(r.message_id, '') message_id, i.type, i.title, r.read_status, " +
                "DATE_FORMAT(r.create_time, '%Y-%m-%d %H:%i:%s') create_time FROM ( " +
                "SELECT id, message_id, read_status, create_time FROM sys_message_record " +
                "WHERE delete_status != '1' AND receiver_id = :receiverId AND (read_status = :readStatus OR '' = :readStatus) " +
                ") r JOIN ( " +
                "SELECT id, title, type FROM sys_message_info " +
                "WHERE (type = :type OR '' = :type) AND title LIKE :title" +
                ") i ON r.message_id = i.id ORDER BY r.create_time DESC";

        Map<String, Object> params = new HashMap<>(4);
        params.put("receiverId", receiverId);
        params.put("readStatus", readStatus);
        params.put("type", type);
        params.put("title", "%" + title + "%");

        return getQueryResultBySQLToMap(start, limit, sql, params);
    }

    @Override
    public List<Map<String, Object>> countRecordMessage(String readStatus, String deleteStatus) {

        // Groups by receiver, so each map holds one receiver_id string and its count; receivers
        // with no matching rows are absent rather than listed with zero.
        String sql = "SELECT CONCAT(receiver_id, '') receiver_id, COUNT(id) count FROM sys_message_record " +
                "WHERE (read_status = :readStatus OR '' = :readStatus) AND (delete_status = :deleteStatus OR '' = :deleteStatus) " +
                "GROUP BY receiver_id";

        Map<String, Object> params = new HashMap<>(2);
        params.put("readStatus", readStatus);
        params.put("deleteStatus", deleteStatus);

        return findBySQLToMap(sql, params);
    }

    @Override
    public long countUserRecordMessage(Long userId, String readStatus, String deleteStatus) {

        String sql = "SELECT COUNT(id) count FROM sys_message_record " +
                "WHERE receiver_id = :userId AND (read_status = :readStatus OR '' = :readStatus) AND (delete_status = :deleteStatus OR '' = :deleteStatus)";

        Map<String, Object> params = new HashMap<>(3);
        params.put("userId", userId);
        params.put("readStatus", readStatus);
        params.put("deleteStatus", deleteStatus);

        // COUNT always yields one row, holding 0 when nothing matches, and getCountBySQL returns
        // that value.
        return getCountBySQL(sql, params);
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public void readMessageRecord(List<Long> recordIds, Long userId) {
        // The whole id list is bound to IN (:recordIds) as one parameter; userId goes only into
        // modify_user, and the WHERE clause filters by id alone.
        String sql = "UPDATE sys_message_record SET read_status = '1', modify_user = :userId, modify_time = NOW() WHERE id IN (:recordIds)";

        Map<String, Object> params = new HashMap<>(2);
        params.put("userId", userId);
        params.put("recordIds", recordIds);

        execSQL(sql, params);
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public void deleteMessageRecord(List<Long> recordIds, Long userId) {

        // The row stays in the table; only delete_status becomes '1', which
        // queryUserMessageRecordResult then excludes.
        String sql = "UPDATE sys_message_record SET delete_status = '1', modify_user = :userId, modify_time = NOW() WHERE id IN (:recordIds)";

        Map<String, Object> params = new HashMap<>(2);
        params.put("userId", userId);
        params.put("recordIds", recordIds);

        execSQL(sql, params);
    }
}
