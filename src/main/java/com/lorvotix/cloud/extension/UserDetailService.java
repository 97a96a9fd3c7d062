/*
 * Loads a login principal from an account string for both password and SMS logins. The account is
 * trimmed and resolved through the login table to a user id, which fails if the account is unknown
 * or disabled. The user's most recent password change is then checked against a configurable
 * maximum age. Finally the user record is fetched and wrapped in a UserDetail, with authorities
 * from the user's roles, the current time and the client IP of the current request. Each failure
 * is raised as BadCredentialsException, and an unknown account and a missing user share the
 * wrong-credentials message.
 */
package com.lorvotix.cloud.extension;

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
import com.lorvotix.cloud.common.utils.ServletUtil;
import com.lorvotix.cloud.common.utils.date.LocalDateUtil;
import com.lorvotix.cloud.common.utils.ip.IpUtil;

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

/**
 * 账户登录 用于加载用户信息
 */
@Component
public class UserDetailService implements UserDetailsService {

	private static final Logger log = LoggerFactory.getLogger(UserDetailService.class);
	
	private final SysUserLoginService userLoginService;
	
	private final SysUserPassService userPassService;
	
	private final SysParamsService paramsService;
	
	private final SysRolesService rolesService;

	private final SysUsersService usersService;

	

	public UserDetailService(SysUserLoginService userLoginService, SysUserPassService userPassService,
			SysParamsService paramsService, SysUsersService usersService, SysRolesService rolesService) {
		super();
		this.userLoginService = userLoginService;
		this.userPassService = userPassService;
		this.paramsService = paramsService;
		this.rolesService = rolesService;
		this.usersService = usersService;
	}


	@Override
	public UserDetails loadUserByUsername(String username) throws UsernameNotFoundException {
		// Surrounding spaces are dropped, so " admin " and "admin" find the same account.
		String loginAccount = username.trim();
		
		// This check must run first because it supplies the user id that the later steps use.
		Long userId = checkUserLoginAccount(loginAccount); // 校验账号状态
		checkUserPassExpires(userId); // 校验密码是否过期
		
		SysUsers users = usersService.findByPk(SysUsers.class, userId);
		if(users==null) {
			throw new BadCredentialsException("账号或密码错误");
		} else {
			// Only "T", in any letter case, enables the user; any other value, including null,
			// gives a disabled principal.
			boolean enables = "T".equalsIgnoreCase(users.getEnable());
			List<GrantedAuthority> authorities = getUserAuthorities(users.getUserId());
			// The expiry, credential-expiry and lock flags are always true here; only the enable
			// flag varies.
			UserDetail userdetail = new UserDetail(users, enables,true,true,true,authorities);
			userdetail.setLoginTime(LocalDateTime.now());
			// Needs a current servlet request, because the IP is taken from it at load time.
			userdetail.setIpAddress(IpUtil.getIpAddr(ServletUtil.getRequest()));
			return userdetail;
		}
	}
	
	// 校验账号状态
	private Long checkUserLoginAccount(String loginAccount) {
		SysUserLogin userLogin = userLoginService.getUserLoginByAccount(loginAccount);
		// An unknown account gets the same message as a wrong password.
		if(userLogin==null) {
			throw new BadCredentialsException("账号或密码错误");
		} else {
			// Only an explicit "F" blocks the login; null or any other value lets it through.
			if("F".equalsIgnoreCase(userLogin.getEnable())) {
				throw new BadCredentialsException("账号已被禁用，请联系管理员");
			} else {
				return userLogin.getUserId();
			}
		}
	}
	
	// 校验密码是否过期
	private void checkUserPassExpires(Long userId) {
		SysUserPass userPass = userPassService.getRecentlyUserPassByUserId(userId);
		// If there is no password history row or no configured parameter, the expiry check is
		// skipped.
		if(userPass!=null) {
			SysParams params = paramsService.getParamByKey("system.password.expires.maxdays");
			if(params!=null) {
				// The parameter must hold an integer; a non-numeric value throws
				// NumberFormatException.
				int passwordExpiresDays = Integer.parseInt(params.getParamValue());
				long diffDays = LocalDateUtil.getChronoUnitBetween(LocalDateTime.now(),userPass.getChangeTime(), ChronoUnit.DAYS);
				// The limit is inclusive: with 90 configured, a day count of 90 already fails
				// while 89 passes.
				if(diffDays>=passwordExpiresDays) {
					throw new BadCredentialsException("账号密码已过期，请修改后登录");
				}
			}
		}
	}
	
	private List<GrantedAuthority> getUserAuthorities(Long userId) {
		List<GrantedAuthority> authorities = new ArrayList<GrantedAuthority>();
		// Every loaded user gets ROLE_ANONYMOUS first, even one with no roles.
		authorities.add(new SimpleGrantedAuthority("ROLE_ANONYMOUS"));
		List<SysRoles> roles = rolesService.listRolesByUserId(userId, "4O45g62Olp0v52P23t");
		// A null or empty role list leaves only the base authority.
		if(roles!=null && roles.size()>0) {
			for(SysRoles role : roles) {
				// Role codes become authority names exactly as stored, with no prefix added.
				authorities.add(new SimpleGrantedAuthority(role.getRoleCode()));
			}
		}
		return authorities;
	}


}
