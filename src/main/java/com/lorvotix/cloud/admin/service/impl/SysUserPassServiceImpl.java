/*
 * Keeps a history of a user's password changes. insertUserPass adds a new timestamped row each
 * time it is called. updateUserPass reads a remember count from a system parameter and either adds
 * a row or, once the count is reached, overwrites the last row in the user's list; it writes
 * nothing when the parameter is absent. deleteUserPass removes the user's whole history.
 */
package com.lorvotix.cloud.admin.service.impl;

import com.lorvotix.cloud.admin.entity.SysParams;
import com.lorvotix.cloud.admin.entity.SysUserPass;
import com.lorvotix.cloud.admin.repository.SysUserPassDao;
import com.lorvotix.cloud.admin.service.SysParamsService;
import com.lorvotix.cloud.admin.service.SysUserPassService;
import com.lorvotix.cloud.common.utils.IdWorker;
import com.lorvotix.cloud.service.base.impl.BaseServiceImpl;

import jakarta.annotation.Resource;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.stereotype.Service;

@Service("SysUserPassService")
public class SysUserPassServiceImpl extends BaseServiceImpl<SysUserPass> implements SysUserPassService {
    @Resource(name = "SysUserPassDao")
    private SysUserPassDao userPassDao;
    /**
     * Supplies the remember count; it is injected through the constructor, while the DAO is
     * injected by name.
     */
    private final SysParamsService paramsService;

    public SysUserPassServiceImpl(SysParamsService paramsService) {
        this.paramsService = paramsService;
    }

    @Override
    public List<SysUserPass> listUserPassByUserId(Long userId) {
        return userPassDao.listUserPassByUserId(userId);
    }

    @Override
    public SysUserPass getRecentlyUserPassByUserId(Long userId) {
        return userPassDao.getRecentlyUserPassByUserId(userId);
    }

    @Override
    public void insertUserPass(Long userId, String password) {
        SysUserPass userPass = new SysUserPass();
        userPass.setId(IdWorker.getInstance().nextId());
        userPass.setUserId(userId);
        userPass.setChangePassword(password);
        userPass.setChangeTime(LocalDateTime.now());
        userPassDao.insert(userPass);
    }

    @Override
    public void updateUserPass(Long userId, String password) {
        SysParams params = paramsService.getParamByKey("system.password.change.remember");
        // With no such parameter, no history row is written at all.
        if (params != null) {
            List<SysUserPass> userPassList = userPassDao.listUserPassByUserId(userId);
            // The parameter value must parse as an int, otherwise a NumberFormatException
            // propagates.
            int passwordRemember = Integer.parseInt(params.getParamValue());
            // 已达到记忆数量时覆盖最后一条记录, 否则新增
            if (userPassList.size() >= passwordRemember) {
                // Overwrites whichever row the DAO returns last, keeping its id; with a count of 5
                // and 5 rows, the fifth row is overwritten and the list stays at 5.
                SysUserPass userPass = userPassList.get(userPassList.size() - 1);
                userPass.setChangePassword(password);
                userPass.setChangeTime(LocalDateTime.now());
                userPassDao.update(userPass);
            } else {
                // Below the count, for example 3 rows with a count of 5, a new row is added and
                // the list grows to 4.
                insertUserPass(userId, password);
            }
        }
    }

    @Override
    public void deleteUserPass(Long userId) {
        userPassDao.deleteUserPassByUserId(userId);
    }
}
