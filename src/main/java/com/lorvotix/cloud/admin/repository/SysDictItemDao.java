package com.lorvotix.cloud.admin.repository;

import com.lorvotix.cloud.admin.entity.SysDictItem;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.repository.base.BaseDao;

import java.util.List;

/**
 * @DESCRIPTION 字典项
 **/
public interface SysDictItemDao extends BaseDao<SysDictItem> {

	/**
	 * 分页查询字典项列表
	 *
	 * @param current
	 * @param size
	 * @param dictId
	 * @param itemText
	 * @param itemValue
	 * @param status
	 * @return
	 */
	public QueryResult<SysDictItem> queryDictItemResult(int current, int size, Long dictId, String itemText, String itemValue, String status);

	/**
	 * 字典项列表
	 * @param dictId
	 * @param status
	 * @return
	 */
	public List<SysDictItem> listDictItem(Long dictId, String status);

	/**
	 * 字典项列表
	 * @param dictCode
	 * @param status
	 * @return
	 */
	public List<SysDictItem> listDictItemByCode(String dictCode, String status);

	/**
	 * 字典项详情
	 * @param dictId
	 * @param itemValue
	 * @return
	 */
	public SysDictItem findByItemValue(Long dictId, String itemValue);

	/**
	 * 删除字典下所有字典项
	 * @param dictId
	 */
	public int deleteByDictId(Long dictId);

	/**
	 * 批量更新字典下字典项的字典编码
	 * @param dictId
	 * @param dictCode
	 */
	public int updateDictItemCode(Long dictId, String dictCode);
}
