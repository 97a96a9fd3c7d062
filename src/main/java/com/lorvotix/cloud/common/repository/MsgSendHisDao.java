/*
 * Declares the queries on message send history: a paged listing with filters, newest first, and a
 * count of sends that match a day, a receiver and a use. In both, an empty string turns a filter
 * off.
 */
package com.lorvotix.cloud.common.repository;

import com.lorvotix.cloud.common.entity.MsgSendHis;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.repository.base.BaseDao;

import java.time.LocalDate;

public interface MsgSendHisDao extends BaseDao<MsgSendHis>  {
	
	public QueryResult<MsgSendHis> queryMsgSendHisResult(int start, int limit, String receiverNo, LocalDate queryStartDate, LocalDate queryEndDate);
	
	public long countSendTimesTheDay(String nowDateStr, String mobileOrEmailAccount, String useFor);
}
