/*
 * Authenticates a mobile number together with a one-time login code. authenticate first validates
 * the code against the stored verification record, which deletes it on success. It then makes sure
 * a login account exists for the number, creating one if needed. Only after that is the user
 * loaded by the number, so the load can find an account created a moment earlier. The result is a
 * new token carrying the loaded user and its authorities, and supports restricts this provider to
 * SmsCodeAuthenticationToken.
 */
package com.lorvotix.cloud.extension;

import com.lorvotix.cloud.admin.entity.SysUserLogin;
import com.lorvotix.cloud.admin.service.SysUserLoginService;
import com.lorvotix.cloud.admin.service.SysUsersService;
import com.lorvotix.cloud.common.entity.VerifyTmp;
import com.lorvotix.cloud.common.entity.VerifyTmpPk;
import com.lorvotix.cloud.common.enums.VerifyCodeType;
import com.lorvotix.cloud.common.service.VerifyTmpService;
import com.lorvotix.cloud.common.utils.date.LocalDateUtil;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;

import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.stereotype.Component;

/**
 * 处理手机验证码验证的provider
 */
@Component
public class SmsCodeAuthenticationProvider implements AuthenticationProvider {

	private final UserDetailsService userDetailsService;
	
	private final SysUserLoginService userLoginService;
	
	private final VerifyTmpService verifyTmpService;
	
	private final SysUsersService usersService;
	
	

	public SmsCodeAuthenticationProvider(UserDetailsService userDetailsService, SysUserLoginService userLoginService, SysUsersService usersService,
			VerifyTmpService verifyTmpService) {
		super();
		this.userDetailsService = userDetailsService;
		this.userLoginService = userLoginService;
		this.verifyTmpService = verifyTmpService;
		this.usersService = usersService;
	}

	@Override
	public Authentication authenticate(Authentication authentication) throws AuthenticationException {
		// supports admits only this token type, so the cast holds; the principal carries the
		// mobile number and the credentials carry the code, both as strings.
		SmsCodeAuthenticationToken authenticationToken = (SmsCodeAuthenticationToken) authentication;
		String mobile = (String) authenticationToken.getPrincipal();
		String code = (String) authenticationToken.getCredentials();
		
		// The order matters: the code is checked and removed before anything else, and the account
		// must exist before loadUserByUsername looks it up.
		checkSmsCode(mobile,code);
		checkUserAccount(mobile);
		
		// 通过手机号码查询用户，一个手机号码对应只能一个用户
		UserDetails userDetails = userDetailsService.loadUserByUsername(mobile);

		// 鉴权成功后，重新创建一个带权限的token返回
		return new SmsCodeAuthenticationToken(userDetails, authentication.getCredentials(), userDetails.getAuthorities());
	}

	@Override
	public boolean supports(Class<?> authentication) {
		return SmsCodeAuthenticationToken.class.isAssignableFrom(authentication);
	}
	
	private void checkSmsCode(String mobileNumber, String smsCode) {
		// Codes are keyed by the mobile number together with the Login code type, so codes issued
		// for other purposes never match here.
		VerifyTmp verifyTmp = verifyTmpService.findByPk(new VerifyTmpPk(mobileNumber, VerifyCodeType.Login.getValue()));
		
		// The comparison ignores case, and a missing record gets the same error as a wrong code.
		if(verifyTmp!=null && smsCode.equalsIgnoreCase(verifyTmp.getVerifyCode())) {
			long seconds = LocalDateUtil.getChronoUnitBetween(LocalDateTime.now(),verifyTmp.getInputDatetime(), ChronoUnit.SECONDS);
			// The limit is 600 seconds: a code stored 590 seconds ago passes and is then deleted,
			// while one stored 601 seconds ago is rejected and left in place.
			if(seconds>(10*60)) {
				throw new BadCredentialsException("验证码已失效，请重新获取");
			} else {
				// 验证成功后 验证码失效
				verifyTmpService.deleteVerifyTmp(new VerifyTmpPk(mobileNumber, VerifyCodeType.Login.getValue()));
			}
		} else {
			throw new BadCredentialsException("验证码有误，请核对");
		}
	}
	
	private void checkUserAccount(String mobileNumber) {
		
		// The lookup is by account across all login types; if no login row holds the number, a new
		// user account is set up for it.
		SysUserLogin userLogin = userLoginService.getUserLoginByAccount(mobileNumber);
		if(userLogin==null) {
			usersService.initAccountForUserMobile(mobileNumber);
		}	
		
	}

}
