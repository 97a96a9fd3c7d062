/*
 * Checks username and password logins on top of Spring Security's DAO provider. The superclass
 * loads the account through the injected UserDetailService, then the override here verifies the
 * password. When encryption is switched on, the submitted password is first RSA-decrypted with a
 * private key read from a file. The plain text is then salted with the user's stored salt and
 * matched against the stored BCrypt hash. On success, a mobile number found in the request details
 * is recorded as an extra login account for that user if no such row exists yet.
 */
package com.lorvotix.cloud.extension;

import com.lorvotix.cloud.admin.entity.SysUserLogin;
import com.lorvotix.cloud.admin.service.SysUserLoginService;
import com.lorvotix.cloud.common.enums.UserLoginType;
import com.lorvotix.cloud.common.utils.IdWorker;
import com.lorvotix.cloud.common.utils.StringsUtil;
import com.lorvotix.cloud.common.utils.encode.Base64Util;
import com.lorvotix.cloud.common.utils.encode.RSAUtil;

import java.time.LocalDateTime;
import java.util.LinkedHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.authentication.dao.DaoAuthenticationProvider;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Component;

/**
 * 处理用户名密码验证的provider
 */
@Component
public class CustomValidateAuthenticationProvider extends DaoAuthenticationProvider {
	
	private static final Logger log = LoggerFactory.getLogger(CustomValidateAuthenticationProvider.class);
	
	/**
	 * Read from security.login.encrypt; when true, the client must send the password RSA-encrypted
	 * and Base64-encoded.
	 */
	@Value("${security.login.encrypt}")
	private boolean enableEncrypt;
	
	private final SysUserLoginService userLoginService;

	/**
	 * Handing the loader to setUserDetailsService lets the superclass resolve the username before
	 * additionalAuthenticationChecks runs.
	 */
	public CustomValidateAuthenticationProvider(UserDetailService userDetailService, SysUserLoginService userLoginService) {
		super();
		this.userLoginService = userLoginService;
		setUserDetailsService(userDetailService);
	}
	
	@Override
	protected void additionalAuthenticationChecks(UserDetails userDetails, UsernamePasswordAuthenticationToken authentication)
			throws AuthenticationException {
		// A missing credential fails with the same generic message as a wrong password, so callers
		// cannot tell the two cases apart.
		if (authentication.getCredentials() == null) {
			throw new BadCredentialsException("账号或密码错误");
		} else {
			// 输入密码
			String password = authentication.getCredentials().toString();
			// BCrypt hashes carry their own cost and salt, so a fresh encoder can verify any
			// stored hash without shared setup.
			PasswordEncoder passwordEncoder = new BCryptPasswordEncoder();
			if(enableEncrypt) {
				try {
					// Restores '+' signs that arrive escaped as %2B, because Base64 text uses '+'
					// and decoding the escaped form would give the wrong bytes.
					password = password.replaceAll("%2B", "+");
					// The key file is read again on every login attempt that reaches this branch.
					String privateKey = RSAUtil.readTxt("/rsakey/privateKey.txt");
					byte[] decryptByPrivateKey = RSAUtil.decryptByPrivateKey(Base64Util.decode(password), privateKey);
					password = new String(decryptByPrivateKey);
				} catch (Exception e) {
					// Any failure in reading the key, Base64 decoding or decryption is logged and
					// then reported as the generic bad-credentials error.
					log.error("账号密码解密失败: {}",e.getMessage());
					throw new BadCredentialsException("账号或密码错误");
				}
			}
			
			UserDetail userDetail = (UserDetail) userDetails;
			// The salt is appended after the plain password, so the stored hash must have been
			// made from password plus salt in that order; for example, password abc with salt x9
			// is checked as abcx9.
			password = password + userDetail.getUsers().getSalt();
			
			if (!passwordEncoder.matches(password, userDetails.getPassword())) {
				throw new BadCredentialsException("账号或密码错误");
			} else {
				// The request details must be a LinkedHashMap of string parameters; any other
				// details type fails this cast.
				LinkedHashMap<String,String> linkedHashMap = (LinkedHashMap<String,String>)authentication.getDetails();
				// An absent mobile parameter becomes an empty string, which skips the linking
				// step.
				String mobile = linkedHashMap.getOrDefault("mobile", "");
				if(StringsUtil.isNotEmpty(mobile)) {
					// 检查手机账号是否存在，不存在插入一条新的手机记录，
					SysUserLogin userLogin = userLoginService.getUserLoginByAccountType(mobile,UserLoginType.Mobile.getValue());
					// A row is inserted only when no Mobile-type login exists for the number; an
					// existing row is left as it is, whichever user it belongs to.
					if(userLogin==null) {
						userLogin = new SysUserLogin();
						// The new row gets its id from the shared IdWorker generator and is bound
						// to the user who has just authenticated.
						userLogin.setId(IdWorker.getInstance().nextId());
						userLogin.setUserId(userDetail.getUsers().getUserId());
						userLogin.setLoginAccount(mobile);
						userLogin.setLoginType(UserLoginType.Mobile.getValue());
						userLogin.setCreateTime(LocalDateTime.now());
						userLoginService.insert(userLogin);
					}
				}
			}
		}
	}

}
