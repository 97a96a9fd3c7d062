/*
 * Declares the message-history queries added to the generic BaseDao operations: a paged, filtered
 * listing and a per-day send count, where an empty string argument turns that filter off.
 */
package com.lorvotix.cloud.monitor.msghis.repository;

import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.monitor.msghis.entity.MsgSendHis;
import com.lorvotix.cloud.repository.base.BaseDao;

import java.util.Date;

public interface MsgSendHisDao extends BaseDao<MsgSendHis> {

    /**
     * start is a row offset, not a page number, and a null date leaves that end of the range open.
     */
    QueryResult<MsgSendHis> queryMsgSendHisResult(int start, int limit, String mobile,
                                                  String useFor, Date queryStartDate, Date queryEndDate);

    /**
     * 统计指定日期的发送次数
     *
     * @param dateStr    为空时不参与条件判断
     * @param receiverNo 为空时不参与条件判断
     * @param useFor     为空时不参与条件判断
     * @return 符合条件的发送次数
     */
    long countSendTimesTheDay(String dateStr, String receiverNo, String useFor);

}
