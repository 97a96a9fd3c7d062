/*
 * Loads a login principal for Spring Security from a login account, and separately builds the
 * authority list used after password verification. Loading trims the account and requires an
 * enabled login record. It then rejects an expired password, requires an enabled user record, and
 * returns a UserDetail carrying the account and login time. Every rejection is a
 * BadCredentialsException rather than UsernameNotFoundException. CustomUserAuthenticationProvider
 * calls getUserAuthorities once the password matches.
 */
package com.lorvotix.cloud.extension.security;

import com.lorvotix.cloud.admin.entity.SysParams;
import com.lorvotix.cloud.admin.entity.SysRoles;
import com.lorvotix.cloud.admin.entity.SysUserLogin;
import com.lorvotix.cloud.admin.entity.SysUserPass;
import com.lorvotix.cloud.admin.entity.SysUsers;
import com.lorvotix.cloud.admin.service.SysParamsService;
import com.lorvotix.cloud.admin.service.SysRolesService;
import com.lorvotix.cloud.admin.service.SysUserLoginService;
import com.lorvotix.cloud.admin.service.SysUserPassService;
import com.lorvotix.cloud.admin.service.SysUsersService;
import com.lorvotix.cloud.common.utils.date.LocalDateUtil;
import com.lorvotix.cloud.extension.UserDetail;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * 
 * 查询用户实现类
 * 
 */
@Component
public class UserDetailServiceImpl implements UserDetailsService {

    private static final Logger log = LoggerFactory.getLogger(UserDetailServiceImpl.class);

    private final SysUserLoginService userLoginService;
    private final SysUserPassService userPassService;
    private final SysParamsService paramsService;
    private final SysRolesService rolesService;
    private final SysUsersService usersService;

    public UserDetailServiceImpl(SysUserLoginService userLoginService, SysUserPassService userPassService,
            SysParamsService paramsService, SysUsersService usersService, SysRolesService rolesService) {
        this.userLoginService = userLoginService;
        this.userPassService = userPassService;
        this.paramsService = paramsService;
        this.rolesService = rolesService;
        this.usersService = usersService;
    }

    @Override
    public UserDetails loadUserByUsername(String username) throws UsernameNotFoundException {
        // Trimming makes " alice " and "alice" resolve to the same login record; a null username
        // throws NullPointerException here.
        String loginAccount = username.trim();
        SysUserLogin userLogin = checkUserLoginAccount(loginAccount);
        // Expiry is checked before the user row is loaded, so an expired password is reported even
        // for a disabled user.
        checkUserPassExpires(userLogin.getUserId());

        SysUsers users = usersService.findByPk(SysUsers.class, userLogin.getUserId());
        if (users == null) {
            throw new BadCredentialsException("账号或密码错误");
        }

        // Only an enable value of T, in either case, passes; null, empty or any other value is
        // rejected.
        if (!("T".equalsIgnoreCase(users.getEnable()))) {
            throw new BadCredentialsException("账户已被禁用");
        }

        UserDetail userdetail = new UserDetail(users, true, true, true, true);
        userdetail.setLoginAccount(loginAccount);
        // The login time is stamped at lookup, before the provider verifies the password.
        userdetail.setLoginTime(LocalDateTime.now());
        return userdetail;
    }

    /**
     * 验证用户账号有效性
     * 
     * @param loginAccount 登录账号
     * @return 用户登录账号信息
     */
    private SysUserLogin checkUserLoginAccount(String loginAccount) {
        // A missing record gets the same generic message as a wrong password, so unknown accounts
        // are not distinguished.
        SysUserLogin userLogin = userLoginService.getUserLoginByAccount(loginAccount);
        if (userLogin == null) {
            throw new BadCredentialsException("账号或密码错误");
        }

        // The login record has its own enable flag, separate from the user's, and follows the same
        // T rule.
        if (!("T".equalsIgnoreCase(userLogin.getEnable()))) {
            throw new BadCredentialsException("账号已被禁用");
        }
        return userLogin;

    }

    /**
     * 验证用户密码过期天数
     * 
     * @param userId 用户ID
     */
    private void checkUserPassExpires(Long userId) {
        // Only the most recent password record is checked; a user with no password record is never
        // treated as expired.
        SysUserPass userPass = userPassService.getRecentlyUserPassByUserId(userId);
        if (userPass != null) {
            // The limit is read from system parameters on each login; if the parameter is missing,
            // the expiry check is skipped.
            SysParams params = paramsService.getParamByKey("system.password.expires.maxdays");
            if (params != null) {
                // A non-numeric parameter value makes parseInt throw NumberFormatException, which
                // aborts the login.
                int passwordExpiresDays = Integer.parseInt(params.getParamValue());
                long days = LocalDateUtil.getChronoUnitBetween(LocalDateTime.now(), userPass.getChangeTime(),
                        ChronoUnit.DAYS);
                // The comparison is inclusive: when the computed day count equals the limit, for
                // example 90 and 90, the login is rejected.
                if (days >= passwordExpiresDays) {
                    throw new BadCredentialsException("账号密码已过期，请修改后登录");
                }
            }
        }
    }

    /**
     * 获取用户授权信息资源并转成Security的Authorities
     * 
     * @param userId 用户ID
     * @return {@link List<GrantedAuthority>}
     */
    public List<GrantedAuthority> getUserAuthorities(Long userId) {
        // 获取用户拥有权限
        List<GrantedAuthority> authorities = new ArrayList<>();
        // 增加一个匿名角色
        authorities.add(new SimpleGrantedAuthority("ROLE_ANONYMOUS"));

        // Role codes are added as stored, after ROLE_ANONYMOUS, so the list always has at least
        // one entry; a null or empty role list yields only ROLE_ANONYMOUS.
        List<SysRoles> roles = rolesService.listRolesByUserId(userId, "4O45g62Olp0v52P23t");
        if (!CollectionUtils.isEmpty(roles)) {
            for (SysRoles role : roles) {
                authorities.add(new SimpleGrantedAuthority(role.getRoleCode()));
            }
        }
        return authorities;
    }

}
