package com.lorvotix.cloud.admin.service.impl;

import com.lorvotix.cloud.admin.entity.SysUserBase;
import com.lorvotix.cloud.admin.entity.SysUsers;
import com.lorvotix.cloud.admin.repository.SysUserBaseDao;
import com.lorvotix.cloud.admin.repository.SysUsersDao;
import com.lorvotix.cloud.admin.service.SysUserBaseService;
import com.lorvotix.cloud.common.enums.ResultCode;
import com.lorvotix.cloud.common.exception.ServiceException;
import com.lorvotix.cloud.service.base.impl.BaseServiceImpl;

import jakarta.annotation.Resource;

import java.time.LocalDateTime;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Profile service. The nickname is mirrored into the users table on update.
 */
@Service("SysUserBaseService")
public class SysUserBaseServiceImpl extends BaseServiceImpl<SysUserBase> implements SysUserBaseService {
    @Resource(name = "SysUserBaseDao")
    private SysUserBaseDao userBaseDao;
    @Resource(name = "SysUsersDao")
    private SysUsersDao usersDao;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateUserBase(SysUserBase userBase) {
        // The users row must exist. Both updates share one transaction, so neither table changes
        // if either write fails.
        SysUsers users = usersDao.findByPk(SysUsers.class, userBase.getUserId());
        if (users == null) {
            throw new ServiceException(ResultCode.RECORD_NOT_FOUND);
        }
        // The users table's user name is kept equal to the profile nickname.
        users.setUserName(userBase.getNickName());
        users.setModifyTime(LocalDateTime.now());
        usersDao.update(users);

        userBase.setModifyTime(LocalDateTime.now());
        userBaseDao.update(userBase);
    }
}
