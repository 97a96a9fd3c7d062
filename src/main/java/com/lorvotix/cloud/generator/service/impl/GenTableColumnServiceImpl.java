/*
 * Service for the stored column rows of a generated table. Each method delegates to the injected
 * GenTableColumnDao, and the delete first turns an id string into a list.
 */
package com.lorvotix.cloud.generator.service.impl;

import com.lorvotix.cloud.common.utils.ConvertUtil;
import com.lorvotix.cloud.generator.entity.GenTableColumn;
import com.lorvotix.cloud.generator.repository.GenTableColumnDao;
import com.lorvotix.cloud.generator.service.GenTableColumnService;
import com.lorvotix.cloud.service.base.impl.BaseServiceImpl;

import java.util.Arrays;
import java.util.List;

import jakarta.annotation.Resource;

import org.springframework.stereotype.Service;

@Service("GenTableColumnService")
public class GenTableColumnServiceImpl extends BaseServiceImpl<GenTableColumn> implements GenTableColumnService {

    /**
     * 公共dao对象, 由spring根据名称自动注入
     */
    @Resource(name = "GenTableColumnDao")
    private GenTableColumnDao genTableColumnDao;

    /**
     * 根据表ID查询列信息
     *
     * @param tableId 表ID
     * @return 表列信息
     */
    @Override
    public List<GenTableColumn> listGenTableColumnByTableId(Long tableId) {
        return genTableColumnDao.listGenTableColumnByTableId(tableId);
    }

    /**
     * 批量删除表字段
     *
     * @param colIds 需要删除的数据ID
     * @return 操作行数
     */
    @Override
    public int deleteGenTableColumnByIds(String colIds) {
        // ConvertUtil.toLongArray parses the id string, and the result is wrapped as a fixed-size
        // list that the DAO binds into its IN clause.
        return genTableColumnDao.deleteGenTableColumnByIds(Arrays.asList(ConvertUtil.toLongArray(colIds)));
    }

}
