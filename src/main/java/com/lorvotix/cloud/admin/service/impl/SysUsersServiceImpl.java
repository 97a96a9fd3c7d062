/*
 * Manages user accounts: paged listing, self-registration by mobile with a captcha, admin
 * creation, bulk import, profile updates, deletion and three ways to change a password. Every
 * account-creating path ends in initUserAccount, which looks up the default department and role
 * from parameters and then writes the user, login, base profile, config, password history,
 * department link and role link rows. Passwords are hashed with BCrypt over the plaintext with the
 * user's stored salt appended, and each change is also written to password history so later
 * changes can refuse reuse. Each write method is transactional, so a later exception undoes the
 * rows already written in that call.
 */
package com.lorvotix.cloud.admin.service.impl;

import com.alibaba.fastjson2.JSONObject;
import com.lorvotix.cloud.admin.dto.UserImportDto;
import com.lorvotix.cloud.admin.entity.SysDepts;
import com.lorvotix.cloud.admin.entity.SysParams;
import com.lorvotix.cloud.admin.entity.SysRoles;
import com.lorvotix.cloud.admin.entity.SysUserBase;
import com.lorvotix.cloud.admin.entity.SysUserConfig;
import com.lorvotix.cloud.admin.entity.SysUserLogin;
import com.lorvotix.cloud.admin.entity.SysUserPass;
import com.lorvotix.cloud.admin.entity.SysUserToken;
import com.lorvotix.cloud.admin.entity.SysUsers;
import com.lorvotix.cloud.admin.entity.SysVerify;
import com.lorvotix.cloud.admin.repository.SysParamsDao;
import com.lorvotix.cloud.admin.repository.SysUserBaseDao;
import com.lorvotix.cloud.admin.repository.SysUserConfigDao;
import com.lorvotix.cloud.admin.repository.SysUserDeptDao;
import com.lorvotix.cloud.admin.repository.SysUserGuidDao;
import com.lorvotix.cloud.admin.repository.SysUserLoginDao;
import com.lorvotix.cloud.admin.repository.SysUserPostDao;
import com.lorvotix.cloud.admin.repository.SysUserRoleDao;
import com.lorvotix.cloud.admin.repository.SysUsersDao;
import com.lorvotix.cloud.admin.service.SysDeptsService;
import com.lorvotix.cloud.admin.service.SysRolesService;
import com.lorvotix.cloud.admin.service.SysUserPassService;
import com.lorvotix.cloud.admin.service.SysUserTokenService;
import com.lorvotix.cloud.admin.service.SysUsersService;
import com.lorvotix.cloud.admin.service.SysVerifyService;
import com.lorvotix.cloud.admin.vo.UserVo;
import com.lorvotix.cloud.common.enums.ResultCode;
import com.lorvotix.cloud.common.enums.UserLoginType;
import com.lorvotix.cloud.common.enums.VerifyCodeType;
import com.lorvotix.cloud.common.exception.ServiceException;
import com.lorvotix.cloud.common.utils.CryptoUtil;
import com.lorvotix.cloud.common.utils.IdWorker;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.common.utils.StringsUtil;
import com.lorvotix.cloud.common.utils.VerifyUtil;
import com.lorvotix.cloud.common.utils.date.LocalDateUtil;
import com.lorvotix.cloud.security.dto.PasswordChangeDto;
import com.lorvotix.cloud.service.base.impl.BaseServiceImpl;

import jakarta.annotation.Resource;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("SysUsersService")
public class SysUsersServiceImpl extends BaseServiceImpl<SysUsers> implements SysUsersService {

    /**
     * Repositories are injected by bean name into fields; the four services used for passwords,
     * departments, roles and captchas come in through the constructor instead.
     */
    @Resource(name = "SysUsersDao")
    private SysUsersDao usersDao;
    @Resource(name = "SysUserTokenService")
    private SysUserTokenService userTokenService;
    @Resource(name = "SysUserLoginDao")
    private SysUserLoginDao userLoginDao;
    @Resource(name = "SysUserBaseDao")
    private SysUserBaseDao userBaseDao;
    @Resource(name = "SysUserConfigDao")
    private SysUserConfigDao userConfigDao;
    @Resource(name = "SysUserPostDao")
    private SysUserPostDao userPostDao;
    @Resource(name = "SysUserRoleDao")
    private SysUserRoleDao userRoleDao;
    @Resource(name = "SysUserDeptDao")
    private SysUserDeptDao userDeptDao;
    @Resource(name = "SysUserGuidDao")
    private SysUserGuidDao userGuidDao;
    @Resource(name = "SysParamsDao")
    private SysParamsDao paramsDao;

