package com.lorvotix.cloud.admin.service.impl;

import com.lorvotix.cloud.admin.entity.SysTenantInfo;
import com.lorvotix.cloud.admin.entity.SysTenantUser;
import com.lorvotix.cloud.admin.entity.SysUserBase;
import com.lorvotix.cloud.admin.entity.SysUserLogin;
import com.lorvotix.cloud.admin.enums.TenantStatusEnum;
import com.lorvotix.cloud.admin.enums.TenantUserBindStatusEnum;
import com.lorvotix.cloud.admin.repository.SysTenantInfoDao;
import com.lorvotix.cloud.admin.repository.SysTenantUserDao;
import com.lorvotix.cloud.admin.service.SysTenantUserService;
import com.lorvotix.cloud.admin.service.SysUserBaseService;
import com.lorvotix.cloud.admin.service.SysUserLoginService;
import com.lorvotix.cloud.common.enums.ResultCode;
import com.lorvotix.cloud.common.exception.ServiceException;
import com.lorvotix.cloud.common.utils.IdWorker;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.common.utils.SecurityUtil;
import com.lorvotix.cloud.service.base.impl.BaseServiceImpl;

import jakarta.annotation.Resource;

import java.time.LocalDateTime;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Manages tenant membership records. A record moves between the to-be-confirmed, bound, refused
 * and unbound states.
 */
@Service("SysTenantUserService")
public class SysTenantUserServiceImpl extends BaseServiceImpl<SysTenantUser> implements SysTenantUserService {
    @Resource(name = "SysTenantUserDao")
    private SysTenantUserDao sysTenantUserDao;
    @Resource(name = "SysTenantInfoDao")
    private SysTenantInfoDao sysTenantInfoDao;
    private final SysUserBaseService userBaseService;
    private final SysUserLoginService userLoginService;

    public SysTenantUserServiceImpl(SysUserBaseService userBaseService, SysUserLoginService userLoginService) {
        this.userBaseService = userBaseService;
        this.userLoginService = userLoginService;
    }

