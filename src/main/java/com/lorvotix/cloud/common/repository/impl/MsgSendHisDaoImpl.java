/*
 * Implements the send-history queries in HQL and passes positional parameters to the base DAO
 * helpers for paging and counting.
 */
package com.lorvotix.cloud.common.repository.impl;

import com.lorvotix.cloud.common.entity.MsgSendHis;
import com.lorvotix.cloud.common.repository.MsgSendHisDao;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.repository.base.impl.BaseDaoImpl;

import java.time.LocalDate;

import org.springframework.stereotype.Repository;

@Repository("MsgSendHisDao")
public class MsgSendHisDaoImpl extends BaseDaoImpl<MsgSendHis> implements MsgSendHisDao{

	@Override
	public QueryResult<MsgSendHis> queryMsgSendHisResult(int start, int limit, String receiverNo, LocalDate queryStartDate, LocalDate queryEndDate) {
		// Each filter has a value that turns it off: an empty receiverNo, or a null start or end
		// date. The start bound is exclusive and the end bound inclusive. A null receiverNo
		// matches no row, because both of its comparisons evaluate to unknown.
		String sql = "FROM MsgSendHis WHERE (receiverNo = ?1 OR ?1 = '') AND (sendTime > ?2 OR ?2 IS NULL) AND (sendTime <= ?3 OR ?3 IS NULL) ORDER BY sendTime DESC";
		return getQueryResultByHQL(start, limit, sql, new Object[]{receiverNo, queryStartDate, queryEndDate});
	}

	@Override
	public long countSendTimesTheDay(String nowDateStr, String mobileOrEmailAccount, String useFor) {
		// The day filter compares sendTime formatted as year-month-day, so nowDateStr must use
		// that layout to match. An empty string skips the day, receiver or use filter.
		String sql = "SELECT COUNT(1) FROM MsgSendHis WHERE (DATE_FORMAT(sendTime, '%Y-%m-%d') = ?1 OR ?1 = '')"
				+ " AND (receiverNo = ?2 OR ?2 = '') AND (useFor = ?3 OR ?3 = '')";
		return getCountByHQL(sql, new Object[]{nowDateStr, mobileOrEmailAccount, useFor});
	}

}