    private final SysUserPassService userPassService;
    private final SysDeptsService deptsService;
    private final SysRolesService rolesService;
    private final SysVerifyService verifyService;

    public SysUsersServiceImpl(SysUserPassService userPassService, SysDeptsService deptsService,
                               SysRolesService rolesService, SysVerifyService verifyService) {
        this.userPassService = userPassService;
        this.deptsService = deptsService;
        this.rolesService = rolesService;
        this.verifyService = verifyService;
    }

    /**
     * Builds a page of user views: the paging counters are copied from the DAO result as they are,
     * and each row then gets its login accounts, roles and posts attached from three batch
     * queries.
     */
    @Override
    public QueryResult<UserVo> queryUsersResult(int start, int limit, Long deptId, Long roleId, String loginAccount, String userName, String guid) {
        // With no department given, the search covers every department id listed for the guid;
        // otherwise it covers the ids returned as children of that department.
        List<Long> childDepIds = (deptId == null) ? deptsService.listAllDeptId(guid) : deptsService.listAllChildDeptId(deptId);

        QueryResult<SysUsers> queryResult = usersDao.queryUsersResult(start, limit, childDepIds, roleId, loginAccount, userName, guid);
        QueryResult<UserVo> queryUserResult = new QueryResult<>();
        queryUserResult.setTotal(queryResult.getTotal());
        queryUserResult.setPageCount(queryResult.getPageCount());
        queryUserResult.setPageIndex(queryResult.getPageIndex());
        queryUserResult.setNumPerPage(queryResult.getNumPerPage());

        List<UserVo> rows = new ArrayList<>(queryResult.getRows().size());
        // The ids of the current page only, so each of the three follow-up queries runs once per
        // page rather than once per user.
        List<Long> userIds = queryResult.getRows().stream().map(SysUsers::getUserId).toList();
        List<Map<String, Object>> userRolesList = userRoleDao.listUserRolesByUserIds(userIds, guid);
        List<Map<String, Object>> userPostsList = userPostDao.listUserPostByUserIds(userIds, guid);
        List<Map<String, Object>> userLoginList = userLoginDao.listUserLoginByUserIds(userIds);

        for (SysUsers users : queryResult.getRows()) {
            UserVo userVo = UserVo.fromEntity(users);
            // Rows are matched in memory by equals against the user id rendered as a decimal
            // string, so a row attaches only when its user_id value is a String; a user with no
            // rows gets an empty list.
            userVo.setAccounts(userLoginList.stream().filter(l -> l.get("user_id").equals(String.valueOf(userVo.getUserId()))).toList());
            userVo.setRoles(userRolesList.stream().filter(r -> r.get("user_id").equals(String.valueOf(userVo.getUserId()))).toList());
            userVo.setPosts(userPostsList.stream().filter(r -> r.get("user_id").equals(String.valueOf(userVo.getUserId()))).toList());
            rows.add(userVo);
        }
        queryUserResult.setRows(rows);
        return queryUserResult;
    }

    /**
     * Plain conversion of the users found for the given ids; unlike queryUsersResult, no accounts,
     * roles or posts are attached.
     */
    @Override
    public List<UserVo> listUserByIds(List<Long> userIds) {
        List<SysUsers> queryUserList = usersDao.listUserByIds(userIds);
        List<UserVo> userList = new ArrayList<>(queryUserList.size());
        queryUserList.forEach(sysUsers -> userList.add(UserVo.fromEntity(sysUsers)));
        return userList;
    }

