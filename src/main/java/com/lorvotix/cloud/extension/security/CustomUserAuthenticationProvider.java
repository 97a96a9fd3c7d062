/*
 * Extends Spring's DAO authentication provider. The parent loads the user through
 * UserDetailServiceImpl, and this class then checks the submitted password and fills in
 * authorities. When security.encrypt is true, the password goes through CryptoUtil.sm2Decrypt
 * first. The user's salt is then appended and the result is matched against the stored BCrypt
 * hash. After a match it attaches the user's roles to the UserDetail. If the login details carry a
 * mobile number that has no mobile login record yet, it records one.
 */
package com.lorvotix.cloud.extension.security;

import com.lorvotix.cloud.admin.entity.SysUserLogin;
import com.lorvotix.cloud.admin.service.SysUserLoginService;
import com.lorvotix.cloud.api.dto.LoginDto;
import com.lorvotix.cloud.common.enums.UserLoginType;
import com.lorvotix.cloud.common.utils.CryptoUtil;
import com.lorvotix.cloud.common.utils.IdWorker;
import com.lorvotix.cloud.common.utils.StringsUtil;
import com.lorvotix.cloud.extension.UserDetail;

import java.time.LocalDateTime;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.authentication.dao.DaoAuthenticationProvider;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Component;

/**
 * 
 * 用户认证
 * 
 */
@Component
public class CustomUserAuthenticationProvider extends DaoAuthenticationProvider {
	private static final Logger log = LoggerFactory.getLogger(CustomUserAuthenticationProvider.class);

	/**
	 * Bound from the security.encrypt property; when true, the credential is passed through
	 * CryptoUtil.sm2Decrypt before the salt is appended.
	 */
	@Value("${security.encrypt}")
	private boolean securityEncrypt;

	private final SysUserLoginService userLoginService;
	private final UserDetailServiceImpl userDetailsService;

	/**
	 * One message is used for both a missing credential and a mismatch, so callers cannot tell the
	 * two failures apart.
	 */
	private static final String DEFAULT_ERR_MESSAGE = "账号或密码错误";

	public CustomUserAuthenticationProvider(UserDetailServiceImpl userDetailsService,
			SysUserLoginService userLoginService) {
		this.userLoginService = userLoginService;
		this.userDetailsService = userDetailsService;
		// Hands the same service to the parent, which uses it to load the UserDetails later passed
		// to additionalAuthenticationChecks.
		super.setUserDetailsService(userDetailsService);
	}

	@Override
	protected void additionalAuthenticationChecks(UserDetails userDetails, UsernamePasswordAuthenticationToken authentication) throws AuthenticationException {
		// 认证检查信息
		if (authentication.getCredentials() == null) {
			throw new BadCredentialsException(DEFAULT_ERR_MESSAGE);
		}
		String password = authentication.getCredentials().toString();
		PasswordEncoder passwordEncoder = new BCryptPasswordEncoder();

		if (securityEncrypt) {
			password = CryptoUtil.sm2Decrypt(password);
		}

		// The cast relies on UserDetailServiceImpl returning a UserDetail from loadUserByUsername.
		UserDetail userDetail = (UserDetail) userDetails;
		// The salt is appended after decryption, so the stored hash must be BCrypt of password
		// plus salt; for example, password "abc" with salt "x1" is matched as "abcx1".
		password = password + userDetail.getUsers().getSalt();
		if (!passwordEncoder.matches(password, userDetails.getPassword())) {
			throw new BadCredentialsException(DEFAULT_ERR_MESSAGE);
		}
		// Authorities are loaded only after the password matches; they hold ROLE_ANONYMOUS plus
		// the user's role codes, as built by getUserAuthorities.
		Collection<GrantedAuthority> authorities = userDetailsService
				.getUserAuthorities(userDetail.getUsers().getUserId());
		userDetail.setAuthorities(authorities);

		// The cast expects the token's details to be a LoginDto; details of any other type throw
		// ClassCastException here.
		LoginDto loginDto = (LoginDto) authentication.getDetails();

		if (StringsUtil.isNotEmpty(loginDto.getMobile())) {
			SysUserLogin userLogin = userLoginService.getUserLoginByAccountType(loginDto.getMobile(),
					UserLoginType.MOBILE.getValue());
			// An insert happens only when no mobile login row exists, so repeated logins with the
			// same number add no duplicates.
			if (userLogin == null) {
				userLogin = new SysUserLogin();
				userLogin.setId(IdWorker.getInstance().nextId());
				userLogin.setUserId(userDetail.getUsers().getUserId());
				userLogin.setLoginType(UserLoginType.MOBILE.getValue());
				userLogin.setLoginAccount(loginDto.getMobile());
				userLogin.setCreateTime(LocalDateTime.now());
				userLoginService.insert(userLogin);
			}
		}
	}
}
