/*
 * Decides for each request whether the caller may reach its servlet path. It matches the path
 * against stored resource patterns and compares each matching resource's role codes with the
 * user's roles. The user name and roles come from a LoginUser request attribute when present, and
 * otherwise from the Spring Security Authentication. Access is granted as soon as one matching
 * resource shares a role with the user. A path that matches no resource, or whose matching
 * resources share no role, is denied.
 */
package com.lorvotix.cloud.extension.security;

import com.lorvotix.cloud.admin.entity.SysResources;
import com.lorvotix.cloud.admin.entity.SysRoles;
import com.lorvotix.cloud.admin.service.SysResourcesService;
import com.lorvotix.cloud.admin.service.SysRolesService;
import com.lorvotix.cloud.common.model.LoginUser;

import jakarta.servlet.http.HttpServletRequest;

import java.util.List;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.authorization.AuthorizationDecision;
import org.springframework.security.authorization.AuthorizationManager;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.web.access.intercept.RequestAuthorizationContext;
import org.springframework.stereotype.Component;
import org.springframework.util.AntPathMatcher;

/**
 * 
 * 资源鉴权
 * 
 */
@Component
public class CustomUserAuthorizationManager implements AuthorizationManager<RequestAuthorizationContext> {

	private static final Logger log = LoggerFactory.getLogger(CustomUserAuthorizationManager.class);

	private final SysResourcesService resourcesService;

	private final SysRolesService rolesService;

	private final AntPathMatcher matcher = new AntPathMatcher();

	public CustomUserAuthorizationManager(SysResourcesService resourcesService, SysRolesService rolesService) {
		this.resourcesService = resourcesService;
		this.rolesService = rolesService;
	}

	@Override
	public void verify(Supplier<Authentication> authentication, RequestAuthorizationContext object) {
		// Delegates to the interface default, which calls check and throws AccessDeniedException
		// when the decision is not granted.
		AuthorizationManager.super.verify(authentication, object);
	}

	@Override
	public AuthorizationDecision check(Supplier<Authentication> authentication, RequestAuthorizationContext object) {

		HttpServletRequest request = object.getRequest();
		// getServletPath excludes the context path, so resource patterns are compared against
		// paths relative to the application.
		String requestPath = request.getServletPath();
		log.info("request-path: {}", requestPath);
		// A LoginUser stored under CURRENT_USER takes precedence; the Authentication supplier is
		// invoked only when that attribute is absent.
		LoginUser loginUser = (LoginUser) request.getAttribute("CURRENT_USER");
		String userName = loginUser != null ? loginUser.getUserName()
				: authentication.get().getPrincipal().toString();
		List<String> userRoleList = loginUser != null ? loginUser.getUserRoles()
				: authentication.get().getAuthorities().stream().map(GrantedAuthority::getAuthority).toList();

		log.info("request-user-roles: {} -> {}", userName, userRoleList);

		// @formatter:off
		boolean isGranted = false;
		// 获取所有资源ID列表，遍历判断有无权限
		List<SysResources> resourceList = resourcesService.listResources("4O45g62Olp0v52P23t");
		// Resources are fetched from the service on every request and scanned in list order;
		// several patterns may match one path, and each is checked until a grant is found.
		for (SysResources resources : resourceList) {
			if (matcher.match(resources.getContent(), requestPath)) {
				List<SysRoles> roleList = rolesService.listRolesByResId(resources.getResId());
				List<String> roleCodeList = roleList.stream().map(SysRoles::getRoleCode).toList();
				log.info("request-auth-roles: {} -> {}", resources.getContent(), roleCodeList);
				// For example, user roles [ROLE_ANONYMOUS, admin] against resource roles [admin]
				// grant at admin; this break ends the role scan.
				for (String roleCode : userRoleList) {
					if (roleCodeList.contains(roleCode)) {
						isGranted = true;
						break;
					}
				}
				// Stops scanning further resources once any matching one has granted access.
				if (isGranted) {
					break;
				}
			}
		}
		// @formatter:on

		return new AuthorizationDecision(isGranted);
	}
}