    /**
     * Self-registration by mobile number; all five inputs must be non-blank, and the two passwords
     * arrive SM2-encrypted.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void registerAccountForUserMobile(String userName, String mobile, String captcha, String password, String password2) {
        if (StringsUtil.isEmpty(mobile) || StringsUtil.isEmpty(userName) || StringsUtil.isEmpty(captcha) ||
                StringsUtil.isEmpty(password) || StringsUtil.isEmpty(password2)) {
            throw new ServiceException(ResultCode.PARAM_IS_BLANK);
        }

        // The mobile number is checked for prior use before any decryption, so a taken number is
        // refused without further work.
        SysUserLogin sysUserLogin = userLoginDao.getUserLoginByAccount(mobile);
        if (null != sysUserLogin) {
            throw new ServiceException(ResultCode.PARAM_IS_INVALID, "当前手机号码已被使用");
        }

        password = CryptoUtil.sm2Decrypt(password);
        password2 = CryptoUtil.sm2Decrypt(password2);

        // Password rules run before the captcha check, so a weak password is rejected without
        // touching the stored verification code.
        checkUserPassValidity(password, password2, mobile);

        checkVerifyValidity(VerifyCodeType.REGISTER.getValue(), mobile, captcha);

        Long userId = IdWorker.getInstance().nextId();
        initUserAccount(UserLoginType.MOBILE.getValue(), mobile, password, userId, userName);
        // The register code is removed only after the account rows are written; if any earlier
        // step throws, the transaction rolls back and the code stays usable until it expires.
        verifyService.deleteVerify(VerifyCodeType.REGISTER.getValue(), mobile);
    }

    /**
     * Creates an account for a mobile number alone, after VerifyUtil accepts its format and no
     * login already uses it; the user name is the number itself.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void initAccountForUserMobile(String mobileNumber) {
        if (!VerifyUtil.isMobile(mobileNumber)) {
            throw new ServiceException(ResultCode.PARAM_IS_INVALID);
        }

        SysUserLogin userLogin = userLoginDao.getUserLoginByAccount(mobileNumber);
        if (userLogin != null) {
            throw new ServiceException(ResultCode.PARAM_IS_INVALID, "该手机号码已被使用");
        }
        Long userId = IdWorker.getInstance().nextId();
        // The password is a fresh nonce that is hashed and never returned, and it skips
        // checkUserPassValidity.
        initUserAccount(UserLoginType.MOBILE.getValue(), mobileNumber, StringsUtil.getNonceStr(), userId, mobileNumber);
    }

    /**
     * Bulk creation from import rows, all in one transaction, so one refused row leaves none of
     * the sheet written; an empty list does nothing.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void importUsers(List<UserImportDto> usersList) {
        if (!usersList.isEmpty()) {
            // The reset default is read once for the whole sheet and used for rows with no
            // password; if that parameter is absent, the login account itself becomes the
            // password.
            SysParams params = paramsDao.getParamByKey("system.password.reset.default");
            for (UserImportDto userImportDto : usersList) {
                // As in insertUsers, an account already in use (or twice in the sheet) refuses it.
                if (userLoginDao.getUserLoginByAccount(userImportDto.getLoginAccount()) != null) {
                    throw new ServiceException(ResultCode.PARAM_IS_INVALID, "该登录账号已被使用: " + userImportDto.getLoginAccount());
                }
                if (StringsUtil.isEmpty(userImportDto.getPassword())) {
                    // Imported passwords, given or defaulted, are not passed through
                    // checkUserPassValidity.
                    userImportDto.setPassword((params == null) ? userImportDto.getLoginAccount() : params.getParamValue());
                }

                // A row that brings its own user id keeps it; otherwise a new IdWorker id is
                // assigned and written back into the row.
                if (userImportDto.getUserId() == null) {
                    userImportDto.setUserId(IdWorker.getInstance().nextId());
                }
                initUserAccount(UserLoginType.USER_CODE.getValue(), userImportDto.getLoginAccount(), userImportDto.getPassword(), userImportDto.getUserId(), userImportDto.getUserName());
            }
        }
    }

    /**
     * Admin creation of a single user-code account; the password and confirmation are taken as
     * plaintext from the entity, with no SM2 decryption.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void insertUsers(SysUsers users) {
        SysUserLogin userLogin = userLoginDao.getUserLoginByAccount(users.getLoginAccount());
        if (userLogin != null) {
            throw new ServiceException(ResultCode.PARAM_IS_INVALID, "该登录账号已被使用");
        }
        if (users.getUserId() == null) {
            users.setUserId(IdWorker.getInstance().nextId());
        }
        // The login account is passed in so that strength level 5 can refuse a password that
        // contains it.
        checkUserPassValidity(users.getPwd(), users.getPwdConfirm(), users.getLoginAccount());
        initUserAccount(UserLoginType.USER_CODE.getValue(), users.getLoginAccount(), users.getPwd(), users.getUserId(), users.getUserName());
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateUsers(SysUsers users) {
        // Only the name and state come from the body; password, salt and times stay as stored.
        SysUsers queryUser = usersDao.findByPk(SysUsers.class, users.getUserId());
        if (queryUser == null) {
            throw new ServiceException(ResultCode.RECORD_NOT_FOUND);
        }
        queryUser.setUserName(users.getUserName());
        queryUser.setEnable(users.getEnable());
        queryUser.setModifyTime(LocalDateTime.now());
        usersDao.update(queryUser);

        // The base profile's nickname follows the user name; if there is no base row, only the
        // users row changes.
        SysUserBase userBase = userBaseDao.findByPk(SysUserBase.class, users.getUserId());
        if (userBase != null) {
            userBase.setNickName(users.getUserName());
            userBase.setModifyTime(LocalDateTime.now());
            userBaseDao.update(userBase);
        }
    }

    /**
     * Removes the user and every per-user row in one transaction; deletes by user id with nothing
     * to delete should simply affect no rows.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteUsers(Long userId) {
        usersDao.delete(SysUsers.class, userId);
        userBaseDao.delete(SysUserBase.class, userId);
        userConfigDao.deleteUserConfigByUserId(userId);
        userLoginDao.deleteUserLoginByUserId(userId);
        userGuidDao.deleteUserGuidByUserId(userId);
        userRoleDao.deleteUserRoleByUserId(userId);
        userDeptDao.deleteUserDeptByUserId(userId);
        userPostDao.deleteUserPostByUserId(userId);
        userPassService.deleteUserPass(userId);
        // The user's tokens go too (deleteByAccessToken also evicts the cached ones).
        for (Map<String, Object> userToken : userTokenService.listUserToken(userId)) {
            // The listed token maps give only the id, so each token is loaded to get its access
            // token before it is deleted.
            SysUserToken token = userTokenService.findByPk(SysUserToken.class, Long.valueOf(String.valueOf(userToken.get("id"))));
            userTokenService.deleteByAccessToken(token.getAccessToken());
        }
    }

    /**
     * Admin reset to the configured default password; a missing parameter, or a value that is
     * blank after trimming, stops the reset before anything changes.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void resetUserPass(Long userId) {
        SysUsers users = usersDao.findByPk(SysUsers.class, userId);
        if (users == null) {
            throw new ServiceException(ResultCode.RECORD_NOT_FOUND);
        }

        SysParams params = paramsDao.getParamByKey("system.password.reset.default");
        if (params == null || StringsUtil.isEmpty(params.getParamValue().trim())) {
            throw new ServiceException(ResultCode.BUSINESS_ERROR, "系统重置密码未配置");
        }
        String resetPass = params.getParamValue().trim();

        BCryptPasswordEncoder passwordEncoder = new BCryptPasswordEncoder();
        // The user's existing salt is reused; the reset value skips the strength rules and the
        // reuse check that self-service changes apply.
        users.setPwd(passwordEncoder.encode(resetPass + users.getSalt()));
        users.setModifyTime(LocalDateTime.now());
        usersDao.update(users);

        // The new hash is also written to the password history, so a later self-service change
        // cannot reuse the reset value.
        userPassService.updateUserPass(users.getUserId(), users.getPwd());
    }

    /**
     * Self-service change: all three passwords arrive SM2-encrypted and are decrypted before any
     * check.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateUserPass(PasswordChangeDto passwordChangeDto) {
        String decryptOldPass = CryptoUtil.sm2Decrypt(passwordChangeDto.getOldPassword());
        String decryptNewPass = CryptoUtil.sm2Decrypt(passwordChangeDto.getNewPassword());
        String decryptConfirmPass = CryptoUtil.sm2Decrypt(passwordChangeDto.getConfirmPassword());
        // An empty login account makes the level-5 rule count "does not contain the account" as
        // met.
        checkUserPassValidity(decryptNewPass, decryptConfirmPass, "");

        SysUsers users = usersDao.findByPk(SysUsers.class, passwordChangeDto.getUserId());
        if (users == null) {
            throw new ServiceException(ResultCode.RECORD_NOT_FOUND, "用户信息获取失败");
        }

        BCryptPasswordEncoder passwordEncoder = new BCryptPasswordEncoder();
        // The old password is verified by BCrypt matching of plaintext plus salt against the
        // stored hash, which is the same form the hash was built from.
        if (!passwordEncoder.matches(decryptOldPass + users.getSalt(), users.getPwd())) {
            throw new ServiceException(ResultCode.PARAM_IS_INVALID, "原密码有误");
        }

        // The reuse check gets the same plaintext-plus-salt string, so it can be matched against
        // each history hash.
        checkUserPassReuse(passwordChangeDto.getUserId(), decryptNewPass + users.getSalt());
        String password = passwordEncoder.encode(decryptNewPass + users.getSalt());

        users.setPwd(password);
        users.setModifyTime(LocalDateTime.now());
        usersDao.update(users);

        userPassService.updateUserPass(users.getUserId(), users.getPwd());
    }

    /**
     * Password reset proven by a captcha sent to the account, such as a mobile number; the two
     * passwords arrive SM2-encrypted.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void resetUserPassForCaptcha(String resetType, String resetAccount, String captcha, String password, String confirmPassword) {
        if (StringsUtil.isEmpty(resetAccount) || StringsUtil.isEmpty(captcha) || StringsUtil.isEmpty(password) || StringsUtil.isEmpty(confirmPassword)) {
            throw new ServiceException(ResultCode.PARAM_IS_BLANK);
        }
        password = CryptoUtil.sm2Decrypt(password);
        confirmPassword = CryptoUtil.sm2Decrypt(confirmPassword);

        // Password rules and captcha are both checked before the account lookup, so an unbound
        // account is reported only after a valid code.
        checkUserPassValidity(password, confirmPassword, resetAccount);

        checkVerifyValidity(VerifyCodeType.RESET_PASSWORD.getValue(), resetAccount, captcha);

        // The lookup also filters on the login type, so the account must be bound with the same
        // resetType the caller names.
        SysUserLogin userLogin = userLoginDao.getUserLoginByAccountType(resetAccount, resetType);
        if(userLogin == null){
            throw new ServiceException(ResultCode.RECORD_NOT_FOUND, "该" + UserLoginType.getText(resetType) + "未绑定账户");
        }

        SysUsers users = usersDao.findByPk(SysUsers.class, userLogin.getUserId());
        if (users == null) {
            throw new ServiceException(ResultCode.RECORD_NOT_FOUND, "用户信息获取失败");
        }

        BCryptPasswordEncoder passwordEncoder = new BCryptPasswordEncoder();
        // The reuse check runs on the plaintext before it is overwritten by its hash on the next
        // line.
        checkUserPassReuse(users.getUserId(), password + users.getSalt());
        password = passwordEncoder.encode(password + users.getSalt());

        users.setPwd(password);
        users.setModifyTime(LocalDateTime.now());
        usersDao.update(users);

        userPassService.updateUserPass(users.getUserId(), users.getPwd());
        // The reset code is deleted last, inside the transaction, so it is consumed only if the
        // whole reset succeeds.
        verifyService.deleteVerify(VerifyCodeType.RESET_PASSWORD.getValue(), resetAccount);
    }

    /**
     * Throws when the given plaintext+salt matches any stored history hash. An empty history
     * passes.
     */
    private void checkUserPassReuse(Long userId, String saltedPassword) {
        List<SysUserPass> userPassList = userPassService.listUserPassByUserId(userId);
        if (!userPassList.isEmpty()) {
            boolean hasReuse = false;
            BCryptPasswordEncoder passwordEncoder = new BCryptPasswordEncoder();
            for (SysUserPass userPass : userPassList) {
                // History rows are separate BCrypt hashes with their own internal salts, so each
                // must be tried with matches; the per-user salt appended to the plaintext is the
                // same at every change, which keeps old rows comparable.
                if (passwordEncoder.matches(saltedPassword, userPass.getChangePassword())) {
                    hasReuse = true;
                    break;
                }
            }
            if (hasReuse) {
                throw new ServiceException(ResultCode.PARAM_IS_INVALID, "密码不能为最近使用过的密码");
            }
        }
    }

