/*
 * Manages a user's login accounts by login type, and binds a new mobile number or email to a user
 * after checking a binding verification code. The list and get methods pass straight to the login
 * DAO. Each bind method runs in one transaction: it finds the stored code for the account, checks
 * that it matches and is no more than ten minutes old, and refuses an account that any user
 * already holds. It then updates the user's existing row of that type or inserts a new one, and
 * finally deletes the used code.
 */
package com.lorvotix.cloud.admin.service.impl;

import com.lorvotix.cloud.admin.entity.SysUserLogin;
import com.lorvotix.cloud.admin.entity.SysVerify;
import com.lorvotix.cloud.admin.repository.SysUserLoginDao;
import com.lorvotix.cloud.admin.repository.SysVerifyDao;
import com.lorvotix.cloud.admin.service.SysUserLoginService;
import com.lorvotix.cloud.common.enums.ResultCode;
import com.lorvotix.cloud.common.enums.UserLoginType;
import com.lorvotix.cloud.common.enums.VerifyCodeType;
import com.lorvotix.cloud.common.exception.ServiceException;
import com.lorvotix.cloud.common.utils.IdWorker;
import com.lorvotix.cloud.common.utils.date.LocalDateUtil;
import com.lorvotix.cloud.security.dto.EmailBindDto;
import com.lorvotix.cloud.security.dto.MobileBindDto;
import com.lorvotix.cloud.service.base.impl.BaseServiceImpl;

import jakarta.annotation.Resource;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("SysUserLoginService")
public class SysUserLoginServiceImpl extends BaseServiceImpl<SysUserLogin> implements SysUserLoginService {
    @Resource(name = "SysUserLoginDao")
    private SysUserLoginDao userLoginDao;
    @Resource(name = "SysVerifyDao")
    private SysVerifyDao verifyDao;

    @Override
    public List<SysUserLogin> listUserLoginByUserId(Long userId) {
        return userLoginDao.listUserLoginByUserId(userId);
    }

    @Override
    public List<SysUserLogin> listUserLoginByAccountType(String accountType) {
        return userLoginDao.listUserLoginByAccountType(accountType);
    }

    @Override
    public SysUserLogin getUserLoginByAccount(String loginAccount) {
        return userLoginDao.getUserLoginByAccount(loginAccount);
    }

    /**
     * Looks up by the owning user id; the overload below looks up by the account string instead,
     * and the bind methods use both.
     */
    @Override
    public SysUserLogin getUserLoginByAccountType(Long userId, String accountType) {
        return userLoginDao.getUserLoginByAccountType(userId, accountType);
    }

    @Override
    public SysUserLogin getUserLoginByAccountType(String loginAccount, String accountType) {
        return userLoginDao.getUserLoginByAccountType(loginAccount, accountType);
    }

