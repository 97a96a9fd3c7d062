/*
 * Authenticates each request from a JWT before the rest of the chain runs. Paths in the configured
 * exclude list pass straight through. Otherwise a token is taken from the Bearer header or the
 * access_token parameter; it must exist in the user-token store and must pass JwtUtil
 * verification. On success the user's id, name and roles go into the CURRENT_USER request
 * attribute, while any failure writes a JSON error body and stops the chain.
 */
package com.lorvotix.cloud.extension.security.filter;

import com.alibaba.fastjson2.JSONObject;
import com.lorvotix.cloud.admin.entity.SysUserToken;
import com.lorvotix.cloud.admin.service.SysUserTokenService;
import com.lorvotix.cloud.common.enums.ResultCode;
import com.lorvotix.cloud.common.exception.ServiceException;
import com.lorvotix.cloud.common.model.Claims;
import com.lorvotix.cloud.common.model.LoginUser;
import com.lorvotix.cloud.common.model.ReqResult;
import com.lorvotix.cloud.common.utils.JwtUtil;
import com.lorvotix.cloud.common.utils.ServletUtil;
import com.lorvotix.cloud.common.utils.StringsUtil;

import jakarta.annotation.Resource;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * @description: jwt过滤器，解析请求携带的token
 */
@Component
@Order(10)
public class JwtAuthenticationFilter extends OncePerRequestFilter {

	private final static Logger log = LoggerFactory.getLogger(JwtAuthenticationFilter.class);

	private final static String AUTH_HEADER = "Authorization";
	private final static String AUTH_PREFIX = "Bearer ";

	private final static String ACCESS_TOKEN = "access_token";

	/**
	 * 从配置文件中取出需要排除的过滤路径
	 */
	@Value("${jwt.filter.excludes}")
	private String filterExcludes = "";

	/**
	 * 用户token Service
	 */
	@Resource
	private SysUserTokenService sysUserTokenService;

	/**
	 * 过滤方法
	 */
	@Override
	protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain) throws ServletException, IOException {

		// 排除的路径直接放行
		if (StringsUtil.isNotEmpty(filterExcludes)) {
			// The comma-separated value of jwt.filter.excludes is split again on every request.
			// Entries are not trimmed, so a space after a comma becomes part of the next pattern.
			String[] url = filterExcludes.split(",");
			List<String> excludes = new ArrayList<>(Arrays.asList(url));
			// getServletPath leaves out the context path, so exclude patterns are matched against
			// the path relative to it.
			String requestPath = request.getServletPath();

			if (StringsUtil.matches(requestPath, excludes)) {
				filterChain.doFilter(request, response);
				return;
			}
		}

		// header/param 中取token
		String headerToken = request.getHeader(AUTH_HEADER);
		String paramToken = request.getParameter(ACCESS_TOKEN);

		// header与param中 token 都为空 则返回未登录
		if (StringsUtil.isEmpty(headerToken) && StringsUtil.isEmpty(paramToken)) {
			// 渲染结果
			ServletUtil.renderString(response, JSONObject.toJSONString(ReqResult.failure(ResultCode.USER_NOT_LOGIN_IN)));
			return;
		}

		// access_token Value
		String access_token_val = paramToken;

		// 有HeaderToken优先使用,
		if (StringsUtil.isNotEmpty(headerToken) && headerToken.startsWith(AUTH_PREFIX)) {
			// For example, header "Bearer abc" gives abc. A header without the prefix is ignored,
			// and the parameter value is used instead, which may be null.
			access_token_val = headerToken.replace(AUTH_PREFIX, "");
		}

		// 查询有效token
		SysUserToken userToken = this.sysUserTokenService.findByAccessToken(access_token_val);
		// The store lookup comes before the signature check, so a token that would verify but has
		// no stored record is still rejected.
		if (userToken == null) {
			// 渲染结果
			ServletUtil.renderString(response, JSONObject.toJSONString(ReqResult.failure(ResultCode.INVALID_ACCESS_TOKEN)));
			return;
		}

		// 验证逻辑
		try {
			// jwt认证逻辑
			Claims claims = JwtUtil.verifyToken(access_token_val);

			// 设置当前登录用户信息
			LoginUser user = new LoginUser();
			// The try also wraps the rest of the chain, so a ServiceException that reaches this
			// filter from later filters or handlers is rendered here as well.
			user.setUserId(claims.getUserId());
			user.setUserName(claims.getUserName());
			user.setUserRoles(claims.getUserRoles());
			// Downstream code must read the user under this exact attribute key, and the attribute
			// exists only for this request.
			request.setAttribute("CURRENT_USER", user);

			// 认证成功，往下个过滤器走
			filterChain.doFilter(request, response);
		} catch (ServiceException e) {
			// 渲染结果
			ServletUtil.renderString(response, JSONObject.toJSONString(ReqResult.failure(e.getResultCode(), e.getMessage())));
		}
	}
}