    /**
     * Checks a captcha in order: a stored code must exist for this type and target, then match
     * exactly, then be fresh.
     */
    private void checkVerifyValidity(String verifyType, String verifyInfo, String verifyCode) {
        SysVerify queryVerify = verifyService.findVerify(verifyType, verifyInfo);
        if (queryVerify == null) {
            throw new ServiceException(ResultCode.RECORD_NOT_FOUND, "请先获取验证码");
        }

        // Comparison is exact and case-sensitive; the public callers reject a blank code before
        // they get here.
        if (!verifyCode.equals(queryVerify.getVerifyCode())) {
            throw new ServiceException(ResultCode.PARAM_IS_INVALID, "验证码错误");
        }

        // Codes are valid for 600 seconds: one created 601 seconds ago is refused, one created 599
        // seconds ago passes.
        if (LocalDateUtil.getChronoUnitBetween(LocalDateTime.now(), queryVerify.getCreateTime(), ChronoUnit.SECONDS) > 600) {
            throw new ServiceException(ResultCode.PARAM_IS_INVALID, "验证码已失效，请重新获取");
        }
    }

    /**
     * Enforces the configured password policy; the strength rule is only read when the
     * minimum-length parameter exists, so with no length parameter any password that matches its
     * confirmation passes.
     */
    private void checkUserPassValidity(String password, String password2, String loginAccount) {
        // The entries must be equal as given ("abc " and "abc" differ), since the untrimmed one
        // is hashed. Only the length and strength rules below check the trimmed copy.
        if (!password.equals(password2)) {
            throw new ServiceException(ResultCode.PARAM_IS_INVALID, "两次输入的密码不一致");
        }
        password = password.trim();

        SysParams params = paramsDao.getParamByKey("system.password.length.min");
        if (params != null) {
            // Both parameter values must parse as integers, or Integer.parseInt throws
            // NumberFormatException.
            int minLength = Integer.parseInt(params.getParamValue());
            if (password.length() < minLength) {
                throw new ServiceException(ResultCode.PARAM_IS_INVALID, "密码长度不能小于" + minLength + "个字符");
            }

            params = paramsDao.getParamByKey("system.password.strength.level");
            if (params != null) {
                int strengthLevel = Integer.parseInt(params.getParamValue());
                /*
                1. 字母
                2. 字母 + 数字
                3. 大小写字母 + 数字
                4. 大小写字母 + 数字  + 特殊字符
                5. 大小写字母 + 数字  + 特殊字符 + 不包含登录名称
                 */
                int upperCount = password.matches(".*[A-Z]+.*") ? 1 : 0;
                // Each flag is 1 if at least one such character occurs anywhere; only the ten
                // symbols !@#$%^&*() count as special.
                int lowerCount = password.matches(".*[a-z]+.*") ? 1 : 0;
                int digitCount = password.matches(".*\\d+.*") ? 1 : 0;
                int specialCount = password.matches(".*[!@#$%^&*()]+.*") ? 1 : 0;
                int notContainsAccount = StringsUtil.isEmpty(loginAccount) || !password.contains(loginAccount) ? 1 : 0;
                // Levels compare a sum of flags against the level number; a level outside 1 to 5
                // matches no case and passes.
                switch (strengthLevel) {
                    case 1 -> {
                        if (upperCount + lowerCount < strengthLevel) {
                            throw new ServiceException(ResultCode.PARAM_IS_INVALID, "密码必须包含字母");
                        }
                    }
                    case 2 -> {
                        // Level 2 needs a digit together with upper or lower case: "abc123" gives
                        // 0+1=1 and 1+1=2 and passes, while "abcdef" gives 0 and 1 and is refused.
                        if (upperCount + digitCount < strengthLevel && lowerCount + digitCount < strengthLevel) {
                            throw new ServiceException(ResultCode.PARAM_IS_INVALID, "密码必须包含字母和数字");
                        }
                    }
                    case 3 -> {
                        if (upperCount + lowerCount + digitCount < strengthLevel) {
                            throw new ServiceException(ResultCode.PARAM_IS_INVALID, "密码必须包含大小写字母和数字");
                        }
                    }
                    case 4 -> {
                        // With level 4, every one of the four flags must be 1; "Abc123!" sums to 4
                        // and passes, "Abc1234" sums to 3 and is refused.
                        if (upperCount + lowerCount + digitCount + specialCount < strengthLevel) {
                            throw new ServiceException(ResultCode.PARAM_IS_INVALID, "密码必须包含大小写字母和数字和特殊字符");
                        }
                    }
                    case 5 -> {
                        // At level 5 all four character classes are needed and the trimmed
                        // password must not contain the login account.
                        if (upperCount + lowerCount + digitCount + specialCount + notContainsAccount < strengthLevel) {
                            throw new ServiceException(ResultCode.PARAM_IS_INVALID, "密码必须包含大小写字母和数字和特殊字符, 且不包含登录名");
                        }
                    }
                }
            }
        }
    }

