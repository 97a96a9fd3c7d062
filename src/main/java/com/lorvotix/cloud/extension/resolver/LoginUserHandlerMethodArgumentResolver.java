/*
 * Turns controller parameters marked with CurrentUser into a User holding the login user's id and
 * name. Spring calls supportsParameter first and calls resolveArgument only for parameters it
 * accepts. resolveArgument takes the token from the Authorization header or the access_token
 * parameter, looks it up in the injected TokenStore, and reads the stored OAuth2 authentication,
 * whose principal supplies the user fields. A missing, expired or unauthenticated token ends in
 * InvalidTokenException instead of a null argument.
 */
package com.lorvotix.cloud.extension.resolver;

import com.lorvotix.cloud.common.annotation.CurrentUser;
import com.lorvotix.cloud.common.model.User;
import com.lorvotix.cloud.common.utils.StringsUtil;
import com.lorvotix.cloud.extension.UserDetail;

import javax.annotation.Resource;

import org.springframework.core.MethodParameter;
import org.springframework.security.oauth2.common.OAuth2AccessToken;
import org.springframework.security.oauth2.common.exceptions.InvalidTokenException;
import org.springframework.security.oauth2.provider.OAuth2Authentication;
import org.springframework.security.oauth2.provider.token.TokenStore;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;

/**
 * 获取登录用户信息
 */
@Component
public class LoginUserHandlerMethodArgumentResolver implements HandlerMethodArgumentResolver  {
	
	@Resource
	private TokenStore tokenStore;
	
	@Override
	public boolean supportsParameter(MethodParameter parameter) {
		// Accepts User or any supertype of User, such as Object, so the User built below can
		// always be assigned to the parameter.
		return parameter.hasParameterAnnotation(CurrentUser.class) 
				&& parameter.getParameterType().isAssignableFrom(User.class);
	}

	@Override
	public Object resolveArgument(MethodParameter parameter, ModelAndViewContainer modelAndViewContainer,
			NativeWebRequest nativeWebRequest, WebDataBinderFactory webDataBinderFactory) {
		//从请求中获取token
		String accessTokenValue=null;
		String authorization = nativeWebRequest.getHeader("Authorization");
	    // The header form wins; a header without the Bearer prefix falls back to the query or form
	    // parameter.
	    if(StringsUtil.isNotEmpty(authorization) && authorization.startsWith("Bearer ")){
	    	accessTokenValue = authorization.replaceAll("Bearer ", "");
	    }else {
	    	accessTokenValue=nativeWebRequest.getParameter("access_token");
	    }
	    //获取用户信息
 		OAuth2AccessToken accessToken = tokenStore.readAccessToken(accessTokenValue);
 		if (accessToken == null) {
			throw new InvalidTokenException("无效的访问令牌");
		}else if(accessToken.isExpired()) {
			// An expired token is removed from the store before the request is rejected.
			tokenStore.removeAccessToken(accessToken);
			throw new InvalidTokenException("无效的访问令牌");
		}

		OAuth2Authentication authentication = tokenStore.readAuthentication(accessToken);
 		if (null == authentication) {
 			throw new InvalidTokenException("无效的访问令牌");
 		}

		// The principal is cast to UserDetail, and only its user id and name are copied into the
		// returned User.
		UserDetail userDetail = (UserDetail)(authentication.getPrincipal());
		User user = new User();
		user.setLoginUserId(userDetail.getUsers().getUserId());
		user.setLoginUserName(userDetail.getUsers().getUserName());
	    return user;
	}

}