    @Override
    public QueryResult<SysTenantUser> queryTenantUserResult(int start, int limit, Long tenantId,
                                                            String userName, String bindStatus) {
        return sysTenantUserDao.queryTenantUserResult(
                start, limit, tenantId, userName, bindStatus);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public SysTenantUser insertTenantUser(SysTenantUser sysTenantUser) {
        SysTenantInfo queryTenantInfo = sysTenantInfoDao
                .findByPk(SysTenantInfo.class, sysTenantUser.getTenantId());
        // A missing or deleted tenant is a parameter error. Any other status than effective is
        // then reported as expired, not only a real expiry.
        if (queryTenantInfo == null
                || TenantStatusEnum.DELETED.getValue().equals(queryTenantInfo.getStatus())) {
            throw new ServiceException(ResultCode.PARAM_IS_INVALID, "租户信息不存在");
        }
        if (!TenantStatusEnum.EFFECTIVE.getValue().equals(queryTenantInfo.getStatus())) {
            throw new ServiceException(ResultCode.BUSINESS_ERROR, "租户已到期");
        }

        // 判断租户人员数量是否已达上限
        long tenantUserCount = sysTenantUserDao.countTenantUser(queryTenantInfo.getId());
        // Fails once the count reaches the limit, e.g. limit 10 with 10 members. The count is
        // taken before any old unbound record of this user is deleted further down.
        if (queryTenantInfo.getUserNumLimit() <= tenantUserCount) {
            throw new ServiceException(ResultCode.BUSINESS_ERROR, "租户人员数量已达上限");
        }

        // 获取用户登录信息
        SysUserLogin queryUserLogin = userLoginService.getUserLoginByAccount(sysTenantUser.getUserAccount());
        if (queryUserLogin == null) {
            throw new ServiceException(ResultCode.PARAM_IS_INVALID, "账号不存在");
        }
        // Only the single record returned for this user is examined. Its status decides whether to
        // confirm, reject, or replace it.
        SysTenantUser queryTenantUser = sysTenantUserDao.findTenantUserByUserId(queryUserLogin.getUserId());
        if (queryTenantUser != null) {
            //判断绑定状态
            if (TenantUserBindStatusEnum.TO_BE_CONFIRMED.getValue().equals(queryTenantUser.getBindStatus())) {
                //已邀请了用户, 直接绑定
                if (queryTenantUser.getTenantId().equals(sysTenantUser.getTenantId())) {
                    // A pending invite to the same tenant is confirmed in place and returned. The
                    // incoming object is not saved, and no new id, user name or user id is set on
                    // it.
                    queryTenantUser.setUserAccount(sysTenantUser.getUserAccount());
                    queryTenantUser.setBindStatus(TenantUserBindStatusEnum.BOUND.getValue());
                    queryTenantUser.setBindTime(LocalDateTime.now());
                    queryTenantUser.setModifyUser(sysTenantUser.getCreateUser());
                    queryTenantUser.setModifyTime(LocalDateTime.now());
                    sysTenantUserDao.update(queryTenantUser);
                    return queryTenantUser;
                } else {
                    throw new ServiceException(ResultCode.PARAM_IS_INVALID, "用户正在绑定其他租户,请先联系用户解绑");
                }
            } else if (TenantUserBindStatusEnum.BOUND.getValue().equals(queryTenantUser.getBindStatus())) {
                if (queryTenantUser.getTenantId().equals(sysTenantUser.getTenantId())) {
                    //若是同一个租户, 提示不要重复绑定
                    throw new ServiceException(ResultCode.PARAM_IS_INVALID, "用户已绑定, 请勿重复绑定");
                } else {
                    //若不是同一个租户, 提示先解绑
                    throw new ServiceException(ResultCode.PARAM_IS_INVALID, "用户已绑定其他租户,请先联系用户解绑");
                }
            } else {
                // 以前是否解绑过, 把旧的数据删除
                sysTenantUserDao.delete(SysTenantUser.class, queryTenantUser.getId());
            }
        }

        // 获取用户基本信息
        SysUserBase queryUserBase = userBaseService.findByPk(
                SysUserBase.class, queryUserLogin.getUserId());
        // The method is transactional for any exception, so failing here also rolls back the old
        // record deleted above.
        if (queryUserBase == null) {
            throw new ServiceException(ResultCode.BUSINESS_ERROR, "用户信息获取失败");
        }
        // User id and name are taken from the stored profile, not from the request; the name is
        // the nickname.
        sysTenantUser.setUserId(queryUserBase.getUserId());
        sysTenantUser.setUserName(queryUserBase.getNickName());
        sysTenantUser.setId(IdWorker.getInstance().nextId());
        // Records added here are bound at once and never pass through to-be-confirmed.
        sysTenantUser.setBindStatus(TenantUserBindStatusEnum.BOUND.getValue());
        sysTenantUser.setBindTime(LocalDateTime.now());
        sysTenantUser.setCreateTime(LocalDateTime.now());
        sysTenantUserDao.insert(sysTenantUser);
        return sysTenantUser;
    }

    /**
     * Saves the object as given, with no status, tenant or limit checks. Only the modify time is
     * set.
     */
    @Override
    public SysTenantUser updateTenantUser(SysTenantUser sysTenantUser) {
        sysTenantUser.setModifyTime(LocalDateTime.now());
        sysTenantUserDao.update(sysTenantUser);
        return sysTenantUser;
    }

    /**
     * Confirms a pending record by id. Unlike insertTenantUser, it checks neither tenant status
     * nor the user limit.
     */
    @Override
    public void boundTenantUser(Long id) {
        SysTenantUser queryTenantUser = sysTenantUserDao.findByPk(SysTenantUser.class, id);
        if (queryTenantUser == null) {
            throw new ServiceException(ResultCode.RECORD_NOT_FOUND);
        }
        // 只允许 待确认状态修改为 绑定状态
        if (!TenantUserBindStatusEnum.TO_BE_CONFIRMED.getValue().equals(queryTenantUser.getBindStatus())) {
            throw new ServiceException(ResultCode.BUSINESS_ERROR, "当前用户状态不支持此操作");
        }
        queryTenantUser.setBindStatus(TenantUserBindStatusEnum.BOUND.getValue());
        queryTenantUser.setBindTime(LocalDateTime.now());
        // The modifier comes from the logged-in user, so this needs an authenticated security
        // context.
        queryTenantUser.setModifyUser(SecurityUtil.getLoginUser().getUserId());
        queryTenantUser.setModifyTime(LocalDateTime.now());
        sysTenantUserDao.update(queryTenantUser);
    }

    /**
     * Marks a pending record as refused. The bind time is left unchanged.
     */
    @Override
    public void refuseTenantUser(Long id) {
        SysTenantUser queryTenantUser = sysTenantUserDao.findByPk(SysTenantUser.class, id);
        if (queryTenantUser == null) {
            throw new ServiceException(ResultCode.RECORD_NOT_FOUND);
        }
        // 只允许 待确认状态修改为 已忽略状态
        if (!TenantUserBindStatusEnum.TO_BE_CONFIRMED.getValue().equals(queryTenantUser.getBindStatus())) {
            throw new ServiceException(ResultCode.BUSINESS_ERROR, "当前用户状态不支持此操作");
        }
        queryTenantUser.setBindStatus(TenantUserBindStatusEnum.REFUSED.getValue());
        queryTenantUser.setModifyUser(SecurityUtil.getLoginUser().getUserId());
        queryTenantUser.setModifyTime(LocalDateTime.now());
        sysTenantUserDao.update(queryTenantUser);
    }

    @Override
    public void unboundTenantUser(Long id) {
        SysTenantUser queryTenantUser = sysTenantUserDao.findByPk(SysTenantUser.class, id);
        if (queryTenantUser == null) {
            throw new ServiceException(ResultCode.RECORD_NOT_FOUND);
        }
        // 只允许 已绑定修改为 已解绑状态
        if (!TenantUserBindStatusEnum.BOUND.getValue().equals(queryTenantUser.getBindStatus())) {
            throw new ServiceException(ResultCode.BUSINESS_ERROR, "当前用户状态不支持此操作");
        }
        queryTenantUser.setBindStatus(TenantUserBindStatusEnum.UNBOUND.getValue());
        // Clearing the bind time matches the unbound state. A later insertTenantUser for this user
        // deletes this row and creates a new one.
        queryTenantUser.setBindTime(null);
        queryTenantUser.setModifyUser(SecurityUtil.getLoginUser().getUserId());
        queryTenantUser.setModifyTime(LocalDateTime.now());
        sysTenantUserDao.update(queryTenantUser);
    }

    @Override
    public void settingManagerTenantUser(Long id) {
        SysTenantUser queryTenantUser = sysTenantUserDao.findByPk(SysTenantUser.class, id);
        if (queryTenantUser == null) {
            throw new ServiceException(ResultCode.RECORD_NOT_FOUND);
        }
        // Toggles the flag: "1" becomes "0", and any other value, null included, becomes "1". The
        // bind status is not checked.
        queryTenantUser.setIsManager("1".equals(queryTenantUser.getIsManager())?"0":"1");
        queryTenantUser.setModifyUser(SecurityUtil.getLoginUser().getUserId());
        queryTenantUser.setModifyTime(LocalDateTime.now());
        sysTenantUserDao.update(queryTenantUser);
    }
}
