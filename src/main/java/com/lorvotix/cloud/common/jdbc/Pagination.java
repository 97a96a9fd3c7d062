/*
 * Runs one page of a caller's SQL through a JdbcTemplate. Each constructor wraps the query in a
 * count to get totalRows, then derives totalPages, startIndex and lastIndex from that count and
 * the page settings. It then appends a MySQL limit clause and fetches the page, either as column
 * maps or as beans of the given class. All state is filled during construction, and the getters
 * only expose it.
 */
package com.lorvotix.cloud.common.jdbc;

import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.ColumnMapRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;

public class Pagination<T> {

	private int numPerPage;//每页显示的记录数
	private int totalRows;//总记录数
	private int totalPages;//总页数
	private int currentPage;//当前页
	private int startIndex;//当前页起始记录号
	private int lastIndex;//当前页最后一条记录号
	private List resultList;//当前页中存放的记录

	public Pagination(String sql, Object[] parameters, int currentPage, int numPerPage, JdbcTemplate jdbcTemplate) {

		this.setNumPerPage(numPerPage);
		this.setCurrentPage(currentPage);

		//查询本次总记录数
		StringBuffer totalSQL = new StringBuffer(" SELECT count(0) FROM ( ");
		totalSQL.append(sql).append(" ) totalTable ");
		// Counts the rows of the unpaged query with the same parameters, so totalRows is set
		// before the setters below read it.
		this.setTotalRows(jdbcTemplate.queryForObject(totalSQL.toString(), parameters, Integer.class));

		//下面这三个方法必须在此位置
		this.setTotalPages();
		this.setStartIndex();
		this.setLastIndex();

		List<Map<String, Object>> resultList = null;
		try {
			// Parameters are passed only when non-empty. If the page query throws, the stack trace
			// is printed and resultList stays null.
			if (parameters != null && parameters.length > 0) {
				resultList = jdbcTemplate.query(getMySQLPageSQL(sql, startIndex, numPerPage), parameters, new ColumnMapRowMapper());
			} else {
				resultList = jdbcTemplate.query(getMySQLPageSQL(sql, startIndex, numPerPage), new ColumnMapRowMapper());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.setResultList(resultList);
	}
	
	public Pagination(String sql, Object[] parameters, int currentPage, int numPerPage, Class<T> cl, JdbcTemplate jdbcTemplate) {

		this.setNumPerPage(numPerPage);
		this.setCurrentPage(currentPage);

		//查询本次总记录数
		StringBuffer totalSQL = new StringBuffer(" SELECT count(0) FROM ( ");
		totalSQL.append(sql).append(" ) totalTable ");
		this.setTotalRows(jdbcTemplate.queryForObject(totalSQL.toString(), parameters, Integer.class));

		//下面这三个方法必须在此位置
		this.setTotalPages();
		this.setStartIndex();
		this.setLastIndex();

		List<T> resultList = null;
		try {
			if (parameters != null && parameters.length > 0) {
				// Pages the same way as the map constructor, but maps each row onto properties of
				// cl by column name.
				resultList = jdbcTemplate.query(getMySQLPageSQL(sql, startIndex, numPerPage), parameters, new BeanPropertyRowMapper(cl));
			} else {
				resultList = jdbcTemplate.query(getMySQLPageSQL(sql, startIndex, numPerPage), new BeanPropertyRowMapper(cl));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.setResultList(resultList);
	}
	
	/**
	 * mysql分页处理方法
	 * @param queryString 普通查询的sql
	 * @param startIndex 开始索引
	 * @param pageSize 每页大小
	 * @return 加上limit子句后的sql
	 */
    public  String getMySQLPageSQL(String queryString, Integer startIndex, Integer pageSize) {
        String result="";
        // With both values it appends "limit start,size", so page 3 at 10 per page gives " limit
        // 20,10". With only startIndex it appends just the offset. Otherwise the SQL is returned
        // unchanged.
        if(null!=startIndex && null!=pageSize){
        	result=queryString+" limit " + startIndex +","+pageSize;
        }else if(null!=startIndex && null==pageSize){
        	result=queryString+" limit " + startIndex;
        }else{
        	result=queryString;
        }
        return result;
    }

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public int getNumPerPage() {
		return numPerPage;
	}

	public void setNumPerPage(int numPerPage) {
		this.numPerPage = numPerPage;
	}

	public List getResultList() {
		return resultList;
	}

	public void setResultList(List resultList) {
		this.resultList = resultList;
	}
	

	public int getTotalPages() {
		return totalPages;
	}

	//这个方法让其在内部自动调用，就不需要再类的外部调用了
	public final void setTotalPages() {
		// Rounds up: 25 rows at 10 per page gives 3 pages, and 20 rows gives 2. A numPerPage of 0
		// makes the modulo throw ArithmeticException.
		if (totalRows % numPerPage == 0) {
			totalPages = totalRows / numPerPage;
		} else {
			totalPages = totalRows / numPerPage + 1;
		}
	}

	public int getTotalRows() {
		return totalRows;
	}

	public final void setTotalRows(int totalRows) {
		this.totalRows = totalRows;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public final void setStartIndex() {
		// Page numbers are one-based: page 1 starts at offset 0, and page 3 at 10 per page starts
		// at 20.
		startIndex = (currentPage - 1) * numPerPage;
	}

	public int getLastIndex() {
		return lastIndex;
	}

	public final void setLastIndex() {
		System.out.println("totalRows=" + totalRows);
		System.out.println("numPerPage=" + numPerPage);
		// For 25 rows at 10 per page, page 2 gives 20 and page 3 gives 25. Fewer rows than one
		// page gives totalRows. With an uneven count, a page beyond totalPages matches no branch
		// and leaves lastIndex unchanged.
		if (totalRows < numPerPage) {
			this.lastIndex = totalRows;
		} else if ((totalRows % numPerPage == 0) || (totalRows % numPerPage != 0 && currentPage < totalPages)) {
			this.lastIndex = currentPage * numPerPage;
		} else if (totalRows % numPerPage != 0 && currentPage == totalPages) {//最后一页
			this.lastIndex = totalRows;
		}
	}
}
