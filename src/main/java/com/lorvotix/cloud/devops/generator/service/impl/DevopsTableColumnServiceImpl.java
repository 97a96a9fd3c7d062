/*
 * Delegates column listing and bulk deletion to the column DAO.
 */
package com.lorvotix.cloud.devops.generator.service.impl;

import com.lorvotix.cloud.common.utils.ConvertUtil;
import com.lorvotix.cloud.devops.generator.entity.DevopsTableColumn;
import com.lorvotix.cloud.devops.generator.repository.DevopsTableColumnDao;
import com.lorvotix.cloud.devops.generator.service.DevopsTableColumnService;
import com.lorvotix.cloud.service.base.impl.BaseServiceImpl;

import jakarta.annotation.Resource;

import java.util.Arrays;
import java.util.List;

import org.springframework.stereotype.Service;

@Service("DevopsTableColumnService")
public class DevopsTableColumnServiceImpl extends BaseServiceImpl<DevopsTableColumn> implements DevopsTableColumnService {

    @Resource(name = "DevopsTableColumnDao")
    private DevopsTableColumnDao devopsTableColumnDao;

    @Override
    public List<DevopsTableColumn> listDevopsTableColumnByTableId(Long tableId) {
        return this.devopsTableColumnDao.listDevopsTableColumnByTableId(tableId);
    }

    @Override
    public int deleteDevopsTableColumnByIds(String ids) {
        // ConvertUtil turns the id string into a Long array, which is wrapped as a list for the
        // DAO's bulk delete, and the DAO's count is returned unchanged.
        return this.devopsTableColumnDao.deleteDevopsTableColumnByIds(Arrays.asList(ConvertUtil.toLongArray(ids)));
    }

}
