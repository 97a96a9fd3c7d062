/*
 * Spring Security principal that wraps a SysUsers record together with session data gathered at
 * login. The status flags and the authority list come in through the constructors and are returned
 * as they are by the UserDetails methods. The password and username are read live from the wrapped
 * record, so the record must be set before either is called. The remaining fields hold the base
 * profile, login time, addresses, host, message, account, and lists of logins, departments and
 * roles; they are filled through setters after construction. The password provider casts to this
 * type to reach the salt and user id.
 */
package com.lorvotix.cloud.extension;

import com.lorvotix.cloud.admin.entity.SysDepts;
import com.lorvotix.cloud.admin.entity.SysRoles;
import com.lorvotix.cloud.admin.entity.SysUserBase;
import com.lorvotix.cloud.admin.entity.SysUserLogin;
import com.lorvotix.cloud.admin.entity.SysUsers;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * 自定义用户信息的UserDetail，可以添加自定义属性
 */
public class UserDetail implements UserDetails {


	/**
	 * Fixed so that serialized principals stay readable across builds as long as the fields remain
	 * compatible.
	 */
	private static final long serialVersionUID = -3062030338087091409L;

	/**
	 * Source of both getPassword and getUsername; if it is null, both of those calls throw.
	 */
	private SysUsers users;

	private SysUserBase userBase = null; // 用户基础属性
	private LocalDateTime loginTime = null; // 登录时间
	/**
	 * These start as empty strings rather than null, so they can be read before anything sets
	 * them.
	 */
	private String ipAddress = ""; // 登录IP地址
	private String macAddress = ""; // 登录MAC地址
	private String hostName = ""; // 登录主机名称
	private String message = ""; // 登录提示消息
	private String loginAccount = ""; // 登录账号


	/**
	 * 1、账户是否过期 2、账户是否冻结 3、用户密码是否过期 4、账户是否启用
	 */
	protected String password = "";
	/**
	 * Returned by isEnabled; the DAO provider's pre-checks reject a login when it is false.
	 */
	protected boolean enables;
	protected boolean accountNonExpired;
	protected boolean credentialsNonExpired;
	protected boolean accountNonLocked;
	protected List<GrantedAuthority> grantedAuthorities;
	
	/**
	 * These lists stay null until set, so readers must handle null rather than expect an empty
	 * list.
	 */
	private List<SysUserLogin> userLoginList = null;
	private List<SysDepts> userDeptsList = null;
	private List<SysRoles> userRolesList = null;
	
	

	/**
	 * The authority list is kept by reference, so later changes to the caller's list show through
	 * getAuthorities.
	 */
	public UserDetail(SysUsers users, boolean enabled, boolean accountNonExpired, boolean credentialsNonExpired,
			boolean accountNonLocked, List<GrantedAuthority> authorities) {
		super();
		this.users = users;
		this.enables = enabled;
		this.accountNonExpired = accountNonExpired;
		this.credentialsNonExpired = credentialsNonExpired;
		this.accountNonLocked = accountNonLocked;
		this.grantedAuthorities = authorities;
	}
	

	public UserDetail(SysUsers users, boolean enabled, boolean accountNonExpired, boolean credentialsNonExpired,
			boolean accountNonLocked) {
		// Starts the principal with an empty, mutable authority list.
		this(users, enabled, accountNonExpired, credentialsNonExpired, accountNonLocked, new ArrayList<>());
	}

	public SysUsers getUsers() {
		return users;
	}

	public void setUsers(SysUsers users) {
		this.users = users;
	}

	public LocalDateTime getLoginTime() {
		return loginTime;
	}


	public void setLoginTime(LocalDateTime loginTime) {
		this.loginTime = loginTime;
	}


	public String getIpAddress() {
		return ipAddress;
	}


	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}


	public String getMacAddress() {
		return macAddress;
	}


	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}


	public String getHostName() {
		return hostName;
	}


	public void setHostName(String hostName) {
		this.hostName = hostName;
	}


	public String getLoginAccount() {
		return loginAccount;
	}


	public void setLoginAccount(String loginAccount) {
		this.loginAccount = loginAccount;
	}


	public String getMessage() {
		return message;
	}


	public void setMessage(String message) {
		this.message = message;
	}


	public SysUserBase getUserBase() {
		return userBase;
	}


	public void setUserBase(SysUserBase userBase) {
		this.userBase = userBase;
	}


	public List<SysUserLogin> getUserLoginList() {
		return userLoginList;
	}


	public void setUserLoginList(List<SysUserLogin> userLoginList) {
		this.userLoginList = userLoginList;
	}



	public List<SysDepts> getUserDeptsList() {
		return userDeptsList;
	}


	public void setUserDeptsList(List<SysDepts> userDeptsList) {
		this.userDeptsList = userDeptsList;
	}


	public List<SysRoles> getUserRolesList() {
		return userRolesList;
	}


	public void setUserRolesList(List<SysRoles> userRolesList) {
		this.userRolesList = userRolesList;
	}
	

	@Override
	public Collection<GrantedAuthority> getAuthorities() {
		return grantedAuthorities;
	}

	/**
	 * Copies into a new ArrayList, so later changes to the argument do not leak in; a null
	 * argument throws.
	 */
	public void setAuthorities(Collection<GrantedAuthority> authorities) {
		this.grantedAuthorities = new ArrayList<>(authorities);
	}

	@Override
	public String getPassword() {
		// Returns the stored hash from the record, which the password provider compares against
		// the password plus salt.
		return users.getPwd();
	}

	@Override
	public String getUsername() {
		// The username is the user id as text, not the account that was typed in; for example,
		// user id 1024 gives "1024".
		return users.getUserId().toString();
	}


	@Override
	public boolean isAccountNonExpired() {
		return accountNonExpired;
	}

	@Override
	public boolean isAccountNonLocked() {
		return accountNonLocked;
	}

	@Override
	public boolean isCredentialsNonExpired() {
		return credentialsNonExpired;
	}

	@Override
	public boolean isEnabled() {
		return enables;
	}

}