    /**
     * Shared by all account-creating paths; the callers must already have checked that the login
     * account is free.
     */
    private void initUserAccount(String loginType, String loginAccount, String loginPassword, Long userId, String userName) {
        // Both defaults are resolved before any insert, so a missing department or role parameter,
        // or an unknown code, fails with nothing written.
        SysParams queryParams = paramsDao.getParamByKey("4O45g62Olp0v52P23t", "platform.user.depts.default");
        if (null == queryParams) {
            throw new ServiceException(ResultCode.RECORD_NOT_FOUND, "默认部门配置不存在，请检查");
        }
        SysDepts defaultDept = deptsService.getDeptByDeptCode(queryParams.getParamValue(), "4O45g62Olp0v52P23t");
        if (defaultDept == null) {
            throw new ServiceException(ResultCode.BUSINESS_ERROR, "默认部门信息不存在, 用户账户新增失败");
        }

        queryParams = paramsDao.getParamByKey("4O45g62Olp0v52P23t", "platform.user.roles.default");
        if (null == queryParams) {
            throw new ServiceException(ResultCode.RECORD_NOT_FOUND, "默认角色配置不存在，请检查");
        }
        SysRoles defaultRole = rolesService.getRolesByCode(queryParams.getParamValue(), "4O45g62Olp0v52P23t");
        if (defaultRole == null) {
            throw new ServiceException(ResultCode.BUSINESS_ERROR, "默认角色信息不存在, 用户账户新增失败");
        }

        SysUsers users = new SysUsers();
        users.setUserId(userId);
        users.setUserName(userName);
        BCryptPasswordEncoder passwordEncoder = new BCryptPasswordEncoder();
        // Each account gets a fresh nonce salt, stored on the user row and appended to the
        // plaintext before BCrypt; every later password check must append the same salt.
        users.setSalt(StringsUtil.getNonceStr());
        users.setPwd(passwordEncoder.encode(loginPassword + users.getSalt()));
        users.setCreateTime(LocalDateTime.now());
        usersDao.insert(users);

        SysUserLogin userLogin = new SysUserLogin();
        userLogin.setId(IdWorker.getInstance().nextId());
        userLogin.setUserId(users.getUserId());
        userLogin.setLoginAccount(loginAccount);
        userLogin.setLoginType(loginType);
        userLogin.setCreateTime(LocalDateTime.now());
        userLoginDao.insert(userLogin);

        SysUserBase userBase = new SysUserBase();
        userBase.setUserId(users.getUserId());
        userBase.setNickName(users.getUserName());
        userBaseDao.insert(userBase);

        //初始化用户默认切换部门
        JSONObject jsonObject = new JSONObject();
        // The config row starts the user in the default department, whose id is stored as a string
        // in the JSON and whose guid is stored on the row.
        jsonObject.put("deptId", String.valueOf(defaultDept.getDeptId()));
        SysUserConfig userConfig = new SysUserConfig();
        userConfig.setUserId(users.getUserId());
        userConfig.setGuid(defaultDept.getGuid());
        userConfig.setConfigJson(jsonObject.toJSONString());
        userConfigDao.insert(userConfig);

        // The first hash seeds the password history, so even the initial password counts in the
        // later reuse checks.
        userPassService.insertUserPass(users.getUserId(), users.getPwd());
        deptsService.insertUserDeptByCode(users.getUserId(), defaultDept.getDeptCode(), "4O45g62Olp0v52P23t");
        rolesService.insertUserRoleByCode(users.getUserId(), defaultRole.getRoleCode(), "4O45g62Olp0v52P23t");
    }
}
