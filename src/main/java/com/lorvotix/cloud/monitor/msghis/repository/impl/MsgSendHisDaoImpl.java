/*
 * Implements both queries as positional HQL. Each filter reads as "field matches ?n, or ?n is
 * empty or null", so one fixed statement covers every combination of filters. Paging and counting
 * are left to the BaseDaoImpl helpers.
 */
package com.lorvotix.cloud.monitor.msghis.repository.impl;

import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.monitor.msghis.entity.MsgSendHis;
import com.lorvotix.cloud.monitor.msghis.repository.MsgSendHisDao;
import com.lorvotix.cloud.repository.base.impl.BaseDaoImpl;

import java.util.Date;

import org.springframework.stereotype.Repository;

@Repository("MsgSendHisDao")
public class MsgSendHisDaoImpl extends BaseDaoImpl<MsgSendHis> implements MsgSendHisDao {

    /**
     * Only the day of sendTime is compared, so records on the start day and on the end day are
     * both included. Newest come first.
     */
    @Override
    public QueryResult<MsgSendHis> queryMsgSendHisResult(int start,
                                                         int limit, String mobile, String useFor, Date queryStartDate, Date queryEndDate) {
        /** 按发送时间降序排序 */
        String hql = "FROM MsgSendHis  " +
                "WHERE (receiverNo = ?1 OR ?1 = '') AND (useFor = ?2 OR '' = ?2) " +
                "AND (DATE(sendTime) >= ?3 OR ?3 IS NULL) AND (DATE(sendTime) <= ?4 OR ?4 IS NULL) " +
                "ORDER BY sendTime DESC";
        // Arguments bind in order to ?1 through ?4, so mobile is matched against receiverNo. A
        // null string would make both sides of its test unknown and exclude every row.
        return this.getQueryResultByHQL(start, limit, hql, mobile, useFor, queryStartDate, queryEndDate);
    }


    @Override
    public long countSendTimesTheDay(String dateStr, String receiverNum, String useFor) {
        // The day is compared as text, so dateStr must be in the yyyy-MM-dd form that DATE_FORMAT
        // produces here.
        String hql = "SELECT COUNT(1) FROM MsgSendHis WHERE (str(DATE_FORMAT(sendTime, '%Y-%m-%d')) = ?1 OR ?1 = '') AND (receiverNo = ?2 OR ?2 = '') AND (useFor = ?3 OR ?3 = '')";
        return this.getCountByHQL(hql, dateStr, receiverNum, useFor);
    }


}