    /**
     * With rollback on any exception, a failure in the update, the insert or the code deletion
     * undoes the whole bind, so a code is not removed unless the account was bound.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void bindUserMobile(MobileBindDto mobileBindDto) {
        // The code is stored under the binding code type and the mobile number itself, so it is
        // found by the number being bound, not by user id.
        SysVerify queryVerify = verifyDao.findVerify(VerifyCodeType.BINDING.getValue(), mobileBindDto.getMobile());
        // A missing record and a wrong code give the same error; getCaptcha() is dereferenced
        // first, so the DTO must carry a non-null captcha.
        if (queryVerify == null || !mobileBindDto.getCaptcha().equals(queryVerify.getVerifyCode())) {
            throw new ServiceException(ResultCode.RECORD_NOT_FOUND, "验证码错误");
        }
        // The code's age is measured in seconds between now and its creation time; a result over
        // 600 seconds is rejected, so 601 fails while 600 passes.
        long sec = LocalDateUtil.getChronoUnitBetween(
                LocalDateTime.now(), queryVerify.getCreateTime(), ChronoUnit.SECONDS);
        if (sec > 10 * 60) {
            throw new ServiceException(ResultCode.PARAM_IS_INVALID, "验证码已失效，请重新获取");
        }
        // 判断当前手机号是否被绑定
        SysUserLogin queryUserLogin = userLoginDao.getUserLoginByAccountType(mobileBindDto.getMobile(), UserLoginType.MOBILE.getValue());
        // The number is looked up across all users, so it must be free; the two messages only tell
        // whether the caller's own user or another user holds it.
        if (queryUserLogin != null) {
            if (queryUserLogin.getUserId().equals(mobileBindDto.getUserId())) {
                throw new ServiceException(ResultCode.RECORD_HAS_EXISTS, "当前手机号码已绑定");
            }
            throw new ServiceException(ResultCode.RECORD_HAS_EXISTS, "当前手机号码已被其他用户绑定");
        }
        // 获取用户旧的手机号绑定信息
        queryUserLogin = userLoginDao.getUserLoginByAccountType(mobileBindDto.getUserId(), UserLoginType.MOBILE.getValue());
        // An existing mobile row for this user is repointed to the new number, keeping its id and
        // setting the modify time, so the old number no longer sits in that row.
        if (queryUserLogin != null) {
            queryUserLogin.setLoginAccount(mobileBindDto.getMobile());
            queryUserLogin.setModifyTime(LocalDateTime.now());
            userLoginDao.update(queryUserLogin);
        } else {
            SysUserLogin userLogin = new SysUserLogin();
            // Otherwise a new mobile login row is created, with an id from IdWorker and the
            // current time as its create time.
            userLogin.setId(IdWorker.getInstance().nextId());
            userLogin.setUserId(mobileBindDto.getUserId());
            userLogin.setLoginAccount(mobileBindDto.getMobile());
            userLogin.setLoginType(UserLoginType.MOBILE.getValue());
            userLogin.setCreateTime(LocalDateTime.now());
            userLoginDao.insert(userLogin);
        }
        // 删除已使用的验证码
        verifyDao.deleteVerify(VerifyCodeType.BINDING.getValue(), mobileBindDto.getMobile());
    }

    /**
     * Follows the same steps as bindUserMobile, keyed by the email address and the email login
     * type, in its own transaction.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void bindUserEmail(EmailBindDto emailBindDto) {
        SysVerify queryVerify = verifyDao.findVerify(VerifyCodeType.BINDING.getValue(), emailBindDto.getEmail());
        if (queryVerify == null || !emailBindDto.getCaptcha().equals(queryVerify.getVerifyCode())) {
            throw new ServiceException(ResultCode.RECORD_NOT_FOUND, "验证码错误");
        }
        long sec = LocalDateUtil.getChronoUnitBetween(
                LocalDateTime.now(), queryVerify.getCreateTime(), ChronoUnit.SECONDS);
        if (sec > 10 * 60) {
            throw new ServiceException(ResultCode.PARAM_IS_INVALID, "验证码已失效，请重新获取");
        }
        // 判断当前电子邮箱是否被绑定
        SysUserLogin queryUserLogin = userLoginDao.getUserLoginByAccountType(emailBindDto.getEmail(), UserLoginType.EMAIL.getValue());
        // Any user who already holds this email blocks the bind; only the message differs between
        // the caller's own user and another user.
        if (queryUserLogin != null) {
            if (queryUserLogin.getUserId().equals(emailBindDto.getUserId())) {
                throw new ServiceException(ResultCode.RECORD_HAS_EXISTS, "当前电子邮箱已绑定");
            }
            throw new ServiceException(ResultCode.RECORD_HAS_EXISTS, "当前电子邮箱已被其他用户绑定");
        }
        // 获取用户旧的电子邮箱绑定信息
        queryUserLogin = userLoginDao.getUserLoginByAccountType(emailBindDto.getUserId(), UserLoginType.EMAIL.getValue());
        // The user's existing email row is reused when present, so binding does not add a second
        // email row for a user who already has one.
        if (queryUserLogin != null) {
            queryUserLogin.setLoginAccount(emailBindDto.getEmail());
            queryUserLogin.setModifyTime(LocalDateTime.now());
            userLoginDao.update(queryUserLogin);
        } else {
            SysUserLogin userLogin = new SysUserLogin();
            userLogin.setId(IdWorker.getInstance().nextId());
            userLogin.setUserId(emailBindDto.getUserId());
            userLogin.setLoginAccount(emailBindDto.getEmail());
            userLogin.setLoginType(UserLoginType.EMAIL.getValue());
            userLogin.setCreateTime(LocalDateTime.now());
            userLoginDao.insert(userLogin);
        }
        // 删除已使用的验证码
        verifyDao.deleteVerify(VerifyCodeType.BINDING.getValue(), emailBindDto.getEmail());
    }
}
